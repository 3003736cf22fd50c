/*
 * Loads the ticket list from /ticket/index/index, using the session id, and fills a recycler list
 * with one card per item. Each reply's list array goes to insertDataCompat together with the raw
 * data and request code. Pull-to-refresh repeats the same request. Each card shows the title,
 * payment and validity tags, a struck-through original price and the market price. Its two buttons
 * wrap the item's map in a JSONObject as s_data and open either the booking page or the notice
 * page.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

import org.json.JSONObject;

/**
 * 票务在线购票
 */

public class TicketsOnlineFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener {

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/ticket/index/index", new RequestParams(
                new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String data, int what, Object... otherData) {
        Map<String, Object> dataMap = JsonFormat.formatAllJson(data);
        // Only the reply's list field is used. insertDataCompat receives the request code along
        // with the rows.
        insertDataCompat(JsonFormat.formatAllArray(dataMap.get("list")), data, what, otherData);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("在线购票");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
        // Replaces the list's current divider with a new UltimateItemDecoration.
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getContext(), 1, 10));
        setOnRefreshListener(this);
    }

    @Override
    public void convertItem(Object data, final UltimateRecycleHolder holder, int position) {
        // map is final because both click listeners capture it. Each listener builds its
        // JSONObject from it at click time.
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, map.get("title"));
        // The tags follow the same rules as TicketsNoteFrag: pay_type "1" means online payment,
        // and any other value means pay on site.
        if (map.get("pay_type").equals("1")) {
            holder.setText(R.id.tv_payment_method, "在线支付");
            holder.setTextColor(R.id.tv_payment_method, getColor(R.color.c_E9972C));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, getColor(R.color.c_E9972C));
            drawable.setColor(Color.WHITE);
            holder.setBackgroundDrawable(R.id.tv_payment_method, drawable);
        } else {
            holder.setText(R.id.tv_payment_method, "景区到付");
            holder.setTextColor(R.id.tv_payment_method, getColor(R.color.c_57B590));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, getColor(R.color.c_57B590));
            drawable.setColor(Color.WHITE);
            holder.setBackgroundDrawable(R.id.tv_payment_method, drawable);
        }
        // The type tag's style is the same for every card; only its text changes.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, getColor(R.color.c_f76969));
        drawable.setColor(Color.WHITE);
        holder.setBackgroundDrawable(R.id.tv_type, drawable);
        holder.setTextColor(R.id.tv_type, getColor(R.color.c_f76969));
        if (map.get("validity_type").equals("1"))
            holder.setText(R.id.tv_type, "当日可用");
        else holder.setText(R.id.tv_type, "提前预约");
        holder.setText(R.id.tv_old_price, "¥ " + map.get("original_price"));
        ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setText(R.id.tv_new_price, "¥ " + map.get("market_price"));
        // Solid filled booking button with corners of radius 2.
        GradientDrawable grade = new GradientDrawable();
        grade.setStroke(1, getColor(R.color.c_F58E5B));
        grade.setColor(getColor(R.color.c_F58E5B));
        grade.setCornerRadius(2f);
        holder.setBackgroundDrawable(R.id.tv_booking, grade);
        holder.setOnClickListener(R.id.tv_booking, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's map is wrapped under s_data, and the booking page parses it back with
                // JsonFormat.formatAllJson to read id and market_price.
                replaceFragment(new TicketsBookingFrag().setArgument(new String[]{"s_data"}, new Object[]{new JSONObject(map)}), true);
            }
        });
        holder.setOnClickListener(R.id.tv_note, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice page gets the same s_data and passes it on unchanged when booking is
                // tapped there.
                replaceFragment(new TicketsNoteFrag().setArgument(new String[]{"s_data"}, new Object[]{new JSONObject(map)}), true);
            }
        });
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hp_tickets_online_item;
    }

    @Override
    public void onRefresh() {
        // Refresh reissues the same request, with no paging parameter.
        openUrl();
    }
}
