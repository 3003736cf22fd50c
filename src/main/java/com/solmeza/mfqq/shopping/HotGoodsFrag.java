/*
 * Shows the hot goods list with no flexible bar, fetched from the hot-goods endpoint with only the
 * session id. Each response is parsed into maps and inserted with the true flag. Rows show the
 * image, titles, both prices with the old one struck through, the sales and comment counts, and
 * the integral. A tap opens GoodsDetailsFrag when show_type is "1" and TakeoutShopFrag for any
 * other value. Pull-to-refresh calls openUrl again.
 */
package com.solmeza.mfqq.shopping;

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
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.List;
import java.util.Map;

public class HotGoodsFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Left empty; getFlexibleVisibility below returns false for this screen.
     */
    @Override
    public void initFlexibleBar() {

    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        List<Map<String,Object>> list = JsonFormat.formatArray(result,new String[]{
                "id","shop_id","title","subtitle","original_price","now_price","home_img","sale_count","comment_count","send_integral","show_type","shop_cat_id"
        });

        // Unlike the review list, every response takes the true flag without checking isRefresh.
        insertAllData(list,true);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/shop/Hot/goods",new RequestParams(
                new String[]{"sess_id"},
                new String[]{getSessId()}),false);
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnItemClickListener(this);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-requests the whole list; no page parameter is sent.
                HotGoodsFrag.this.openUrl();
            }
        });
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_all_goods_item;
    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img),278);
        Map<String,Object> map = (Map<String, Object>) o;
        // Requests the T_100 thumbnail of home_img.
        holder.setImageViewByAddress(map.get("home_img"),R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        holder.setText(R.id.tv_goods_name,map.get("title"));
        holder.setText(R.id.tv_describe,map.get("subtitle"));
        holder.setText(R.id.tv_old_price,"¥" + map.get("original_price"));
        holder.setText(R.id.tv_new_price,"¥" + map.get("now_price"));
        ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        holder.setText(R.id.tv_payments,getString(R.string.text_f_sold,map.get("sale_count")));
        holder.setText(R.id.tv_comments,getString(R.string.text_f_people_comments,map.get("comment_count")));
        // The integral shown here comes from send_integral in the response.
        holder.setText(R.id.tv_integral,getString(R.string.text_f_giving_integral,map.get("send_integral")));
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long id, int type) {
        Map<String,Object> map = (Map<String, Object>) o;

        // show_type is compared as text after toString(), so a numeric 1 from the JSON still
        // matches "1"; a missing show_type would throw.
        switch (map.get("show_type").toString()){
            case "1":
                replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_goods_id","s_shop_id"},new Object[]{map.get("id"),map.get("shop_id")}),true);
                break;
            default:
                // Every value other than "1", including an empty one, lands here and passes the
                // shop, goods and category ids.
                replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id","s_goods_id","s_cate_id"},new Object[]{map.get("shop_id"),map.get("id"),map.get("shop_cat_id")}),true);
                break;
        }
    }
}
