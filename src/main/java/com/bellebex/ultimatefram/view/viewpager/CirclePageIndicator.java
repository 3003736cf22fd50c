/*
 * Draws one circle per ViewPager page along a row or column, plus a filled marker for the current
 * page. Without snap, the marker slides with the scroll offset; with snap, it jumps on selection.
 * setViewPager registers this view as the pager's page-change listener, the three callbacks update
 * currentPage, snapPage, pageOffset and scrollState, and onDraw reads them. Counts and positions
 * go through getPageCount and toRealPosition, so an UltimatePagerImageAdapter is counted by
 * getRealCount. onMeasure sizes the view from the count, radius and spacing, and only the current
 * page survives a save and restore.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Values of mode, which updateXfermode maps to the transfer mode of the filled marker.
     */
    public final static int INSIDE = 0x11;
    public final static int OUTSIDE = 0x12;
    public final static int SOLO = 0x13;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Circle radius in pixels.
     */
    private float radius;

    private float pageOffset;
    private int mode;
    /**
     * Gap between circles, set once from the XML radius; setRadius leaves it unchanged.
     */
    private float spacing;
    private int scrollState;
    private int currentPage;
    /**
     * Page last selected, used in place of currentPage when snap is on.
     */
    private int snapPage;
    private int orientation;
    private boolean snap;
    private boolean showSinglePage = true;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources res = getResources();
        int defaultSelectedColor = res.getColor(R.color.c_53ccde);
        int defaultUnSelectedColor = res.getColor(R.color.c_343434);
        float defaultRadius = ScreenInfo.dip2Px(3.0F);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        // Defaults: horizontal, white page circles, no stroke, a 3 dp radius and OUTSIDE mode.
        orientation = ta.getInt(R.styleable.CirclePageIndicator_android_orientation, LinearLayout.HORIZONTAL);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(ta.getColor(R.styleable.CirclePageIndicator_pageColor, Color.WHITE));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ta.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultUnSelectedColor));
        strokePaint.setStrokeWidth(ta.getDimension(R.styleable.CirclePageIndicator_strokeWidth, 0));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ta.getColor(R.styleable.CirclePageIndicator_fillColor, defaultSelectedColor));

        radius = ta.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        snap = ta.getBoolean(R.styleable.CirclePageIndicator_snap, false);

        mode = ta.getInt(R.styleable.CirclePageIndicator_mode, OUTSIDE);
        spacing = radius;
        updateXfermode();

        ta.recycle();
    }

    /**
     * OUTSIDE paints the fill over the page circles. INSIDE uses SRC_ATOP, so the fill shows only
     * where the layer already has pixels, that is within the drawn circles. SOLO replaces the
     * pixels beneath it. Any other mode value keeps the previous transfer mode.
     */
    private void updateXfermode() {
        switch (mode) {
            case OUTSIDE:
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                break;
            case INSIDE:
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
            case SOLO:
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                break;
        }
    }


    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    /**
     * Takes dp and converts it to pixels; layout is requested because the measured size depends on
     * the radius.
     */
    public void setRadius(float radius) {
        this.radius = ScreenInfo.dip2Px(radius);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null) {
            return;
        }
        if (viewPager.getAdapter() == null)
            return;
        final int pageCount = getPageCount();
        // With no page, or one page while showSinglePage is off, only a cleared layer is
        // composited, so nothing shows.
        if (pageCount < 1 || ((pageCount == 1) && !showSinglePage)) {

            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            Paint paintClear = new Paint();
            paintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paintClear);
            canvas.restoreToCount(layerId);
            return;
        }


        // The offscreen layer gives the fill's transfer mode the indicator's own circles as
        // destination, rather than whatever lies behind the view.
        final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        final float paddingAlong;
        final float paddingAcross;
        // A vertical indicator swaps the two paddings.
        if (orientation == LinearLayout.HORIZONTAL) {
            paddingAlong = getPaddingLeft();
            paddingAcross = getPaddingTop();
        } else {
            paddingAlong = getPaddingTop();
            paddingAcross = getPaddingLeft();
        }

        // Each first centre sits one radius past its padding, on both axes.
        final float topOffset = radius + paddingAcross;
        final float leftOffset = paddingAlong + radius;

        // A stroke is centred on the circle edge, so the fill shrinks by half the stroke width to
        // meet its inner edge: radius 6 and stroke 2 give a fill of radius 5 and a ring from 5 to
        // 7.
        float realRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            realRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < pageCount; i++) {
            // Centres are one diameter plus spacing apart: radius 6 and spacing 6 give 18 px
            // steps, at 6, 24 and 42 past the padding.
            final float dx = leftOffset + i * (2 * radius + spacing);
            final float x;
            final float y;
            if (orientation == LinearLayout.HORIZONTAL) {
                x = dx;
                y = topOffset;
            } else {
                x = topOffset;
                y = dx;
            }


            // A fully transparent page colour skips the page fill.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, y, realRadius, pagePaint);
            }

            // The ring is drawn only when a stroke width is set.
            if (realRadius != radius) {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }

        // Without snap, the marker moves by the scroll fraction: page 1 with offset 0.5, radius 6
        // and spacing 6 gives 18 + 0.5 × 18 = 27 past the first centre.
        final int activePos = snap ? snapPage : currentPage;
        final float activeOffset = activePos * (2 * radius + spacing);
        final float marchOffset;
        if (snap) {
            marchOffset = activeOffset;
        } else {
            marchOffset = activeOffset + pageOffset * (radius * 2 + spacing);
        }

        final float x;
        final float y;
        if (orientation == LinearLayout.HORIZONTAL) {
            x = leftOffset + marchOffset;
            y = topOffset;

        } else {
            x = topOffset;
            y = leftOffset + marchOffset;

        }


        // When the marker crosses the right edge, a second copy is drawn shifted left by the view
        // width plus one radius.
        if (x + radius > getWidth()) {
            canvas.drawCircle(x - getWidth() - radius, y, radius, fillPaint);
        }

        canvas.drawCircle(x, y, radius, fillPaint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * The new pager is adopted only when both it and its adapter differ from the current ones. An
     * adapter is required, or IllegalStateException is thrown. The listener is removed before
     * being added, so repeated calls leave a single registration.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != viewPager && viewPager.getAdapter() != adapter) {
            if (this.viewPager != null) {
                this.viewPager.removeOnPageChangeListener(this);
            }
            this.viewPager = viewPager;
            adapter = this.viewPager.getAdapter();
        }

        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager.addOnPageChangeListener(this);
        }
        invalidate();
        requestLayout();
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Drag updates drive the marker, with the position folded into the page count.
        currentPage = toRealPosition(position);
        pageOffset = positionOffset;

        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag, onPageScrolled keeps the position, so selection applies here only with
        // snap or while the pager is idle.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = toRealPosition(position);
            snapPage = currentPage;
            invalidate();
        }
    }

    private int getPageCount() {
        return adapter instanceof UltimatePagerImageAdapter ?
                ((UltimatePagerImageAdapter) adapter).getRealCount() : adapter.getCount();
    }

    /**
     * Folds positions past the count back: with 4 pages, position 9 gives 1. A zero count gives 0
     * instead of dividing by zero.
     */
    private int toRealPosition(int position) {
        int count = getPageCount();
        if (count <= 0) return 0;

        return position % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The along-axis size comes from measureWidth and the across-axis size from measureHeight;
        // vertical orientation swaps which spec each receives.
        if (orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        float result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Without a pager there is no count, so the spec size is used as is.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            result = specSize;
        } else {
            final int count = getPageCount();
            // Three pages with radius 6 and spacing 6 need 36 + 12 = 48 px, plus left and right
            // padding.
            result = getPaddingLeft() + getPaddingRight()
                    + count * radius * 2.f + (count - 1) * spacing;

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return (int) result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        float result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the height from the radius and padding
            result = 2.f * radius + getPaddingTop() + getPaddingBottom() + 1;

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) result;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // state must have come from onSaveInstanceState here; both page fields take the saved
        // page, so snap and free modes agree.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        currentPage = savedState.currentPage;
        snapPage = savedState.currentPage;

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the current page is kept; the offset and scroll state start over.
        savedState.currentPage = currentPage;

        return savedState;
    }

    public void setShowSinglePage(boolean showSinglePage) {
        this.showSinglePage = showSinglePage;
    }

    /**
     * Parcels the superclass state followed by the current page; the reading constructor must read
     * in the same order that writeToParcel writes.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
