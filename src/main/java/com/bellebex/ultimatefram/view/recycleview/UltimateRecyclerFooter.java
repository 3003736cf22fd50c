package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the load-more footer (lay_load_more); UltimateItemDecoration draws no divider under it.
 */
public class UltimateRecyclerFooter extends LinearLayout {
	public UltimateRecyclerFooter(Context context) {
		super(context);
	}

	public UltimateRecyclerFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
