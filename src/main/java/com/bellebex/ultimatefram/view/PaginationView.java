/*
 * Stacks its children as full-height pages, page i first laid out at i times the height, and lets
 * the user drag the page under the finger vertically through a ViewDragHelper. As a page moves,
 * its neighbour in the drag direction is shifted to stay flush against it. On release the page
 * either settles back or moves a full height so the neighbour takes its place. Release handling,
 * goTop and goBottom update currentPage and the listener, and computeScroll keeps the settle
 * animations running frame by frame.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 纵向整页排列子视图、拖动翻页的分页容器
 *
 */
public class PaginationView extends ViewGroup {

    private OnPaginationChangeListener paginationListener;

    private final ViewDragHelper dragHelper;
    private final GestureDetectorCompat gestureDetector;

    //上滑
    private boolean scrollingDown;

    /**
     * Index of the page treated as shown. goTop and goBottom compare against it to skip a jump to
     * the page already shown.
     */
    private int currentPage;

    /**
     * Release thresholds for settleAfterRelease: a fling speed in pixels per second, and a
     * displacement in pixels that is three times the platform's paging slop.
     */
    private int minFlingVelocity;
    private int touchSlop;

    public interface OnPaginationChangeListener {
        void onPaginationSelected(int page);
    }

    public PaginationView(Context context) {
        this(context, null);
    }


    public PaginationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sensitivity 10 cuts the helper's own touch slop to a tenth, so a drag can start after a
        // short move.
        dragHelper = ViewDragHelper.create(this, 10, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);

