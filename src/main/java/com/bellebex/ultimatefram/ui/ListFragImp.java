/*
 * Shared contract for list screens. It covers title bar setup, the item layout, the empty view,
 * header and footer views, screen and list backgrounds, pull-to-refresh control and its listener,
 * and data insertion, clearing, removal and change by position. Data fixes the element type used
 * by every insert and change method.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;

import com.bellebex.ultimatefram.view.listview.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :列表界面的公共接口
 */
public interface ListFragImp<Data> {
    /**
     * 初始化标题栏
     */
    void initFlexibleBar();

    /**
     * item 布局
     */
    int getItemViewRes();

    /**
     * 生成空数据界面
     */
    void buildEmptyView();

    /**
     * One overload takes a layout resource id and the other takes an already built view.
     */
    void setEmptyView(int emptyViewRes);

    void setEmptyView(View view);

    View getEmptyView();

    void addHeaderView(View view);

    void addParallaxHeaderView(View view);

    void addFooterView(View view);

    void removeHeaderView(View view);

    void removeFooterView(View view);

    ArrayList<View> getHeaderViewList();

    ArrayList<View> getFooterViewList();

    void setBackgroundColor(int color);

    void setListBackgroundColor(int color);

    boolean isRefresh();

    void autoRefresh();

    void backgroundRefresh();

    boolean isRefreshEnable();

    void setRefreshEnable(boolean refreshEnable);

    void onRefreshComplete();

    void setOnRefreshListener(OnRefreshListener listener);

    void clearData();

    void insertData(Data data);

    void insertAllData(List<Data> dataList);

    void insertAllData(List<Data> dataList, boolean isRemoveAll);

    void itemRemove(int position);

    void itemChange(int position, Data data);
}
