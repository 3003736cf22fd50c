/*
 * Recycler fragment that uses the material recycler layout. It forwards refresh completion and
 * refresh listener registration to the UltimateMaterialRecyclerView, and resets the page marker
 * when a listener is set.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

public abstract class UltimateMaterialRecyclerFrag<Adapter extends UltimateRecycleAdapter<Data>, Data> extends UltimateRecyclerFrag<Adapter, Data> {
    /**
     * Paging state for subclasses; mPage is set back to "0" each time a refresh listener is
     * registered.
     */
    protected String mPage;
    protected int Total = 0, Size = 0;


    @Override
    public int setContentView() {
        return R.layout.lay_simple_material_ultimate_recycle_view;
    }


    /**
     * 刷新完成
     */
    @Override
    public void onRefreshComplete() {
        getUltimateRecycler().onRefreshComplete();
    }


    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Resetting the page to "0" before registering makes the next load start from the first
        // page.
        mPage = "0";
        getUltimateRecycler().setOnRefreshListener(listener);
    }

    /**
     * {@see #setContentView()}
     *
     * @return
     */
    @Override
    public UltimateMaterialRecyclerView getUltimateRecycler() {
        // Holds only while setContentView's layout contains an UltimateMaterialRecyclerView.
        return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
    }
}
