/*
 * Draws a ripple over the children, spreading from the last touch-down point.
 * onInterceptTouchEvent records the point and the time, then defers to the default interception.
 * dispatchDraw paints a growing translucent circle after the children and requests a new frame
 * each time until DURATION has passed.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从触点扩散水波纹的布局
 */
public class MaterialLayout extends RelativeLayout {
	private static final int DURATION = 400;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y;
	/**
	 * Start time of the running ripple, or -1 when no ripple is running.
	 */
	private long start = -1;

	public MaterialLayout(Context context) {
		this(context, null);
	}

	public MaterialLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.argb(60, 0, 0, 0));
		setWillNotDraw(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
			start = System.currentTimeMillis();
			invalidate();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (start < 0) {
			return;
		}
		float fraction = (System.currentTimeMillis() - start) / (float) DURATION;
		if (fraction >= 1) {
			start = -1;
			return;
		}
		// The radius grows toward the full diagonal, so at 200 ms it is half the diagonal;
		// invalidate schedules the next frame.
		canvas.drawCircle(x, y, fraction * (float) Math.hypot(getWidth(), getHeight()), paint);
		invalidate();
	}
}
