/*
 * Shows the goods of one shop and category as a list. The screen title and the shop and category
 * ids come from the fragment arguments "s_title", "s_shop_id" and "s_cat_id". Those ids, with the
 * session id, are sent to the goodsList endpoint, and the response is read as a JSON array with
 * one row per item. Pull-to-refresh sends the same request again. Tapping a row opens
 * GoodsDetailsFrag for that goods and shop.
 */
package com.solmeza.mfqq.shopping.selfOperator;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.GoodsDetailsFrag;

import java.util.Map;

/**
 * description: 自营商品列表页
 */
public class SelfGoodsFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        // The arguments bundle is read without a null check, so this fragment must be created with
        // arguments that include "s_title".
        setFlexTitle(getArguments().getString("s_title"));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setOnRefreshListener(this);
    }


    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView) getEmptyView().findViewById(android.R.id.text1)).setText("暂无商品");
    }

    @Override
    public void openUrl() {
        // The request sends the session id with the shop and category ids from the arguments.
        // onRefresh calls this same method, so a refresh repeats the request unchanged.
        openUrl(Cons.URL.BASE + "/shop/TakeOut/goodsList", new RequestParams(new String[]{"sess_id", "id", "cat_id"}, new String[]{getSessId(), getArguments().getString("s_shop_id"), getArguments().getString("s_cat_id")}), false);
    }

    @Override
    public void onConnComplete(String responseString, int id, Object[] cacheData) {
        // The response is parsed as one top-level array, and each element becomes a Map that
        // convertItem and the click handler read by key.
        insertDataCompat(JsonFormat.formatAllArray(responseString), responseString, id, cacheData);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_all_goods_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View clickView, int position, long headerId, int viewType) {
        Map map = (Map) data;
        // Only goods_id and shop_id are passed on, under the argument names that GoodsDetailsFrag
        // is given here.
        replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_goods_id", "s_shop_id"}, new Object[]{map.get("goods_id"), map.get("shop_id")}), true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map map = (Map) item;

        // The image view is sized by the framework's compat helper with a value of 278.
        Compatible.compatSize(holder.getView(R.id.iv_img), 278);
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_goods_name, map.get("title"));
        holder.setText(R.id.tv_describe, map.get("subtitle"));
        holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
        holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
        TextView tv_old_price = (TextView) holder.getView(R.id.tv_old_price);
        // setFlags replaces all paint flags with only the strike-through flag, so the original
        // price is drawn crossed out.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setText(R.id.tv_payments, getString(R.string.text_f_sold, map.get("sale_total")));
        holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_total")));
        // The integral figure is the literal 7 and is not read from the row map.
        holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, 7));
    }

    @Override
    public void onRefresh() {
        openUrl();
    }
}
