/*
 * Lets the user book tickets for one item and pay for them. The item arrives as a JSON string
 * under the "s_data" argument, and its market_price sets the unit price. The list holds one
 * contact form per ticket. The plus and minus buttons change the count in tv_num and add or drop
 * the last contact map, and each change recomputes the total. Text watchers copy every edit into
 * the contact maps. On confirm, the code checks that every field is filled and posts an add_order
 * request. The reply's pay_type then starts either Alipay or WeChat Pay.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 票务预约
 */

public class TicketsBookingFrag extends UltimateNetFrag implements View.OnClickListener {
    /**
     * 支付方式 0支付宝1微信
     */
    private int payType;

    private ListView mLv;

    /**
     * Backing list of contact maps, keyed name, Mobile and Id_number. One map is added or removed
     * with each plus or minus click.
     */
    private BookingAdapter mAdapter;

    private View mHeaderView;

    /**
     * Chosen visit date in epoch milliseconds. It starts at the current time and is sent in
     * seconds as start_date.
     */
    private long mTime;

    /**
     * Unit price parsed from the item's market_price. The shown total is the ticket count times
     * this value.
     */
    private double mPrice;

    /**
     * Handles the add_order reply, the only request opened in this fragment. pay_type picks the
     * payment flow, and pay_info carries the data that flow needs.
     */
    @Override
    public void onConnComplete(String data, int what, Object... otherData) {
        Map<String, Object> dataMap = JsonFormat.formatJson(data, new String[]{"pay_type", "pay_info"});
        // A pay_type other than ALIPAY or WXPAY matches no case, so nothing happens.
        switch (dataMap.get("pay_type").toString()) {
            case "ALIPAY":
                // Only the Alipay branch gets a result here. Success replaces this page with the
                // purchase-success page, and a failed payment leaves the form as it is.
                PayHelper.aliPay(getActivity(), dataMap.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean isPaySuccess) {
                        if (isPaySuccess) {
                            //Handle payment success
                            replaceFragment(new TicketsBuySuccessFrag(), true);
                        }
                    }
                });
                break;
            case "WXPAY":
                // PayHelper.tag is static and is set before wxPay so that code handling the WeChat
                // result later can read it. No success page is opened from this branch.
                PayHelper.tag = "ticket";
                // pay_info is itself JSON, parsed a second time to pull out prepayId.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(dataMap.get("pay_info"), new String[]{"prepayId"}));
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_hp_tickets_booking;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setFlexTitle("填写订单");
        mLv = (ListView) findViewById(R.id.lv);
        // The adapter starts empty. The first contact is added at the end of this method.
        mLv.setAdapter(mAdapter = new BookingAdapter());
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lay_hp_tickets_booking_header, null);
        Compatible.compatHeight(new View[]{
                mHeaderView.findViewById(R.id.lin_date),
                mHeaderView.findViewById(R.id.lin_temp2)
        }, 154);
        Compatible.compatHeight(mHeaderView.findViewById(R.id.lin_temp1), 120);
        Compatible.compatHeight(mHeaderView.findViewById(R.id.tv_temp), 134);
        Compatible.compatSize(mHeaderView.findViewById(R.id.tv_ic_minus), 100, 90);
        Compatible.compatSize(mHeaderView.findViewById(R.id.tv_num), 100, 90);
        Compatible.compatSize(mHeaderView.findViewById(R.id.tv_ic_plus), 100, 90);
        mLv.addHeaderView(mHeaderView);
        mLv.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.lay_hp_tickets_booking_footer, null));
        // tv_confirm and the payment rows are found by id. The count and date controls are passed
        // as View objects taken from mHeaderView.
        setOnClick(this, new int[]{R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat});
        setOnClick(this, new View[]{mHeaderView.findViewById(R.id.tv_ic_minus), mHeaderView.findViewById(R.id.tv_ic_plus),
                mHeaderView.findViewById(R.id.lin_date)});
        mTime = System.currentTimeMillis();
        // The header starts at today's date, shown with the same year-month-day pattern that
        // OnTimeSelect uses later.
        setText(mHeaderView.findViewById(R.id.tv_date), DateFormat.formatDate(mTime, "yyyy年MM月dd日"));
        // s_data is the item's JSON. It is set by TicketsOnlineFrag, or forwarded unchanged by
        // TicketsNoteFrag.
        Map<String, Object> map = JsonFormat.formatAllJson(getArgument(new String[]{"s_data"}).get("s_data"));
        // mPrice is assigned inside the expression, so the header shows the parsed double as is.
        // For example, "80" is shown as "¥ 80.0".
        setText(mHeaderView.findViewById(R.id.tv_price), "¥ " + (mPrice = Double.valueOf(map.get("market_price").toString())));
        // Adds the first contact form. updatePrice then multiplies whatever tv_num holds by
        // mPrice.
        addContact();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_minus:
                TextView tvNum = (TextView) mHeaderView.findViewById(R.id.tv_num);
                // The ticket count exists only as tv_num's text and is parsed back on each click.
                int num = Integer.valueOf(getTextViewText(tvNum));
                // Pre-decrement: the new count is shown and then checked. For example, going from
                // 2 to 1 disables the minus button, so the count cannot drop below 1.
                setText(tvNum, --num + "");
                if (num <= 1) v.setEnabled(false);
                // Drops the last contact form, so the forms still match the count. tv_num is
                // updated first because updatePrice reads it.
                removeContact();
                break;
            case R.id.tv_ic_plus:
                tvNum = (TextView) mHeaderView.findViewById(R.id.tv_num);
                num = Integer.valueOf(getTextViewText(tvNum));
                // Any plus click re-enables minus, since the count is now above 1.
                mHeaderView.findViewById(R.id.tv_ic_minus).setEnabled(true);
                setText(tvNum, ++num + "");
                addContact();
                break;
            case R.id.lin_date:
                // The request code 1 is not read by onCreatePopup, which always builds a
                // year-month-day picker.
                showPopupWindow(1);
                break;
            case R.id.tv_confirm:
                List<Map<String, Object>> datum = mAdapter.getDatum();
                Map<String, Object> first = null;
                // Every value of every contact map must be non-empty. The first gap stops the
                // submit with a toast giving the 1-based contact number; for example, a blank
                // phone in the second form names contact 2.
                for (int p = 0; p < datum.size(); ++p) {
                    Map<String, Object> contact = datum.get(p);
                    for (Map.Entry<String, Object> e : contact.entrySet()) {
                        if (isEmpty(e.getValue())) {
                            toast("请补全第" + (p + 1) + "个联系人信息");
                            return;
                        }
                    }
                    // The first contact supplies the order's name, mobile and ID number. All
                    // contacts are also sent as the players JSON array.
                    if (p == 0) first = contact;
                }
                // The item JSON is parsed again here to read its id.
                Map<String, Object> obj = JsonFormat.formatAllJson(getArgument(new String[]{"s_data"}).get("s_data"));
                // size is the displayed count, and start_date is mTime / 1000, with integer
                // division dropping the milliseconds. price_type is fixed at "1" and remark is
                // empty. payType is converted by PayHelper.getPayType.
                openUrl(Cons.URL.BASE + "/ticket/index/add_order",
                        new RequestParams(
                                new String[]{"sess_id", "item_id", "name", "mobile", "id_number", "size", "start_date", "price_type", "remark", "players", "pay_type"},
                                new String[]{getSessId(), obj.get("id").toString(), first.get("name").toString(), first.get("Mobile").toString(), first.get("Id_number").toString(), getTextViewText(R.id.tv_num), mTime / 1000 + "", "1", "", JsonFormat.decodeJsonArray(datum).toString(), PayHelper.getPayType(payType)}));
                break;
            case R.id.lin_alipay:
            // Both payment rows share one handler that moves the selection mark.
            case R.id.lin_wechat:
                setPayType(v);
                break;
        }
    }

    /**
     * Rows hold EditTexts whose edits are written back into the backing maps. When submitting, the
     * maps are read, not the views.
     */
    private class BookingAdapter extends CommonAdapter {

        public BookingAdapter() {
            // Starts with an empty list; contacts arrive through addDatum.
            super(TicketsBookingFrag.this.getContext(), new ArrayList(), R.layout.lay_hp_tickets_booking_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            EditText etName, etPhone, etCard;
            if (convertView == null) {
                viewHolder = getViewHolder(null, parent, getItemResId());
                etName = (EditText) viewHolder.getView(R.id.et_name);
                etPhone = (EditText) viewHolder.getView(R.id.et_phone_num);
                etCard = (EditText) viewHolder.getView(R.id.et_card);
                compatTextSize(new TextView[]{etName, etPhone, etCard});
                Compatible.compatHeight(new View[]{etName, etPhone, etCard}, 154);
                Compatible.compatHeight(viewHolder.getView(R.id.tv_consignee), 134);
                // Watchers are attached only when a row is first created, so they read the
                // current position from the row's tag.
                etName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes to the map of the position the row is currently tagged with,
                        // so edits follow the row when it is reused for another position.
                        ((Map) getItem((Integer) etName.getTag())).put("name", s.toString());
                    }
                });
                etPhone.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ((Map) getItem((Integer) etPhone.getTag())).put("Mobile", s.toString());
                    }
                });
                etCard.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ((Map) getItem((Integer) etCard.getTag())).put("Id_number", s.toString());
                    }
                });
            } else {
                viewHolder = getViewHolder(convertView, parent, getItemResId());
                etName = (EditText) viewHolder.getView(R.id.et_name);
                etPhone = (EditText) viewHolder.getView(R.id.et_phone_num);
                etCard = (EditText) viewHolder.getView(R.id.et_card);
            }
            // The tags must be set before convert. Setting the text fires the watchers, and the
            // tag lookup stops text from one contact being written into another contact's map.
            etName.setTag(position);
            etPhone.setTag(position);
            etCard.setTag(position);
            convert(getItem(position), viewHolder, position);
            return viewHolder.getContentView();

        }

        @Override
        protected void convert(Object data, Holder holder, int position) {
            // Rows are labelled from 1. For example, position 0 shows 联系人1.
            holder.setText(R.id.tv_consignee, String.format("联系人%d", position + 1));
            // tv_temp is shown only on the first row and hidden on reused rows.
            if (position == 0) holder.setVisibility(R.id.tv_temp, View.VISIBLE);
            else holder.setVisibility(R.id.tv_temp, View.GONE);
            Map<String, Object> map = (Map<String, Object>) data;
            holder.setText(R.id.et_name, map.get("name"));
            holder.setText(R.id.et_phone_num, map.get("Mobile"));
            holder.setText(R.id.et_card, map.get("Id_number"));
        }
    }

    /**
     * Removes the last form, and anything typed in it is lost. Callers must update tv_num first,
     * because updatePrice reads it.
     */
    private void removeContact() {
        mAdapter.itemRemove(mAdapter.getCount() - 1);
        updatePrice();
    }

    /**
     * Empty strings, not missing keys, mark unfilled fields, so the confirm check visits all three
     * fields of every contact.
     */
    private void addContact() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "");
        map.put("Mobile", "");
        map.put("Id_number", "");
        mAdapter.addDatum(map);
        updatePrice();
    }

    /**
     * Total is count times unit price. For example, 3 tickets at 80.0 give 240.0 before
     * NumberFormat.formatDouble formats it.
     */
    private void updatePrice() {
        TextView tvNum = (TextView) findViewById(R.id.tv_num);
        setText(R.id.tv_current_price, "¥" + NumberFormat.formatDouble(Integer.valueOf(getTextViewText(tvNum)) * mPrice));
    }

    /**
     * what, data and otherData are ignored. Every request gets a year-month-day picker that
     * reports to OnTimeSelect.
     */
    @Override
    protected PopupWindow onCreatePopup(int what, Bundle data, Object otherData) {
        return UltimateService.showTimePick(getRootView(), TimePopupWindow.Type.YEAR_MONTH_DAY, new OnTimeSelect());
    }

    /**
     * The picker opens at the bottom of the root view preset to the current date, not to the
     * previously chosen mTime.
     */
    @Override
    protected void onPreparePopup(int what, android.widget.PopupWindow popup, Bundle data, Object otherData) {
        TimePopupWindow popupWindow = (TimePopupWindow) popup;
        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0, new Date());
    }

    private class OnTimeSelect implements TimePopupWindow.OnTimeSelectListener {
        @Override
        public void onTimeSelect(Date date, Object otherData, int requestCode) {
            // The picked date replaces mTime, which confirm sends as start_date. The header shows
            // it with the same pattern as the initial date.
            mTime = date.getTime();
            setText(R.id.tv_date, DateFormat.formatDate(date.getTime(), "yyyy年MM月dd日"));
        }
    }

    /***
     * 默认状态
     * */
    private void setDefault() {
        // Resets both marks to the hollow circle, so only the row ticked next stands out.
        setText(R.id.tv_ic_alipay, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_alipay, R.color.c_999999);
        setText(R.id.tv_ic_wechat, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_wechat, R.color.c_999999);
    }

    /***
     * 选择支付方式
     * @param v 点击的当前控件
     * */
    private void setPayType(View v) {
        // Both marks are cleared before the chosen one is ticked, so only the tapped row keeps a
        // tick. payType is what confirm sends.
        switch (v.getId()) {
            case R.id.lin_alipay:
                setDefault();
                setText(R.id.tv_ic_alipay, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_alipay, R.color.c_53ccde);
                // Until a row is tapped, payType keeps its field default of 0.
                payType = 0;
                break;
            case R.id.lin_wechat:
                setDefault();
                setText(R.id.tv_ic_wechat, R.string.text_ic_big_tick);
                setTextColorResource(R.id.tv_ic_wechat, R.color.c_53ccde);
                payType = 1;
                break;
        }
    }

}
