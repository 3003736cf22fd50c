/*
 * Swaps in an expandable sticky-header list layout and adds an animation that grows or shrinks a
 * group's item views by animating their layout height. The two getters cast the parent's views to
 * the expandable types, so the layout returned by setContentView must inflate those types or the
 * casts throw. ExpandAnimExecutor measures each target view once, keeps that height in
 * heightCache, and animates between 0 and that height. The executor takes effect only after
 * setDefaultAnimExecutor or setAnimExecutor has handed it to the reload view.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadExpandStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/*****************************
 * 支持group折叠功能
 * <p>
 * bind online realdata error
 *****************************/
public abstract class UltimateStickyExpandHeaderListFrag<Adapter extends StickyHeaderListAdapter<Data>, Data> extends UltimateStickyHeaderListFrag<Adapter, Data> {
    /**
     * This layout has to contain the ReloadExpandStickyHeaderListView and
     * ExpandableStickyListHeadersListView that the two overridden getters below cast to.
     */
    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_expandstickyheaderlistview;
    }

    @Override
    public ExpandableStickyListHeadersListView getStickyHeaderListView() {
        return (ExpandableStickyListHeadersListView) super.getStickyHeaderListView();
    }

    @Override
    public ReloadExpandStickyHeaderListView getReloadStickyHeaderListView() {
        return (ReloadExpandStickyHeaderListView) super.getReloadStickyHeaderListView();
    }

    public void setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener listener) {
        getReloadStickyHeaderListView().setOnHeaderClickListener(listener);
    }

    public void setAnimExecutor(ExpandableStickyListHeadersListView.IAnimationExecutor executor) {
        getReloadStickyHeaderListView().setAnimExecutor(executor);
    }

    /**
     * Each call builds a new executor, but heightCache lives on the fragment, so heights measured
     * by an earlier executor are reused.
     */
    public void setDefaultAnimExecutor() {
        getReloadStickyHeaderListView().setAnimExecutor(new ExpandAnimExecutor());
    }

    private class ExpandAnimExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // Nothing to animate when the view is already in the target state: expanding a visible
            // view or collapsing one that is not visible.
            if ((ExpandableStickyListHeadersListView.ANIMATION_EXPAND == animType && target.getVisibility() == View.VISIBLE)
                    || (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType && target.getVisibility() != View.VISIBLE)) {
                return;
            }
            // A height is measured only on the first animation of a view. A view that was never
            // laid out reports 0, so it is measured at the list's exact width with unbounded
            // height instead.
            if (heightCache.get(target) == null) {
                int measured = target.getHeight();
                if (measured == 0) {
                    // Never laid out yet, so measure it against the list width.
                    target.measure(View.MeasureSpec.makeMeasureSpec(getStickyHeaderListView().getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    measured = target.getMeasuredHeight();
                }
                heightCache.put(target, measured);
            }

            final int height = heightCache.get(target);
            // 以动画形式扩展或者折叠view
            final boolean isExpanding = ExpandableStickyListHeadersListView.ANIMATION_EXPAND == animType;
            // With a cached height of 120, expanding animates 0 to 120 and collapsing animates 120
            // to 0.
            float start = isExpanding ? 0f : height, end = isExpanding ? height : 0f;

            final ViewGroup.LayoutParams lp = target.getLayoutParams();

            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(200L);

            // Made visible before starting so the shrinking or growing view is drawn for the whole
            // animation, including a collapse.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The full cached height is restored after a collapse too, so the GONE view
                    // reappears at full size when it is next made visible.
                    target.getLayoutParams().height = height;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The float value is truncated each frame, so 59.7 becomes a height of 59.
                    lp.height = ((Float) animation.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });

            animator.start();
        }

    }

    /**
     * Keyed weakly by view so entries vanish once a row view is no longer referenced. A recycled
     * row view keeps the height cached for it.
     */
    private final WeakHashMap<View, Integer> heightCache = new WeakHashMap<View, Integer>();


}
