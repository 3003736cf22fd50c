/*
 * Returns a new StickyHeaderGridView from buildAbsListView and forwards the column, spacing and
 * header-click setters to it.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;

/**
 * Pull-to-refresh frame wrapping a StickyHeaderGridView; its adapter should be a
 * StickyHeaderGridAdapter.
 */
public class ReloadStickyHeaderGridView extends ReloadAbsListView {
	public ReloadStickyHeaderGridView(Context context) {
		// The constructors chain down to the three-argument one, with null attrs and style 0.
		this(context, null);
	}

	public ReloadStickyHeaderGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadStickyHeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected AbsListView buildAbsListView() {
		return new StickyHeaderGridView(getContext());
	}

	@Override
	protected void initReloadAbsListView(AttributeSet attrs, int defStyleAttr) {
	}

	@Override
	public StickyHeaderGridView getAbsListView() {
		// Narrowed so callers reach the sticky grid's own methods without a cast.
		return (StickyHeaderGridView) super.getAbsListView();
	}

	public void setNumColumns(int numColumns) {
		getAbsListView().setNumColumns(numColumns);
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		getAbsListView().setHorizontalSpacing(horizontalSpacing);
	}

	public void setVerticalSpacing(int verticalSpacing) {
		getAbsListView().setVerticalSpacing(verticalSpacing);
	}

	public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener) {
		// Header taps arrive with the section's header id, whether they come from a header row or
		// from the pinned header.
		getAbsListView().setOnHeaderClickListener(listener);
	}
}
