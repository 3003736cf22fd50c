/*
 * List variant of AbsListFrag: it supplies the reload list layout and narrows getReloadAbsListView
 * to ReloadListView, a cast that holds only while that layout is used.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

public abstract class UltimateListFrag<Adapter extends CommonAdapter<Data>,Data> extends AbsListFrag<Adapter,Data> {
    @Override
    protected int setContentView() {
        return R.layout.lay_simple_reload_listview;
    }


    /**
     * {@link #setContentView()}
     *
     * @return
     */
    @Override
    public ReloadListView getReloadAbsListView() {
        return (ReloadListView) super.getReloadAbsListView();
    }

}
