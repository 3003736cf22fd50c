/*
 * Drawable that hands drawing, alpha, colour filter, size and animation control to a renderer. The
 * callback given to the renderer sends its invalidation and scheduling requests back through this
 * drawable, so they reach whatever host has set this drawable's own callback.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * 加载动画 Drawable，绘制与动画交给 {@link BaseRenderer}
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final BaseRenderer renderer;

    public LoadingDrawable(BaseRenderer renderer) {
        this.renderer = renderer;
        // The who argument is ignored, since the renderer passes null. Each request acts on this
        // drawable.
        renderer.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // Before setBounds, or with zero-size bounds, nothing is drawn, so renderers never get an
        // empty rectangle.
        if (!getBounds().isEmpty()) {
            renderer.draw(canvas, getBounds());
        }
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Declared translucent because the shown renderers leave the area around their strokes
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return renderer.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return renderer.getHeight();
    }

    @Override
    public void start() {
        renderer.start();
    }

    @Override
    public void stop() {
        renderer.stop();
    }

    @Override
    public boolean isRunning() {
        return renderer.isRunning();
    }
}
