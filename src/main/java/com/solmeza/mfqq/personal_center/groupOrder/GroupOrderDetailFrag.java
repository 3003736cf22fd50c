/*
 * Fills the order-detail screen for a group-buy order by reusing the parent's header, footer and
 * goods list. The single response is parsed into one map that sets the parent's order and shop
 * ids, the header's buyer and address, the footer's amounts, payment type, date and invoice text,
 * and the goods rows. The order's photo is kept in a field so that every goods row shows that
 * image in place of its own.
 */
package com.solmeza.mfqq.personal_center.groupOrder;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.personal_center.OrderDetailFrag1;

import java.util.Map;

public class GroupOrderDetailFrag extends OrderDetailFrag1 {

    /**
     * Photo URL from the last response; convertItem uses it for every goods row, so rows bind only
     * after onConnComplete sets it.
     */
    Object url;

    @Override
    public void onConnComplete(String result, int whichRequest, Object... tag) {
        // Flattens the detail JSON into one map keyed by these names; duplicate keys in the list
        // point to the same field.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"order_id", "order_sn", "add_time", "pay_type",
                "total_integral", "group_id", "goods_total", "cdkey", "nickname", "address",
                "phone", "title", "order_amount", "photo", "bonus_money", "shipping_fee", "discount", "goodslist",
                "title", "order_amount", "bonus_money", "shipping_fee", "goodslist", "shop_id", "integral_money", "invoice_info"});
        mOrderId = map.get("order_id");
        mShopId = map.get("shop_id");
        url = map.get("photo");

        // The parent must already have added a header and a footer, because only index 0 of each
        // list is read.
        View headerView = (View) getHeaderViewList().get(0);

        // An order without an address, which the code treats as a case to handle, hides the
        // address block and both divider lines.
        if (isEmpty(map.get("address"))) {
            setViewVisible(headerView.findViewById(R.id.iv_line), View.GONE);
            setViewVisible(headerView.findViewById(R.id.rel_address), View.GONE);
            setViewVisible(headerView.findViewById(R.id.view_line), View.GONE);
        }
        setText(headerView.findViewById(R.id.tv_number), map.get("order_sn"));
        setText(headerView.findViewById(R.id.tv_nickname), map.get("nickname"));
        setText(headerView.findViewById(R.id.tv_phone_number), map.get("phone"));
        setText(headerView.findViewById(R.id.tv_shipping_address), map.get("address"));

        View footerView = (View) getFooterViewList().get(0);

        setText(footerView.findViewById(R.id.tv_total), isEmpty(map.get("order_amount")) ? "¥ 0" : "¥ " + map.get("order_amount"));
        // Adds order_amount, shipping_fee, bonus_money and integral_money, each empty value
        // counting as 0; for example 100 + 10 + 5 + 2 gives 117 before formatDouble.
        setText(footerView.findViewById(R.id.tv_price), "¥" + NumberFormat.formatDouble(Double.valueOf(UltimateUtils.getString(isEmpty(map.get("order_amount")) ? "0" : map.get("order_amount"))) +
                Double.valueOf(UltimateUtils.getString(isEmpty(map.get("shipping_fee")) ? "0" : map.get("shipping_fee"))) +
                Double.valueOf(UltimateUtils.getString(isEmpty(map.get("bonus_money")) ? "0" : map.get("bonus_money"))) +
                Double.valueOf(UltimateUtils.getString(isEmpty(map.get("integral_money")) ? "0" : map.get("integral_money")))));
        setText(footerView.findViewById(R.id.tv_payment), map.get("pay_type"));
        // add_time goes to the library's Unix-date formatter; an empty value becomes 0, and a
        // value that is not numeric throws.
        setText(footerView.findViewById(R.id.tv_order_date), DateFormat.formatUnixDate(Long.valueOf(isEmpty(map.get("add_time")) ? "0" : map.get("add_time").toString()), "yyyy-MM-dd HH:mm"));
        setText(footerView.findViewById(R.id.tv_shipping_fee), String.format("¥%s", isEmpty(map.get("shipping_fee")) ? "0" : map.get("shipping_fee")));
        // Bonus and points amounts are shown with a minus sign, though the sum above adds them.
        setText(footerView.findViewById(R.id.tv_red_envelope), String.format("-¥%s", isEmpty(map.get("bonus_money")) ? "0" : map.get("bonus_money")));
        setText(footerView.findViewById(R.id.tv_integral), String.format("-¥%s", isEmpty(map.get("integral_money")) ? "0" : map.get("integral_money")));
        setText(footerView.findViewById(R.id.tv_bill_info), isEmpty(map.get("invoice_info")) ? "不需要发票" : map.get("invoice_info"));

        // The footer's status block is hidden for group-buy orders.
        footerView.findViewById(R.id.lin_status).setVisibility(View.GONE);
        // Each entry of goodslist becomes one row, which is bound by convertItem below.
        insertAllData(JsonFormat.formatAllArray(map.get("goodslist")), true);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Runs after the parent's setup so that the header view exists before its lin_header is
        // hidden.
        header.findViewById(R.id.lin_header).setVisibility(View.GONE);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // The parent binds the row first, then the image and price are overwritten with the order
        // photo and goods_price.
        super.convertItem(data, holder, position);
        final Map<String, Object> map = (Map<String, Object>) data;

        holder.setImageViewByAddress(url, R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_new_price, String.format("¥%s", map.get("goods_price")));
    }
}