        gestureDetector = new GestureDetectorCompat(context, new VerticalScrollDetector());

        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop() * 3;
    }

    /**
     * 跳到第一页
     */
    public void goTop() {
        if (currentPage == 0) return;
        // Past page 1, the current page is first moved so its top sits at the container height,
        // below where page 0 will land. Page 0 then slides to the top, and the listener hears 0
        // before the slide ends.
        if (currentPage > 1) {
            View currentView = getChildAt(currentPage);
            currentView.offsetTopAndBottom(getMeasuredHeight() - currentView.getTop());
        }
        View childAt = getChildAt(0);
        dragHelper.smoothSlideViewTo(childAt, 0, 0);
        ViewCompat.postInvalidateOnAnimation(PaginationView.this);
        notifyPageSelected(0);
    }

    /**
     * 跳到最后一页
     */
    public void goBottom() {
        int targetIndex = getChildCount() - 1;
        if (currentPage == targetIndex) return;
        // Slides the last page to the top without moving the current one, and reports the target
        // page at once.
        View targetView = getChildAt(targetIndex);
        dragHelper.smoothSlideViewTo(targetView, 0, 0);
        ViewCompat.postInvalidateOnAnimation(PaginationView.this);
        notifyPageSelected(targetIndex);
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle by a step and moves the view, which fires
        // onViewPositionChanged so the neighbouring page follows. Another frame is requested until
        // the settle reports done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * Finger travel not yet turned into page movement, carried to the next move event.
         */
        private int dragRest;

        @Override
        public boolean tryCaptureView(View view, int i) {
            return true;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            dragRest = 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 1;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int newTop = top;
            int oldTop = child.getTop();
            if (newTop != oldTop){
                // The page moves a fifth of the finger's travel. A 50 px drag moves it 10 px, and
                // the travel a move event leaves over counts toward the next one, so slow drags
                // of under 5 px per event move it too.
                int travel = newTop - oldTop + dragRest;
                // Java's % keeps the sign of the travel, so upward drags carry negative rests: -7
                // px moves the page -1 and carries -2.
                dragRest = travel % 5;
                newTop = oldTop + travel / 5;
            }
            return newTop;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // A negative top means the page has moved up, toward the next page. This is recomputed
            // on every position change, settling included.
            scrollingDown = top < 0;
            offsetAdjacentChild(changedView);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            settleAfterRelease(releasedChild, yvel);
        }

    }

    /**
     * Puts the next page right below the moved one, or the previous page right above it, depending
     * on scrollingDown. Example: with height 1000, a moved top of -200 puts the next page's top at
     * 800, and +300 puts the previous page's top at -700. The first or last page has no neighbour
     * on that side.
     */
    private void offsetAdjacentChild(View changedView) {
        int index = indexOfChild(changedView);
        final int measuredHeight = getMeasuredHeight();
        if (scrollingDown) {
            if (index < getChildCount() - 1) {
                View flipView = getChildAt(index + 1);
                flipView.offsetTopAndBottom(measuredHeight + changedView.getTop() - flipView.getTop());
            }
        } else {
            if (0 != index) {
                View flipView = getChildAt(index - 1);
                flipView.offsetTopAndBottom(changedView.getTop() - measuredHeight - flipView.getTop());
            }
        }
        ViewCompat.postInvalidateOnAnimation(PaginationView.this);
    }

    /**
     * Flips only with a fling faster than minFlingVelocity and a displacement beyond touchSlop;
     * otherwise the page settles back to 0. Toward the next page yvel must be negative, and
     * toward the previous one yvel must be positive.
     */
    private void settleAfterRelease(View releasedChild, float yvel) {
        int settleTop = 0;
        boolean selectChanged = false;

        int index = indexOfChild(releasedChild);
        final int measuredHeight = getMeasuredHeight();

        if (scrollingDown) {
            if (index < getChildCount() - 1
                    && yvel < -minFlingVelocity && Math.abs(releasedChild.getTop()) > touchSlop) {
                // Example: with height 1000, page 1 flung up fast from top -120 past a slop of 100
                // settles at -1000, and currentPage becomes 2.
                settleTop = -measuredHeight;
                selectChanged = true;
            }
        } else {
            if (index != 0
                    && yvel > minFlingVelocity && Math.abs(releasedChild.getTop()) > touchSlop) {
                settleTop = measuredHeight;
                selectChanged = true;
            }
        }

        dragHelper.settleCapturedViewAt(0, settleTop);
        ViewCompat.postInvalidateOnAnimation(this);

        // The listener is told when the settle starts, not when it ends.
        if (selectChanged) {
            currentPage = scrollingDown ? index + 1 : index - 1;
            notifyPageSelected(currentPage);
        }

    }

    private void notifyPageSelected(int currentPage) {
        this.currentPage = currentPage;
        if (paginationListener != null) {
            paginationListener.onPaginationSelected(currentPage);
        }
    }

    private class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returns true only for mostly vertical movement, such as 10 px down and 4 px
            // sideways. onInterceptTouchEvent uses this value.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a page is still settling, touches go to the children instead of starting a new
        // drag.
        if (dragHelper.continueSettling(false)) {
            return false;
        }
        // The detector runs first on every event, so it sees the down of each gesture; the helper
        // must also want to intercept on that same event. An exception from the helper counts as
        // no intercept.
        boolean interceptTap = gestureDetector.onTouchEvent(ev);
        boolean interceptTouch = false;
        try {
            interceptTouch = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
        }
        return interceptTouch && interceptTap;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {

        }
        // Always true, so this view keeps receiving the rest of a gesture once it has intercepted
        // it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int contentHeight = getMeasuredHeight();
        // A layout pass with changed bounds restacks the pages, for example page 2 at 2000..3000
        // for a height of 1000. Any other pass keeps each child where dragging left it.
        if (changed) {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                final int top = contentHeight * i;
                final int bottom = contentHeight * (i + 1);
                child.layout(0, top, r - l, bottom);
            }
        } else {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = child.getLayoutParams();
            // Every child's layout params are rewritten to MATCH_PARENT height, so each page fills
            // the container.
            if (lp.height != LayoutParams.MATCH_PARENT) {
                lp.height = LayoutParams.MATCH_PARENT;
            }
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The container takes the sizes its specs give and ignores the children's measured sizes.
        setMeasuredDimension(resolveSizeAndState(contentWidth, widthMeasureSpec, 0),
                resolveSizeAndState(contentHeight, heightMeasureSpec, 0));
    }

    public void setOnPaginationChangeListener(OnPaginationChangeListener paginationListener) {
        this.paginationListener = paginationListener;
    }
}
