/*
 * Lists custom-fee bills for the fee type given by the "s_id" argument, titled by the "s_type"
 * argument, by reusing the PropertyFeeFrag list and reshaping its item layout. openUrl fetches the
 * bills, onConnComplete parses them and inserts them into the list, and convertItem shows each
 * bill as paid or unpaid. Unpaid bills offer a pay button that opens ConfirmPropertyOrderFrag for
 * a result with request code 100, and tapping a row opens ParticularsFrag with the bill's order
 * number.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 描述:绿化缴费
 */
public class AfforestFrag extends PropertyFeeFrag {

    @Override
    public void initFlexibleBar() {
        super.initFlexibleBar();
        setFlexTitle(getArguments().getString("s_type"));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Registers this fragment so that onRecycleItemClickListener receives row taps.
        setOnItemClickListener(this);
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无账单");
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Customizefee/index",
                new RequestParams(new String[]{"sess_id", "type_id"},
                        new String[]{getSessId(), getArguments().getString("s_id")}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Ends the refresh indicator before parsing, so it stops even if the data is empty.
        onRefreshComplete();
        // The response is an object whose "list" field is parsed as an array of bills with the
        // eight listed keys.
        final List<Map<String, Object>> bills = JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"total", "total", "list"}).get("list"),
                new String[]{"id", "user_id", "order_sn", "type_id", "type_name", "money", "status", "create_time"});
        insertAllData(bills, true);
    }

    @Override
    public void convertItem(final Object data, final UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map) data;

        /**
        隐藏水电费有关的东西
         */
        holder.setVisibility(R.id.tv_maturity,View.GONE);
        holder.setVisibility(R.id.lin_data,View.GONE);

        Compatible.compatSize(holder.getView(R.id.tv_temp), 511, 93);
        Compatible.compatSize(holder.getView(R.id.v_temp), 100, 93);

        holder.setText(R.id.tv_phone_num, "缴费类型;" + map.get("type_name"));
        holder.setText(R.id.tv_money, "支付:" + map.get("money"));
        // Only status "1" counts as paid; any other value is shown as unpaid.
        if (map.get("status").equals("1")) {
            holder.setText(R.id.tv_address, "支付状态:支付成功");
            Compatible.compatSize(holder.getView(R.id.tv_pay_fee), 217, 191);
            holder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.icon_pay_cost);
            // Clears the text and the click listener because holders are recycled: a row that
            // previously showed an unpaid bill would otherwise keep its pay button and listener.
            holder.setText(R.id.tv_pay_fee, null);
            holder.setOnClickListener(R.id.tv_pay_fee, null);
        } else {
            holder.setText(R.id.tv_address, "支付状态:未支付");
            Compatible.compatSize(holder.getView(R.id.tv_pay_fee), 170, 100);
            holder.setBackgroundResource(R.id.tv_pay_fee, R.drawable.bg_primary_status_corner_6_selector);
            holder.setText(R.id.tv_pay_fee, getString(R.string.text_pay_cost));
            holder.setOnClickListener(R.id.tv_pay_fee, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bill id, amount, a quantity of "1" and the order number to the
                    // confirmation screen, with request code 100.
                    startFragmentForResult(new ConfirmPropertyOrderFrag().setArgument(
                            new String[]{"s_id", "s_cost", "s_num", "s_order_id"},
                            new Object[]{map.get("id"), map.get("money"), "1", map.get("order_sn")}) , 100);
                }
            });
        }
        holder.setText(R.id.tv_nickname, "订单编号:" + map.get("order_sn"));
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map) data;
        replaceFragment(new ParticularsFrag().setArgument(new String[]{"s_order_sn"},
                new Object[]{map.get("order_sn")}), true);
    }
}
