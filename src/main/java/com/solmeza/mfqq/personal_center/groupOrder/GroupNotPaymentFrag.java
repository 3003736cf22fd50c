/*
 * Shows a paged list of the user's group-buy orders, filtered by the "checked" value it sends, and
 * acts on each row according to its status. Subclasses change only that filter and the row
 * binding. Request code 0 loads the list, 1 fetches payment info for a tapped "pay now" button,
 * and 2 cancels a registration after the alert dialog is confirmed. onConnComplete sends each
 * response to the matching step by that code. A row tap opens the order detail only once the order
 * has left statuses 0–2.
 */
package com.solmeza.mfqq.personal_center.groupOrder;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.NewRecommendations;
import com.solmeza.mfqq.shopping.groupPurchase.GroupConfirmOrderFrag;

import java.util.List;
import java.util.Map;

/**
 * 关联父类 拼团
 */
public class GroupNotPaymentFrag extends NewRecommendations implements IOSAlertDialog.OnIOSAlertClickListener, UltimateRecycleAdapter.OnItemClickListener {

    /**
     * Path suffix taken from the "s_url" argument; every openUrl variant appends it to the base
     * URL plus "/user".
     */
    protected String url;

    /**
     * orderId, groupId, price, title and num are filled from a row when its pay button is tapped.
     */
    private Object orderId;

    private Object groupId;

    private Object price;

    private Object title;

