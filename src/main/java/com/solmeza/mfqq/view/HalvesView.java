/*
 * Horizontal row whose getChildView builds, but does not add, one cell: a vertical group with a
 * 1×3 dp grey marker above an amount text followed by the text_money string. The cell's width and
 * gravity depend on its index against total, so the caller passes each cell's position and adds
 * the returned view.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.mfqq.R;

public class HalvesView extends LinearLayout {
	private final Context mContext ;
	public HalvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public View getChildView(String text, int currentIndex, int total) {
		LinearLayout linGroup = new LinearLayout(mContext);
		linGroup.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(mContext);
		tv.setTextColor(getResources().getColor(R.color.c_ff7800));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(40f));
		tv.setText(text);
		TextView tv1 = new TextView(mContext);
		tv1.setTextColor(getResources().getColor(R.color.c_676767));
		tv1.setText(R.string.text_money);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(28f));
		LinearLayout child = new LinearLayout(mContext);
		child.setOrientation(LinearLayout.HORIZONTAL);
		child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		child.addView(tv);
		child.addView(tv1);
		View v = new View(mContext);
		v.setLayoutParams(new ViewGroup.LayoutParams((int)ScreenInfo.dip2Px(1f),(int)ScreenInfo.dip2Px(3f)));
		v.setBackgroundResource(R.color.c_c9c9c9);
		// Before the middle a cell is weighted and left-aligned, after it weighted and
		// right-aligned. At index total/2 it wraps and centers unless it is also the last. For
		// total 3, indexes 0, 1 and 2 get left, center and right.
		if (total / 2 != currentIndex) {
			linGroup.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			if (total / 2 > currentIndex) {
				linGroup.setGravity(Gravity.LEFT);
			} else {
				linGroup.setGravity(Gravity.RIGHT);
			}
		}else {
			// When the middle cell is also the last, as with total 2 at index 1 or total 1 at
			// index 0, it is weighted and right-aligned instead of centered.
			if(currentIndex==total-1){
				linGroup.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				linGroup.setGravity(Gravity.RIGHT);
			}else{
				linGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				linGroup.setGravity(Gravity.CENTER);
			}
		}
		linGroup.addView(v);
		linGroup.addView(child);
		return linGroup;
	}
}
