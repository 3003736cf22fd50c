/*
 * Sets up an order form screen whose list has a booking header and footer, shows today's date as
 * the departure date, and reads the station and schedule arguments into fields. openUrl posts
 * those values under the names the ryLockTicketT endpoint takes, together with the session id and
 * a fixed passenger_id. The MioAdapte adapter builds each row from a new holder; onConnComplete
 * and the adapter's convert do nothing with their input.
 */
package com.solmeza.mfqq.service.ticket;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.ArrayList;
import java.util.Map;

public class MioFrag extends UltimateNetFrag implements View.OnClickListener {

    private View mHeaderView;
    private TextView tvTotal;
    private ListView mLv;
    private Integer mPrice;
    private long mTime;
    private MioAdapte mAdapter;
    private Map<String, Object> argument;
    private Object carryStaId;
    private Object carryStaName;
    private Object StrDate;
    private Object SignID;
    private Object StopName;

    @Override
    protected int setContentView() {
        return R.layout.lay_qby_fao_heard;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The base initEvent runs first, before the title and list are set up here.
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setFlexTitle("填写订单");
        setFlexBackgroundColor(R.color.c_53ccde);
        mLv = (ListView) findViewById(R.id.qby_lv_m);
        // Header and footer are added before any adapter is set, and the header is kept so its
        // departure date view can be filled.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lay_qby_tickets_booking_header, null);
        mLv.addHeaderView(mHeaderView);
        mLv.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.lay_hp_tickets_booking_footer, null));
        // mTime is the moment the screen is set up, formatted as yyyy-MM-dd for the departure
        // date; it is not taken from the DrvDateTime argument.
        mTime = System.currentTimeMillis();

        // 设置时间
        setText(mHeaderView.findViewById(R.id.tv_qby_departure_time), DateFormat.format(mTime, "yyyy-MM-dd"));

        // Argument keys are renamed for the request: DrvDateTime becomes StrDate, SchId becomes
        // SignID and EndStaName becomes StopName.
        argument = getArgument("CarryStaId", "CarryStaName", "DrvDateTime", "SchId", "EndStaName");
        carryStaId = argument.get("CarryStaId");
        carryStaName = argument.get("CarryStaName");
        StrDate = argument.get("DrvDateTime");
        SignID = argument.get("SchId");
        StopName = argument.get("EndStaName");
        Log.d("spf", "argument = " + argument);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }

    @Override
    public void openUrl() {
        // Each argument is converted with toString, so openUrl must follow initEvent and every
        // argument must be present; passenger_id is always the literal text [4].
        openUrl(Cons.URL.BASE + "/service/station/ryLockTicketT", new RequestParams(new String[]{"CarryStaId", "CarryStaName", "StrDate", "SignID", "StopName", "sess_id", "passenger_id"}, new String[]{carryStaId.toString(), carryStaName.toString(), StrDate.toString(), SignID.toString(), StopName.toString(), getSessId(), "[4]"}));


        Log.d("spf","url = " +Cons.URL.BASE + "/service/station/ryLockTicketT , = " + getSessId());
        super.openUrl();
    }

    @Override
    public void onClick(View v) {

    }

    class MioAdapte extends CommonAdapter {

        public MioAdapte() {
            super(MioFrag.this.getContext(), new ArrayList(), R.layout.lay_qby_tickets_booking_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            TextView tvName;
            TextView tvPhoneNumber;
            TextView tvIdName;
            ImageButton remove;

            // Both branches get a holder by passing a null convert view, so the incoming
            // convertView is not reused; only the first branch sets a listener on the remove
            // button.
            if (convertView == null) {
                viewHolder = getViewHolder(null, parent, getItemResId());
                tvName = (TextView) viewHolder.getView(R.id.tv_name);
                tvPhoneNumber = (TextView) viewHolder.getView(R.id.tv_phone_name);
                tvIdName = (TextView) viewHolder.getView(R.id.tv_id_number);
                remove = (ImageButton) viewHolder.getView(R.id.image_btn_remove);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                viewHolder = getViewHolder(null, parent, getItemResId());
                tvName = (TextView) viewHolder.getView(R.id.tv_name);
                tvPhoneNumber = (TextView) viewHolder.getView(R.id.tv_phone_name);
                tvIdName = (TextView) viewHolder.getView(R.id.tv_id_number);
                remove = (ImageButton) viewHolder.getView(R.id.image_btn_remove);
            }
            // Each view is tagged with its row position before convert binds the row data.
            tvName.setTag(position);
            tvPhoneNumber.setTag(position);
            tvIdName.setTag(position);
            remove.setTag(position);
            convert(getItem(position), viewHolder, position);
            return viewHolder.getContentView();
        }

        @Override
        protected void convert(Object o, Holder holder, int i) {

        }
    }
}
