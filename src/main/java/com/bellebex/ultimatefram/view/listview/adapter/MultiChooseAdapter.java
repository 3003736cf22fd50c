/*
 * Adds multi-selection on top of CommonAdapter by keeping the chosen positions and telling the
 * subclass, through its four-argument convert, whether each row is chosen. The chosen positions
 * are stored apart from the data, so they stay on the same indices when items are added or
 * removed.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiChooseAdapter<Data> extends CommonAdapter<Data> {
	/**
	 * A LinkedHashMap keeps insertion order, so getChooseItemPosition lists positions in the order
	 * they were first chosen; choosing a position again does not move it.
	 */
	private final Map<Integer, Boolean> chosenItems;

	public MultiChooseAdapter(Context context, List<Data> items, int itemResId) {
		super(context, items, itemResId);
		chosenItems = new LinkedHashMap<Integer, Boolean>();
	}

	@Override
	protected final void convert(Data datum, Holder viewHolder, int position) {
		Boolean isChosen = chosenItems.get(position);
		if (null != isChosen && isChosen) {
			convert(datum, viewHolder, position, true);
		} else {
			convert(datum, viewHolder, position, false);
		}

	}

	public abstract void convert(Data datum, Holder viewHolder, int position, boolean isChosed);

	public List<Integer> getChooseItemPosition() {
		List<Integer> list = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : chosenItems.entrySet()) {
			list.add(entry.getKey());
		}
		return list;
	}

	public void chooseItem(int position) {
		chosenItems.put(position, true);
		notifyDataSetChanged();
	}

	public void chooseItem(List<Integer> positions) {
		for (int position : positions)
			chosenItems.put(position, true);
		notifyDataSetChanged();
	}

	public void removeChoose(int position) {
		chosenItems.remove(position);
		notifyDataSetChanged();
	}

}
