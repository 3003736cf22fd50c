package com.bellebex.ultimatefram.view.gridview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter of a StickyHeaderGridView: items that follow each other with the same header id share
 * one section header, built from its own layout with the same holder machinery as the items.
 */
public abstract class StickyHeaderGridAdapter<Data> extends CommonAdapter<Data> implements StickyListHeadersAdapter {
	private final int headerResId;

	public StickyHeaderGridAdapter(Context context, List<Data> items, int itemResId, int headerResId) {
		super(context, items, itemResId);
		this.headerResId = headerResId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		Holder holder = getViewHolder(convertView, parent, headerResId);
		convertHeaderItem(getItem(position), holder, position);
		return holder.getContentView();
	}

	protected abstract void convertHeaderItem(Data headerDatum, Holder headerViewHolder, int position);

	@Override
	public long getHeaderId(int position) {
		return convertHeaderId(getItem(position), position);
	}

	protected abstract long convertHeaderId(Data headerDatum, int headPosition);
}
