/*
 * Draws a grey ring, a blue arc for the share of MAX reached, and the raw number in the middle.
 * setProgress only stores the value and requests a redraw; onDraw derives everything else from it.
 */
package com.solmeza.mfqq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画出当天步数占目标（10000步）的蓝色圆弧，中间显示步数
 */
public class RoundProgressBar extends View {
	private static final int MAX = 10000;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * volatile because setProgress may write from another thread while onDraw reads on the UI
	 * thread.
	 */
	private volatile int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(8 * density);
		textPaint.setColor(0xff18b4ed);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24 * density);
	}

	/**
	 * 可在非UI线程调用
	 */
	public void setProgress(int progress) {
		// Negative values become 0; values above MAX are kept so the text can still show them.
		this.progress = Math.max(0, progress);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ringPaint.getStrokeWidth() / 2;
		// Half the stroke is subtracted so the ring's outer edge touches the view's smaller side.
		float r = Math.min(getWidth(), getHeight()) / 2f - half;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		ringPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, ringPaint);
		ringPaint.setColor(0xff18b4ed);
		// The arc is capped at a full circle: 2500 gives 90 degrees, and 12000 stays at 360.
		canvas.drawArc(oval, -90, 360f * Math.min(progress, MAX) / MAX, false, ringPaint);
		// Shifting the baseline by half of descent plus ascent centres the digits vertically.
		canvas.drawText(String.valueOf(progress), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
