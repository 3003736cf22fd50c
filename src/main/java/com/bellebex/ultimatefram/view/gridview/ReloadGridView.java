/*
 * Returns a new HeaderGridView from buildAbsListView and forwards the column and spacing setters
 * to the view that getAbsListView returns.
 */
package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;

/**
 * Pull-to-refresh frame wrapping a HeaderGridView, so header views can be added.
 */
public class ReloadGridView extends ReloadAbsListView {
	public ReloadGridView(Context context) {
		// The constructors chain down to the three-argument one, with null attrs and style 0.
		this(context, null);
	}

	public ReloadGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReloadGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected AbsListView buildAbsListView() {
		return new HeaderGridView(getContext());
	}

	@Override
	protected void initReloadAbsListView(AttributeSet attrs, int defStyleAttr) {
	}

	@Override
	public HeaderGridView getAbsListView() {
		// Narrowed to HeaderGridView so callers can add headers without a cast.
		return (HeaderGridView) super.getAbsListView();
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
}
