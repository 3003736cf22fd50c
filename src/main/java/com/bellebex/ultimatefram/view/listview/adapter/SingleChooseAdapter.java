/*
 * Adds single selection to CommonAdapter: it keeps one chosen position and tells each row, through
 * the four-argument convert, whether it is that position.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.List;

public abstract class SingleChooseAdapter<Data> extends CommonAdapter<Data> {
	/**
	 * Starts at 0, so the first row reads as chosen until chooseItem is called. getChooseItem goes
	 * through getItem, so the index wraps by modulo.
	 */
	private int chosenPosition;

	public SingleChooseAdapter(Context context, List<Data> items, int itemResId) {
		super(context, items, itemResId);
	}

	@Override
	protected final void convert(Data datum, Holder viewHolder, int position) {
		if (chosenPosition == position) {
			convert(datum, viewHolder, position, true);
		} else {
			convert(datum, viewHolder, position, false);
		}

	}

	public void chooseItem(int position) {
		this.chosenPosition = position;
		notifyDataSetChanged();
	}

	public int getCurrentChooseItemPosition() {
		return chosenPosition;
	}

	public Data getChooseItem() {
		return getItem(chosenPosition);
	}

	protected abstract void convert(Data datum, Holder viewHolder, int position, boolean isChosed);
}
