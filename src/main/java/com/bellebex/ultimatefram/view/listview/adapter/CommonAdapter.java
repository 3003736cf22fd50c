/*
 * Backs an Android list with a caller-supplied List and fills each row through the subclass's
 * convert method. Row views come from UltimateHolder, which inflates itemResId the first time and
 * is found again through a recycled view's tag after that. The data methods edit the caller's list
 * in place, so that list must allow adds and removes, and each method calls notifyDataSetChanged
 * so the list redraws.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellebex.ultimatefram.util.UltimateUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 可以复用的ListAdapter
 */
public abstract class CommonAdapter<Data> extends BaseAdapter {
	/**
	 * This is the same List object that was passed in, and getDatum hands it out, so outside
	 * changes appear on the next redraw.
	 */
	private final List<Data> items;
	private final int itemResId;
	private final LayoutInflater inflater;

	public CommonAdapter(Context context, List<Data> items, int itemResId) {
		this.items = items;
		this.itemResId = itemResId;
		inflater = LayoutInflater.from(new WeakReference<Context>(context).get());
	}

	@Override
	public int getCount() {
		return UltimateUtils.isCollectionEmpty(items) ? 0 : items.size();
	}

	@Override
	public Data getItem(int position) {
		// The position wraps with modulo, so with three items position 4 reads index 1. When
		// isCollectionEmpty reports the list empty, null is returned and the modulo is skipped.
		return UltimateUtils.isCollectionEmpty(items) ? null : items.get(position % items.size());
	}

	public void resetData(List<Data> items) {
		// Passing the adapter's own list back only redraws, because clearing first would empty the
		// very list about to be copied.
		if (items == this.items) {
			notifyDataSetChanged();
			return;
		}
		clear();
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

	public void addDatum(Data datum) {
		items.add(datum);
		notifyDataSetChanged();
	}

	public void addDatum(int index, Data datum) {
		items.add(index, datum);
		notifyDataSetChanged();
	}

	public void addAllDatum(List<Data> items) {
		addAllDatum(items, false);
	}

	public void addAllDatum(int index, List<Data> items) {
		this.items.addAll(index, items);
		notifyDataSetChanged();
	}

	public void addAllDatum(List<Data> items, boolean needClear) {
		if (items != null) {
			if (needClear) {
				clear();
			}
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	public void itemRemove(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Removing and then inserting at the same index keeps the size unchanged, and it fires two
	 * notifications.
	 */
	public void itemChange(int position, Data t) {
		itemRemove(position);
		addDatum(position, t);
	}

	public List<Data> getDatum() {
		return items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is reused from convertView when there is one, so convert must set every field
		// it uses, or values from a recycled row stay visible.
		Holder viewHolder = getViewHolder(convertView, parent, itemResId);
		convert(getItem(position), viewHolder, position);
		return viewHolder.getContentView();
	}

	protected int getItemResId() {
		return itemResId;
	}

	protected abstract void convert(Data datum, Holder viewHolder, int position);

	protected Holder getViewHolder(View convertView, ViewGroup parent, int itemResId) {
		return UltimateHolder.getHolder(inflater, convertView, parent, itemResId, this);
	}

	protected Holder getViewHolder(View itemView) {
		return UltimateHolder.getHolder(itemView, this);
	}

}
