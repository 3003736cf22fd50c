/*
 * Lets CommonAdapter work with the StickyListHeaders list: besides the normal rows, it builds
 * header views from headerResId and asks the subclass for a header id for each row. Both the
 * header view and the id come from the item at that position, so neighbouring rows whose
 * convertHeaderId returns the same value share one header.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class StickyHeaderListAdapter<Data> extends CommonAdapter<Data> implements StickyListHeadersAdapter {
	private final int headerResId;

	public StickyHeaderListAdapter(Context context, List<Data> items, int itemResId, int headerResId) {
		super(context, items, itemResId);
		this.headerResId = headerResId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		Holder holder = getViewHolder(convertView, parent, headerResId);
		convertHeaderItem(getItem(position), holder, position);
		return holder.getContentView();
	}

	// convert data to headerView.
	protected abstract void convertHeaderItem(Data headerDatum, Holder headerViewHolder, int position);

	@Override
	public long getHeaderId(int position) {
		return convertHeaderId(getItem(position), position);
	}

	protected abstract long convertHeaderId(Data headerDatum, int headPosition);

}
