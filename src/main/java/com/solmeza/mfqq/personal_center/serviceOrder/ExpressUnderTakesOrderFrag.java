/*
 * Shows the user's express delivery orders as a list, built on the property-order list screen and
 * reusing its refresh and activity-result handling. openUrl asks the express-order endpoint for
 * the session's orders, and onConnComplete reads the "orderInfo" array from the reply and loads it
 * into the list. convertItem then sets each row by its status: a pending order can be cancelled, a
 * finished order can be scored or tracked. Cancelling uses request code 16, so a successful cancel
 * removes the row; scoring uses code 0, so the list reloads when the score screen returns.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.graphics.Color;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class ExpressUnderTakesOrderFrag extends PropertyOrderFrag {

    @Override
    public void openUrl() {
        // The only parameter is the session id, so the server picks the orders from the session
        // rather than from any id sent here.
        openUrl(Cons.URL.BASE + "/service/express/expressorder", new RequestParams(new String[]{"sess_id"}, new String[]{
                getSessId()
        }), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_express_order_item;
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        onRefreshComplete();
        // The order array sits under the "orderInfo" key of the reply, so the reply is unwrapped
        // once before each element is reduced to the listed keys.
        insertAllData(JsonFormat.formatArray(JsonFormat.formatJson(result, "orderInfo").get("orderInfo"), "hairid", "orderNum", "consigneename", "address", "phone", "expressid", "create_time", "status", "express_name", "contact", "del", "status", "is_evaluate"), true);
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map) item;

        holder.setText(R.id.tv_express_company, map.get("express_name"));

        holder.setText(R.id.tv_express_order_address, map.get("address"));

        // Rows are recycled, so the cancel button starts disabled and the score and status views
        // start hidden; only the status "0" and finished branches enable the button again.
        holder.setEnable(R.id.tv_cancel_order, false);
        // default status
        holder.setVisibility(R.id.tv_score, View.GONE);
        holder.setVisibility(R.id.tv_service_status, View.GONE);
        // Statuses "0", "1", "2" and "4" each get their own branch; any other value, for example
        // "3", is treated as a finished order.
        if (map.get("status").equals("0")) { // wait to get order
            // No logistics number exists yet for a pending order, so a fixed placeholder is shown.
            holder.setText(R.id.tv_express_order_num, "无");
            holder.setEnable(R.id.tv_cancel_order, true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel type 3 marks an express order for the cancel screen. The row's
                    // position goes with it, so that onActivityResult can remove that row after a
                    // successful cancel with request code 16.
                    startFragmentForResult(new CancelOrderFrag()
                                    .setArgument(new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                                            new Object[]{3, map.get("hairid"), holder.getLayoutPosition()}),
                            16); // 取消快递订单
                }
            });
        } else if (map.get("status").equals("1")) {
            // The order is accepted but its logistics number is not ready, so a "being generated"
            // text fills the number slot and the button only shows the accepted state.
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_in_order_to_generate)));
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
            holder.setTextColor(R.id.tv_cancel_order, Color.parseColor("#53ccde"));
            holder.setBackgroundResource(R.id.tv_cancel_order, R.drawable.bg_stoke_53ccde_corner_2);
        } else if (map.get("status").equals("2")) { // platform refused to order
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, getString(R.string.text_there_no)));
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_refused_order));
            holder.setTextColor(R.id.tv_cancel_order, Color.parseColor("#bdbdbd"));
            holder.setBackgroundResource(R.id.tv_cancel_order, R.drawable.bg_stoke_bdbdbd_corner_2);
        } else if (map.get("status").equals("4")) {
            // Status "4" looks the same as a refused order but shows its placeholder inside the
            // logistics-number format.
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, "无"));
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_refused_order));
            holder.setTextColor(R.id.tv_cancel_order, Color.parseColor("#bdbdbd"));
            holder.setBackgroundResource(R.id.tv_cancel_order, R.drawable.bg_stoke_bdbdbd_corner_2);
            holder.setVisibility(R.id.tv_score, View.GONE);
        } else { // order finished
            holder.setVisibility(R.id.tv_score, View.VISIBLE);
            // An "is_evaluate" of "0" means the order has not been scored yet, so the score button
            // stays active and opens the score screen.
            if (map.get("is_evaluate").equals("0")) {
                holder.setText(R.id.tv_score, "立即评分");
                holder.setEnable(R.id.tv_score, true);
                holder.setTextColor(R.id.tv_score, Color.parseColor("#ffffff"));
                holder.setBackgroundResource(R.id.tv_score, R.drawable.bg_corner_2_solid_53cccde);
                holder.setOnClickListener(R.id.tv_score, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scoreOrder(map);
                    }
                });
            } else {
                holder.setTextColor(R.id.tv_score, Color.parseColor("#333333"));
                holder.setBackgroundResource(R.id.tv_score, R.drawable.bg_stoke_333333_corner2_solid_white);
                holder.setText(R.id.tv_score, "已评分");
                holder.setEnable(R.id.tv_score, false);
            }
            holder.setVisibility(R.id.tv_service_status, View.VISIBLE);
            holder.setText(R.id.tv_service_status, "已完成");
            // Only a finished order shows its real "orderNum" as the logistics number.
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num, map.get("orderNum")));
            holder.setEnable(R.id.tv_cancel_order, true);
            holder.setText(R.id.tv_cancel_order, getString(R.string.text_look_for_order));
            holder.setTextColor(R.id.tv_cancel_order, Color.parseColor("#53ccde"));
            holder.setBackgroundResource(R.id.tv_cancel_order, R.drawable.bg_stoke_53ccde_corner_2);
            holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens tracking for this shipment, passing the courier name and the number
                    // shown on the row.
                    replaceFragment(new ExpressQueryFrag().setArgument(new String[]{"s_express_name", "s_orderNum"}, new Object[]{map.get("express_name"), map.get("orderNum")}), true);
                }
            });
        }
    }

    // 评分
    @Override
    protected void scoreOrder(Map<String, Object> map) {
        // Marks the score as an express order keyed by "hairid". Request code 0 makes the
        // inherited onActivityResult reload the list, so the row then shows as scored.
        startFragmentForResult(new ServiceScoreFrag().setArgument(new String[]{"s_type", "s_order_id"}, new Object[]{"express", map.get("hairid")}),
                0);
    }
}
