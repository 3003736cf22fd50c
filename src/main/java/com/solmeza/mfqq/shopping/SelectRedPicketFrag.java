/*
 * Screen for choosing a red packet. It lists the packets passed in the redpickets argument and
 * marks the one at redPicketPosition; -1 marks the separate not-use row instead. Each tap sets a
 * result Intent holding price and redPicketPosition, where price is the chosen packet's
 * bonus_money as a float, or 0 for not-use. redPicketPosition is shared between the click handlers
 * and the adapter, which compares it with each row's position while binding. After changing it,
 * each handler refreshes the list so the tick follows it. onConnComplete is empty, so this screen
 * handles no request result.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.mfqq.R;

import java.util.List;
import java.util.Map;

public class SelectRedPicketFrag extends UltimateNetFrag {

    UltimateMaterialRecyclerView recyclerView;

    TypefaceTextView tvNotUseRedPicket;
    LinearLayout linearNotUse;

    List<Map<String, Object>> mapList;
    MyRecyclerViewAdapter adapter;
    /**
     * Index of the chosen packet in the list, or -1 for not-use. It is read from the argument in
     * both initView and initEvent, and the unboxing cast needs an Integer there.
     */
    int redPicketPosition;
    Object bonus;
    /**
     * The amount handed back in the result; it is 0 when no packet is used.
     */
    float price;

    @Override
    protected int setContentView() {
        return R.layout.select_red_picket;
    }

    @Override
    protected void initView() {

        setFlexTitle("选择红包");
        setOnFlexibleClickListener();
        linearNotUse = (LinearLayout) findViewById(R.id.lin_not_use);
        tvNotUseRedPicket = (TypefaceTextView) findViewById(R.id.tv_not_use);
        recyclerView = (UltimateMaterialRecyclerView) findViewById(R.id.rv_select_red_picket);
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#f0f0f0"));
        redPicketPosition = (int) getArgument(new String[]{"redPicketPosition"}).get("redPicketPosition");
        Log.i("selectpicketfrag", redPicketPosition + "");
        // An incoming -1 ticks the not-use row straight away; any other value leaves that row as
        // laid out.
        if (redPicketPosition == -1) {
            setText(R.id.tv_not_use, R.string.text_ic_big_tick);
            setTextColorResource(R.id.tv_not_use, R.color.c_53ccde);
        }

        linearNotUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setText(R.id.tv_not_use, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_not_use, R.color.c_53ccde);
                // Setting price to 0 and position to -1 means no list row matches on rebind, so
                // every packet shows the hollow circle after the refresh.
                price = 0f;
                redPicketPosition = -1;
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("price", price);
                intent.putExtra("redPicketPosition", redPicketPosition);
                setResult(Activity.RESULT_OK, intent);
            }
        });
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        Log.i("bonus++++", getArgument(new String[]{"redpickets"}).get("redpickets") + "");
        bonus = getArgument(new String[]{"redpickets"}).get("redpickets");
        redPicketPosition = (int) getArgument(new String[]{"redPicketPosition"}).get("redPicketPosition");
        // Parses the passed packets into maps with the fields the adapter reads.
        List<Map<String, Object>> redPicketList = JsonFormat.formatArray(bonus, new String[]{"id",
                "bonus_money", "money_limit", "shop_id", "start_time", "end_time"});
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 8, Color.parseColor("#f0f0f0")));
        recyclerView.setAdapter(adapter = new MyRecyclerViewAdapter(getActivity(), redPicketList, R.layout.select_red_picket_item));
        recyclerView.setOnItemClickListener(new UltimateRecycleAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {
                // The position is stored before notifyDataSetChanged, so the rebind moves the tick
                // to this row.
                redPicketPosition = position;
                Map<String, Object> map = (Map<String, Object>) item;
                TypefaceTextView textView = (TypefaceTextView) view.findViewById(R.id.tv_item_not_use);
                textView.setText(getString(R.string.text_ic_big_tick));
                textView.setTextColor(getColor(R.color.c_53ccde));
                tvNotUseRedPicket.setText(getString(R.string.text_ic_hollow_circle));
                tvNotUseRedPicket.setTextColor(Color.parseColor("#bbbbbb"));
                adapter.notifyDataSetChanged();
                // bonus_money goes through string concatenation before parsing, so any value whose
                // text is numeric works; for example, "5.00" gives 5.0f.
                price = Float.valueOf(map.get("bonus_money") + "");
                Intent intent = new Intent();
                intent.putExtra("price", price);
                intent.putExtra("redPicketPosition", redPicketPosition);
                setResult(Activity.RESULT_OK, intent);
            }
        });

    }

    @Override
    public void onConnComplete(String result, int requestType, Object... reqCode) {
    }






    private class MyRecyclerViewAdapter extends UltimateRecycleAdapter {
        public MyRecyclerViewAdapter(Context context, List<Map<String, Object>> list, int resId) {
            super(context, list, resId);
        }

        @Override
        protected void convert(final Object data, UltimateRecycleHolder holder, final int position) {

            Map<String, Object> map = (Map<String, Object>) data;
            holder.setText(R.id.tv_price, map.get("bonus_money").toString());
            // A shop_id of "0" gets the all-store label; any other value gets the shop-only label.
            holder.setText(R.id.tv_limit, "0".equals(map.get("shop_id")) ? "全场通用" : "店铺通用");
            // A money_limit of "0" shows only the reduction, such as "减5"; otherwise the limit
            // comes first, so a limit of 30 with a bonus of 5 shows "满30减5".
            holder.setText(R.id.tv_subtract_price, "0".equals(map.get("money_limit")) ? "减" + map.get("bonus_money") : "满" + map.get("money_limit") + "减" + map.get("bonus_money"));
            // start_time and end_time are parsed as longs, formatted as yyyy.MM.dd and joined with
            // a hyphen.
            holder.setText(R.id.tv_date_margin, ("" + DateFormat.formatUnixDate(Long.valueOf(map.get("start_time").toString()), "yyyy.MM.dd")) + "-" + DateFormat.formatUnixDate(Long.valueOf(map.get("end_time").toString()), "yyyy.MM.dd"));
            Log.i("selectpicketfrag item", "" + (redPicketPosition == position));
            // Only the row whose position equals redPicketPosition gets the tick; every other row
            // gets the hollow circle.
            if (position == redPicketPosition) {
                ((TypefaceTextView) holder.getView(R.id.tv_item_not_use)).setText(getString(R.string.text_ic_big_tick));
                ((TypefaceTextView) holder.getView(R.id.tv_item_not_use)).setTextColor(Color.parseColor("#53ccde"));
            } else {
                ((TypefaceTextView) holder.getView(R.id.tv_item_not_use)).setText(getString(R.string.text_ic_hollow_circle));
                ((TypefaceTextView) holder.getView(R.id.tv_item_not_use)).setTextColor(Color.parseColor("#bbbbbb"));
            }
        }
    }

}
