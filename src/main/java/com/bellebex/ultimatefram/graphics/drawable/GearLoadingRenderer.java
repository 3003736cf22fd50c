/*
 * Draws 12 white spokes around the centre. The spoke at index head is fully bright and the spokes
 * behind it fade, and computeRender moves head one spoke per twelfth of the cycle. The overall
 * alpha is stored in a field rather than the paint, because draw sets a different alpha on the
 * shared paint for every spoke.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 齿轮样式（iOS 菊花）：12 根辐条依次变亮，用于半透明黑色背景
 */
public class GearLoadingRenderer extends BaseRenderer {
    private static final int SPOKES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;
    private int head;

    public GearLoadingRenderer(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
    }

    @Override
    protected void draw(Canvas canvas, Rect bounds) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - paint.getStrokeWidth();
        int save = canvas.save();
        for (int i = 0; i < SPOKES; i++) {
            // 当前辐条最亮，其后依次变暗
            int age = (head - i + SPOKES) % SPOKES;
            // Integer maths: with alpha 255, age 0 gives 255 and age 11 gives 255*1/12 = 21, so no
            // spoke becomes fully transparent.
            paint.setAlpha(alpha * (SPOKES - age) / SPOKES);
            // Each spoke runs straight up from half the radius to the radius. The rotate that
            // follows turns the canvas 30 degrees clockwise for the next spoke.
            canvas.drawLine(bounds.centerX(), bounds.centerY() - radius / 2, bounds.centerX(), bounds.centerY() - radius, paint);
            canvas.rotate(360f / SPOKES, bounds.centerX(), bounds.centerY());
        }
        // Undoes all 12 rotations in one step, so later drawing on the canvas is unaffected.
        canvas.restoreToCount(save);
    }

    @Override
    protected void computeRender(float fraction) {
        // Fraction can reach exactly 1.0, which would give 12, so the value is clamped to 11.
        // Fraction 0.5 gives head 6.
        head = Math.min((int) (fraction * SPOKES), SPOKES - 1);
    }

    @Override
    protected void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    protected void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    protected void reset() {
        head = 0;
    }
}
