/*
 * Turns taps and long presses on a RecyclerView into item callbacks. Events are only observed in
 * onInterceptTouchEvent, where they are fed to a GestureDetector created on the first event from
 * the list's context. Returning false leaves scrolling and the children's own touch handling
 * untouched.
 */
package com.solmeza.mfqq.view;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 把RecyclerView上的单击、长按转成 SimpleOnItemClickListener 的条目回调
 */
public class UltimateSimpleOnItemTouchListener implements RecyclerView.OnItemTouchListener {
	private final SimpleOnItemClickListener listener;
	private GestureDetector gestureDetector;

	public UltimateSimpleOnItemTouchListener(SimpleOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent ev) {
					View child = rv.findChildViewUnder(ev.getX(), ev.getY());
					if (child != null) {
						// Taps on empty space find no child and are ignored. The position can be
						// RecyclerView.NO_POSITION while adapter changes are pending.
						listener.onItemClick(child, rv.getChildAdapterPosition(child));
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent ev) {
					View child = rv.findChildViewUnder(ev.getX(), ev.getY());
					if (child != null) {
						listener.onItemLongClick(child, rv.getChildAdapterPosition(child));
					}
				}
			});
		}
		gestureDetector.onTouchEvent(e);
		return false;
	}

	/**
	 * Never called, because this listener never claims the gesture.
	 */
	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
