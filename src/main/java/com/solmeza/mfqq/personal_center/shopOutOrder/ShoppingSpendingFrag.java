/*
 * Lists the user's spending orders with paged loading, reusing the parent's request flow and
 * item-click handling but with a flat row layout. The first page loads through openUrl with
 * order_status 1. Each response stores the next page number in mPage, which loadMore sends back to
 * append rows. convertItem fills the shared parts of a row and then calls processOrder, the hook
 * ShoppingRefundSingleFrag overrides to style the status area. A refund application opened from a
 * row returns through request code 20 and removes that row.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 消费订单
 */
public class ShoppingSpendingFrag extends ShoppingNotPaymentFrag implements UltimateRecyclerView.OnLoadMoreListener {
    /**
     * The next page to request, as a string: one more than the page in the latest response, so
     * page "2" gives "3". Only loadMore reads it.
     */
    private String mPage;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Adds load-more on top of the click and refresh listeners the parent registers.
        super.initEvent(savedInstanceState);
        setOnLoadMoreListener(this);
    }

    @Override
    protected String getOrderStatus() {
        return "1";
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user" + getUrl(), 0, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), getOrderStatus()}), false);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Log.d("order_log", "我来看看数据情况-----" + result);
        // Request code 1 does not parse the response; it requests the list again with checked=4
        // instead of order_status. Every other response is a paged object with total, page and
        // order_info.
        if (which == 1)
            openUrl(Cons.URL.BASE + "/user" + getUrl(), 0, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}));
        else {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page", "order_info"});
            mPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
            // On pull-to-refresh the old rows are dropped before the new ones are inserted;
            // otherwise the page is added to the rows already shown.
            if (isRefresh()) {
                onRefreshComplete();
                clearData();
            }
            insertAllData(JsonFormat.formatArray(map.get("order_info"), new String[]{"refund_reply", "order_id", "order_sn", "order_status", "need_to_paid"
                    , "goods_list", "order_amount", "shop_logo", "shop_name", "courier_number", "is_comment"}));
        }
    }

    @Override
    protected String getUrl() {
        return "/Myorder/index";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 is the refund screen started in processOrder. On RESULT_OK, its position
        // extra (default 0) names the row to remove; any other result falls back to the parent's
        // background reload.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            itemRemove(data.getIntExtra("position", 0));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_order_item;
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 50);
        final Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("order_sn")));
        holder.setText(R.id.text1, map.get("shop_name"));
        holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        List<Map<String, Object>> goods = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_name", "goods_number", "goods_price", "attribute_name"
                , "home_img"});
        // Counts goods entries; the colour spans follow the same one-character-prefix layout as in
        // the parent, so 3 goods give ranges [0,1), [1,2) and [2,end).
        int totalGoods = goods.size();
        final String tmp = getString(R.string.text_f_total_of_goods, totalGoods + "");
        int tmpLen = Integer.toString(totalGoods).length();
        holder.setForegroundColorSpanText(R.id.tv_num_of_goods, tmp
                , new int[]{0, 0 + 1, tmpLen + 1}, new int[]{0 + 1, tmpLen + 1, tmp.length()}
                , new int[]{getResources().getColor(R.color.c_676767), getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_676767)}
                , new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});
        holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
        // Cleared on every bind because rows are recycled; processOrder attaches a listener again
        // only for status 1.
        holder.setOnClickListener(R.id.tv_order_status, null);
        ListView lv = (ListView) holder.getView(R.id.lv);
        // Goods are a flat list here, unlike the parent's expandable list grouped by shop.
        lv.setAdapter(new GoodsListAdapter(getActivity(), goods, R.layout.lay_shopping_order_lv_item));
        processOrder(holder, map);
    }

    protected void processOrder(UltimateRecycleHolder holder, Map<String, Object> map) {
        // Resets tv_type and tv_order_info, then styles tv_order_status by status: 1 offers a
        // refund request, while 5 and 6 show fixed texts.
        holder.setVisibility(R.id.tv_type, View.GONE);
        holder.setText(R.id.tv_order_info, "");
        Object order_status = map.get("order_status");
        if (order_status.equals("1")) {//已付款
            holder.setBackgroundResource(R.id.tv_order_status, R.drawable.bg_stoke_333333_corner2_solid_white);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_333333));
            // A non-empty refund_reply means an earlier refund was dismissed. The reason is shown
            // as "label: reply", and the button still offers a new application.
            if (UltimateUtils.isEmpty(map.get("refund_reply")))
                holder.setText(R.id.tv_order_status, getString(R.string.text_apply_for_refund));
            else {
                holder.setText(R.id.tv_order_info, String.format("%s: %s", getString(R.string.text_refund_dismissed), map.get("refund_reply")));
                holder.setText(R.id.tv_order_status, getString(R.string.text_apply_for_refund));
            }
            holder.getView(R.id.tv_order_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes order_id and the row's position at click time, with request code 20,
                    // so onActivityResult can remove this row when the refund screen returns
                    // RESULT_OK.
                    startFragmentForResult(new ApplyRefundFrag().setArgument(new String[]{"s_id", "i_position"}
                            , new Object[]{map.get("order_id"), holder.getLayoutPosition()}), 20);
                }
            });
        } else if (order_status.equals("5")) {
            holder.setBackgroundResource(R.id.tv_order_status, R.drawable.bg_stoke_333333_corner2_solid_white);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_333333));
            holder.setText(R.id.tv_order_status, getText(R.string.text_have_order));


        } else if (order_status.equals("6")) {//已拒绝
            holder.setBackgroundResource(R.id.tv_order_status, R.drawable.bg_stoke_333333_corner2_solid_white);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_333333));
            holder.setText(R.id.tv_order_status, getText(R.string.text_refused_order));
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Shows the load-more indicator and requests page mPage with the same endpoint and status
        // filter; the response comes back under request code 0 through onConnComplete.
        showOnLoadMore();
        openUrl(Cons.URL.BASE + "/user" + getUrl(), 0, new RequestParams(new String[]{"sess_id", "order_status", "page"}, new String[]{getSessId(), getOrderStatus(), mPage}), false);
    }

    private class GoodsListAdapter extends CommonAdapter {
        public GoodsListAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_goods_name, map.get("goods_name"));
            holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
            // Same rule as the parent's child rows: no spec line when attribute_name is missing or
            // is the text null.
            if (map.get("attribute_name") != null && !"null".equals(map.get("attribute_name").toString()))
                holder.setText(R.id.tv_attribute_name, "规格:" + map.get("attribute_name"));
            else holder.setText(R.id.tv_attribute_name, "");
            holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
            UltimateImageLoaderHelper.loadImage(map.get("home_img"), ((ImageView) holder.getView(R.id.iv_left)));
        }
    }
}
