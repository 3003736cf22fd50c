package com.bellebex.ultimatefram.view.wheel;

/**
 * Told when the current item of a WheelView changes (by scrolling or setCurrentItem).
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
