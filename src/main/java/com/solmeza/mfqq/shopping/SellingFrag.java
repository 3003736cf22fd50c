/*
 * Shows a hot-selling list that toggles between shops and goods through a two-button selector
 * built into the title bar. Tapping a button sets curType and calls openUrl, which requests the
 * matching endpoint. onConnComplete parses the reply with the key set for the current curType and
 * tags each row with a view_type. getViewType, onCreateHolder and convertItem then use that tag to
 * pick the layout and bind the fields. onRecycleItemClickListener reads the same rows and opens a
 * detail screen chosen from show_type.
 */
package com.solmeza.mfqq.shopping;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.takeout.TakeoutShopFrag;

import java.util.List;
import java.util.Map;

/**
 * 热卖
 */
public class SellingFrag extends NewRecommendations implements View.OnClickListener {

    /**
     * These two values serve both as the adapter's view types and as the possible states of
     * curType, so the click handler, the loader and the binder all compare against the same pair.
     */
    private final int TYPE_SHOP = 10, TYPE_GOODS = 11;
    private TextView tvShop;
    private TextView tvGoods;
    /**
     * Starts at 0 and becomes TYPE_SHOP in initFlexibleBar, so the first load fetches shops.
     */
    private int curType = 0;
    private int adapterType = 0;

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first; only its text1 label is replaced here.
        super.buildEmptyView();

