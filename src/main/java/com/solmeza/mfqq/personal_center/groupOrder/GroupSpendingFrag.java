/*
 * Lists the group-buy orders the server returns under filter 2, waiting to be used (status 3) or
 * received (status 4). For a status-3 row, the action opens the refund form for a result, passing
 * the order number, the row position and the refund endpoint. When that form returns RESULT_OK,
 * the row at the position it sends back is removed from the list.
 */
package com.solmeza.mfqq.personal_center.groupOrder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.shopOutOrder.ApplyRefundFrag;

import java.util.Map;

/**
 * 拼团列表
 */
public class GroupSpendingFrag extends GroupNotPaymentFrag {

    @Override
    public void openUrl() {
        // Request code 0 with "checked" 2, so the parent's handler loads the list.
        openUrl(Cons.URL.BASE + "/user" + url, 0, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "2"}), false, new Object[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 matches the one passed to startFragmentForResult below; the result must
        // carry "position", and without it the row at 0 is removed.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            adapter.itemRemove(data.getIntExtra("position", 0));
        }
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        if (isEmpty(map.get("order_sn"))){
            holder.setText(R.id.tv_order_number, "订单编号: 未生成订单");
        }else {
            holder.setText(R.id.tv_order_number, "订单编号: " + map.get("order_sn"));
        }
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, "×" + map.get("buy_number"));
        holder.setText(R.id.tv_num2, getString(R.string.text_f_num, map.get("buy_number")));
        holder.setText(R.id.tv_total_money, getString(R.string.text_f_price, map.get("need_to_paid")));
        holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
        // Style is set before the status branches so that both cases share it.
        holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stoke_333333_corner2_solid_white);
        holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_333333));
        if (map.get("status").equals("3")) {
            holder.setText(R.id.tv_status_action, this.getString(R.string.text_apply_for_refund));
            holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row position as it was when bound, so the refund form can return
                    // it for removal.
                    startFragmentForResult(new ApplyRefundFrag().
                            setArgument(new String[]{"s_id", "i_position", "s_url"},
                                    new Object[]{map.get("order_sn"), position, Cons.URL.BASE + "/user/Groupbuyorder/refund"}), 20);
                }
            });
            holder.setText(R.id.tv_status, "待消费");
            holder.setVisibility(R.id.lin_bottom, View.VISIBLE);
        } else if (map.get("status").equals("4")) {
            // Status 4 sets only the labels and hides the bottom bar, so this row has no refund
            // action.
            holder.setText(R.id.tv_status_action, this.getString(R.string.text_for_the_goods));
            holder.setText(R.id.tv_status, "待收获");
            holder.setVisibility(R.id.lin_bottom, View.GONE);
        }
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}
