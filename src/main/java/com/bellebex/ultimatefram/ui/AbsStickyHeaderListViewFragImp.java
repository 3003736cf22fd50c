/*
 * Declares what a fragment showing a sticky-header list must provide: building and holding its
 * adapter, reaching its sticky-header and reloading list views, and wiring item, header and
 * long-press listeners. It extends ListFragImp for the same Data type.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadStickyHeaderListView;
import com.bellebex.ultimatefram.view.listview.adapter.StickyHeaderListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public interface AbsStickyHeaderListViewFragImp<Adapter extends StickyHeaderListAdapter<Data>, Data> extends ListFragImp<Data> {
    Adapter buildAdapter();

    <HLV extends StickyListHeadersListView> HLV getStickyHeaderListView();

    <RHLV extends ReloadStickyHeaderListView> RHLV getReloadStickyHeaderListView();

    Adapter getAdapter();

    void setAdapter(Adapter mAdapter);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnHeaderItemClickListener(StickyListHeadersListView.OnHeaderClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);
}
