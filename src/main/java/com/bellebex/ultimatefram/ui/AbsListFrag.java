/*
 * Hosts a pull-to-refresh list screen: it finds a ReloadAbsListView, gives it a CommonAdapter, and
 * forwards view calls to the list and data calls to the adapter. initView must run first to set
 * listView. initEvent then builds the adapter or falls back to DefaultAdapter, which hands each
 * row to convertItem, and attaches it before the parent's setup runs. The network callbacks close
 * a running refresh. A failed refresh also clears the data, and a failed load-more is reported to
 * the list instead.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter is the concrete CommonAdapter type and Data the row type; getAdapter returns the
 * subclass's own adapter type without a cast.
 */
abstract class AbsListFrag<Adapter extends CommonAdapter<Data>, Data> extends UltimateNetFrag
        implements AbsListViewFragImp<Adapter, Data> {

    /**
     * Set in initView; every delegating method dereferences it, so none may be called before
     * initView.
     */
    private ReloadAbsListView listView;
    /**
     * Written only by setAdapter, so the data methods below need initEvent to have run first.
     */
    private Adapter adapter;

    @CallSuper
    @Override
    protected void initView() {
        // The layout must hold a ReloadAbsListView under ultimate_abs_list_view, or this cast
        // throws ClassCastException.
        listView = (ReloadAbsListView) findViewById(R.id.ultimate_abs_list_view);
    }

    @CallSuper
    @Override
    protected void initEvent(Bundle saveInstances) {
        // The bar and empty view are prepared before the adapter is attached.
        initFlexibleBar();
        buildEmptyView();
        Adapter adapter = buildAdapter();
        // buildAdapter returns null unless overridden, so a subclass that supplies none gets an
        // empty DefaultAdapter using getItemViewRes and convertItem.
        if (adapter == null) {
            adapter = (Adapter) new DefaultAdapter(getContext(), new ArrayList<>(), getItemViewRes());
        }
        setAdapter(adapter);
        // Runs last, so the adapter is already attached when the parent's initEvent runs.
        super.initEvent(saveInstances);
    }

    /**
     * Empty hook; override it and call setEmptyView to show something when the list has no rows.
     */
    @Override
    public void buildEmptyView() {
    }

    /**
     * Only used through DefaultAdapter; if buildAdapter returns an adapter, that adapter does its
     * own row binding.
     */
    abstract protected void convertItem(Data item, Holder holder, int position);

    @Override
    public void setEmptyView(int emptyViewRes) {
        listView.setEmptyView(emptyViewRes);
    }

    @Override
    public void setEmptyView(View view) {
        listView.setEmptyView(view);
    }

    @Override
    public View getEmptyView() {
        return listView.getEmptyView();
    }

    @Override
    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    @Override
    public void addParallaxHeaderView(View header) {
        listView.addParallaxView(header);
    }

    @Override
    public void addFooterView(View view) {
        listView.addFooterView(view);
    }

    @Override
    public void removeHeaderView(View header) {
        listView.removeHeaderView(header);
    }

    @Override
    public void removeFooterView(View footer) {
        listView.removeFooterView(footer);
    }

    @Override
    public ArrayList<View> getFooterViewList() {
        return listView.getFooterViewList();
    }

    @Override
    public ArrayList<View> getHeaderViewList() {
        return listView.getHeaderViewList();
    }

    /**
     * Colors the refresh wrapper; setListBackgroundColor below colors the inner AbsListView
     * instead.
     */
    @Override
    public void setBackgroundColor(int color) {
        listView.setBackgroundColor(color);
    }

    @Override
    public void setListBackgroundColor(int color) {
        getAbsListView().setBackgroundColor(color);
    }

    //适配器
    @Override
    public Adapter buildAdapter() {
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Assigning and passing in one expression keeps getAdapter and the view's adapter the same
        // object.
        listView.setAdapter(this.adapter = adapter);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The caller picks ALV; the unchecked generic return throws ClassCastException at the call
     * site if the inner view is another type.
     */
    @Override
    public <ALV extends AbsListView> ALV getAbsListView() {
        return listView.getAbsListView();
    }

    @Override
    public <RALV extends ReloadAbsListView> RALV getReloadAbsListView() {
        return (RALV) listView;
    }

    @Override
    public boolean isRefresh() {
        return listView.isRefresh();
    }

    @Override
    public void autoRefresh() {
        listView.autoRefresh();
    }

    @Override
    public void backgroundRefresh() {
        listView.backgroundRefresh();
    }

    @Override
    public boolean isRefreshEnable() {
        return listView.isRefreshEnable();
    }

    @Override
    public void setRefreshEnable(boolean refreshEnable) {
        listView.setRefreshEnable(refreshEnable);
    }

    @Override
    public void onRefreshComplete() {
        listView.onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        // Delegates to addOnRefreshListener, not a setter.
        listView.addOnRefreshListener(onRefreshListener);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onListItemClickListener) {
        listView.setOnItemClickListener(onListItemClickListener);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onListItemLongClickListener) {
        listView.setOnItemLongClickListener(onListItemLongClickListener);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void clearData() {
        // Like the other data methods, this throws NullPointerException if called before
        // setAdapter.
        adapter.clear();
    }

    @Override
    public void insertAllData(List<Data> dataList, boolean isRefresh) {
        // The isRefresh flag is handed unchanged to CommonAdapter.addAllDatum, which decides what
        // it means.
        adapter.addAllDatum(dataList, isRefresh);
    }

    @Override
    public void insertData(Data data) {
        adapter.addDatum(data);
    }

    @Override
    public void insertAllData(List<Data> dataList) {
        adapter.addAllDatum(dataList);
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
    public void onConnComplete(String url, int ReqCode, Object... flag) {
        // Only a running refresh is closed; a finished load-more is not signalled here.
        if (isRefresh()) {
            onRefreshComplete();
        }
    }

    @Override
    public void onConnError(String url, int ReqCode, Object... flag) {
        // A failed pull-to-refresh stops the indicator and empties the list. Any other failure,
        // such as a load-more, goes to onLoadMoreError.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        } else {
            listView.onLoadMoreError();
        }
    }

    /**
     * Inner, not static, so convert can call the enclosing fragment's convertItem.
     */
    class DefaultAdapter extends CommonAdapter<Data> {

        public DefaultAdapter(Context context, List<Data> data, int itemLayoutRes) {
            super(context, data, itemLayoutRes);
        }

        @Override
        protected void convert(Data t, Holder holder, int position) {
            AbsListFrag.this.convertItem(t, holder, position);
        }
    }
}
