package com.bellebex.ultimatefram.ui;

import android.content.Context;
import android.os.Bundle;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************************
 * pagerData manager
 * 附带 header
 * <p>
 * bind online realdata error
 *****************************/
public abstract class UltimateRecyclerHeaderFrag<Adapter extends UltimateRecycleAdapter<Data>, Data>
        extends UltimateRecyclerFrag<Adapter, Data> implements HeaderListFragImp<Data> {


    @Override
    public void initEvent(Bundle savedInstance) {
        // Must come first: the decoration is built on getAdapter(), which is null until
        // super.initEvent() sets the adapter.
        super.initEvent(savedInstance);
        addItemDecoration(new StickyRecyclerHeadersDecoration(getAdapter()));
    }

    /**
     * header 不支持 view 点击事件
     */
    public void setOnHeaderClickListener(UltimateRecycleAdapter.OnHeaderClickListener listener) {
        getAdapter().setOnHeaderClickListener(listener);
    }

    public void setOnHeaderLongClickListener(UltimateRecycleAdapter.OnHeaderLongClickListener listener) {
        getAdapter().setOnHeaderLongClickListener(listener);
    }


    // ==============================
    //  A d a p t e r
    // ==============================

    /**
     * TODO UltimateRecycleAdapter 如需重写更多方法还需另继承
     *
     * @return
     */
    @Override
    public Adapter buildAdapter() {
        // Always returns a header adapter, so the base class's plain fallback adapter is never
        // used here. It starts with an empty item list and an empty header map. The cast is
        // unchecked.
        return (Adapter) new HeaderRecyclerAdapter(getContext(), new ArrayList<Data>(), getItemViewRes(),
                new HashMap<Integer, Data>(), getHeaderItemViewRes());
    }

    @Override
    public void insertAllData(List<Data> datas, Map<Integer, Data> headerData, boolean isRemoveAll) {
        // Items and their header entries are passed together, so the map keys line up with the new
        // list.
        getAdapter().insertAll(datas, headerData, isRemoveAll);
    }


    // ==============================
    //  S u b   C l a s s
    // ==============================

    // --------------------------
    // S u b  S u b
    // --------------------------

    class HeaderRecyclerAdapter extends UltimateRecyclerFrag<Adapter, Data>.SimpleRecyclerAdapter {
        public HeaderRecyclerAdapter(Context context, List<Data> datas, int layoutId, Map<Integer, Data> headerItemMap, int headLayoutRes) {
            super(context, datas, layoutId, headerItemMap, headLayoutRes);
        }

        @Override
        protected void convertHeader(Data mData, UltimateRecycleHolder holder, int position) {
            UltimateRecyclerHeaderFrag.this.convertHeaderItem(mData, holder, position);
        }

        @Override
        protected long convertHeaderId(int position, Data data) {
            // Consecutive items that return the same id are grouped under one sticky header.
            return UltimateRecyclerHeaderFrag.this.convertHeaderItemId(position, data);
        }
    }


    // --------------------------
    // S u b  A b s t r a c t    M e t h o d
    // --------------------------


    // --------------- 子类实现 header item -----------s
    protected abstract int getHeaderItemViewRes();

    protected abstract void convertHeaderItem(Data mData, UltimateRecycleHolder holder, int position);

    protected abstract long convertHeaderItemId(int position, Data data);
    // --------------- 子类实现 header item -----------e


}
