package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The bottom tab switcher of ViewPagerSwitcher1 (tabs described by SwitcherTab, sizes in px) that
 * fills its parent when added without layout params.
 */
public class ViewPagerSwitcher2 extends ViewPagerSwitcher1 {
	public ViewPagerSwitcher2(Context context) {
		this(context, null);
	}

	public ViewPagerSwitcher2(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null) {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
