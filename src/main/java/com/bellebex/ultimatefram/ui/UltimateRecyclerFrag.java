package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*****************************
 * <p>下拉刷新, recycler</p>
 * <p>
 * bind online realdata error
 *****************************/
public abstract class UltimateRecyclerFrag<Adapter extends UltimateRecycleAdapter<Data>, Data> extends UltimateNetFrag implements RecyclerFragImp<Adapter, Data> {

    /**
     * Assigned only in initView(); every method that goes through getUltimateRecycler() needs
     * initView() to have run first.
     */
    private UltimateRefreshRecyclerView ultimateRecycler;

    /**
     * Written only by setAdapter(); the click, data and span-size code reads this field directly,
     * so it must not run before initEvent() has set an adapter.
     */
    private Adapter adapter;//migrate UltimateRecyclerView setAdapter method.

    @Override
    protected int setContentView() {
        return R.layout.lay_simple_ultimate_refresh_recycle_view;
    }

    @Override
    @CallSuper
    protected void initView() {
        ultimateRecycler = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
    }

    @Override
    @CallSuper
    protected void initEvent(Bundle savedInstance) {
        // Empty view, layout manager and adapter are all in place before super.initEvent(), so
        // anything the base class starts there finds the list fully set up.
        initFlexibleBar();

        buildEmptyView();
        // Falls back to a progress-bar layout only when buildEmptyView() installed nothing.
        if (getEmptyView() == null) setEmptyView(R.layout.empty_progressbar);

        // Not a fixed size, because inserts and removals can change the list's size.
        setHasFixedSize(false);

        // The layout manager goes in before the adapter. A grid's span lookup reads the adapter
        // field only at layout time, so the adapter just has to be set before the first layout.
        setLayoutManager(genLayoutManager());
        Adapter adapter = buildAdapter();
        // With no custom adapter, SimpleRecyclerAdapter hands view types, holders and binding back
        // to this fragment. Generics are erased, so this cast is not checked here; it only holds
        // when Adapter is a type SimpleRecyclerAdapter fits.
        setAdapter(adapter == null ? (Adapter) new SimpleRecyclerAdapter(getContext(),
                new ArrayList<Data>(), getItemViewRes()) : adapter);

        // Runs last, after the list is fully wired.
        super.initEvent(savedInstance);
    }

    @Override
    @NonNull
    public RecyclerView.LayoutManager genLayoutManager(){
        // Default is a vertical list. Return a GridLayoutManager instead to get full-width header
        // and footer rows from setLayoutManager().
        return new LinearLayoutManager(getContext());
    }


    // ==============================
    //  A d a p t e r
    // ==============================

    @Override
    public void setAdapter(Adapter adapter) {
        // The field and the view are given the same adapter in one expression, so getAdapter() and
        // the span lookup always see the adapter the view uses.
        getUltimateRecycler().setAdapter(this.adapter = adapter);
    }

    //如需重写此方法 请重写返回 {@link Adapter} SimpleRecyclerAdapter 因为需要 convert item view
    @Override
    public Adapter buildAdapter() {
        return null;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }


    @Override
    public final void showEmptyView() {
        getUltimateRecycler().showEmptyView();
    }

    // ==============================
    //  I t e m     A n i m // animator
    // ==============================

