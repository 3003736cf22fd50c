/*
 * Paints a bitmap clipped to an oval that fills the drawable's bounds, using a shader-backed paint
 * so the bitmap's pixels become the fill. The bounds are copied in onBoundsChange and read in
 * draw. The same paint is handed to subclasses through getPaint so they can draw other shapes with
 * the same bitmap fill.
 */
package com.bellebex.ultimatefram.graphics.avatars.round;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedAvatarDrawable extends Drawable {

    private final Bitmap bitmap;

    private final int width;

    private final int height;

    private final RectF bounds;

    private final Paint paint;

    public RoundedAvatarDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;

        bounds = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // The shader maps the bitmap at its own pixel size from the canvas origin and does not
        // scale it to the bounds; CLAMP repeats the edge pixels wherever the shape reaches past
        // the bitmap.
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        width = this.bitmap.getWidth();
        height = this.bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Invalidates only when the alpha actually changes, so repeated calls with the same value
        // cause no redraw.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public void setAntiAlias(boolean aa) {
        paint.setAntiAlias(aa);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    protected Paint getPaint() {
        return paint;
    }
}
