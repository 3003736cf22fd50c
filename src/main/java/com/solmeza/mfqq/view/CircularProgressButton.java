/*
 * A button that draws a progress arc in its centre. Progress is clamped to 0..100. While it is
 * strictly between those bounds, only the arc is drawn; at 0 or 100 the button draws normally.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带圆形进度的按钮：进度在 1~99 之间时在按钮中央画出进度圆弧
 */
public class CircularProgressButton extends Button {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp wide and takes the text colour as it is at construction time.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(getCurrentTextColor());
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is skipped while progress shows, so the label is not drawn; only the arc
		// appears.
		if (progress <= 0 || progress >= 100) {
			super.onDraw(canvas);
			return;
		}
		// Inset by the stroke width so the arc stays inside the view's smaller side.
		float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		// Starts at twelve o'clock and sweeps clockwise; a progress of 25 gives 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
	}
}
