/*
 * Shows one order priced in points (积分). initEvent reads the order serial and type from the
 * fragment arguments and attaches one header and one footer view. openUrl sends those two values
 * with the session id to cdKeyInfo. onConnComplete fills the header with the shop photo and title,
 * and fills the footer with the order fields and the optional shipping and red-envelope rows. It
 * then inserts the goods rows, which convertItem renders. The header and footer must be added
 * before a response arrives, because onConnComplete reads index 0 of both view lists. The shop id
 * taken from the goods is kept for onClick.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.ShopCenterFrag;

import java.util.List;
import java.util.Map;

public class IntegralOrderDetailFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener {
    /**
     * Set from the first goods item's shop_id. It stays null until a response carries a non-empty
     * shop_id, and onClick passes it on as it is.
     */
    private String sId;
    /**
     * Order serial from the "sn" argument. openUrl sends it as order_sn.
     */
    private String mSn;
    /**
     * Order type from the "s_type" argument. openUrl sends it as order_type.
     */
    private String mType;

    @Override
    public void onConnComplete(String result, int what, Object... tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"photo", "title", "order_amount", "bonus_money", "shipping_fee", "goodslist", "order_id", "order_sn", "add_time", "pay_type", "goods_total", "nickname", "address", "phone", "order_amount"});
        View header = (View) getHeaderViewList().get(0);
        UltimateImageLoaderHelper.loadImage(map.get("photo"), (ImageView) header.findViewById(R.id.iv_img));
        setText(header.findViewById(R.id.tv_name_of_shop), map.get("title"));
        View footer = (View) getFooterViewList().get(0);
        // An empty amount falls back to "0 积分". Otherwise the unit is appended, so "120" shows
        // "120 积分".
        setText(footer.findViewById(R.id.tv_total), isEmpty(map.get("order_amount")) ? "0 积分" : (map.get("order_amount") + " 积分"));
        setText(footer.findViewById(R.id.tv_number), map.get("order_sn"));
        setText(footer.findViewById(R.id.tv_payment), map.get("pay_type"));
        setText(footer.findViewById(R.id.tv_goods_name), map.get("nickname"));
        setText(footer.findViewById(R.id.tv_phone_number), map.get("phone"));
        setText(footer.findViewById(R.id.tv_shipping_address), map.get("address"));
        // add_time must be present and numeric, or Long.valueOf throws before the fee rows and
        // goods are handled.
        setText(footer.findViewById(R.id.tv_order_date), DateFormat.formatUnixDate(Long.valueOf(map.get("add_time").toString()), "yyyy-MM-dd HH:mm:ss"));

        Object shipping = map.get("shipping_fee");
        Object red = map.get("bonus_money");
        boolean isShipping = false, isRed = false;
        // A row is hidden when its value is empty or parses to zero. For example, "0.00" gives 0.0
        // and is hidden, while "5" shows "5积分". A non-empty, non-numeric value throws
        // NumberFormatException.
        if (isEmpty(shipping) || Double.valueOf(shipping.toString()) == 0)
            isShipping = true;
        if (isEmpty(red) || Double.valueOf(red.toString()) == 0)
            isRed = true;

        // Both branches set visibility explicitly, so a row shown by an earlier response is hidden
        // again when the next one has no fee.
        if (isShipping)
            setViewVisible(footer.findViewById(R.id.rl_shipping_fee), View.GONE);
        else {
            setViewVisible(footer.findViewById(R.id.rl_shipping_fee), View.VISIBLE);
            setText(footer.findViewById(R.id.tv_shipping_fee), String.format("%s积分", shipping));
        }
        if (isRed)
            setViewVisible(footer.findViewById(R.id.rl_red_envelope), View.GONE);
        else {
            setViewVisible(footer.findViewById(R.id.rl_red_envelope), View.VISIBLE);
            setText(footer.findViewById(R.id.tv_red_envelope), String.format("%s积分", red));
        }
        String[] args = new String[]{"goods_id", "goods_name", "goods_number", "goods_price", "home_img", "shop_id"};
        // Each entry of goodslist becomes one map holding the six listed keys, and each map is one
        // recycler row.
        List<Map<String, Object>> list = JsonFormat.formatArray(map.get("goodslist"), args);
        // All goods in one order come from the shop shown in the header.
        if (list != null && !list.isEmpty() && !isEmpty(list.get(0).get("shop_id")))
            sId = list.get(0).get("shop_id").toString();
        insertAllData(list);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_name, map.get("goods_name"));
        // An empty count shows 0. Otherwise it is prefixed with a multiplication sign, so 3 shows
        // "×3".
        holder.setText(R.id.tv_num, isEmpty(map.get("goods_number")) ? 0 : ("×" + map.get("goods_number")));
        holder.setText(R.id.tv_price, isEmpty(map.get("goods_price")) ? "0 积分" : (map.get("goods_price") + " 积分"));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"sn", "s_type"});
        // Both arguments must be present, because toString on a missing value throws.
        mSn = map.get("sn").toString();
        mType = map.get("s_type").toString();
        super.initEvent(savedInstanceState);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        /**
         * 设置Adapter 相关
         */
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.lay_order_detail_footer, getRecyclerView(), false);
        addFooterView(footer);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_order_detail_header, getRecyclerView(), false);
        // Only the lin_header area of the header gets the click listener, so onClick fires only
        // from there.
        setOnClick(this, new View[]{header.findViewById(R.id.lin_header)});
        addHeaderView(header);

        // 删除自带的分割线
        removeCurrentItemDecoration();
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("订单详情");
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/index/cdKeyInfo", new RequestParams(new String[]{"sess_id", "order_sn", "order_type"}
                , new String[]{getSessId(), mSn, mType}));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_detail_item;
    }

    @Override
    public void onClick(View v) {
        // Opens the shop page with the captured shop id under "s_id".
        replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{sId}), true);// 前往店铺首页
    }
}
