/*
 * Completed-order list built on ShoppingSpendingFrag: getOrderStatus returns "2", and processOrder
 * decorates each row with a buy-again button and a review control. The buy-again button opens the
 * shop of the order's first goods entry. The review button opens ReviewGoodsFrag1 with the order
 * id under s_order_id, the argument that fragment uses to load and submit its goods.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.graphics.Color;
import android.view.View;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.shopping.ShopCenterFrag;

import java.util.List;
import java.util.Map;

public class ShoppingCompletedFrag extends ShoppingSpendingFrag {
    @Override
    protected String getOrderStatus() {
        return "2";
    }

    @Override
    protected void processOrder(UltimateRecycleHolder holder, final Map<String, Object> map) {
        holder.setText(R.id.tv_right_top,"已完成");
        List<Map<String,Object>> mapList=JsonFormat.formatAllArray(map.get("goods_list"));
        // The buy-again target is the shop_id of the first entry in goods_list.
        final String shopId= (String) mapList.get(0).get("shop_id");
        holder.setText(R.id.tv_order_status,"再次购买");
        holder.setTextColor(R.id.tv_order_status, Color.parseColor("#f24a4a"));
        holder.setBackgroundResource(R.id.tv_order_status, R.drawable.bg_stoke_f24a4a_corner_2);
        holder.getView(R.id.tv_order_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{shopId}), true);
            }
        });

        // Only is_comment "0" offers a review; any other value shows the disabled reviewed state.
        // Both branches set the enabled state, text, color and background, so a recycled row keeps
        // none of these from a previous order.
        if (map.get("is_comment").equals("0")){
            holder.setVisibility(R.id.lin_type, View.VISIBLE);
            holder.setText(R.id.tv_type,"立即评价");
            holder.setTextColor(R.id.tv_type, Color.parseColor("#ffffff"));
            holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_corner_2_solid_53cccde);
            holder.setEnable(R.id.tv_type,true);
            holder.getView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started for result with request code 0.
                    startFragmentForResult(
                            new ReviewGoodsFrag1().setArgument(
                                    new String[]{"s_order_id"},
                                    new Object[]{map.get("order_id")}), 0);
                }
            });
        }else {
            holder.setEnable(R.id.tv_type,false);
            holder.setText(R.id.tv_type,"已评价");
            holder.setTextColor(R.id.tv_type, Color.parseColor("#bdbdbd"));
            holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_stoke_bdbdbd_corner_2);
        }
    }
}
