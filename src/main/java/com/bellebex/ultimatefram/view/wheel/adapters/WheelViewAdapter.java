package com.bellebex.ultimatefram.view.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a WheelView.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	/** The view of item index, reusing convertView when it is not null. */
	View getItem(int index, View convertView, ViewGroup parent);
}
