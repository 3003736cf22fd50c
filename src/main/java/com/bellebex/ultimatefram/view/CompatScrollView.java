/*
 * Holds at most one listener. Each scroll change that ScrollView reports is passed on after the
 * superclass has handled it, with the new and old offsets in pixels.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes on every API level (View.OnScrollChangeListener
 * needs API 23).
 */
public class CompatScrollView extends ScrollView {
	private OnScrollChangeListener onScrollChangeListener;

	public CompatScrollView(Context context) {
		super(context);
	}

	public CompatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Replaces any earlier listener; null stops the callbacks.
	 */
	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view's own scroll handling is done before the listener sees the
		// values.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangeListener {
		void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
	}
}
