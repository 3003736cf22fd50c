/*
 * Base for looping loading animations. An endless linear ValueAnimator runs from 0 to 1 once per
 * second, and each tick passes the fraction to computeRender and then asks the owning drawable to
 * redraw, which calls draw. start resets to the first frame before running. stop cancels, resets
 * and redraws, so the idle frame shows. Subclasses supply the frame maths, drawing, alpha and
 * colour filter, and LoadingDrawable installs the callback through setCallback.
 */
package com.bellebex.ultimatefram.graphics.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画的绘制器：按动画进度（0~1，循环）计算并绘制一帧
 */
public abstract class BaseRenderer {
    private static final long DEFAULT_DURATION = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private Drawable.Callback callback;
    protected final float density;
    private final int size;

    public BaseRenderer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        // Intrinsic size is 56dp on both sides, e.g. density 3 gives 168 pixels.
        size = (int) (56 * density);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The frame is computed before invalidating, so the redraw sees the new state.
                computeRender((float) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Fires at each restart of the 0-to-1 cycle. The default does nothing.
                onRepeat();
            }
        });
    }

    /**
     * 绘制当前帧
     */
    protected abstract void draw(Canvas canvas, Rect bounds);

    /**
     * 按进度计算当前帧
     */
    protected abstract void computeRender(float fraction);

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter cf);

    /**
     * 回到初始帧
     */
    protected abstract void reset();

    protected void onRepeat() {
    }

    public void start() {
        reset();
        animator.start();
    }

    public void stop() {
        // cancel leaves the animator at its current value with no more updates. reset then
        // restores the first frame, and the invalidate repaints it.
        animator.cancel();
        reset();
        invalidateSelf();
    }

    boolean isRunning() {
        return animator.isRunning();
    }

    void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    int getWidth() {
        return size;
    }

    int getHeight() {
        return size;
    }

    private void invalidateSelf() {
        if (callback != null) {
            // Passes null as the drawable, because LoadingDrawable's callback ignores the
            // argument. With no callback set, frames are still computed but nothing is redrawn.
            callback.invalidateDrawable(null);
        }
    }
}
