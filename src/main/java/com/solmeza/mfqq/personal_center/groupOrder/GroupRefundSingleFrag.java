/*
 * Lists the group-buy orders the server returns under filter 4 and labels each one as still
 * refunding when its status is 6, or as refunded otherwise. Price and quantity come from
 * need_to_paid and buy_number, as in the other tabs. The action bar is hidden, and row taps fall
 * through to the parent, which opens the order detail for these statuses.
 */
package com.solmeza.mfqq.personal_center.groupOrder;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * 拼团列表
 */
public class GroupRefundSingleFrag extends GroupNotPaymentFrag {

    @Override
    public void openUrl() {
        // Request code 0 with "checked" 4, so the parent's handler loads the list.
        openUrl(Cons.URL.BASE + "/user" + url, 0, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}), false, new Object[0]);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, "×" + map.get("buy_number"));
        holder.setText(R.id.tv_num2, this.getString(R.string.text_f_num, map.get("buy_number")));
        holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
        holder.setText(R.id.tv_total_money, getString(R.string.text_f_price, map.get("need_to_paid")));
        if (isEmpty(map.get("order_sn"))){
            holder.setText(R.id.tv_order_number, "订单编号: 未生成订单");
        }else {
            holder.setText(R.id.tv_order_number, "订单编号: " + map.get("order_sn"));
        }

        // Only status 6 reads as refunding; every other value is labelled refunded.
        if (map.get("status").equals("6")) {
            holder.setText(R.id.tv_status, this.getString(R.string.text_refunding));
        } else {
            holder.setText(R.id.tv_status, "已退款");
        }
        holder.setVisibility(R.id.lin_bottom, View.GONE);
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}
