/*
 * Builds a full-size auto-scrolling pager with a circle page indicator centered near its bottom.
 * setImageAdapter and setViewAdapter create an adapter that carries the current cycle flag and
 * click listener, install it, and re-bind the indicator. Because of this, setCanCycle and
 * setOnItemClickListener must be called before an adapter is set. Auto-scrolling runs as a loop of
 * delayed MessageHandler messages tagged with a per-pager id: each delivered message slows the
 * scroller, advances one page, and posts the next message. onResume and onPause start and cancel
 * that loop, and touches cancel it on down and reschedule it on up.
 */
package com.bellebex.ultimatefram.view.viewpager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

public class ViewPagerIndicator extends RelativeLayout {
    private AutoScrollViewPager viewPager;
    private CirclePageIndicator indicator;
    private boolean cycle = true;
    private OnPageItemClickListener itemClickListener;
    /**
     * Passed to the indicator's setShowSinglePage each time it is re-bound.
     */
    private boolean onlyIndicator = true;


    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }


    private void initViews() {
        viewPager = new AutoScrollViewPager(getContext());
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new CirclePageIndicator(getContext());
        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The 10 dp bottom margin is converted to pixels for the current screen.
        params.bottomMargin = (int) ScreenInfo.dip2Px(10.0F);
        indicator.setLayoutParams(params);

        this.addView(viewPager);
        this.addView(indicator);
        // Installs the accordion variant below as the default page transformer.
        setPageTransformer(true, new AccordionTransformerModify());
    }

    public void setIndicatorFillColor(int color) {
        indicator.setFillColor(color);
    }

    public void setIndicatorPageColor(int color) {
        indicator.setPageColor(color);
    }

    public void setImageAdapter(List<UltimatePagerImageAdapter.UltimatePagerImageBean> beans) {
        genImageAdapter(beans);
    }


    protected void genImageAdapter(List<UltimatePagerImageAdapter.UltimatePagerImageBean> beans) {
        UltimatePagerImageAdapter adapter = new UltimatePagerImageAdapter(beans);
        adapter.setCanCycle(cycle);
        adapter.setOnItemClickListener(itemClickListener);
        setAdapterInternal(adapter);
    }

    public void notifyImageDataChange(List<UltimatePagerImageAdapter.UltimatePagerImageBean> beans) {
        PagerAdapter adapter = getAdapter();
        // If the current adapter is a different type, no data is reset, but the indicator is still
        // re-bound.
        if (adapter instanceof UltimatePagerImageAdapter) {
            ((UltimatePagerImageAdapter) adapter).resetData(beans);
        }
        updateIndicator();
    }

    public void setViewAdapter(List<View> views) {
        genViewAdapter(views);
    }

    protected void genViewAdapter(List<View> views) {
        UltimatePagerAdapter adapter = new UltimatePagerAdapter(views);
        adapter.setOnItemClickListener(itemClickListener);
        setAdapterInternal(adapter);
    }

    public void notifyViewDataChange(List<View> data) {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof UltimatePagerAdapter) {
            ((UltimatePagerAdapter) adapter).resetData(data);
        }
        updateIndicator();
    }

    private void setAdapterInternal(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        updateIndicator();
    }

    private void updateIndicator() {
        indicator.setShowSinglePage(onlyIndicator);
        indicator.setViewPager(viewPager);
        // After re-binding, a loop that is already running is rescheduled so that it continues
        // with the new adapter.
        if (viewPager.isStarted()) {
            viewPager.scheduleScrollDelayed(viewPager.getInterval());
        }
    }


    public ViewPagerIndicator autoScroll(int delay) {
        viewPager.scheduleScrollDelayed(delay);
        return this;
    }

    public ViewPagerIndicator autoScroll() {
        viewPager.scheduleScroll();
        return this;
    }

    /**
     * Read only in genImageAdapter, so it affects adapters built after this call.
     */
    public ViewPagerIndicator setCanCycle(boolean canCycle) {
        this.cycle = canCycle;
        return this;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public ViewPagerIndicator setOnItemClickListener(OnPageItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void setTag(int key, Object tag) {
        // Tags are stored on the inner pager, not on this layout.
        viewPager.setTag(key, tag);
    }

    @Override
    public void setTag(Object tag) {
        viewPager.setTag(tag);
    }

    public void setOnlyIndicator(boolean onlyIndicator) {
        this.onlyIndicator = onlyIndicator;
    }

    public void onResume() {
        viewPager.startAutoScroll();
    }

    public void onPause() {
        viewPager.pauseAutoScroll();
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    public void removeAdapter() {
        getAdapter();
        viewPager.setAdapter(null);
    }

    /**
     * The default transformer for this layout; it overrides the base transformer's hook for
     * offscreen pages to answer false.
     */
    public static class AccordionTransformerModify extends AccordionTransformer {

        @Override
        protected boolean hideOffscreenPages() {
            return false;
        }
    }

    public void setIndicatorRadius(float radius) {
        indicator.setRadius(radius);
    }

    /**
     * A {@link android.support.v4.view.ViewPager} which will automatically cycle through the items.
     */
    private class AutoScrollViewPager extends ViewPager {
        public static final int LEFT = 0;
        public static final int RIGHT = 1;
        /**
         * Mode indicating that borders at the first slide cycle to last slide and vice versa.
         * This can also be thought of the ViewPager not having any borders; it scrolls infinitely.
         */
        public static final int SLIDE_BORDER_MODE_CYCLE = 1;
        /**
         * Mode indicating that bordering slides are not cycled.
         */
        public static final int SLIDE_BORDER_MODE_NONE = 0;
        /**
         * Mode letting the parent intercept touch events when sliding past the edges.
         */
        public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
        /**
         * Base wait in milliseconds between automatic page changes.
         */
        private final int baseInterval = 3500;
        private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
        private long interval = baseInterval;
        /**
         * When nonzero it replaces the computed interval. The first scheduleScroll stores the
         * computed value here, so later calls reuse it.
         */
        private long customInterval;
        private int scrollType = SLIDE_BORDER_MODE_CYCLE;
        private boolean stopOnTouch = true;
        private boolean smoothScroll = true;
        /**
         * The multiplier applies only while an automatic scroll starts; the scroll listener
         * restores the default of 1 afterwards, so user swipes keep their normal speed.
         */
        private double scrollFactor = 10; // duration multiplier for automatic scrolls
        private double scrollFactorDefault = 1;
        private boolean started = false;
        private boolean touchDown = false;
        private float lastX = 0;
        private float downX = 0;
        private DurationScroller scroller = null;
        private final int messageId;
        private final MessageHandler.MessageInfo messageInfo;
        private boolean allowResume = true;

        public AutoScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
            // A random id in [0, 10000) tags this pager's messages; the cancel and post calls both
            // pass messageInfo together with this id.
            messageId = new Random().nextInt(10000);
            messageInfo = MessageHandler.MessageInfo.getMessageInfo(null, null, null, new ScrollTaskListener());
            initialize();
        }

        public AutoScrollViewPager(Context context) {
            this(context, null);
        }

        private void initialize() {
            initScroller();
        }


        /**
         * Replaces ViewPager's private scroller with a DurationScroller that shares ViewPager's
         * static interpolator, so that scroll durations can be scaled.
         */
        private void initScroller() {
            try {
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
                sInterpolator.setAccessible(true);

                scroller = new DurationScroller(getContext(), (Interpolator) sInterpolator.get(null));
                mScroller.set(this, scroller);
            } catch (Exception e) {
                e.printStackTrace();
                // If the reflection fails, a DurationScroller still exists for getInterval and the
                // listener to call, but the pager does not use it, so duration scaling has no
                // effect.
                if (scroller == null) {
                    scroller = new DurationScroller(getContext(), null);
                }
            }
        }

        /**
         * A null adapter leaves everything unchanged. With one page or none, the loop is cancelled
         * and allowResume turns false, which also blocks dragging in dispatchTouchEvent.
         */
        public void startAutoScroll() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                if (adapter.getCount() > 1) {
                    scheduleScroll();
                    setAllowResume(true);
                } else {
                    cancelScroll();
                    setAllowResume(false);
                }
            }
        }

        /**
         * Only cancels the pending message; started stays true, so reattaching or a touch-up can
         * resume the loop.
         */
        public void pauseAutoScroll() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                cancelScroll();
            }
        }

        public void scheduleScroll() {
            scheduleScrollDelayed(getInterval());
        }

        public void scheduleScrollDelayed(long delay) {
            customInterval = delay;
            started = true;
            postScroll(delay);
        }

        public long getInterval() {
            // If the scroller reported a duration of 2500, the result would be 3500 + 2500 / 10 *
            // 1 = 3750.
            return customInterval != 0 ? customInterval : (long) (interval + scroller.getDuration() / scrollFactor * scrollFactorDefault);
        }

        public void cancelScroll() {
            MessageHandler.removeMessages(messageInfo, messageId);
        }

        public void setAllowResume(boolean allowResume) {
            this.allowResume = allowResume;
        }

        /**
         * Removing before sending keeps at most one pending scroll message for this id.
         */
        private void postScroll(long delayMillis) {
            if (getAdapter() == null || getAdapter().getCount() <= 0) return;

            MessageHandler.removeMessages(messageInfo, messageId);
            MessageHandler.sendMessageDelayed(messageInfo, messageId, delayMillis);
        }


        /**
         * The next index wraps at the adapter count.
         */
        public void scrollToNext() {
            PagerAdapter adapter = getAdapter();
            int count = adapter.getCount();
            if (count > 0) {
                final boolean imageAdapter = adapter instanceof UltimatePagerImageAdapter;
                final int realCount = imageAdapter ? ((UltimatePagerImageAdapter) adapter).getRealCount() : count;
                final int nextItem = (getCurrentItem() + 1) % count;
                // With 3 non-cycling images at item 1, the next item is 2, which is the last
                // index, so the pager moves to 2 % 3 = 2 without animation; only two real images
                // keep this step smooth.
                if (imageAdapter && nextItem == count - 1) {
                    setCurrentItem(nextItem % realCount, realCount == 2);
                } else {
                    setCurrentItem(nextItem, smoothScroll);
                }
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // When resuming is not allowed, move events are consumed here and never reach the
            // pager, so it cannot be dragged.
            if (ev.getAction() == MotionEvent.ACTION_MOVE && !allowResume) {
                return true;
            }
            // Any action other than down or move, such as up or cancel, reschedules a running
            // loop.
            if (ev.getAction() != MotionEvent.ACTION_DOWN && ev.getAction() != MotionEvent.ACTION_MOVE && allowResume && started) {
                scheduleScroll();
            }

            final int action = MotionEventCompat.getActionMasked(ev);
            if (stopOnTouch) {
                // A down event pauses automatic scrolling while a finger is on the pager.
                if (action == MotionEvent.ACTION_DOWN && started) {
                    touchDown = true;
                    cancelScroll();
                } else if (ev.getAction() == MotionEvent.ACTION_UP && touchDown && started) {
                    scheduleScroll();
                }
            }

            // With the mode set to NONE, this border handling is skipped.
            if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT || slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
                lastX = ev.getX();

                if (ev.getAction() == MotionEvent.ACTION_DOWN) downX = lastX;

                final int currentItem = getCurrentItem();
                final PagerAdapter adapter = getAdapter();
                final int pageCount = adapter == null ? 0 : adapter.getCount();

                /* Swiping outward at the first or last page is handled by the border mode. */
                if ((currentItem == 0 && downX <= lastX) || (currentItem == pageCount - 1 && downX >= lastX)) {
                    if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                        // Lets an enclosing view take over the outward swipe.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Jumps to the mirrored page; with 5 pages, page 0 goes to 5 - 0 - 1 = 4.
                        if (pageCount > 1) setCurrentItem(pageCount - currentItem - 1, smoothScroll);
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return super.dispatchTouchEvent(ev);
                }
            }
            // Otherwise, parents are told not to intercept, so horizontal drags stay with the
            // pager.
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Cancelling on detach keeps scroll messages from firing for a view that is off the
            // window.
            pauseAutoScroll();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Resumes only a loop that was started before the view was detached.
            if (isStarted()) {
                startAutoScroll();
            }
        }

        public boolean isStarted() {
            return started;
        }

        /**
         * Scales every scroll duration by the current factor; a 200 ms scroll becomes 2000 ms at
         * factor 10.
         */
        private class DurationScroller extends Scroller {
            private double durationFactor = 1;

            public DurationScroller(Context context, Interpolator interpolator) {
                super(context, interpolator);
            }

            public void setDurationFactor(double durationFactor) {
                this.durationFactor = durationFactor;
            }

            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
            }
        }

        private class ScrollTaskListener implements MessageHandler.MessageInfo.OnMessageListener {
            @Override
            public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int messageId, int what) {
                // The slower factor is set only around scrollToNext, so only the automatic page
                // change is stretched.
                scroller.setDurationFactor(scrollFactor);
                scrollToNext();
                scroller.setDurationFactor(scrollFactorDefault);
                // The next wait is measured from the end of the scroll just started. It uses
                // interval, not getInterval, so a custom delay affects only waits scheduled
                // through scheduleScrollDelayed.
                postScroll(interval + scroller.getDuration());
            }
        }
    }
}