    @Override
    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        getUltimateRecycler().setItemAnimator(animator);
    }

    @Override
    public RecyclerView.ItemAnimator getItemAnimator() {
        return getUltimateRecycler().getItemAnimator();
    }

    @Override
    public void setAnimAddDuration(long duration) {
        getItemAnimator().setAddDuration(duration);
    }

    @Override
    public void setAnimRemoveDuration(long duration) {
        getItemAnimator().setRemoveDuration(duration);
    }


    // --------------------------
    // S e t  A b o u t
    // --------------------------

    @Override
    public void setHasFixedSize(boolean bool) {
        getUltimateRecycler().setHasFixedSize(bool);
    }

    // --------------------------
    // Parallax Header View
    // --------------------------

    @Override
    public void addParallaxHeaderView(View view) {
        getUltimateRecycler().setParallaxHeader(view);
    }

    // --------------------------
    // L a y o u t    M a n a g e r
    // --------------------------

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // For grids, header and footer positions take a whole row and items take one cell. With
        // spanCount 3, a header fills 3 columns and items sit 3 per row.
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) layout;
            // Read once here. A later change to the manager's span count does not widen headers
            // unless setLayoutManager() is called again.
            final int spanCount = layoutManager.getSpanCount();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter field at layout time, so an adapter swapped in later
                    // through setAdapter() is used.
                    return adapter.isHeaderOfFooter(position) ? spanCount : 1;
                }
            });
        }
        getUltimateRecycler().setLayoutManager(layout);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return getUltimateRecycler().getLayoutManager();
    }

    /**
     * 获取原始的RecyclerView 【THIS IS DANGEROUS】
     *
     * @return RecyclerView
     */
    @Override
    public RecyclerView getRecyclerView() {
        return getUltimateRecycler().mRecyclerView;
    }

    @Override
    public <UR extends UltimateRefreshRecyclerView> UR getUltimateRecycler() {
        // Unchecked cast. The caller picks UR, and a wrong choice fails at the caller's assignment
        // with a ClassCastException.
        return (UR) ultimateRecycler;
    }

    // --------------------------
    // I t e m    D e c o r a t i o n
    // --------------------------

    @Override
    public void removeCurrentItemDecoration() {
        // Removes only the decoration the wrapper reports as current; others added stay.
        getUltimateRecycler().removeItemDecoration(getUltimateRecycler().getCurrentItemDecoration());
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        getUltimateRecycler().addItemDecoration(decor);
    }

    @Override
    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return getUltimateRecycler().getCurrentItemDecoration();
    }

    @Override
    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return getUltimateRecycler().getItemDecorations();
    }

    @Override
    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        getUltimateRecycler().removeItemDecoration(decoration);
    }


    // --------------------------
    // O S i t e m    C l i c k    L i s t e n e r
    // --------------------------

    @Override
    public void setOnItemClickListener(UltimateRecycleAdapter.OnItemClickListener<Data> listener) {
        adapter.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(UltimateRecycleAdapter.OnItemLongClickListener<Data> listener) {
        adapter.setOnItemLongClickListener(listener);
    }

    // --------------------------
    // On  O S    L o a d    M o r e    L i s t e n e r
    // --------------------------

    /**
     * show on load more
     */
    @Override
    public void showOnLoadMore() {
        getUltimateRecycler().onLoadMore();
    }

    @Override
    public void setOnLoadMoreListener(UltimateRecyclerView.OnLoadMoreListener loadMoreListener) {
        getUltimateRecycler().setOnLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        getUltimateRecycler().setScrollViewCallbacks(callbacks);
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        getUltimateRecycler().addOnScrollListener(listener);
    }

    @Override
    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener listener) {
        // Goes straight to the inner RecyclerView, unlike addOnScrollListener(), which goes
        // through the wrapper.
        getRecyclerView().addOnItemTouchListener(listener);
    }


    // ==============================
    //  E m p t y   V i e w
    // ==============================

    @Override
    public void buildEmptyView() {
    }

    @Override
    final public void setEmptyView(int resId) {
        // Final, so the empty view is always added with the keep-header mode.
        getUltimateRecycler().setEmptyView(resId, UltimateRefreshRecyclerView.EMPTY_KEEP_HEADER);
    }

    /**
     * Use setEmptyView(@LayoutRes int resId) instead
     *
     * @param view
     */
    @Override
    @Deprecated
    final public void setEmptyView(View view) {
        // Does not attach the view; it only logs. Only layout ids are accepted.
        UltimateLogger.e("Use setEmptyView(int) method!");
    }

    @Override
    public View getEmptyView() {
        return getUltimateRecycler().getEmptyView();
    }

    // ==============================
    //  H e a d e r    &    F o o t e r    V i e w
    // ==============================

    @Override
    public void addHeaderView(View view) {
        // A null view is ignored.
        if (view != null) getUltimateRecycler().setNormalHeader(view);
    }

    @Override
    public void addFooterView(View view) {
        if (view != null) getUltimateRecycler().addFooterView(view);
    }

    @Override
    public void removeHeaderView(View view) {
        // Clears the adapter's custom header whatever view is passed.
        getAdapter().setCustomHeaderView(null);
    }

    /**
     * Footers are never removed here.
     */
    @Override
    public void removeFooterView(View view) {

    }

    @Override
    public ArrayList<View> getHeaderViewList() {
        ArrayList<View> headers = new ArrayList<>();
        // The list always holds exactly one entry, the current header view, which may be null.
        headers.add(getUltimateRecycler().getHeaderView());
        return headers;
    }

    @Override
    public ArrayList<View> getFooterViewList() {
        return getUltimateRecycler().getFooterViewList();
    }


    // ==============================
    //  B a c g r o u n d   C o l o r
    // ==============================

    @Override
    public void setBackgroundColor(int color) {
        getUltimateRecycler().setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        getUltimateRecycler().setRecylerViewBackgroundColor(color);
    }


    // ==============================
    //  R e f r e s h
    // ==============================

    /**
     * 返回是否在刷新状态
     *
     * @return
     */
    @Override
    public boolean isRefresh() {
        return getUltimateRecycler().isRefresh();
    }

    @Override
    public void autoRefresh() {
        // true shows the refresh indicator. onRefreshComplete() hides it with false.
        getUltimateRecycler().autoRefresh(true);
    }

    @Override
    public void backgroundRefresh() {
        getUltimateRecycler().backgroundRefresh();
    }

    /**
     * 是否允许上拉刷新
     *
     * @return
     */
    @Override
    public boolean isRefreshEnable() {
        return getUltimateRecycler().isRefreshEnable();
    }

    /**
     * 设置是否允许上拉刷新
     *
     * @param bool
     */
    @Override
    public void setRefreshEnable(boolean bool) {
        getUltimateRecycler().setRefreshEnable(bool);
    }

    /**
     * 下拉刷新完成后调用
     */
    @Override
    public void onRefreshComplete() {
        getUltimateRecycler().autoRefresh(false);
    }

    /**
     * 设置上拉刷新监听器
     *
     * @param listener OnRefreshListener
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        getUltimateRecycler().setDefaultOnRefreshListener(listener);
    }


    // ==============================
    // pagerData manager
    // ==============================


    /**
     * call Adapter.clear();
     */
    @Override
    public void clearData() {
        adapter.clear();
    }

    @Override
    public void insertData(Data data) {
        adapter.insert(data);
    }

    @Override
    public void insertAllData(List<Data> datas) {
        adapter.insertAll(datas);
    }

    @Override
    public void insertAllData(List<Data> datas, boolean isRemoveAll) {
        adapter.insertAll(datas, isRemoveAll);
    }


    // --------------------------
    // change  data set
    // --------------------------

    @Override
    public void itemRemove(int position) {
        adapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Data newData) {
        adapter.itemChange(position, newData);
    }


    // ==============================
    //  net result
    // ==============================

    @Override
    public void onConnComplete(String apiName, int requestCode, Object... data) {
        // Only ends a running refresh and adds no data; results go in through insertDataCompat().
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String apiName, int requestCode, Object... data) {
        // A failed refresh stops the indicator and empties the list. Any other failure is reported
        // as a load-more error.
        if (isRefreshEnable() && isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            getUltimateRecycler().onLoadMoreError(null);
        }
    }

    //http 请求完成后调用
    protected void insertDataCompat(List<Data> extras, String apiName, int requestCode, Object[] data) {
        // An empty result takes the error path: during a refresh the list is cleared, otherwise
        // load-more shows an error.
        if (UltimateUtils.isCollectionEmpty(extras)) {
            /**
             * failed
             */
            onConnError(apiName, requestCode, data);
        } else {
            /**
             * success
             */
            /**
             * set data to list view
             */
            if (isRefresh()) {
                // During a refresh the old items are cleared first, so the new page replaces them
                // instead of being appended. This checks isRefresh() alone, not isRefreshEnable()
                // as the error path does.
                onRefreshComplete();
                clearData();
            }
            insertAllData(extras);
        }
    }

    // ==============================
    //  S u b C l a s s
    // ==============================


    // --------------------------
    // S u b S u b C l a s s
    // --------------------------

    protected class SimpleRecyclerAdapter extends UltimateRecycleAdapter<Data> {

        public SimpleRecyclerAdapter(Context context, List<Data> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        public SimpleRecyclerAdapter(Context context, List<Data> datas, int layoutId, Map<Integer, Data> headerItemMap, int headerLayoutRes) {
            super(context, datas, layoutId, headerItemMap, headerLayoutRes);
        }

        @Override
        protected int getViewType(int position) {
            // Passes the item along, so view types can depend on the data; the default is always
            // 0.
            return UltimateRecyclerFrag.this.getViewType(position, getItem(position));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = UltimateRecyclerFrag.this.onCreateHolder(parent, viewType, (Adapter) this);
            // A null from onCreateHolder() falls back to the adapter's own holder built from the
            // item layout.
            return holder == null ? super.onCreateUltimateHolder(parent, viewType) : holder;
        }

        @Override
        protected void convert(Data data, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerFrag.this.convertItem(data, holder, position);
        }

    }

    // --------------------------
    // M e m b e r
    // --------------------------

    /*************************
     * you can use item viewType to get which view you can use.
     *
     * obtain viewType , you can override this method, and in
     * convertItem method ,use switch-case to do
     * something.
     *************************/
    protected int getViewType(int position, Data data) {
        // A single view type by default. Override together with onCreateHolder()/convertItem() to
        // switch on it.
        return 0;
    }

    /*******************************************************
     * you can override this method to modify RecyclerHolder to modify
     * your own RecyclerHolder.
     *
     * @param parent   ViewGroup
     * @param viewType int
     * @return ViewHolder
     *******************************************************/
    protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, Adapter adapter) {
        return null;
    }

    /*****************************
     * you can use UltimateRecycleHolder to convert item view;
     *
     * About more useful method , you can see UltimateRecyclerView.
     *****************************/
    protected abstract void convertItem(Data data, UltimateRecycleHolder holder, int position);

}
