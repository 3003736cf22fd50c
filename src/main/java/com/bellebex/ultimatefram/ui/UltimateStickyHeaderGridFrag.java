/*
 * Hosts a ReloadStickyHeaderGridView and forwards grid settings, empty view, headers and footers,
 * refresh state and data changes either to that view or to the adapter it shows. initView must run
 * first to find the view, then initEvent calls the buildEmptyView hook and installs the adapter
 * before handing on to the parent. The default SimpleGridAdapter passes item binding, header
 * binding and header ids back to the abstract methods at the end of the class. Network callbacks
 * stop a running refresh, and an error during a refresh also empties the data.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

/*******************************
 * 结合 StickyHeaderGridView 可以支持悬浮头部
 * <p/>
 * bind online realData error
 *******************************/
public abstract class UltimateStickyHeaderGridFrag<Adapter extends StickyHeaderGridAdapter<Data>, Data> extends UltimateNetFrag implements AbsStickyHeaderGridViewFragImp<Adapter, Data> {

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_stickyheadergridview;
    }

    /**
     * Set only in initView. Every other method dereferences it, so they all need initView to have
     * run first.
     */
    private ReloadStickyHeaderGridView gridView;

    @Override
    public void initView() {
        gridView = (ReloadStickyHeaderGridView) findViewById(R.id.ultimate_abs_list_view);
    }

    /**
     * By the time super.initEvent runs, the adapter field is already set and the grid already
     * shows it.
     */
    @Override
    public void initEvent(Bundle savedInstance) {
        initFlexibleBar();

        buildEmptyView();

        Adapter adapter = buildAdapter();
        // A null from buildAdapter picks an empty SimpleGridAdapter built from getItemViewRes and
        // getHeaderItemViewRes. The cast is unchecked, so a subclass whose Adapter type is
        // narrower than StickyHeaderGridAdapter must supply its own adapter here.
        setAdapter(adapter == null ? (Adapter) new SimpleGridAdapter(getContext(), new ArrayList<Data>(), getItemViewRes(), getHeaderItemViewRes()) : adapter);

        super.initEvent(savedInstance);
    }

    /**
     * These three grid settings go straight to the view and can only be used after initView.
     */
    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        gridView.setVerticalSpacing(verticalSpacing);
    }

    // ==============================
    //  A d a p t e r
    // ==============================

    @Override
    public Adapter buildAdapter() {
        // Returning null makes initEvent fall back to SimpleGridAdapter.
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The field and the grid get the same adapter in one step, so the data methods below
        // change exactly what the grid displays.
        gridView.setAdapter(this.adapter = adapter);
    }

    private Adapter adapter;//migrate UltimateRecyclerView setAdapter method.

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView() {
        // Returns the inner grid cast to whatever type the caller asks for. A mismatched type
        // fails with ClassCastException at the call site.
        return (HLV) gridView.getAbsListView();
    }

    @Override
    public <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView() {
        return (RHLV) gridView;
    }

    // ==============================
    //  E m p t y   V i e w
    // ==============================

    @Override
    public void buildEmptyView() {
    }

    /**
     * 请重写buildEmptyView()
     *
     * @param layoutId
     */
    @Override
    public void setEmptyView(int layoutId) {
        gridView.setEmptyView(layoutId);
    }

    /**
     * Use setEmptyView(@LayoutRes int resId) instead
     *
     * @param view
     */
    @Override
    public void setEmptyView(View view) {
        gridView.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return gridView.getEmptyView();
    }


    // ==============================
    //  H e a d e r    &    F o o t e r    V i e w
    // ==============================


    @Override
    public void addHeaderView(View header) {
        gridView.addHeaderView(header);
    }

    /**
     * The grid has no parallax header, so the view is ignored.
     */
    @Override
    public void addParallaxHeaderView(View header) {
        /**no support**/
    }

    @Override
    public void addFooterView(View footer) {
        gridView.addFooterView(footer);
    }

    @Override
    public void removeHeaderView(View header) {
        gridView.removeHeaderView(header);
    }

    @Override
    public void removeFooterView(View footer) {
        gridView.removeFooterView(footer);
    }


    /**
     * Both header and footer lists come back as null, not empty, so callers must check before
     * iterating.
     */
    @Override
    public ArrayList<View> getHeaderViewList() {
        /**no support**/
        return null;
    }

    @Override
    public ArrayList<View> getFooterViewList() {
        /**no support**/
        return null;
    }


    // ==============================
    //  B a c g r o u n d   C o l o r
    // ==============================

    @Override
    public void setBackgroundColor(int bgColor) {
        gridView.setBackgroundColor(bgColor);
    }

    @Override
    public void setListBackgroundColor(int bgColor) {
        // Colors the inner grid, while setBackgroundColor colors the reload wrapper around it.
        getStickyHeaderGridView().setBackgroundColor(bgColor);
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
        return gridView.isRefresh();
    }

    @Override
    public void autoRefresh() {
        gridView.autoRefresh();
    }

    @Override
    public void backgroundRefresh() {
        gridView.backgroundRefresh();
    }

    /**
     * 是否允许上拉刷新
     *
     * @return
     */
    @Override
    public boolean isRefreshEnable() {
        return gridView.isRefreshEnable();
    }

    /**
     * 设置是否允许上拉刷新
     *
     * @param bool
     */
    @Override
    public void setRefreshEnable(boolean bool) {
        gridView.setRefreshEnable(bool);
    }

    /**
     * 下拉刷新完成后调用
     */
    @Override
    public void onRefreshComplete() {
        gridView.onRefreshComplete();
    }

    /**
     * 设置上拉刷新监听器
     *
     * @param listener OnRefreshListener
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Registered through addOnRefreshListener on the grid view.
        gridView.addOnRefreshListener(listener);
    }


    // ==============================
    // pagerData manager
    // ==============================


    @Override
    public void clearData() {
        adapter.clear();
    }

    @Override
    public void insertData(Data data) {
        adapter.addDatum(data);
    }

    @Override
    public void insertAllData(List<Data> datas) {
        // The single-list overload is the two-argument form with isRemoveAll set to false.
        insertAllData(datas, false);
    }

    @Override
    public void insertAllData(List<Data> datas, boolean isRemoveAll) {
        adapter.addAllDatum(datas, isRemoveAll);
    }

    @Override
    public void itemRemove(int position) {
        adapter.itemRemove(position);
    }

    @Override
    public void itemChange(int position, Data newData) {
        adapter.itemChange(position, newData);
    }

    // ==============================
    //  O S   L i s t e n e r
    // ==============================

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        gridView.setOnItemLongClickListener(listener);
    }

    @Override
    public void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener) {
        gridView.setOnHeaderItemClickListener(listener);
    }

    // ==============================
    //  net realData
    // ==============================

    @Override
    public void onConnComplete(String apiName, int requestCode, Object... data) {
        // Only ends a refresh that is in progress and leaves the data alone. Unlike onConnError it
        // checks the grid view directly.
        if (gridView.isRefresh()) {
            /**
             * refresh complete
             */
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String apiName, int requestCode, Object... data) {
        // A failed refresh stops the refresh state and clears the adapter. A failure outside a
        // refresh does nothing here.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }


    // ==============================
    //  S u b C l a s s
    // ==============================


    // --------------------------
    // S u b S u b C l a s s
    // --------------------------
    protected class SimpleGridAdapter extends StickyHeaderGridAdapter<Data> {

        /**
         * Inner, non-static class, so its overrides can call the enclosing fragment's abstract
         * methods.
         */
        public SimpleGridAdapter(Context context, List<Data> datas, int itemLayoutId, int headerLayoutId) {
            super(context, datas, itemLayoutId, headerLayoutId);
        }

        @Override
        protected long convertHeaderId(Data data, int position) {
            // Note the argument order differs from the recycler version: data first, then
            // position.
            return UltimateStickyHeaderGridFrag.this.genHeaderId(data, position);
        }

        @Override
        protected void convertHeaderItem(Data data, Holder holder, int position) {
            UltimateStickyHeaderGridFrag.this.convertHeaderItem(data, holder, position);
        }

        @Override
        public void convert(Data data, Holder holder, int position) {
            UltimateStickyHeaderGridFrag.this.convertItem(data, holder, position);
        }
    }


    // --------------------------
    // M e m b e r
    // --------------------------


    // --------------- 子类实现 item -----------s

    protected abstract void convertHeaderItem(Data data, Holder holder, int position);

    /**
     * Called by SimpleGridAdapter through convertHeaderId for each position it asks about.
     */
    protected abstract long genHeaderId(Data dataItem, int position);

    protected abstract void convertItem(Data data, Holder holder, int position);

    /**
     * Header layout resource passed to the default SimpleGridAdapter along with getItemViewRes.
     */
    protected abstract int getHeaderItemViewRes();
    // --------------- 子类实现 item -----------e

}
