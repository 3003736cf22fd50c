package com.bellebex.ultimatefram.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * A click on a pager page: its (real) position, the page view and the pager that holds it.
 */
public interface OnPageItemClickListener {
	void onPageItemClick(int position, View view, ViewGroup parent);
}
