/*
 * Defines what a recycler-based list fragment must offer on top of ListFragImp: building and
 * holding an adapter and a layout manager, and wiring click, long-click, load-more and scroll
 * listeners. It also covers item animation, item decorations, and access to the underlying
 * RecyclerView and refresh view. The Adapter type is bound to UltimateRecycleAdapter over the same
 * Data type as the list, so item click and long-click listeners receive that Data type. This lets
 * the adapter, the list data and the listeners of one implementation all share a single element
 * type.
 */
package com.bellebex.ultimatefram.ui;

import android.support.v7.widget.RecyclerView;

import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

/**
 * desc   :列表界面的接口
 */

public interface RecyclerFragImp<Adapter extends UltimateRecycleAdapter<Data>, Data> extends ListFragImp<Data> {
    /**
     * 生成一个适配器
     */
    public Adapter buildAdapter();

    /**
     * 设置适配器
     */
    void setAdapter(final Adapter adapter);

    /**
     * Returns the adapter typed as the implementation's own Adapter, so callers need no cast to
     * reach adapter-specific methods.
     */
    Adapter getAdapter();

    /**
     * 生成布局管理器
     */
    public RecyclerView.LayoutManager genLayoutManager();

    /**
     * 获取布局管理器
     */
    RecyclerView.LayoutManager getLayoutManager();

    /**
     * 设置布局管理器
     */
    void setLayoutManager(RecyclerView.LayoutManager layoutManager);

    /**
     * 显示加载更多
     */
    public void showOnLoadMore();

    /**
     * 空数据
     */
    public void showEmptyView();

    /**
     * 设置item点击事件
     */
    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener<Data> onItemClickListener);

    /**
     * 设置item长按事件
     */
    public void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener<Data> onItemLongClickListener);

    /**
     * 设置加载更多事件
     */
    public void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener mOnLoadMoreListener);

    /**
     * 设置是否固定size
     */
    public void setHasFixedSize(boolean set);

    /**
     * 设置滚动监听
     */
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);

    /**
     * 设置item动画
     */
    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator);

    /**
     * 获取item动画
     */
    public RecyclerView.ItemAnimator getItemAnimator();

    /**
     * 设置item添加动画时间
     */
    public void setAnimAddDuration(long animAddDuration);

    /**
     * 设置item删除动画时间
     */
    public void setAnimRemoveDuration(long animRemoveDuration);

    /**
     * 添加一个item装饰器
     */
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    /**
     * 删除一个装饰器
     */
    public void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    /**
     * 获取装饰器列表
     */
    public List<RecyclerView.ItemDecoration> getItemDecorations();

    /**
     * 获取当前装饰器
     */
    public RecyclerView.ItemDecoration getCurrentItemDecoration();

    /**
     * 删除当前装饰器
     */
    public void removeCurrentItemDecoration();

    /**
     * 添加拦截事件
     */
    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener intercept);

    /**
     * 添加滑动事件
     */
    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener);

    /**
     * 获取列表
     */
    public RecyclerView getRecyclerView();

    /**
     * 获取优雅刷新列表
     */
    public <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler();
}
