/*
 * Shows consecutive integers: index i shows minValue + i. For example, 1990 to 2000 gives 11
 * items, and index 0 shows "1990".
 */
package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;

/**
 * The numbers minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The count includes both ends; when maxValue equals minValue - 1 it is 0.
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(minValue + index) : null;
	}
}
