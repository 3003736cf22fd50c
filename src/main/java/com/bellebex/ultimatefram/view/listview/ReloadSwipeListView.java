/*
 * Makes the frame's list a SwipeMenuListView, built in the base constructor, and forwards
 * swipe-menu setup and menu open and close calls to it.
 */
package com.bellebex.ultimatefram.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

public class ReloadSwipeListView extends ReloadListView {
    /**
     * Assigned in buildAbsListView during the base constructor; it has no initializer, so the
     * value stays available to the delegating methods.
     */
    private SwipeMenuListView swipeListView;

    public ReloadSwipeListView(Context context) {
        this(context, null);
    }

    public ReloadSwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadSwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AbsListView buildAbsListView() {
        swipeListView = new SwipeMenuListView(getContext());
        return swipeListView;
    }

    @Override
    public SwipeMenuListView getAbsListView() {
        // Goes through the parent's ListView cast, so that cast must succeed for the swipe list.
        return (SwipeMenuListView) super.getAbsListView();
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        swipeListView.setOnMenuItemClickListener(listener);
    }


    public void setMenuCreator(SwipeMenuCreator creator) {
        swipeListView.setMenuCreator(creator);
    }

    public void setOnSwipeListener(SwipeMenuListView.OnSwipeListener onSwipeListener) {
        swipeListView.setOnSwipeListener(onSwipeListener);
    }

    public void smoothOpenMenu(int position) {
        swipeListView.smoothOpenMenu(position);
    }

    public void smoothCloseMenu(int position) {
        swipeListView.smoothCloseMenu(position);
    }

    public void setItemUnableSwipe(int... position) {
        swipeListView.setItemUnableSwipe(position);
    }
}
