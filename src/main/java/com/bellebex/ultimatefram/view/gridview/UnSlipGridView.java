package com.bellebex.ultimatefram.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView as tall as all its rows, so it does not scroll itself and can sit inside a ScrollView
 * or a list.
 */
public class UnSlipGridView extends GridView {
	public UnSlipGridView(Context context) {
		super(context);
	}

	public UnSlipGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
