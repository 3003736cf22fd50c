/*
 * Replaces the sticky-header list with its expandable variant by overriding the factory that the
 * parent constructor calls, and exposes that list's animation setter.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ReloadExpandStickyHeaderListView extends ReloadStickyHeaderListView {
    /**
     * Assigned inside the parent constructor through buildStickyHeaderListView; it has no
     * initializer, so that value is kept.
     */
    private ExpandableStickyListHeadersListView expandableStickyListView;

    public ReloadExpandStickyHeaderListView(Context context) {
        this(context, null);
    }

    public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadExpandStickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected StickyListHeadersListView buildStickyHeaderListView() {
        expandableStickyListView = new ExpandableStickyListHeadersListView(getContext());
        return expandableStickyListView;
    }

    @Override
    public ExpandableStickyListHeadersListView getStickyHeaderListView() {
        // The covariant return type lets callers get the expandable type without a cast.
        return expandableStickyListView;
    }

    public void setAnimExecutor(ExpandableStickyListHeadersListView.IAnimationExecutor animExecutor) {
        expandableStickyListView.setAnimExecutor(animExecutor);
    }
}
