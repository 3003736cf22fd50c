/*
 * A vertical layout that treats its first child as a header. Nested scrolling from a list inside
 * it scrolls the whole layout to hide or show that header. Upward scrolls are taken by the layout
 * first until the header is gone. Downward scrolls reach it only after the list can scroll no
 * further. Every shift is reported to the registered listeners.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可折叠头部的纵向布局：第一个子View是头部，内容（嵌套滑动的列表）上滑时先把头部滑出，
 * 列表回到顶部后再下拉时头部滑回。最后一个子View被拉高，头部收起后正好铺满本布局。
 */
public class ParallaxView extends LinearLayout {
	private final List<OnParallaxChangeListener> listeners = new ArrayList<>();

	public ParallaxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addOnParallaxChangeListener(OnParallaxChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		if (count < 2) {
			return;
		}
		int others = 0;
		for (int i = 1; i < count - 1; i++) {
			others += getChildAt(i).getMeasuredHeight();
		}
		View last = getChildAt(count - 1);
		// The last child is made as tall as the layout minus the children between the header and
		// it, so once the header is scrolled out they fill the view exactly. For example, a
		// 1000-pixel layout with one 100-pixel middle row gives a last child of 900.
		last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - others), MeasureSpec.EXACTLY));
	}

	private int headerHeight() {
		return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
	}

	@Override
	public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
		return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
		// Takes only what the header still has left. With a header of 200, scrollY of 150 and dy
		// of 80, the layout consumes 50 and the list scrolls the remaining 30.
		if (dy > 0 && getScrollY() < headerHeight()) {
			consumed[1] = scrollHeader(Math.min(dy, headerHeight() - getScrollY()), dx, dy);
		}
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		// Uses the downward distance the list could not use, bounded by scrollY so the header
		// never moves past its resting position.
		if (dyUnconsumed < 0 && getScrollY() > 0) {
			scrollHeader(Math.max(dyUnconsumed, -getScrollY()), dxUnconsumed, dyUnconsumed);
		}
	}

	private int scrollHeader(int distance, int dx, int dy) {
		// Scrolls the whole layout, so every child moves with the header.
		scrollBy(0, distance);
		for (OnParallaxChangeListener listener : listeners) {
			listener.onParallaxChange(-getScrollY(), dx, dy);
		}
		return distance;
	}

	public interface OnParallaxChangeListener {
		/**
		 * @param top 头部当前偏移（0 ~ -头部高度）
		 * @param dx  本次横向滑动距离
		 * @param dy  本次纵向滑动距离，正值为内容上滑
		 */
		void onParallaxChange(int top, float dx, float dy);
	}
}
