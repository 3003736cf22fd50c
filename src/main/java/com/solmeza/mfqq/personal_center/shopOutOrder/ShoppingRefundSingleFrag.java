/*
 * Lists refund orders by reusing ShoppingSpendingFrag's paged loading with order_status 3, and
 * restyles each row's status area.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.graphics.Color;
import android.view.View;

import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;

import java.util.Map;

/**
 * 退款单
 */
public class ShoppingRefundSingleFrag extends ShoppingSpendingFrag {
    @Override
    protected String getOrderStatus() {
        return "3";
    }

    @Override
    protected void processOrder(UltimateRecycleHolder holder, Map<String, Object> map) {
        holder.setText(R.id.tv_right_top, "退款单");
        holder.setVisibility(R.id.tv_order_status, View.GONE);
        if (map.get("order_status").equals("3")) {
            holder.setText(R.id.tv_type, getString(R.string.text_refund_processed));
            holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_stoke_53ccde_corner_2);
            holder.setTextColor(R.id.tv_type, Color.parseColor("#53ccde"));
        } else if (map.get("order_status").equals("4")) {
            holder.setText(R.id.tv_type, getString(R.string.text_refunding1));
            holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_stoke_bdbdbd_corner_2);
            holder.setTextColor(R.id.tv_type, Color.parseColor("#bdbdbd"));
        }
    }
}
