package com.bellebex.ultimatefram.ui;

import java.util.List;
import java.util.Map;

/**
 * desc   :带 header 的列表界面接口
 */
public interface HeaderListFragImp<Data> extends ListFragImp<Data> {
    /**
     * @param headerData header 所在位置 -> header 数据
     */
    void insertAllData(List<Data> datas, Map<Integer, Data> headerData, boolean isRemoveAll);
}
