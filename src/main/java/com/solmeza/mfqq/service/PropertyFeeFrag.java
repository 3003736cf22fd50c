/*
 * Lists the user's property fee bills by reusing the NewRecommendations list screen, overriding
 * its title, request, row layout, empty text and row binding. openUrl fetches the bills for the
 * session, and onConnComplete parses the JSON array into one map per bill for the adapter.
 * convertItem then draws each row as unpaid or paid according to its status. Paying opens
 * ConfirmPropertyOrderFrag for a result, and a RESULT_OK reply reloads the list.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.NewRecommendations;

import java.util.Map;

public class PropertyFeeFrag extends NewRecommendations {

    @Override
    public void initFlexibleBar() {
        setFlexTitle("物业费查询");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setBackgroundColor(getColor(R.color.c_f0f0f0));
        // Removes the divider the parent screen set up and turns off whole-row clicks, so only the
        // pay button reacts.
        lv.removeItemDecoration(lv.getCurrentItemDecoration());
        setOnItemClickListener(null);
    }

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first; only its text1 label is then replaced.
        super.buildEmptyView();
        ((TextView) lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无物业账单");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_property_item;
    }

    @Override
    public void openUrl() {
        // Only the session id is sent; the bills returned depend on the server side.
        openUrl(Cons.URL.BASE + "/service/propertyfee/index",
                new RequestParams(new String[]{"sess_id",},
                        new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String json, int type, Object[] what) {
        // The refresh state is ended before the parsed bills are handed to the adapter. Each bill
        // becomes a map of the listed keys, which convertItem reads.
        lv.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(json, "id", "mobile", "start_time",
                "end_time", "cost", "status", "order_id", "address", "owner"), true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_nickname, map.get("owner"));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_maturity, getString(R.string.text_f_maturity, map.get("end_time")));
        holder.setText(R.id.tv_phone_num, map.get("mobile"));
        holder.setText(R.id.tv_money, getString(R.string.text_f_pay_cost, map.get("cost")));
        holder.setText(R.id.tv_cast, "¥" + map.get("cost").toString());
        holder.setText(R.id.tv_date, getString(R.string.text_f_from_to, map.get("start_time"), map.get("end_time")));
        // Status "0" marks an unpaid bill: the cost is red and the pay button opens the confirm
        // screen with the bill id, order id and cost under request code 100. Every other status
        // counts as paid. The paid branch hides the button, shows the paid icon and clears the
        // text and click on tv_pay_fee, so a recycled row keeps nothing from an unpaid bill.
        if (map.get("status").equals("0")) {
            holder.setTextColor(R.id.tv_cast, Color.parseColor("#e05151"));
            holder.setVisibility(R.id.tv_pay_fee, View.GONE);
            holder.setVisibility(R.id.btn_pay, View.VISIBLE);
            holder.setOnClickListener(R.id.btn_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(new ConfirmPropertyOrderFrag()
                            .setArgument(new String[]{"s_id", "s_order_id", "s_cost"},
                                    new Object[]{map.get("id"), map.get("order_id"), map.get("cost")}), 100);
                }
            });
        } else {
            holder.setTextColor(R.id.tv_cast, Color.parseColor("#555555"));
            holder.setVisibility(R.id.tv_pay_fee, View.VISIBLE);
            holder.setVisibility(R.id.btn_pay, View.GONE);
            holder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.icon_pay_cost);
            holder.setText(R.id.tv_pay_fee, null);
            holder.setOnClickListener(R.id.tv_pay_fee, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result, not only one from code 100, triggers a
        // full reload through openUrl.
        if (resultCode == Activity.RESULT_OK) openUrl();
    }

}
