/*
 * Draws a full light grey ring with a 90-degree coloured arc over it that turns once per cycle.
 * computeRender turns the fraction into the angle that draw reads.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 下载进度样式：浅色底圈上旋转的彩色圆弧（用于白色背景）
 */
public class DownloadRenderer extends BaseRenderer {
    private static final int TRACK_COLOR = Color.parseColor("#E5E5E5");
    private static final int ARC_COLOR = Color.parseColor("#53CCDE");
    private static final float SWEEP = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float rotation;

    public DownloadRenderer(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
    }

    @Override
    protected void draw(Canvas canvas, Rect bounds) {
        float inset = paint.getStrokeWidth();
        // The stroke is centred on the oval, so insetting by the full stroke width keeps it inside
        // bounds. For example, 168x168 at density 3 gives stroke 9 and radius 84 - 9 = 75.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - inset;
        arcBounds.set(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
        // setColor also replaces the paint's alpha, so the alpha from setAlpha is saved and
        // reapplied after each colour change.
        int alpha = paint.getAlpha();
        paint.setColor(TRACK_COLOR);
        paint.setAlpha(alpha);
        canvas.drawOval(arcBounds, paint);
        paint.setColor(ARC_COLOR);
        paint.setAlpha(alpha);
        // Angle 0 is 3 o'clock, so subtracting 90 starts the arc at 12 o'clock. Fraction 0.25
        // gives rotation 90 and a start angle of 0.
        canvas.drawArc(arcBounds, rotation - 90, SWEEP, false, paint);
    }

    @Override
    protected void computeRender(float fraction) {
        rotation = 360 * fraction;
    }

    @Override
    protected void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    protected void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    protected void reset() {
        rotation = 0;
    }
}
