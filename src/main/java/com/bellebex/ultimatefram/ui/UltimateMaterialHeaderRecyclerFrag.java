/*
 * Header recycler fragment that uses the Material refresh layout. It sends refresh completion and
 * the refresh listener to that layout's recycler view.
 */
package com.bellebex.ultimatefram.ui;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;

/**
 * {@link UltimateRecyclerHeaderFrag} 的 header 列表，使用 {@link UltimateMaterialRecyclerFrag} 的 Material 刷新列表
 */
public abstract class UltimateMaterialHeaderRecyclerFrag<Adapter extends UltimateRecycleAdapter<Data>, Data> extends UltimateRecyclerHeaderFrag<Adapter, Data> {
    @Override
    public int setContentView() {
        return R.layout.lay_simple_material_ultimate_recycle_view;
    }

    @Override
    public void onRefreshComplete() {
        getUltimateRecycler().onRefreshComplete();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        getUltimateRecycler().setOnRefreshListener(listener);
    }

    @Override
    public UltimateMaterialRecyclerView getUltimateRecycler() {
        // The cast only succeeds if the layout from setContentView contains an
        // UltimateMaterialRecyclerView. A subclass that returns a different layout would get a
        // ClassCastException here.
        return (UltimateMaterialRecyclerView) super.getUltimateRecycler();
    }
}
