/*
 * Shows convenience phone numbers grouped under headers, and dials a number when its row is
 * tapped. It extends HousekeepingServiceFrag and overrides the endpoint, layouts and empty text.
 * onConnComplete flattens each group's child array into one item list and records where each group
 * starts. The adapter then draws headers and items through convertHeaderItem and convertItem.
 */
package com.solmeza.mfqq.service;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 便民电话fragment
 */
public class ConveniencePhoneFrag extends HousekeepingServiceFrag  {

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first, and only its text is replaced here.
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无便民电话服务");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Coniphone/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_conveniencephone_item;
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_housekeeping_service_group;
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View v,
                                           int groupPosition, long id, int itemViewType) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Dials the row's number field; a missing number throws on toString.
        UltimateService.callDial(getActivity(), map.get("number").toString());
    }


    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        // Ends the refresh indicator before the reply is parsed.
        lv.onRefreshComplete();
        List<Map<String, Object>> mapList = JsonFormat.formatArray(result, "name", "child");
        List data = new ArrayList();
        Map headerDatum = new HashMap();
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, Object> temp = mapList.get(i);
            // Keys each group by the item index where its children start: groups with 2 and 3
            // children give keys 0 and 2 over a five-item list.
            headerDatum.put(data.size(), temp);
            data.addAll(JsonFormat.formatArray(temp.get("child"), "id", "name", "number", "icon", "pid"));
        }
        adapter.insertAll(data, headerDatum, true);
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) o;
        // icon holds a nested JSON object whose color string tints the call icon; a missing color
        // throws on toString in the log line.
        Map<String, Object> map1 = JsonFormat.formatJson(map.get("icon"), "name", "color");
        Log.d("conveniencePhonefrag++++", getResources().getString(R.string.text_ic_mealscall3) + "++++" + map1.get("color").toString());

        holder.setText(R.id.tv_company_name, map.get("name").toString());
        holder.setTextColor(R.id.tv_ic_company_call, map1.get("color").toString());
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_service_item_category, map.get("name"));
    }

    @Override
    public long convertHeaderItemId(int position, Object o) {
        Map<String, Object> map = (Map<String, Object>) o;
        // Items with the same pid share one header id. pid must be a numeric string, or
        // Integer.valueOf throws NumberFormatException.
        return Integer.valueOf(map.get("pid").toString());
    }
}
