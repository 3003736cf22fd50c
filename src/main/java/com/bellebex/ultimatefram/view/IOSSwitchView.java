/*
 * Draws a pill-shaped on/off switch and animates it with three nineoldandroids ObjectAnimators,
 * each driving one rate toward 0 or 1 through RateProperty: innerContentRate shrinks the light
 * inner fill, knobExpandRate widens the knob, and knobMoveRate slides the knob and blends the
 * track colour from grey to the tint. onMeasure derives all geometry from the view size and then
 * reapplies the three rates, so the setters depend on it having run. Touches go first to
 * onTouchEvent, which commits the state on release, and then to the GestureDetector listener,
 * whose tap handler flips it. setOn drives the same animators from code.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bellebex.ultimatefram.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;

public class IOSSwitchView extends View {

    /**
     * Called with the new state when a tap, a drag release or setOn leaves on different from
     * onAtTouchDown. When null, no one is told.
     */
    private OnSwitchStateChangeListener stateChangeListener;

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Committed state returned by isOn. It changes only on release, on a tap, or in setOn.
     */
    private boolean on;
    /**
     * Value of on captured in onDown. The release and tap handlers notify only when on ends up
     * different from it.
     */
    private boolean onAtTouchDown;
    /**
     * Side the knob is heading to during a gesture, true for the right. Drags set it from the
     * finger's side of centerX, and it is copied into on when the finger lifts.
     */
    private boolean pendingOn;

    /**
     * Track fill colour. setKnobMoveRate recomputes it as a blend from this grey at rate 0 to
     * tintColor at rate 1.
     */
    private int outlineColor = 0xffcccccc;
    private int tintColor;
    /**
     * Colour that tintColor returns to when the view is enabled again. setEnabled changes only
     * tintColor.
     */
    private int defaultTintColor;
    private int outerStrokeWidth;
    /**
     * Margin around the track that is left free for the knob's shadow, in pixels.
     */
    private int shadowSpace;

    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    /**
     * Size of innerRect at innerContentRate 1. onMeasure fixes it, and setInnerContentRate scales
     * it around the centre.
     */
    private float innerBaseWidth;
    private float innerBaseHeight;
    private float trackRadius;

    /**
     * Knob widths at knobExpandRate 0 and 1. onMeasure sets the minimum to the knob's height and
     * the maximum to the smaller of 70% of the view width and 1.25 times that height.
     */
    private float knobMinWidth;
    private float knobMaxWidth;

    private RectF knobRect;
    private RectF innerRect;
    /**
     * Scratch rectangle reused by each drawRoundRect call, so drawing allocates no RectF.
     */
    private final RectF drawRect;
    private Paint paint;

    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (!isEnabled()) return false;
            onAtTouchDown = on;
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Runs once the finger has rested briefly without moving. The inner fill shrinks away
            // and the knob widens, which is the pressed look.
            innerBoundAnimator.setFloatValues(innerContentRate, 0f);
            innerBoundAnimator.start();
            knobExpandAnimator.setFloatValues(knobExpandRate, 1f);
            knobExpandAnimator.start();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            switchByUser = true;
            // onTouchEvent has already copied pendingOn into on for this ACTION_UP. A tap whose
            // finger did not change sides therefore still shows the touch-down state here and gets
            // flipped. Example: off at down, no drag, then a tap makes on true and moves the knob
            // right.
            on = pendingOn;
            if (onAtTouchDown == on) {
                on = !on;
                pendingOn = !pendingOn;
            }
            if (pendingOn) {
                knobMoveAnimator.setFloatValues(knobMoveRate, 1f);
                knobMoveAnimator.start();
                innerBoundAnimator.setFloatValues(innerContentRate, 0f);
                innerBoundAnimator.start();
            } else {
                knobMoveAnimator.setFloatValues(knobMoveRate, 0f);
                knobMoveAnimator.start();
                innerBoundAnimator.setFloatValues(innerContentRate, 1f);
                innerBoundAnimator.start();
            }

            // The knob narrows back to its minimum width whichever way it moved.
            knobExpandAnimator.setFloatValues(knobExpandRate, 0f);
            knobExpandAnimator.start();

            if (stateChangeListener != null && on != onAtTouchDown) {
                stateChangeListener.onSwitchStateChange(on);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only a crossing of centerX starts an animation, and further moves on the same side
            // change nothing. Moving left does not regrow the inner fill; the release branch of
            // onTouchEvent does that when pendingOn is false.
            if (e2.getX() > centerX) {
                if (!pendingOn) {
                    pendingOn = !pendingOn;
                    knobMoveAnimator.setFloatValues(knobMoveRate, 1f);
                    knobMoveAnimator.start();
                    innerBoundAnimator.setFloatValues(innerContentRate, 0f);
                    innerBoundAnimator.start();
                }
            } else {
                if (pendingOn) {
                    pendingOn = !pendingOn;
                    knobMoveAnimator.setFloatValues(knobMoveRate, 0f);
                    knobMoveAnimator.start();
                }
            }
            return true;
        }
    };

    /**
     * True after a user tap, or after a release that changed the state. False after setOn.
     * setSwitchByUser can override it.
     */
    private boolean switchByUser;

    /**
     * At 1, innerRect fills the track inset. At 0, it shrinks to the centre point, which is the on
     * look.
     */
    private float innerContentRate = 1f;

    /**
     * 0 puts the knob at the left inset, 1 at the right.
     */
    private float knobMoveRate;
    /**
     * 0 gives knobMinWidth and 1 gives knobMaxWidth.
     */
    private float knobExpandRate;

    public IOSSwitchView(Context context) {
        this(context, null);
    }

    public IOSSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from XML fall back to a built-in tint, a 1.5 dp outline and 5 dp of
        // shadow space, all converted to pixels. At density 2 these give 3 px and 10 px.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.IOSSwitchView);
        tintColor = mTypedArray.getColor(R.styleable.IOSSwitchView_tintColor, 0xff9ce949);
        defaultTintColor = tintColor;

        int defaultOuterStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.getResources().getDisplayMetrics());
        int defaultShadowSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        outerStrokeWidth = mTypedArray.getDimensionPixelOffset(R.styleable.IOSSwitchView_outerStrokeWidth, defaultOuterStrokeWidth);
        shadowSpace = mTypedArray.getDimensionPixelOffset(R.styleable.IOSSwitchView_shadowSpace, defaultShadowSpace);
        mTypedArray.recycle();

        knobRect = new RectF();
        innerRect = new RectF();
        drawRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press off, a touch held still and released in place still reaches
        // onSingleTapUp and flips the switch.
        gestureDetector.setIsLongpressEnabled(false);

        // Software layer so the knob's setShadowLayer is drawn. Older hardware rendering ignores
        // shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        innerBoundProperty = new RateProperty(Float.class, "innerBound");
        // The from value here is replaced by setFloatValues before each start. Only the property,
        // the 300 ms duration and the decelerating curve carry over.
        innerBoundAnimator = ObjectAnimator.ofFloat(this, innerBoundProperty, innerContentRate, 1f);
        innerBoundAnimator.setDuration(300);
        innerBoundAnimator.setInterpolator(new DecelerateInterpolator());

        knobExpandProperty = new RateProperty(Float.class, "knobExpand");
        knobExpandAnimator = ObjectAnimator.ofFloat(this, knobExpandProperty, knobExpandRate, 1f);
        knobExpandAnimator.setDuration(300);
        knobExpandAnimator.setInterpolator(new DecelerateInterpolator());

        // This animator has no stored Property field. It is final and is never rebuilt, unlike the
        // other two, which onTouchEvent replaces.
        knobMoveAnimator = ObjectAnimator.ofFloat(this, new RateProperty(Float.class, "knobMove"), knobMoveRate, 1f);
        knobMoveAnimator.setDuration(300);
        knobMoveAnimator.setInterpolator(new DecelerateInterpolator());
    }

    //----------------------动画

    /**
     * 开关内部容器RatioProperty
     */
    private final Property<IOSSwitchView, Float> innerBoundProperty;

    /**
     * 开关内部容器RatioAnimator
     */
    private ObjectAnimator innerBoundAnimator;

    /**
     * Rebuilds innerRect around the centre from the base size, so it needs the values onMeasure
     * sets. Example: base 186 by 66 at rate 0.5 gives half-sizes 46.5 and 16.5 around centre (100,
     * 40), so the rect spans 53.5..146.5 by 23.5..56.5.
     */
    final void setInnerContentRate(float innerContentRate) {
        this.innerContentRate = innerContentRate;
        float paddingValueX = (innerBaseWidth / 2f) * innerContentRate;
        float paddingValueY = (innerBaseHeight / 2f) * innerContentRate;
        innerRect.left = centerX - paddingValueX;
        innerRect.top = centerY - paddingValueY;
        innerRect.right = centerX + paddingValueX;
        innerRect.bottom = centerY + paddingValueY;
        invalidate();
    }

    final float getInnerContentRate() {
        return innerContentRate;
    }

    //----------------------动画

    /**
     * knob变形RatioProperty
     */
    private final Property<IOSSwitchView, Float> knobExpandProperty;

    /**
     * knob变形RatioAnimator
     */
    private ObjectAnimator knobExpandAnimator;

    /**
     * Width is interpolated between knobMinWidth and knobMaxWidth, and the edge nearer the track's
     * end stays put. A knob centred right of centerX keeps its right edge and grows left;
     * otherwise it keeps its left edge. Example: widths 66 and 82.5 at rate 0.5 give 74.25.
     */
    final void setKnobExpandRate(float knobExpandRate) {
        this.knobExpandRate = knobExpandRate;
        float knobWidth = knobMinWidth + (knobMaxWidth - knobMinWidth) * knobExpandRate;
        if (knobRect.left + knobRect.width() / 2f > centerX) {
            knobRect.left = knobRect.right - knobWidth;
        } else {
            knobRect.right = knobRect.left + knobWidth;
        }
        invalidate();
    }

    final float getKnobExpandRate() {
        return knobExpandRate;
    }

    //----------------------动画

    /**
     * knob滚动RatioAnimator
     */
    private final ObjectAnimator knobMoveAnimator;

    /**
     * Mixes each RGB channel linearly from start to end, truncating the step, and always returns
     * an opaque colour; the inputs' alpha bytes are ignored. Example: a red channel going from
     * 0x00 to 0xff at ratio 0.5 becomes 0 + (int)127.5 = 127.
     */
    private int blendColor(float ratio, int startColor, int endColor) {
        int newR = ((startColor >> 16) & 0xff);
        int newG = ((startColor >> 8) & 0xff);
        int newB = (startColor & 0xff);

        int newR2 = ((endColor >> 16) & 0xff);
        int newG2 = ((endColor >> 8) & 0xff);
        int newB2 = (endColor & 0xff);

        newR += (int) (((float) (newR2 - newR)) * ratio);
        newG += (int) (((float) (newG2 - newG)) * ratio);
        newB += (int) (((float) (newB2 - newB)) * ratio);

        return 0xff000000 | (newR << 16) | (newG << 8) | newB;
    }

    /**
     * Keeps the knob's current width and places its left edge along the free travel between the
     * two insets, so at rate 1 its right edge meets the right inset. Example: width 200, knob 66,
     * shadowSpace 5, stroke 2 give travel 200 - 66 - 14 = 120, and rate 0.5 puts left at 60 + 7 =
     * 67.
     */
    final void setKnobMoveRate(float knobMoveRate) {
        this.knobMoveRate = knobMoveRate;
        float width = knobRect.width();
        float offsetValue = knobMoveRate * (viewWidth - width - (shadowSpace + outerStrokeWidth) * 2);
        outlineColor = blendColor(knobMoveRate, 0xffcccccc, tintColor);
        knobRect.left = offsetValue + (shadowSpace + outerStrokeWidth);
        knobRect.right = knobRect.left + width;
        invalidate();
    }

    final float getKnobMoveRate() {
        return knobMoveRate;
    }

    //---------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A height below a third of the width is raised to a third. Example: 300 by 60 gives ratio
        // 0.2, so the height becomes (int)(300 * 0.33333) = 99. The division is in float, so a
        // zero width gives NaN or infinity and leaves the height alone.
        if ((float) viewHeight / viewWidth < 0.33333f) {
            viewHeight = (int) (viewWidth * 0.33333f);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.getMode(widthMeasureSpec))
                    , MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.getMode(heightMeasureSpec)));
        }

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // Equals half the track's height, because the track spans shadowSpace to viewHeight -
        // shadowSpace.
        trackRadius = centerY - shadowSpace;

        innerRect.left = outerStrokeWidth + shadowSpace;
        innerRect.top = outerStrokeWidth + shadowSpace;
        innerRect.right = viewWidth - outerStrokeWidth - shadowSpace;
        innerRect.bottom = viewHeight - outerStrokeWidth - shadowSpace;
        innerBaseWidth = innerRect.width();
        innerBaseHeight = innerRect.height();

        // The knob starts as a square at the left whose side is the inner height. For example, 200
        // by 80 with insets of 7 gives a 66 px square.
        knobRect.left = outerStrokeWidth + shadowSpace;
        knobRect.top = outerStrokeWidth + shadowSpace;
        knobRect.right = viewHeight - outerStrokeWidth - shadowSpace;
        knobRect.bottom = viewHeight - outerStrokeWidth - shadowSpace;
        knobMinWidth = knobRect.height();
        knobMaxWidth = viewWidth * 0.7f;
        if (knobMaxWidth > knobRect.width() * 1.25f) {
            knobMaxWidth = knobRect.width() * 1.25f;
        }
        // Reapplying the rates rebuilds innerRect and knobRect for the new size. The expand step
        // must run before the move step, because setKnobMoveRate reuses the knob width that
        // setKnobExpandRate sets.
        setInnerContentRate(innerContentRate);
        setKnobExpandRate(knobExpandRate);
        setKnobMoveRate(knobMoveRate);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it clears switchByUser, sets both on and
     * pendingOn, and runs the same animations as a tap.
     */
    public void setOn(boolean on, boolean animated) {
        if (this.on == on)
            return;
        switchByUser = false;
        this.on = on;
        pendingOn = this.on;

        if (!animated) {
            // A 1 ms duration applies the new state almost at once. The animators are ended and
            // the 300 ms durations restored below, after starting.
            knobMoveAnimator.setDuration(1);
            innerBoundAnimator.setDuration(1);
            knobExpandAnimator.setDuration(1);
        }

        if (pendingOn) {
            knobMoveAnimator.setFloatValues(knobMoveRate, 1f);
            knobMoveAnimator.start();
            innerBoundAnimator.setFloatValues(innerContentRate, 0f);
            innerBoundAnimator.start();
        } else {
            knobMoveAnimator.setFloatValues(knobMoveRate, 0f);
            knobMoveAnimator.start();
            innerBoundAnimator.setFloatValues(innerContentRate, 1f);
            innerBoundAnimator.start();
        }

        knobExpandAnimator.setFloatValues(knobExpandRate, 0f);
        knobExpandAnimator.start();

        if (!animated) {
            knobMoveAnimator.end();
            innerBoundAnimator.end();
            knobExpandAnimator.end();
            knobMoveAnimator.setDuration(300);
            innerBoundAnimator.setDuration(300);
            knobExpandAnimator.setDuration(300);
        }

        if (stateChangeListener != null && this.on != onAtTouchDown) {
            stateChangeListener.onSwitchStateChange(this.on);
        }
    }

    /**
     * The new colour reaches outlineColor only the next time setKnobMoveRate runs.
     */
    public void setTintColor(int tintColor) {
        this.defaultTintColor = this.tintColor = tintColor;
    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * The release branch runs before the gesture detector sees the same event, so onSingleTapUp
     * starts from the state committed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only a knob left on the off side regrows the inner fill; on the on side the fill
                // stays shrunk.
                if (!pendingOn) {
                    innerBoundAnimator.cancel();
                    // The animator is replaced rather than retargeted. Later setFloatValues and
                    // setDuration calls act on this new instance.
                    innerBoundAnimator = ObjectAnimator.ofFloat(this, innerBoundProperty, innerContentRate, 1f);
                    innerBoundAnimator.setDuration(300);
                    innerBoundAnimator.setInterpolator(new DecelerateInterpolator());
                    innerBoundAnimator.start();
                }

                knobExpandAnimator.cancel();
                knobExpandAnimator = ObjectAnimator.ofFloat(this, knobExpandProperty, knobExpandRate, 0f);
                knobExpandAnimator.setDuration(300);
                knobExpandAnimator.setInterpolator(new DecelerateInterpolator());
                knobExpandAnimator.start();

                // A drag that ended on the other side commits and notifies here. A tap with no
                // side change leaves on as it was, and onSingleTapUp handles it.
                on = pendingOn;
                if (on != onAtTouchDown) switchByUser = true;
                if (stateChangeListener != null && on != onAtTouchDown) {
                    stateChangeListener.onSwitchStateChange(on);
                }
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    public boolean isSwitchByUser() {
        return switchByUser;
    }

    public void setSwitchByUser(boolean switchByUser) {
        this.switchByUser = switchByUser;
    }

    /**
     * Disabling dims the tint halfway toward white; a channel of 0x40 becomes 64 + (int)(191 *
     * 0.5) = 159. Enabling restores defaultTintColor.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            tintColor = defaultTintColor;
        } else {
            tintColor = blendColor(0.5f, defaultTintColor, 0xffffffff);
        }
    }

    /**
     * Layers from back to front: the outline-coloured track, the light inner fill in innerRect,
     * the knob filled with that same light colour plus a shadow that is weaker when disabled, and
     * a 1 px grey knob border.
     */
    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.FILL);
        drawRoundRect(shadowSpace, shadowSpace, viewWidth - shadowSpace, viewHeight - shadowSpace, trackRadius, canvas, paint);

        paint.setColor(0xffefefef);
        drawRoundRectOfRect(innerRect, innerRect.height() / 2f, canvas, paint);

        // The shadow layer is cleared right after the knob fill, so the border stroke is drawn
        // without one.
        paint.setShadowLayer(shadowSpace / 2, 0, shadowSpace / 2, isEnabled() ? 0x44000000 : 0x22000000);
        drawRoundRectOfRect(knobRect, trackRadius - outerStrokeWidth, canvas, paint);
        paint.setShadowLayer(0, 0, 0, 0);

        paint.setColor(0xffcccccc);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        drawRoundRectOfRect(knobRect, trackRadius - outerStrokeWidth, canvas, paint);
    }

    private void drawRoundRectOfRect(RectF rect, float radius, Canvas canvas, Paint paint) {
        drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius, canvas, paint);
    }

    private void drawRoundRect(float left, float top, float right, float bottom, float radius, Canvas canvas, Paint paint) {
        drawRect.left = left;
        drawRect.top = top;
        drawRect.right = right;
        drawRect.bottom = bottom;
        canvas.drawRoundRect(drawRect, radius, radius, paint);
    }

    /**
     * Dispatches on the property name to the matching setter and getter. A name other than the
     * three used gives a set that does nothing and a get that returns null.
     */
    private class RateProperty extends Property<IOSSwitchView, Float> {

        public RateProperty(Class<Float> type, String name) {
            super(type, name);
        }

        @Override
        public void set(IOSSwitchView object, Float value) {
            applyRate(object, value);
        }

        @Override
        public Float get(IOSSwitchView object) {
            return readRate(object);
        }

        public void applyRate(IOSSwitchView target, Float newValue) {
            switch (getName()) {
                case "innerBound": {
                    target.setInnerContentRate(newValue);
                    break;
                }
                case "knobExpand": {
                    target.setKnobExpandRate(newValue);
                    break;
                }
                case "knobMove": {
                    target.setKnobMoveRate(newValue);
                    break;
                }
            }

        }

        public Float readRate(IOSSwitchView target) {
            Float value = null;
            switch (getName()) {
                case "innerBound": {
                    value = target.getInnerContentRate();
                    break;
                }
                case "knobExpand": {
                    value = target.getKnobExpandRate();
                    break;
                }
                case "knobMove": {
                    value = target.getKnobMoveRate();
                    break;
                }
            }
            return value;
        }
    }


}
