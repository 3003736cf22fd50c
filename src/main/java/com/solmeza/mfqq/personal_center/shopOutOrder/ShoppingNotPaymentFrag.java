/*
 * Shows the user's unpaid shopping orders in a recycler list, with each row holding an expandable
 * list of shops and their goods. Every server call goes through openUrl and comes back to
 * onConnComplete with a request code: 0 loads the list, 1 starts payment for one order and 2
 * deletes one order. Row buttons start those requests. The delete confirmation dialog carries an
 * "orderListId/position" tag back to onIOSClick. A successful Alipay payment or a return from
 * another screen reloads the list. getUrl and getOrderStatus are hooks that subclasses override to
 * list other kinds of order.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.OrderDetailFrag1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待付款
 */
public class ShoppingNotPaymentFrag extends UltimateMaterialRecyclerFrag implements IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {
    }


    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_order_not_pay_item;
    }

    /**
     * Registers this fragment for item clicks and pull-to-refresh, so onRecycleItemClickListener
     * and onRefresh below receive those events.
     */
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setOnItemClickListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    /**
     * Request code 0 loads the list from BASE + "/user" + getUrl(), filtered by getOrderStatus().
     * With the defaults here that is /user/Myorder/unPayOrder with order_status 0; subclasses
     * change only the two hooks.
     */
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user" + getUrl(), 0, new RequestParams(new String[]{"sess_id", "order_status"}, new String[]{getSessId(), getOrderStatus()}), false);
    }

    /**
     * The endpoint suffix and status filter used by openUrl, and in ShoppingSpendingFrag also by
     * loadMore. Override both to list another kind of order.
     */
    protected String getUrl() {
        return "/Myorder/unPayOrder";
    }

    protected String getOrderStatus() {
        return "0";
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Branches on the request code given to openUrl: 2 is a finished delete, 1 is a payment
        // response, and anything else, such as the list load with code 0, fills the rows.
        switch (which) {
            case 2:
                // onIOSClick passes the row position as the extra argument of the delete request,
                // and it comes back here as tag[0]; the row is removed locally without a full
                // reload.
                itemRemove(Integer.valueOf(tag[0].toString()));
                break;
            case 1: {
                Map<String, Object> data = JsonFormat.formatJson(result, new String[]{"data", "pay_type"});
                // Only ALIPAY and WXPAY are handled; any other pay_type falls through with no
                // action.
                switch (data.get("pay_type").toString()) {
                    case "ALIPAY":
                        // On a successful Alipay result the list is reloaded, so the paid order
                        // drops out of the unpaid list.
                        PayHelper.aliPay(getActivity(), data.get("data").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean success) {
                                if (success)
                                    openUrl();
                            }
                        });
                        break;
                    case "WXPAY":
                        // Unlike the Alipay branch, no finish callback is passed here, so this
                        // branch does not reload the list itself. PayHelper.tag is reset and the
                        // nested data object is parsed again to get prepayId before wxPay is
                        // called.
                        PayHelper.tag = null;
                        data = JsonFormat.formatJson(data.get("data"), new String[]{"prepayId"});
                        PayHelper.wxPay(getActivity(), data);
                        break;
                }
            }
            break;
            default:
                // Ends any pull-to-refresh and passes the parsed order array to the adapter. Each
                // order keeps shop_info as raw JSON, which convertItem unpacks later.
                onRefreshComplete();
                insertAllData(JsonFormat.formatArray(result, new String[]{"pay_no", "order_list_id", "use_integral"
                        , "bonus_money", "pay_type", "integral_money", "need_to_paid", "shop_info", "order_status", "order_sn"}), true);
                break;
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long id, int viewType) {
        // An unpaid order (status 0) may span several shops, so tapping its row only shows a toast
        // asking the user to tap a shop. Other kinds of order open the detail screen by order_sn
        // with request code 1, so onActivityResult refreshes the list on return.
        if (!getOrderStatus().equals("0")) {
            Map<String, Object> order = (Map<String, Object>) item;
            startFragmentForResult(new OrderDetailFrag1()
                    .setArgument(new String[]{"sn", "s_type", "courier_number"}
                            , new Object[]{order.get("order_sn"), "order_buy", order.get("courier_number")}), 1);
        } else {
            sendMessage(null, "请点击对应的店铺查看详情", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public boolean isShowProgress(int which) {
        // Shows the progress indicator for delete requests as well as for whatever requests the
        // base class already shows it for.
        return which == 2 || super.isShowProgress(which);
    }

    @Override
    public void onIOSClick(View btn, Object tag, int flag) {
        // Only the positive button acts. The tag is the "orderListId/position" string built in
        // convertItem: for example, "812/3" deletes order 812 and, once request 2 completes,
        // removes row 3.
        switch (btn.getId()) {
            case R.id.tv_positive:
                String[] ids = tag.toString().split("/");
                openUrl(Cons.URL.BASE + "/user/myorder/delete", new RequestParams(new String[]{"sess_id", "order_list_id"}
                        , new String[]{getSessId(), ids[0]}), 2, ids[1]);
                break;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
        ((IOSAlertDialog) dialog).setTag(tag);
    }

    @Override
    public void convertItem(Object item, final UltimateRecycleHolder holder, int position) {
        // Builds one unpaid-order row. shop_info becomes the group list, and each shop's
        // goods_info becomes that group's children, stored in mapList under the group index.
        // totalGoods counts goods entries, not quantities: shops with 2 and 3 goods give 5.
        final Map<String, Object> map = (Map<String, Object>) item;
        int totalGoods = 0;
        ExpandableListView lv = (ExpandableListView) holder.getView(R.id.lv);
        lv.setDividerHeight((int) ScreenInfo.dip2Px(0.15f));
        lv.setGroupIndicator(null);
        List<Map<String, Object>> shop = JsonFormat.formatArray(map.get("shop_info")
                , new String[]{"shop_id", "shop_name", "goods_info", "order_sn", "shop_logo"});
        Map<Integer, List> mapList = new HashMap<>();
        for (int i = 0; i < shop.size(); i++) {
            List<Map<String, Object>> goods = JsonFormat.formatArray(shop.get(i).get("goods_info"),
                    new String[]{"goods_name", "goods_price", "goods_number", "attribute_name", "home_img"});
            mapList.put(i, goods);
            totalGoods += goods.size();
        }
        {
            // Every group is expanded right after the adapter is set, so all goods show without
            // tapping. The row's detail link is hidden; details open from each shop header
            // instead.
            lv.setAdapter(new GoodsListAdapter(getActivity(), shop, mapList, R.layout.lay_shopping_order_header
                    , R.layout.lay_shopping_order_lv_item));
            for (int i = 0; i < shop.size(); lv.expandGroup(i), i++)
                ;
            holder.setVisibility(R.id.tv_detail, View.GONE);
        }
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("pay_no")));
        final String tmp = getString(R.string.text_f_total_of_goods, totalGoods + "");
        // The three colour spans assume the count starts right after a one-character prefix in the
        // formatted text. For 12 goods, tmpLen is 2, giving ranges [0,1), [1,3) and [3,end); the
        // middle range highlights the number.
        int tmpLen = Integer.toString(totalGoods).length();
        holder.setForegroundColorSpanText(R.id.tv_num_of_goods, tmp
                , new int[]{0, 0 + 1, tmpLen + 1}, new int[]{0 + 1, tmpLen + 1, tmp.length()}
                , new int[]{getResources().getColor(R.color.c_676767), getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_676767)}
                , new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});
        holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
        holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_333333));
        Object order_status = map.get("order_status");
        // Rows are recycled, so this branch and the block below reset listeners and visibility.
        // Without that, a delete button bound for an earlier order would stay on this row.
        if (order_status.equals("6") || order_status.equals("0")) {//"0", "待付款"  "6", "订单已拒绝"
            holder.setOnClickListener(R.id.tv_order_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag pairs order_list_id with the row's layout position, read at click
                    // time rather than at bind time, so it still matches the row after earlier
                    // rows are removed.
                    showDialog(1, new IOSAlertDialog(getActivity()).setTitle("确定删除订单?").setOnIOSAlertClickListener(ShoppingNotPaymentFrag.this), null, map.get("order_list_id").toString() + "/" + holder.getLayoutPosition());
                }
            });
            holder.setText(R.id.tv_order_status, "取消订单");
            holder.setVisibility(R.id.tv_order_status, View.VISIBLE);
            holder.getView(R.id.tv_waitforpay).setVisibility(View.VISIBLE);
        } else {
            holder.setOnClickListener(R.id.tv_order_status, null);
            holder.setVisibility(R.id.tv_order_status, View.GONE);
            holder.getView(R.id.tv_waitforpay).setVisibility(View.GONE);
        }
        {
            // Cleared first for the same recycling reason; only the pay branch attaches a new
            // listener.
            holder.setOnClickListener(R.id.tv_type, null);
            if (order_status.equals("0")) {
                // Offline payment gets no in-app pay button; the row only shows the waiting text.
                if (map.get("pay_type").equals("OUTLINEPAY")) {//线下支付
                    holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_stoke_333333_corner2_solid_white);
                    holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_333333));
                    holder.setText(R.id.tv_type, getText(R.string.text_wait_for_order));
                } else {
                    holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_corner_2_solid_53cccde);
                    holder.setTextColor(R.id.tv_type, Color.WHITE);
                    holder.setText(R.id.tv_type, "立即付款");
                    holder.getView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1; the response carries pay_type and the payment data
                            // that onConnComplete hands to PayHelper.
                            openUrl(Cons.URL.BASE + "/user/Myorder/orderPay", new RequestParams(new String[]{"sess_id", "order_list_id"}
                                    , new String[]{getSessId(), map.get("order_list_id").toString()}), 1);
                        }
                    });
                }
            } else if (order_status.equals("5")) {//"5","已出单"
                holder.setBackgroundDrawable(R.id.tv_type, null);
                holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_53ccde));
                holder.setText(R.id.tv_type, getText(R.string.text_have_order));
                holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_stoke_53ccde_corner_2);
            } else if (order_status.equals("6")) {//"6", "订单已拒绝"
                holder.setBackgroundDrawable(R.id.tv_type, null);
                holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_333333));
                holder.setText(R.id.tv_type, getText(R.string.text_refused_order));
                holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_stroke_676767_05_corner_4_solid_white);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen triggers a background reload of the list, whatever its request or
        // result code.
        backgroundRefresh();
    }

    /**
     * Adapter for a row's expandable list: the groups are shop maps, and the children are the
     * goods lists from mapList, looked up by group index.
     */
    private class GoodsListAdapter extends CommonExpandAdapter {

        public GoodsListAdapter(Context context, List groupDatum, Map childDatum, int groupResId, int childResId) {
            super(context, groupDatum, childDatum, groupResId, childResId);
        }

        @Override
        public void convertGroup(Object item, UltimateHolder holder, int groupPosition, boolean isExpand) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.text1, map.get("shop_name"));
            holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            // Tapping a shop header opens that shop's order detail by its own order_sn with
            // request code 1, so the list refreshes on return.
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(new OrderDetailFrag1().setArgument(new String[]{"sn", "s_type"}
                            , new Object[]{map.get("order_sn"), "order_buy"}), 1);
                }
            });
        }

        @Override
        public void convertChild(Object item, UltimateHolder holder, int groupPosition, int childPosition, boolean isLast) {
            final Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_goods_name, map.get("goods_name"));
            // The spec line is blanked when attribute_name is missing or is the literal text null,
            // so a recycled child view never keeps an old spec.
            if (map.get("attribute_name") != null && !"null".equals(map.get("attribute_name").toString()))
                holder.setText(R.id.tv_attribute_name, "规格:" + map.get("attribute_name"));
            else holder.setText(R.id.tv_attribute_name, "");
            holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
            holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
            UltimateImageLoaderHelper.loadImage(map.get("home_img"), ((ImageView) holder.getView(R.id.iv_left)));
        }
    }
}
