/*
 * Lists the user's ticket orders and opens one order's details. openUrl loads the list with the
 * session id; onConnComplete takes the list array out of the response and hands it to
 * insertDataCompat, and convertItem turns each map into a row. A tap starts TicketsOrderDetailFrag
 * for a result with the order id as s_id. Every return from it triggers a background reload, so
 * refunds made there show up in the list.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class TicketsOrderFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener,
        UltimateRecycleAdapter.OnItemClickListener {

    @SuppressWarnings("unchecked")
    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Items are the maps parsed from the list array; create_time must be a numeric Unix
        // timestamp.
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_order_no, "订单号: " + map.get("order_sn"));
        holder.setText(R.id.tv_name, map.get("title"));
        holder.setText(R.id.tv_price, "¥" + map.get("price"));
        holder.setText(R.id.tv_num, "x" + map.get("amount"));
        holder.setText(R.id.tv_order_date, "购买日期: " + DateFormat.formatUnixDate(Long.valueOf(map.get("create_time").toString()), "yyyy.MM.dd"));
        holder.setText(R.id.tv_unuse, "未使用: " + map.get("valid_amount") + "张");
        holder.setText(R.id.tv_use, "已使用: " + map.get("used_amount") + "张");
        // When back_status is "2" the refunded count is shown; otherwise the apply text is always
        // set but visible only while apply_amount is above zero.
        if (map.get("back_status").equals("2")) {
            holder.setVisibility(R.id.tv_apply, View.VISIBLE);
            holder.setText(R.id.tv_apply, "已退款: " + map.get("cancel_amount") + "张");
        } else {
            holder.setVisibility(R.id.tv_apply, Integer.valueOf(map.get("apply_amount").toString()) > 0 ? View.VISIBLE : View.GONE);
            holder.setText(R.id.tv_apply, "申请退款: " + map.get("apply_amount") + "张");
        }
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("门票订单");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        removeCurrentItemDecoration();
        // Replaces the current divider with one of 10.0F in the light grey list colour.
        addItemDecoration(new UltimateItemDecoration(getContext(),
                1, 10.0F, getColor(R.color.c_f5f5f5)));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hp_tickets_order_item;
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/ticket/index/order_list",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onConnComplete(String s, int which, Object... tag) {
        Map<String, Object> map = JsonFormat.formatAllJson(s);
        // The response wraps its rows under list; the raw string and the request id go to
        // insertDataCompat along with the parsed rows.
        insertDataCompat(JsonFormat.formatAllArray(map.get("list")), s, which, tag);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int type) {
        Map<String, Object> map = (Map<String, Object>) item;
        // Uses request code 1, although onActivityResult ignores the code, the result and the
        // data.
        startFragmentForResult(new TicketsOrderDetailFrag().setArgument(
                new String[]{"s_id"}, new Object[]{map.get("id")}
        ), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on every return, whatever the result code.
        backgroundRefresh();
    }
}
