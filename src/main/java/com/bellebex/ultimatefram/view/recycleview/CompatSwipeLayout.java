/*
 * Lets a swipe row take over horizontal drags from its children while swiping is turned off, so
 * they never reach the children. Every intercepted touch event goes through a gesture detector,
 * whose listener counts a scroll as horizontal when its x distance is larger than its y distance.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

public class CompatSwipeLayout extends SwipeLayout {
	
	private final GestureDetectorCompat gestureDetector;
	
	public CompatSwipeLayout(Context context) {
		this(context, null);
	}
	
	public CompatSwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}
	
	public CompatSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetectorCompat(context, new HorizontalScrollListener());
	}
	
	/**
	 * The detector is called first, so it sees every event and can follow the whole gesture. The
	 * parent's own interception is asked only when this check does not already intercept.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		//intercept horizontal scrolls while swiping is disabled.
		return (gestureDetector.onTouchEvent(event) && !isSwipeEnabled()) || super.onInterceptTouchEvent(event);
	}
	
	/**
	 * 判断是否为水平方向的滚动
	 */
	private class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		                        float distanceY) {
			// Example: distanceX -12 and distanceY 5 give 12 > 5, so the scroll counts as
			// horizontal; equal distances do not.
			return Math.abs(distanceX) > Math.abs(distanceY);
		}
		
	}
}
