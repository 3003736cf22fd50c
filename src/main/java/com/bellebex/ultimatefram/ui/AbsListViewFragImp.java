/*
 * Contract for list screens backed by an AbsListView and a CommonAdapter. On top of the shared
 * ListFragImp operations it adds adapter creation and access, the plain and reloadable list views,
 * item click and long-click listeners, and a scroll bar switch. The type parameters tie the
 * adapter's item type to Data.
 */
package com.bellebex.ultimatefram.ui;

import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.view.listview.ReloadAbsListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

/**
 * desc   :AbsListView 列表界面的接口
 */
public interface AbsListViewFragImp<Adapter extends CommonAdapter<Data>, Data> extends ListFragImp<Data> {
    Adapter buildAdapter();

    void setAdapter(Adapter adapter);

    Adapter getAdapter();

    <ALV extends AbsListView> ALV getAbsListView();

    <RALV extends ReloadAbsListView> RALV getReloadAbsListView();

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener);

    void setVerticalScrollBarEnabled(boolean enabled);
}
