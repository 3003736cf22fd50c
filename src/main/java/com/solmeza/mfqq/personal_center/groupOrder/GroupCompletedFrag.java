/*
 * Shows the group-buy orders the server reports as completed, reusing the list, click handling and
 * paging of the unpaid-orders parent and changing only the query filter and the way each row is
 * bound. Every row gets the same completed status label, and its bottom action bar is hidden.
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
public class GroupCompletedFrag extends GroupNotPaymentFrag {

    @Override
    public void openUrl() {
        // Sends the same list request as the parent under request code 0, with "checked" set to 3
        // instead of 1, so the parent's onConnComplete fills the adapter.
        openUrl(Cons.URL.BASE + "/user" + url, 0, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "3"}), false, new Object[0]);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_shop_name, map.get("title"));
        // Before an order is created, order_sn is empty, so a placeholder takes the place of the
        // number.
        if (isEmpty(map.get("order_sn"))){
            holder.setText(R.id.tv_order_number, "订单编号: 未生成订单");
        }else {
            holder.setText(R.id.tv_order_number, "订单编号: " + map.get("order_sn"));
        }
        holder.setText(R.id.tv_num, "×" + map.get("buy_number"));
        holder.setText(R.id.tv_num2, getString(R.string.text_f_num, map.get("buy_number")));
        holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
        holder.setText(R.id.tv_total_money, getString(R.string.text_f_price, map.get("need_to_paid")));
        // The label comes from the filter alone, because the item's status field is not read here.
        holder.setText(R.id.tv_status, getString(R.string.text_has_been_completed));
        holder.setVisibility(R.id.lin_bottom, View.GONE);

        // 隐藏底部布局
        holder.setVisibility(R.id.lin_bottom, View.GONE);

    }
}
