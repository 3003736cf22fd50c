/*
 * Reuses the NewRecommendations list screen to show the user's conversion codes. It swaps in its
 * own divider and background, loads rows from cdKeyTwo, and opens ConversionCodeDetailsFrag with
 * the whole tapped row as JSON. Both the back key and the left bar button end with
 * setActivityResult(RESULT_OK), so the caller always gets OK.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.NewRecommendations;
import com.solmeza.mfqq.util.DateFormat;

import java.util.Map;

public class MyConversionCodeFrag extends NewRecommendations {
    public static final int REQUEST_CODE = 50;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The default divider is removed before the new one is added. Otherwise both would be
        // drawn.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());// 移除默认的item分割线
        lv.addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0));// 更改为自定义的item分割线
        setBackgroundColor(Color.parseColor("#f0f0f0"));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_my_conversion_code);
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
        View emptyView = getEmptyView();

        TextView tv_ic = (TextView) emptyView.findViewById(R.id.tv_ic);
        ((TextView) emptyView.findViewById(R.id.text1)).setText(R.string.text_not_have_yet_consumption_conversion_code);
        tv_ic.setText(R.string.text_ic_preferential);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/index/cdKeyTwo", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int what, Object[] tag) {
        // Ends any pull-to-refresh animation before the rows are replaced.
        lv.onRefreshComplete();
        // Five fields are parsed, though convertItem shows only title and add_time. The rest reach
        // the detail screen through the item click.
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"title", "cdkey", "order_sn", "order_type", "add_time"}), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_conversion_code_item;
    }

    /**
     * 适配器 子条目绑定数据
     */
    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_shop_name, map.get("title"));
        // add_time is scaled by 1000 before being formatted as a relative date by the app's own
        // DateFormat.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(map.get("add_time").toString()) * 1000));
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of back is consumed. Returning true skips the default back
        // handling, so the result is set instead, while other keys and back ACTION_UP go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View holderView, int position, long id, int viewType) {
        // The whole row map is encoded to JSON under "s_data", so the detail screen gets cdkey,
        // order_sn and order_type as well.
        replaceFragment(new ConversionCodeDetailsFrag().setArgument(new String[]{"s_data"}, new Object[]{JsonFormat.decodeJsonObject((Map<String, Object>) item)}), true);
    }
}
