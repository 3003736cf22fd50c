/*
 * Lists the user's red packets by reusing the list setup of NewRecommendations. initEvent hides
 * the title bar, swaps the item decoration, sets a grey background and turns off item taps.
 * openUrl points the load at bonusIndex, onConnComplete hands the parsed array to the inherited
 * adapter, and convertItem fills each row from its map.
 */
package com.solmeza.mfqq.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.NewRecommendations;

import java.util.Map;

/**
 * 描述：我的优惠券
 */

public class MyRedPicketFrag extends NewRecommendations {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        getFlexibleBar().setVisibility(View.GONE);

        // Removes the decoration installed by the superclass before adding this screen's own one,
        // so the two are not stacked.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        lv.addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0));
        setBackgroundColor(Color.parseColor("#f0f0f0"));
        // Passing null leaves rows with no click action.
        setOnItemClickListener(null);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/userclub/bonusIndex", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);

    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("您还没有红包哦!");
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Ends the pull-to-refresh state before inserting the parsed rows.
        lv.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, "id", "userid", "bonus_id", "bonus_money", "status", "bonus_name", "bonus_classify", "bonus_type",
                "shop_id", "money_limit", "send_type", "end_time", "shop_name"), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_red_picket_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_money, map.get("bonus_money"));
        // end_time is Unix seconds and is formatted as yyyy-MM-dd inside the validity-period
        // string resource.
        holder.setText(R.id.tv_date, getString(R.string.text_f_period_of_validity, DateFormat.formatUnixDate(
                Long.valueOf(String.valueOf(map.get("end_time"))), "yyyy-MM-dd")));
        holder.setText(R.id.tv_cate, map.get("bonus_name"));

        // bonus_type "all" shows the general-use text. Any other type fills the threshold string
        // with money_limit and bonus_money, e.g. 100 and 10.
        if (map.get("bonus_type").equals("all")) {
            holder.setText(R.id.tv_describe, getString(R.string.text_all_general));
        } else {
            holder.setText(R.id.tv_describe, getString(R.string.text_f_with_how_many_is_worth_much,
                    map.get("money_limit"), map.get("bonus_money")));
        }

        if (map.get("status").toString().equals("0") && Long.valueOf(map.get("end_time").toString()) * 1000L > System.currentTimeMillis()) {
        }

    }
}
