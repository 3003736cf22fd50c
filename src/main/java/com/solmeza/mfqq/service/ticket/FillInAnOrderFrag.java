/*
 * Builds the order-filling screen. initView sets up a ListView with a header and a footer, shows
 * today's date as the departure time, wires clicks for insurance, confirm and the two payment
 * rows, and copies five schedule arguments into fields. The passenger adapter builds a row on
 * every getView call and tags that row's views with its position. The remove button can then
 * delete the right row through removeContact, which recomputes the price from tv_num and mPrice.
 * The network and refresh callbacks here have empty bodies.
 */
package com.solmeza.mfqq.service.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.util.DateFormat;

import java.util.ArrayList;
import java.util.Map;

public class FillInAnOrderFrag extends UltimateRecyclerFrag implements View.OnClickListener, OnRefreshListener {
    private FillInAnOrderAdapter mAdapter;
    private ListView mLv;
    private View mHeaderView;
    /**
     * Captured once in initView, so the departure date shown is the day the screen was built.
     */
    private long mTime;
    private TextView tvTotal;
    private Integer mPrice;
    private Object carryStaId;
    private Object carryStaName;
    private Object StrDate;
    private Object SignID;
    private Object StopName;
    private Map<String, Object> argument;

    @Override
    public int getItemViewRes() {
        return 0;
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {

    }

    @Override
    protected int setContentView() {
        return R.layout.lay_qby_tickets_booking;
    }

    @Override
    protected void initView() {
        super.initView();
        //init Lv and add it Adapter
        mLv = (ListView) findViewById(R.id.lv_qby);
        mAdapter = new FillInAnOrderAdapter();
        mLv.setAdapter(mAdapter);

        //init mHeadView and add it to listView
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lay_qby_tickets_booking_header, null);
        // Header and footer are added to the ListView itself, so they scroll together with the
        // passenger rows.
        mLv.addHeaderView(mHeaderView);
        mLv.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.lay_hp_tickets_booking_footer, null));

        //set the listener
        setOnClick(FillInAnOrderFrag.this, new int[]{R.id.image_btn_accident_insurance, R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat});

        //init TextView of this view
        mTime = System.currentTimeMillis();
        // The current time is formatted as year-month-day and written into the header's departure
        // time field.
        setText(mHeaderView.findViewById(R.id.tv_qby_departure_time), DateFormat.format(mTime, "yyyy-MM-dd"));
        tvTotal = (TextView) findViewById(R.id.tv_qby_total);

        // The station id, station name, departure time, schedule id and end station name are read
        // under these argument keys and kept as raw Objects.
        argument = getArgument(new String[]{"CarryStaId", "CarryStaName", "DrvDateTime", "SchId", "EndStaName"});
        carryStaId = argument.get("CarryStaId");
        carryStaName = argument.get("CarryStaName");
        StrDate = argument.get("DrvDateTime");
        SignID = argument.get("SchId");
        StopName = argument.get("EndStaName");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setOnRefreshListener(this);
        setListBackgroundColor(getColor(R.color.c_f0f0f0));
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("填写订单");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                break;
        }
    }

    class FillInAnOrderAdapter extends CommonAdapter {

        public FillInAnOrderAdapter() {
            // The adapter starts with an empty list, so the ListView shows only the header and
            // footer until rows are added.
            super(FillInAnOrderFrag.this.getContext(), new ArrayList(), R.layout.lay_qby_tickets_booking_item);
        }

        @Override
        protected void convert(Object o, Holder holder, int position) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            TextView tvName;
            TextView tvPhoneNumber;
            TextView tvIdName;
            ImageButton remove;

            // 初始状态下，convertView为null
            if (convertView == null) {
                // Both branches inflate a fresh holder and pass null instead of convertView. Each
                // getView call therefore builds a new row, and the convertView value is never
                // used.
                viewHolder = getViewHolder(null, parent, getItemResId());
                tvName = viewHolder.getView(R.id.tv_name);
                tvPhoneNumber = viewHolder.getView(R.id.tv_phone_name);
                tvIdName = viewHolder.getView(R.id.tv_id_number);
                remove = viewHolder.getView(R.id.image_btn_remove);
            } else {
                viewHolder = getViewHolder(null, parent, getItemResId());
                tvName = viewHolder.getView(R.id.tv_name);
                tvPhoneNumber = viewHolder.getView(R.id.tv_phone_name);
                tvIdName = viewHolder.getView(R.id.tv_id_number);
                remove = viewHolder.getView(R.id.image_btn_remove);
            }
            // 记录不同控件的位置
            tvName.setTag(position);
            tvPhoneNumber.setTag(position);
            tvIdName.setTag(position);
            remove.setTag(position);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time. Rows are rebuilt on every getView call, so
                    // the tag holds the row's current position.
                    removeContact((Integer) v.getTag());
                }
            });
            convert(getItem(position), viewHolder, position);

            return viewHolder.getContentView();
        }


    }

    private void removeContact(int position) {
        // Drops the row whose remove button was tapped, then recomputes the price.
        mAdapter.itemRemove(position);
        // The price is recomputed after removal so the total follows the changed passenger list.
        updatePrice();
    }

    private void updatePrice() {
        TextView tvNum = (TextView) findViewById(R.id.tv_num);
        // The count is parsed from tv_num's text and multiplied by mPrice. For example, "3" with
        // mPrice 40 gives "¥" followed by the formatted 120.
        setText(R.id.tv_current_price, "¥" + NumberFormat.formatDouble(Integer.valueOf(getTextViewText(tvNum)) * mPrice));
    }
}
