/*
 * Lists second-hand records of type "2". It requests page "1" and binds each record into a row
 * with title, low and asking price, poster avatar and name, and a relative update time. Tapping a
 * row opens DetailsFrag with the record's fields and "s" set to "1". Pull-to-refresh repeats the
 * same request.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.Map;

/**
 * 我收购的Fragment
 */
public class GoodsBuyFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_title, map.get("title"));
        holder.setText(R.id.tv_price, "¥" + map.get("low_price"));
        holder.setText(R.id.tv_money, "¥" + map.get("price"));
        UltimateImageLoaderHelper.loadImage(map.get("head").toString(), (UltimateImageView) holder.getView(R.id.iv_head));
        holder.setText(R.id.tv_name, map.get("name").toString());
        // update_time is in seconds and is scaled to milliseconds before formatting; for example,
        // 1000 becomes 1000000. A non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        holder.setText(R.id.tv_time, DateFormat.formatRelativeDate(Long.valueOf(map.get("update_time").toString()) * 1000));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        Log.d("GoodsBuy++++", result);
        // Each record keeps the listed keys, and convertItem and the click handler read only some
        // of them. The key list names "name" twice.
        insertAllData(JsonFormat.formatArray(result, "id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "name",
                "sex", "location", "update_time", "zone_id", "uid", "see_count", "head", "name", "mobile", "i_id"), true);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        setBackgroundColor(Color.parseColor("#f0f0f0"));
        removeCurrentItemDecoration();
        // The 3 dp gap uses the same colour as the page background, so rows are separated by space
        // rather than a visible line.
        addItemDecoration(new UltimateItemDecoration(getActivity(), 1, ScreenInfo.dip2Px(3), Color.parseColor("#f0f0f0")));
    }

    @Override
    public void openUrl() {
        // Only page "1" is requested, and refresh calls this same method again.
        openUrl(Cons.URL.BASE + "/service/Secondhands/index", new RequestParams(new String[]{"sess_id", "type", "page"}, new String[]{getSessId(), "2", "1"}), false, new Object[]{});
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
        return R.layout.lay_goods_buy_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        // Keys and values are parallel arrays, so each key takes the value at the same index. "s"
        // is "1" here and "2" on the sell page, and this page also passes low_price.
        replaceFragment(new DetailsFrag().setArgument(new String[]{"s", "s_title", "s_update_time", "s_low_price", "s_price", "s_location", "s_info", "s_head",
                "s_name", "s_mobile", "s_id"}, new Object[]{"1", map.get("title"), map.get("update_time"), map.get("low_price"), map.get("price"),
                map.get("location"), map.get("info"), map.get("head"), map.get("name"), map.get("mobile"), map.get("i_id")}), true);
    }
}
