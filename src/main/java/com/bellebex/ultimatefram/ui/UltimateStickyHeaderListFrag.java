/*
 * Hosts a pull-to-refresh list with sticky section headers, using a fixed layout and a
 * ReloadStickyHeaderListView. Its flow matches the plain list fragment: initView finds the view,
 * and initEvent attaches either buildAdapter's result or a SimpleListAdapter before calling the
 * parent's setup. SimpleListAdapter routes item binding, header binding and header ids to three
 * abstract methods, so a subclass can supply rows without writing an adapter. View calls go to
 * stickyListView and data calls to the adapter. Parallax headers are ignored, and a network error
 * only acts while a refresh is running.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Adapter is the concrete StickyHeaderListAdapter type and Data the row type shared by items and
 * headers.
 */
public abstract class UltimateStickyHeaderListFrag<Adapter extends StickyHeaderListAdapter<Data>, Data>
        extends UltimateNetFrag implements AbsStickyHeaderListViewFragImp<Adapter, Data> {

    /**
     * Set in initView; all delegating methods dereference it.
     */
    private ReloadStickyHeaderListView stickyListView;
    /**
     * Assigned only in setAdapter; the data methods need it non-null.
     */
    private Adapter adapter;

    @Override
    public int setContentView() {
        // This layout must contain a ReloadStickyHeaderListView with id ultimate_abs_list_view for
        // initView's cast to succeed.
        return R.layout.lay_simple_reload_stickyheaderlistview;
    }

    @Override
    public void initView() {
        stickyListView = (ReloadStickyHeaderListView) findViewById(R.id.ultimate_abs_list_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Bar and empty view are set up before the adapter, and the parent's initEvent runs last.
        initFlexibleBar();
        buildEmptyView();
        Adapter adapter = buildAdapter();
        // With no custom adapter, an empty SimpleListAdapter is built from both the item layout
        // and the header layout.
        if (adapter == null) {
            adapter = (Adapter) new SimpleListAdapter(getContext(), new ArrayList<>(),
                    getItemViewRes(), getHeaderItemViewRes());
        }
        setAdapter(adapter);
        super.initEvent(savedInstanceState);
    }

    @Override
    public Adapter buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Stores and attaches in one step so getAdapter always returns the attached adapter.
        stickyListView.setAdapter(this.adapter = adapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public <HLV extends StickyListHeadersListView> HLV getStickyHeaderListView() {
        // Reaches the inner StickyListHeadersListView through the wrapper; the caller-chosen HLV
        // is an unchecked cast.
        return (HLV) getReloadStickyHeaderListView().getStickyHeaderListView();
    }

    @Override
    public <RHLV extends ReloadStickyHeaderListView> RHLV getReloadStickyHeaderListView() {
        return (RHLV) stickyListView;
    }

    @Override
    public void buildEmptyView() {
    }

    @Override
    public void setEmptyView(int emptyViewRes) {
        stickyListView.setEmptyView(emptyViewRes);
    }

    @Override
    public void setEmptyView(View view) {
        stickyListView.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return stickyListView.getEmptyView();
    }

    @Override
    public void addHeaderView(View view) {
        stickyListView.addHeaderView(view);
    }

    /**
     * Deliberately a no-op: the header is never added, so callers should use addHeaderView here.
     */
    @Override
    public void addParallaxHeaderView(View header) {
        //not supported for sticky header lists
    }

    @Override
    public void addFooterView(View view) {
        stickyListView.addFooterView(view);
    }

    @Override
    public void removeHeaderView(View header) {
        stickyListView.removeHeaderView(header);
    }

    @Override
    public void removeFooterView(View footer) {
        stickyListView.removeFooterView(footer);
    }

    @Override
    public ArrayList<View> getHeaderViewList() {
        return stickyListView.getHeaderViewList();
    }

    @Override
    public ArrayList<View> getFooterViewList() {
        return stickyListView.getFooterViewList();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the wrapper; setListBackgroundColor colors the inner sticky list.
        stickyListView.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        getStickyHeaderListView().setBackgroundColor(color);
    }

    @Override
    public boolean isRefresh() {
        return stickyListView.isRefresh();
    }

    @Override
    public void autoRefresh() {
        stickyListView.autoRefresh();
    }

    @Override
    public void backgroundRefresh() {
        stickyListView.backgroundRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return stickyListView.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        stickyListView.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefreshComplete() {
        stickyListView.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        // Forwards to addOnRefreshListener rather than replacing a listener.
        stickyListView.addOnRefreshListener(onRefreshListener);
    }

    @Override
    public void clearData() {
        adapter.clear();
    }

    @Override
    public void insertData(Data data) {
        adapter.addDatum(data);
    }

    @Override
    public void insertAllData(List<Data> dataList) {
        // Always passes false as the refresh flag to the two-argument overload.
        insertAllData(dataList, false);
    }

    @Override
    public void insertAllData(List<Data> dataList, boolean isRefresh) {
        adapter.addAllDatum(dataList, isRefresh);
    }

    @Override
    public void itemRemove(int index) {
        adapter.itemRemove(index);
    }

    @Override
    public void itemChange(int index, Data data) {
        adapter.itemChange(index, data);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onListItemClickListener) {
        stickyListView.setOnItemClickListener(onListItemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onListItemLongClickListener) {
        stickyListView.setOnItemLongClickListener(onListItemLongClickListener);
    }

    @Override
    public void setOnHeaderItemClickListener(StickyListHeadersListView.OnHeaderClickListener onHeaderClickListener) {
        // Header taps are reported separately from item taps set by setOnItemClickListener.
        stickyListView.setOnHeaderClickListener(onHeaderClickListener);
    }

    @Override
    public void onConnComplete(String url, int ReqCode, Object... objects) {
        // Reads the wrapper's refresh state directly, the same value isRefresh returns.
        if (stickyListView.isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String url, int ReqCode, Object... objects) {
        // Outside a refresh an error is ignored, so a failed load-more leaves the list as it is.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
    }

    /**
     * Binds the sticky header view for the row at position, using the header layout from
     * getHeaderItemViewRes.
     */
    protected abstract void convertHeaderItem(Data item, Holder holder, int position);

    protected abstract void convertItem(Data item, Holder holder, int position);

    protected abstract int getHeaderItemViewRes();

    /**
     * Rows that return the same id share one header. Grouping names by first letter gives "Alex"
     * and "Anna" the same id, so they sit under a single "A" header.
     */
    protected abstract long genHeaderId(Data item, int position);

    /**
     * Inner class so each callback can reach the enclosing fragment's abstract methods.
     */
    protected class SimpleListAdapter extends StickyHeaderListAdapter<Data> {

        public SimpleListAdapter(Context context, List<Data> data, int itemLayoutRes, int headerLayoutRes) {
            super(context, data, itemLayoutRes, headerLayoutRes);
        }

        @Override
        protected void convertHeaderItem(Data obj, Holder holder, int position) {
            UltimateStickyHeaderListFrag.this.convertHeaderItem(obj, holder, position);
        }

        @Override
        public void convert(Data obj, Holder holder, int position) {
            UltimateStickyHeaderListFrag.this.convertItem(obj, holder, position);
        }

        @Override
        protected long convertHeaderId(Data obj, int position) {
            // The header id comes straight from genHeaderId, so that method alone decides how rows
            // are grouped.
            return UltimateStickyHeaderListFrag.this.genHeaderId(obj, position);
        }
    }
}