        ((TextView) lv.getEmptyView().findViewById(android.R.id.text1)).setText("暂无热卖信息");
    }

    @Override
    public void initFlexibleBar() {
        // Registers the header listener that routes the left button to onLeftClickListener.
        setOnFlexibleClickListener();

        // Sets the initial state to match the styling below, where the shop button is coloured and
        // the goods button has no background.
        curType = TYPE_SHOP;
        LinearLayout lin = new LinearLayout(getActivity()); //标题选择器
        lin.setOrientation(LinearLayout.HORIZONTAL);
        lin.setBackgroundResource(R.drawable.bg_stroke_white_1_corner_4_solid_18b4ed);
        tvShop = new TextView(getActivity());
        tvShop.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        tvShop.setTextColor(getResources().getColor(R.color.c_53ccde));
        tvShop.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        tvShop.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
        tvShop.setText(R.string.text_selling_shop);
        // The tags "shop" and "goods" are what onClick switches on, so they must stay identical to
        // its case labels.
        tvShop.setTag("shop");

        tvGoods = new TextView(getActivity());
        tvGoods.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        tvGoods.setTextColor(0xffffffff);
        tvGoods.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        tvGoods.setText(R.string.text_selling_goods);
        tvGoods.setTag("goods");


        lin.addView(tvShop);
        lin.addView(tvGoods);
        setOnClick(this, tvShop, tvGoods);

        setCustomFlexTitle(lin);
    }

    @Override
    public void openUrl() {
        // onConnComplete picks its parsing keys from curType when the reply arrives, not when it
        // was requested. Clearing this fragment's outstanding requests first keeps a reply from
        // the previous tab from being parsed with the new tab's keys.
        RequestManager.cancelAll(this);
        // Any curType other than TYPE_SHOP, including the initial 0, selects the goods endpoint.
        if (curType == TYPE_SHOP) {
            openUrl(Cons.URL.BASE + "/shop/Hot/shop", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
        } else {
            openUrl(Cons.URL.BASE + "/shop/Hot/goods", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        lv.onRefreshComplete();
        if (curType == TYPE_SHOP) {
            // The key list is the field set read for shop rows; a field missing here is not
            // available to convertItem or the click handler.
            List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score", "count", "comment_sum", "order_count", "show_type", "send_price", "sale_sum"});
            for (Map<String, Object> map : list) {
                // The view_type tag is stored per row because getViewType reads it back from the
                // data rather than from curType.
                map.put("view_type", TYPE_SHOP);
            }
            getAdapter().insertAll(list, true);
        } else {
            List<Map<String, Object>> list = JsonFormat.formatArray(result, new String[]{"id", "shop_id", "title", "subtitle", "original_price", "now_price", "home_img", "sale_count", "comment_count", "send_integral", "show_type", "shop_cat_id"});
            for (Map<String, Object> map : list) {
                map.put("view_type", TYPE_GOODS);
            }
            getAdapter().insertAll(list, true);
        }
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        lv.onRefreshComplete();
        // Emptying the list on failure keeps rows from the other tab from staying on screen after
        // a switch whose load failed.
        adapter.clear();
    }

    @Override
    public boolean isShowProgress(int flag) {
        // The progress indicator appears only for loads not started by pull-to-refresh, so the
        // list's own refresh header is not shown twice.
        return !lv.isRefresh();
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map) data;

        // For shops, show_type "1" opens ShopCenterFrag and "2" or "3" open TakeoutShopFrag with
        // the shop id. Any other value opens nothing.
        if (type == TYPE_SHOP) {
            switch (map.get("show_type").toString()) {
                case "1":
                    replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);
                    break;
                case "2":
                case "3":
                    replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{map.get("id")}), true);
                    break;
            }
        } else {

            // For goods, show_type "1" opens the goods detail with goods and shop ids. Every other
            // value opens the takeout shop, passing the shop id, the goods id and shop_cat_id so
            // the category can be chosen there.
            switch (map.get("show_type").toString()) {
                case "1":
                    replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_goods_id", "s_shop_id"}, new Object[]{map.get("id"), map.get("shop_id")}), true);
                    break;

                default:
                    replaceFragment(new TakeoutShopFrag().setArgument(new String[]{"s_shop_id", "s_goods_id", "s_cate_id"}, new Object[]{map.get("shop_id"), map.get("id"), map.get("shop_cat_id")}), true);
                    break;
            }

        }
    }

    @Override
    public int getViewType(int position, Object data) {
        // The cast unboxes the Integer stored under view_type in onConnComplete.
        return (int) ((Map) data).get("view_type");
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {

        if (viewType == TYPE_SHOP) {
            return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
        } else {
            return new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_all_goods_item, parent, false), adapter);
        }
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Branches on the holder's view type, which onCreateHolder matched to the inflated layout,
        // so each branch only looks up views from its own layout.
        if (holder.getItemViewType() == TYPE_SHOP) {

            //动态调整控件尺寸
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);

            Map<String, Object> map = (Map<String, Object>) item;
            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("count")));
            holder.setText(R.id.tv_address, map.get("address"));
            // The shared shop layout has a distance field, which is hidden because this list has
            // no distance data.
            holder.setVisibility(R.id.tv_distance, View.GONE);
            RatingBar rb = (RatingBar) holder.getView(R.id.rating);
            // An empty score falls back to "0"; otherwise a value such as "4.5" is parsed to a
            // rating of 4.5f.
            rb.setRating(Float.valueOf(isEmpty(map.get("score")) ? "0" : map.get("score").toString()));
        } else {

            //动态调整控件尺寸
            Compatible.compatSize(holder.getView(R.id.iv_img), 278);

            Map<String, Object> map = (Map<String, Object>) item;
            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            // Prices get a yen prefix, so an original_price of 99 shows as "¥99".
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //加删除线

            holder.setText(R.id.tv_payments, getString(R.string.text_f_sold, map.get("sale_count")));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_count")));
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, map.get("send_integral")));
        }

    }


    @Override
    public void onLeftClickListener() {
        // Closes this screen when the header's left button is pressed.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getTag().toString()) {
            case "shop":
                // The guard makes a tap on the already-selected button do nothing, so no reload is
                // requested.
                if (curType != TYPE_SHOP) {
                    curType = TYPE_SHOP;
                    // The selected button gets the accent text and a white rounded background, and
                    // the other button gets white text on a transparent background. This mirrors
                    // the initial styling in initFlexibleBar.
                    tvShop.setTextColor(getResources().getColor(R.color.c_53ccde));
                    tvGoods.setTextColor(getResources().getColor(android.R.color.white));
                    tvShop.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
                    tvGoods.setBackgroundResource(android.R.color.transparent);
                    openUrl();
                }
                break;
            case "goods":
                if (curType != TYPE_GOODS) {
                    curType = TYPE_GOODS;
                    tvShop.setTextColor(getResources().getColor(android.R.color.white));
                    tvGoods.setTextColor(getResources().getColor(R.color.c_53ccde));
                    tvShop.setBackgroundResource(android.R.color.transparent);
                    tvGoods.setBackgroundResource(R.drawable.bg_stroke_white_1_right_corner_4_solid_white);
                    openUrl();
                }
                break;
        }
    }
}