    private Object num;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Assigned before super.initEvent is called; toString throws if the caller did not pass
        // "s_url".
        url = getArgument(new String[]{"s_url"}).get("s_url").toString();
        super.initEvent(savedInstanceState);
        getUltimateRecycler().addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0.3f, Color.parseColor("#f0f0f0")));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        Log.d("url+++", url);
        // Request code 0 is the list load; "checked" 1 selects this tab, and subclasses send 2, 3
        // or 4 instead.
        openUrl(Cons.URL.BASE + "/user" + url, 0, new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "1"}), false, new Object[0]);
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long positionOfAdapter, int itemType) {
        final Map<String, Object> map = (Map<String, Object>) data;
        // Statuses 0, 1 and 2 have no paid order behind them, so a toast replaces navigation; an
        // item without "status" would throw here.
        if (map.get("status").equals("0") || map.get("status").equals("1") || map.get("status").equals("2")) {
            sendMessage( null, "您未付款,暂无订单详情!",null, MessageHandler.WHAT_TOAST);
            return;
        }
        // Paid orders open the shared detail screen, keyed by order_sn and marked as a group-buy
        // order.
        replaceFragment(new GroupOrderDetailFrag().
                setArgument(new String[]{"sn", "s_type"},
                        new Object[]{map.get("order_sn"), "group_buy"}), true);
    }


    @Override
    public void onConnComplete(String result, int whichRequst, Object[] tag) {
        if (whichRequst == 1) {
            // The raw payment-info response is handed unparsed to the confirm-order screen.
            replaceFragment(new GroupConfirmOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{result}), true);
            return;
        } else if (whichRequst == 2) {
            // tag[0] is the adapter position that was carried through the cancel dialog, for
            // example "3" from the tag "17/3".
            Log.i("position", tag[0] + "");
            if (!isEmpty(tag[0])) {
                // The cancelled row is removed at that position, and then the same index is
                // notified as changed.
                adapter.itemRemove(Integer.valueOf(tag[0].toString()));
                adapter.notifyItemChanged(Integer.valueOf(tag[0].toString()));
            }
        } else {
            lv.onRefreshComplete();
            // Any other code is the list load: the response array is parsed into maps with these
            // keys and added to the adapter.
            adapter.insertAll(JsonFormat.formatArray(result, new String[]{"group_id", "order_list_id", "order_id", "order_sn", "status", "create_time", "title", "number_price", "actual_price", "image_url", "buy_number", "need_to_paid"}), true);
        }
    }

    /**
     * Failures of requests 1 and 2 are shown to the user as a short message.
     */
    @Override
    public void onConnError(String result, int whichRequst, Object[] tag) {
        // List-load errors keep the parent's handling; errors from payment or cancel requests only
        // show a toast.
        if (whichRequst == 0) {
            super.onConnError(result, whichRequst, tag);
        } else {
            Toast.makeText(getActivity(), "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_group_order_item;
    }

    @Override
    public void convertItem(Object data, final UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, "×" + map.get("buy_number"));
        if (isEmpty(map.get("order_sn"))){
            holder.setText(R.id.tv_order_number, "订单编号: 未生成订单");
        }else {
            holder.setText(R.id.tv_order_number, "订单编号: " + map.get("order_sn"));
        }
        holder.setText(R.id.tv_num2, this.getString(R.string.text_f_num, map.get("buy_number")));
        // Holders are recycled, so the listener left by a previous binding is cleared first;
        // branches 1 and 2 set a new one.
        holder.setOnClickListener(R.id.tv_status_action, null);

        // Status 0 is out of date with no price yet, 1 is registered but awaiting a price, and 2
        // is awaiting payment.
        if (map.get("status").equals("0")) {
            holder.setText(R.id.tv_price, getString(R.string.text_f_price, "待定"));
            holder.setText(R.id.tv_total_money, getString(R.string.text_f_price, "待定"));
            holder.setText(R.id.tv_status_action, getString(R.string.text_out_of_date));
            holder.setText(R.id.tv_status, getString(R.string.text_out_of_date));
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_676767_05_corner_4_solid_white);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_676767));
            holder.setVisibility(R.id.lin_bottom, View.GONE);
            holder.setVisibility(R.id.lin_num_total_money, View.VISIBLE);
        } else if (map.get("status").equals("1")) {
            // number_price is an array of tiers, each with a number and a price; it must hold at
            // least one entry, or get(0) throws.
            List<Map<String, Object>> numberPrice = JsonFormat.formatArray(map.get("number_price"), new String[]{"number", "price"});
            Object oldPriceLess = numberPrice.get(0).get("price");
            Object oldPriceMore = numberPrice.get(numberPrice.size() - 1).get("price");
            // The first and last tier prices form the range; the tiers [{number 2, price 50},
            // {number 5, price 40}] give "¥50~40".
            holder.setText(R.id.tv_price, "¥" + oldPriceLess + "~" + oldPriceMore);
            holder.setText(R.id.tv_status_action, "取消报名");
            holder.setText(R.id.tv_status, "已报名");
            holder.setVisibility(R.id.lin_bottom, View.GONE);
            holder.setVisibility(R.id.lin_num_total_money, View.GONE);
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stoke_53ccde_corner_2);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_53ccde));
            holder.setOnClickListener(R.id.tv_status_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag joins group_id and the holder's current position with "/", for
                    // example "17/3"; onIOSClick splits it apart again.
                    showDialog(1, null, map.get("group_id").toString() + "/" + holder.getLayoutPosition());
                }
            });
        } else if (map.get("status").equals("2")) {
            holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
            holder.setText(R.id.tv_status_action, "立即付款");
            holder.setText(R.id.tv_status, getString(R.string.text_not_payment));
            holder.setText(R.id.tv_total_money, this.getString(R.string.text_f_price, map.get("need_to_paid")));
            holder.setVisibility(R.id.lin_bottom, View.VISIBLE);
            holder.setVisibility(R.id.lin_num_total_money, View.VISIBLE);
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_2_solid_53cccde);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ffffff));
            holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1 makes onConnComplete open the confirm-order screen. The row
                    // fields are stored right after the request is sent.
                    openUrl(Cons.URL.BASE + "/user/groupbuyorder/makePayInfo", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), map.get("group_id").toString()}), 1);
                    groupId = map.get("group_id");
                    orderId = map.get("order_id");
                    price = map.get("need_to_paid");
                    title = map.get("title");
                    // Quantity is recorded as 1, whatever buy_number the row shows.
                    num = 1;
                }
            });
        }
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The tag passed to showDialog is attached to the dialog so that onIOSClick receives it
        // back.
        return new IOSAlertDialog(getActivity()).setTitle("确定取消报名?")
                .setOnIOSAlertClickListener(this).setTag(tag);
    }

    @Override
    public boolean isShowProgress(int request) {
        // Pay and cancel requests show a progress indicator; the parent decides for the list load.
        if (request == 1 || request == 2) {
            return true;
        }
        return super.isShowProgress(request);
    }

    @Override
    public void onIOSClick(View v, Object tag, int which) {
        if (v.getId() == R.id.tv_positive) {
            // A tag such as "17/3" gives group_id "17" for the cancel request and "3", which
            // returns as tag[0] of request 2.
            String[] obj = tag.toString().split("/");
            openUrl(Cons.URL.BASE + "/user/groupbuyorder/deleteGroup", new RequestParams(new String[]{"sess_id", "group_id", "type"}, new String[]{getSessId(), obj[0], "cancel"}), 2, false, new Object[]{obj[1]});
        }
    }


}
