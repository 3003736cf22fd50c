/*
 * Contract for grid screens with sticky headers, backed by a StickyHeaderGridAdapter. It adds
 * adapter creation and access, the grid and its reloadable wrapper, and item, long-press and
 * header click listeners. The view getters let the caller choose the returned subtype, so asking
 * for the wrong subtype throws ClassCastException at the call site.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.gridview.ReloadStickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.gridview.adapter.StickyHeaderGridAdapter;

/**
 * desc   :悬浮头部 GridView 列表界面的接口
 */
public interface AbsStickyHeaderGridViewFragImp<Adapter extends StickyHeaderGridAdapter<Data>, Data> extends ListFragImp<Data> {
    Adapter buildAdapter();

    void setAdapter(Adapter adapter);

    Adapter getAdapter();

    <HLV extends StickyHeaderGridView> HLV getStickyHeaderGridView();

    <RHLV extends ReloadStickyHeaderGridView> RHLV getReloadStickyHeaderListView();

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setOnHeaderItemClickListener(StickyHeaderGridView.OnHeaderClickListener listener);
}
