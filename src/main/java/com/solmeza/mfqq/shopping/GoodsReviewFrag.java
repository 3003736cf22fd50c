/*
 * Shows the reviews of one goods item in one shop, fetched from the shop comment endpoint with the
 * shop and goods ids from the arguments. onConnComplete parses the "ret" array and inserts it with
 * the true flag on a refresh and without it otherwise. Each row shows the reviewer, the text, the
 * dates, the merchant reply, the score, the avatar and a grid of review images. Tapping an image
 * opens DisplayImageActivity with that row's whole image list and the tapped position.
 * Pull-to-refresh calls openUrl again.
 */
package com.solmeza.mfqq.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class GoodsReviewFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener {
    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("用户评价");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Rows themselves react to no taps; only the image grid inside each row does.
        setOnItemClickListener(null);
        setOnRefreshListener(this);
        // Replaces the default divider with one drawn in #f0f0f0.
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getActivity(),1,0.5f, Color.parseColor("#f0f0f0")));
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown first, so its text1 view exists when the no-reviews
        // text is set on the next line.
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView)getEmptyView().findViewById(android.R.id.text1)).setText("暂无评论");


    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_self_goods_review_item;
    }

    @Override
    public void openUrl() {
        Map<String,Object> map = getArgument("s_shop_id","s_goods_id");
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index",new RequestParams(
                new String[]{"sess_id","shop_id","goods_id"},
                new String[]{getSessId(),map.get("s_shop_id").toString(),map.get("s_goods_id").toString()}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // The response is an object; only its "ret" array becomes rows.
        Map<String, Object> ret = JsonFormat.formatJson(result, new String[]{"ret", "page"});
        List<Map<String,Object>> ret1 = JsonFormat.formatArray(
                ret.get("ret"),
                new String[]{"id","shop_id","user_name","user_id","user_photo","order_id","goods_id","content",
                        "images","is_reply","reply","score","reply_time","add_time","status","buy_time"});
        // The refresh indicator is stopped only on a refresh, and only then is the true flag
        // passed with the new rows.
        if(isRefresh()){
            onRefreshComplete();
            insertAllData(ret1,true);
        }else{
            insertAllData(ret1);
        }

    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String,Object> map = (Map<String, Object>) item;

        holder.setVisibility(R.id.lin_temp, View.GONE);
        holder.setText(R.id.tv_nickname,map.get("user_name"));
        // Both branches set visibility because holders are recycled: without the VISIBLE call, a
        // row reused from a review with no text would keep its comment hidden.
        if(UltimateUtils.isEmpty(map.get("content"))){
            holder.setVisibility(R.id.tv_comment,View.GONE);
        }else{
            holder.setVisibility(R.id.tv_comment,View.VISIBLE);
            holder.setText(R.id.tv_comment,map.get("content"));
        }
        // add_time must hold a number, because it is parsed with no fallback, unlike buy_time on
        // the next line.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))),"yyyy-MM-dd"));
        // An empty buy_time is turned into 0, so the line shows whatever formatUnixDate gives for
        // 0 instead of failing to parse.
        holder.setText(R.id.tv_time,String.format("购买日期: %s",DateFormat.formatUnixDate(isEmpty(map.get("buy_time"))?0:Long.valueOf(String.valueOf(map.get("buy_time"))),"yyyy-MM-dd HH:mm")));

        if(UltimateUtils.isEmpty(map.get("reply"))){
            holder.setVisibility(R.id.tv_reply,View.GONE);
        }else{
            holder.setVisibility(R.id.tv_reply, View.VISIBLE);
            holder.setText(R.id.tv_reply,String.format("[商家回复] %s",map.get("reply")));
        }

        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        // score is parsed as a float, e.g. "4" sets the rating to 4.0; a missing score would throw
        // on toString().
        ratingBar.setRating(Float.valueOf(map.get("score").toString()));

        holder.setImageViewByAddress(map.get("user_photo"),R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,null);

        ((GridView)holder.getView(R.id.gv)).setAdapter(new GoodsImageAdapter(getActivity(),JsonFormat.formatArray(map.get("images")),R.layout.lay_simple_imageview));
        ((GridView)holder.getView(R.id.gv)).setOnItemClickListener(new OnReviewImgClickListener());
    }

    @Override
    public void onRefresh() {
        // A refresh re-sends the same shop and goods ids.
        openUrl();
    }

    /**
     * Adapter for a row's image grid; each item is an image address loaded over HTTP into the
     * cell's root view, which lay_simple_imageview must therefore make an ImageView.
     */
    private class GoodsImageAdapter extends CommonAdapter {

        public GoodsImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(),220);
            holder.setImageViewByAddress(item,(ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP,null);
        }
    }
    /**
     * Opens the image viewer from a tapped grid cell, taking the image list from the grid's own
     * adapter so each row's listener shows that row's images.
     */
    private class OnReviewImgClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The viewer gets the full list as "data_list", the load type as its ordinal, and the
            // tapped position as the starting image.
            startActivity(DisplayImageActivity.class,new String[]{"c_data","s_data_type","i_load_type","i_position"},new Object[]{
                    ((CommonAdapter)parent.getAdapter()).getDatum(),"data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(),position},false);
        }
    }
}
