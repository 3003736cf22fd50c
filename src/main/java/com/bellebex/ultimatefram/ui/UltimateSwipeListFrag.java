/*
 * List fragment using a swipe-menu layout. The menu creator and the menu item click listener are
 * passed straight to the narrowed ReloadSwipeListView.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadSwipeListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuCreator;
import com.bellebex.ultimatefram.view.listview.swipelistview.SwipeMenuListView;

/**
 * 侧滑菜单列表
 */
public abstract class UltimateSwipeListFrag<Adapter extends CommonAdapter<Data>, Data> extends AbsListFrag<Adapter, Data> {
    @Override
    protected int setContentView() {
        return R.layout.lay_simple_reload_swipe_listview;
    }

    /**
     * {@link #setContentView()}
     */
    @Override
    public ReloadSwipeListView getReloadAbsListView() {
        // The cast relies on the layout from setContentView. If a subclass swaps in a layout
        // without a ReloadSwipeListView, this and both setters throw ClassCastException.
        return (ReloadSwipeListView) super.getReloadAbsListView();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        getReloadAbsListView().setMenuCreator(creator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        getReloadAbsListView().setOnMenuItemClickListener(listener);
    }
}
