/*
 * Lists goods filtered by the id, promote, new and category arguments, reusing the
 * NewRecommendations list and overriding its bar, request, parsing and row binding.
 * initFlexibleBar copies the arguments into four fields, and openUrl later sends them, so openUrl
 * relies on those fields being filled first. Each response is parsed into maps that convertItem
 * binds into rows. Tapping a row opens GoodsDetailsFrag for that item.
 */
package com.solmeza.mfqq.shopping;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class GoodsFrag extends NewRecommendations{

    private String id;
    private String promote;
    private String iNew;
    private String cateId;
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();

        Map<String,Object> map = getArgument("s_id","i_promote","i_new","i_cate_id","s_name");
        // Each toString() needs its argument to be present; a missing key gives null here and
        // throws NullPointerException.
        id = map.get("s_id").toString();
        promote = map.get("i_promote").toString();
        iNew = map.get("i_new").toString();
        cateId = map.get("i_cate_id").toString();

        setFlexTitle(map.get("s_name").toString());
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView)lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无商品");
    }

    @Override
    public void openUrl() {
        // Names and values are paired by position, e.g. "is_promote" is sent with promote and
        // "cat_id" with cateId.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsList",1,new RequestParams(
                new String[]{"sess_id","id","is_promote","is_new","cat_id"},
                new String[]{getSessId(),id,promote,iNew,cateId}),false);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Stops the pull-to-refresh indicator on lv before the new rows go in.
        lv.onRefreshComplete();
        // The result is read as one top-level array; each element is reduced to a map of these
        // keys, which convertItem and the click handler read.
        adapter.insertAll(JsonFormat.formatArray(result,new String[]{"id","shop_id","title","subtitle",
                "shop_cat_id","original_price","now_price","home_img","pro_cat_id","sale_total","comment_total"}),true);

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_all_goods_item;
    }

    @Override
    public void onRecycleItemClickListener(Object t, View holder, int position, long resId, int layoutId) {
        Map<String,Object> map = (Map<String, Object>) t;
        // The row's id and shop_id become s_goods_id and s_shop_id, the keys GoodsDetailsFrag is
        // given here.
        replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_goods_id","s_shop_id"},new Object[]{map.get("id"),map.get("shop_id")}),true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String,Object> map = (Map<String, Object>) item;
        Compatible.compatSize(holder.getView(R.id.iv_img),278);
        holder.setImageViewByAddress(map.get("home_img"),R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        holder.setText(R.id.tv_goods_name,map.get("title"));
        holder.setText(R.id.tv_describe,map.get("subtitle"));
        // Prices are shown as the server sends them with a "¥" prefix and no number formatting, so
        // a now_price of 12.5 shows as ¥12.5.
        holder.setText(R.id.tv_new_price,"¥" + map.get("now_price"));
        holder.setText(R.id.tv_old_price,"¥" + map.get("original_price"));
        TextView tvOldPrice = ((TextView)holder.getView(R.id.tv_old_price));
        // Strikes through the original price so it reads as the old price next to now_price.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setText(R.id.tv_payments,getString(R.string.text_f_sold,map.get("sale_total")));
        holder.setText(R.id.tv_comments,getString(R.string.text_f_people_comments,map.get("comment_total")));
        // The integral figure is the fixed value 7, not a field from the response.
        holder.setText(R.id.tv_integral,getString(R.string.text_f_giving_integral,7));
    }
}
