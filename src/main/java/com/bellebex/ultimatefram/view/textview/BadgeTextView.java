/*
 * A text view that paints a red dot at the top-right of its content box, with a white count inside
 * when the count is positive, and grows its measured size by the dot radius to make room.
 * onMeasure sizes the radius from the count's text in the paint that onDraw set up, and every
 * setter calls refresh so that both measure and draw run again. Calling setBadgeCount also turns
 * the badge on.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class BadgeTextView extends TypefaceTextView {
    private Paint paint;
    private int count = 0;

    private float radius = ScreenInfo.dip2Px(4.0f);
    private float textSize = 0;
    private boolean visible = true;

    public BadgeTextView(Context context) {
        super(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.applyAttributes(context, attrs, defStyleAttr, defStyleRes);
        // applyAttributes runs from the CompatTextView constructor, before this class's field
        // initializers; paint has no initializer, so the instance made here is kept.
        paint = new Paint();
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (visible) {
            paint.setColor(Color.RED);
            // Without an explicit badge size, the count is drawn at two-fifths of the text size,
            // e.g. 12 px for 30 px text.
            paint.setTextSize(textSize != 0 ? Compatible.compatTextSize(textSize) : getTextSize() * 2 / 5);
            float cx = getWidth() - getPaddingRight() - radius;
            // The center y sits 3 px below the top of the ascent, measured from the first line's
            // baseline.
            float cy = getBaseline() + getPaint().getFontMetricsInt().ascent + 3 ;
            canvas.drawCircle(cx, cy, radius, paint);

            if (count > 0) {
                paint.setColor(Color.WHITE);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

                // Subtracting the font's top and bottom from twice cy centers the count's glyphs
                // vertically on the dot.
                float y = (cy * 2 - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(count), cx, y, paint);
            }
        }
        // Drawing the badge before super.onDraw puts the view's text on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (visible) {
            float rh = Math.max(GraphicsUtil.getPaintFontWidth(paint, String.valueOf(count)), GraphicsUtil.getPaintFontHeight(paint));
            // The radius becomes half the larger of the current diameter and the count's text
            // width or height, so it widens for long counts: radius 8 with 20 px text gives 10. It
            // never drops below its previous value.
            radius = (int) (Math.max(radius * 2, rh ) / 2);
            setMeasuredDimension((int) (getMeasuredWidth() + radius), (int) (getMeasuredHeight() + radius));
        }
    }

    public void setBadgeRadius(int radius) {
        this.radius = Compatible.compatibleSize(radius);
        refresh();
    }

    public void setBadgeCount(int count) {
        this.count = count;
        if (!isBadgeVisible()) {
            setBadgeVisible(true);
        } else {
            refresh();
        }
    }

    public int getBadgeCount() {
        return count;
    }

    public void setBadgeTextSize(int textSize) {
        this.textSize = textSize;
        refresh();
    }

    private void setBadgeGravity(int badgeGravity) {

    }

    @Override
    public void setGravity(int gravity) {
        // Every gravity passed in has CENTER_VERTICAL added.
        super.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setBadgeVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    private void refresh() {
        invalidate();
        requestLayout();
    }

    public boolean isBadgeVisible() {
        return visible;
    }
}
