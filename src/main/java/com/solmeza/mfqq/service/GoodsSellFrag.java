/*
 * Lists second-hand records of type "1". It requests page "1" and binds each record into a row
 * with title, price, location, relative update time and a T_300 thumbnail of imageurl. A tap opens
 * DetailsFrag with the record's fields and "s" set to "2". Pull-to-refresh repeats the same
 * request.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.Map;

/**
 * 我出售的Fragment
 */
public class GoodsSellFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_title, map.get("title"));
        holder.setText(R.id.tv_money, "¥" + map.get("price"));
        holder.setText(R.id.tv_address, map.get("location"));
        // update_time in seconds is multiplied by 1000 to give milliseconds for the formatter. A
        // missing update_time fails at toString.
        holder.setText(R.id.tv_time, DateFormat.formatRelativeDate(Long.valueOf(map.get("update_time").toString()) * 1000));
        holder.setImageViewByAddress(map.get("imageurl"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        // Uses the same key list as the buy page, so records from the shared endpoint are parsed
        // the same way on both pages.
        insertAllData(JsonFormat.formatArray(result, "id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "name",
                "sex", "location", "update_time", "zone_id", "uid", "see_count", "head", "name", "mobile", "i_id"), true);
    }

    @Override
    public void openUrl() {
        // Differs from the buy request only in type "1". The page stays "1" on every refresh.
        openUrl(Cons.URL.BASE + "/service/Secondhands/index", new RequestParams(new String[]{"sess_id", "type", "page"}, new String[]{getSessId(), "1", "1"}), false, new Object[]{});
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_sell_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // This page sends photo instead of low_price, unlike the buy page. Keys and values must
        // keep matching positions, because each key takes the value at its index.
        replaceFragment(new DetailsFrag().setArgument(new String[]{"s", "s_title", "s_update_time", "s_price", "s_location", "s_info", "s_head",
                "s_name", "s_mobile", "s_photo", "s_id"}, new Object[]{"2", map.get("title"), map.get("update_time"), map.get("price"),
                map.get("location"), map.get("info"), map.get("head"), map.get("name"), map.get("mobile"), map.get("photo"), map.get("i_id")}), true);
    }
}
