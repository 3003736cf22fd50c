/*
 * Grid variant of AbsListFrag: it supplies the reload grid layout, keeps the ReloadGridView it
 * contains, and forwards column and spacing settings to it.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.gridview.ReloadGridView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;

public abstract class UltimateGridFrag<Adapter extends CommonAdapter<Data>, Data> extends AbsListFrag<Adapter, Data> {
    private ReloadGridView reloadGridView;

    @Override
    protected int setContentView() {
        return R.layout.lay_simple_reload_gridview;
    }

    @Override
    protected void initView() {
        super.initView();
        // Cached after super.initView. The three setters below use this field, so calling them
        // before initView has run dereferences null.
        reloadGridView = (ReloadGridView) getReloadAbsListView();
    }


    /**
     * {@link #setContentView()}
     *
     * @return
     */
    @Override
    public ReloadGridView getReloadAbsListView() {
        // The cast holds only while setContentView's layout contains a ReloadGridView; overriding
        // it with another layout makes this throw ClassCastException.
        return (ReloadGridView) super.getReloadAbsListView();
    }


    public void setNumColumns(int numColumns) {
        reloadGridView.setNumColumns(numColumns);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        reloadGridView.setHorizontalSpacing(horizontalSpacing);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        reloadGridView.setVerticalSpacing(verticalSpacing);
    }

}
