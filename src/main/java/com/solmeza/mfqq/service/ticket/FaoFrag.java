/*
 * Builds a bus-ticket order form. It reads the chosen trip and its full and half fares from the
 * siftInquiries preferences, lists the riders picked in ListOfRidersFrag between a trip header and
 * a price footer, and totals the fare. Riders come back through onActivityResult into addContacts,
 * which dedups them into list1 and splits them into full-fare (allList) and half-fare (halfList)
 * groups; these groups drive the totals, the submit request and the child-ticket limit. Submitting
 * posts the rider ids, the child-ticket marks and the pay type to TryLockTicket, and
 * onConnComplete passes the returned pay_info to PayHelper for WeChat or Alipay.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaoFrag extends UltimateNetFrag implements View.OnClickListener {
    /**
     * Trip fields are filled from the siftInquiries preferences in initEvent only when its type
     * entry is "1". StrDate and drvDateTime both hold the DrvDateTime entry; StrDate is sent to
     * the server and drvDateTime is shown in the header.
     */
    private String StrDate;
    private String SignID;
    private String StopName;
    /**
     * Fare per half-fare rider, multiplied by halfList.size() to give halfTotal.
     */
    private double HalfPrice;
    /**
     * Fare per full-fare rider, boxed and parsed from the price preference; it is multiplied by
     * allList.size() to give dPrice.
     */
    private Double price;
    /**
     * id keeps the last rider id returned by the picker. ChildSAmount is the stored string that
     * Integer.valueOf turns into the trip's cap on free child tickets.
     */
    private String id, drvDateTime, CarryStaName, CarryStaId, userid, ChildSAmount, mile, busTypeName;
    String type;
    private LinearLayout llChild;
    private TextView tvTicketNum, tvMile, tvTime, tvBusType, tvStarName, tvEndName, tvMeny, tvHalfcarMeny, tvChildrenTcket, tvHj, tvAdd, tvDetermine, tvCancel, tvNum, tvNumChild, tvTitle;
    /**
     * Subtotals for full-fare and half-fare riders, recomputed together in addContacts and
     * calculatedAmount; the shown total is their sum.
     */
    private double dPrice, halfTotal;
    private Map<String, Object> maps;
    private ListView mLv;
    private int fragType;
    //新建集合装获取到的值
    private ArrayList<Map<String, Object>> list1 = null, allList = null, halfList = null;
    /**
     * Adapter built in initEvent over list. addContacts later sets a new adapter over list1 on the
     * ListView, but this field keeps pointing at the first one, and the remove handler calls clear
     * on it when the last rider goes.
     */
    private FaoFragAdapte adapte;
    /**
     * Every rider map in the order picked, duplicates included; list1 is its deduplicated copy and
     * is what the screen shows.
     */
    private ArrayList<Map<String, Object>> list;
    /**
     * num is the counter inside the child-ticket popup; childNum is the confirmed count of free
     * child tickets, and it decides whether submit sends ticketType.
     */
    private int num = 0, childNum = 0;
    private ImageButton ibBack;
    private Button btnPlus, btnReduc, btnAdd;
    private View mHeaderView;
    private static final int oneDayTime = 24 * 60 * 60 * 1000;
    /**
     * idType value that marks a rider as half fare; riders with any other idType pay the full
     * fare.
     */
    private static final String ID_TYPE = "无证件号（半票）";
    /**
     * Built on submit as a bracketed, comma-separated list of rider ids with full-fare riders
     * first, for example "[5,9]".
     */
    String passenger_id = "";//乘车人id
    /**
     * Built on submit as one "2" per child ticket, for example "[2,2]" for childNum 2; it is sent
     * only when childNum is above zero.
     */
    String ticketType = "";//儿童票的标记
    /**
     * 1 selects Alipay and 2 selects WeChat. It starts at 1, so submit sends ALIPAY unless the
     * WeChat option was tapped.
     */
    int payItem = 1;
    private long mTime;
    private int idItem;
    /**
     * Set from payItem on submit before the request goes out; onConnComplete switches on it to
     * choose the payment path.
     */
    private String payType;
    private ImageView imageBtnRemoveChild;
    TextView tvAlipay, tvWechat;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // The lock-ticket reply is parsed for its pay_info block, which holds either a WeChat
        // parameter object or an Alipay order string.
        Map<String, Object> map = JsonFormat.formatJson(result, "code", "list", "pay_info", "order_info", "order_sn");//支付接口返回参数
        Log.d("FaoFrag", result);
        // payType still holds the value set when the request was sent, so the reply is handled by
        // the channel the user chose; any other value falls through and nothing happens.
        switch (payType) {
            /** 微信支付 */
            case "WXPAY":
                PayHelper.tag = 8; // 标记service/ticket入口
                // The WeChat fields are pulled out of pay_info and passed to PayHelper.wxPay; no
                // success screen is opened from this branch.
                Map<String, Object> maps = JsonFormat.formatJson(map.get("pay_info"), "appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "package", "Sign", "sign");
                PayHelper.wxPay(getActivity(), maps);

                break;
            /** 支付宝支付 */
            case "ALIPAY":
                // pay_info goes to PayHelper.aliPay as a string, and the listener reports the
                // outcome; only a true result moves on.
                PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean result) {
                        if (result) { // 支付成功
                            // On success this form is replaced by BuySuccessFrag with an empty
                            // s_integral and order type 8; a false result leaves the user on the
                            // form.
                            replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type"},
                                    new Object[]{"", 8}), true); // 付款成功，进入买车票成功界面
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onResponse(String response, int flag, Object... tag) {
        super.onResponse(response, flag, tag);
        // Any response whose text does not contain "200" anywhere counts as a failure. It clears
        // passenger_id and ticketType, so the next submit builds them from an empty string.
        if (!response.contains("200")) {
            passenger_id = "";
            ticketType = "";
        }
    }

    /**
     * Adds one picked rider and rebuilds every derived list and total from scratch, so the order
     * of riders in list sets their order on screen and in passenger_id.
     */
    private void addContacts(String passengerName, String mobile, String idNumber, String idType, String id) {
        // A fresh map for each rider; these five keys are the ones the adapter, the popup and the
        // submit code read back.
        maps = new HashMap<>();
        maps.put("name", passengerName);
        maps.put("Mobile", mobile);
        maps.put("Id_number", idNumber);
        maps.put("idType", idType);
        maps.put("id", id);
        //将map对象放入list集合
        list.add(maps);
        //创建Set集合
        Set<Map<String, Object>> set = new HashSet<Map<String, Object>>();
        // list1, allList and halfList are new lists on each call, so nothing from the last rebuild
        // survives.
        list1 = new ArrayList<Map<String, Object>>();
        allList = new ArrayList<Map<String, Object>>();
        halfList = new ArrayList<Map<String, Object>>();
        // HashMap equality compares entries. If the same rider is picked twice with identical
        // name, mobile, id number, idType and id, list1 keeps only the first copy while list holds
        // both.
        for (Map<String, Object> map : list) {
            //将list里的内容渲染到set集合里面
            if (set.add(map)) {
                //将set集合遍历放入list1中
                list1.add(map);
            }
        }
        //遍历list1的所有数据
        for (Map<String, Object> map : list1) {
            //判断所有人员身份证不等于“无证件（半票）”
            if (!map.get("idType").equals(ID_TYPE)) {
                //将身份证不等于“无证件（半票）”添加到集合allList中
                allList.add(map);
            } else {
                //将身份证等于“无证件（半票）”添加到集合halfList中
                halfList.add(map);
            }
        }
        // The first adapter is notified, then the ListView gets a new adapter over the rebuilt
        // list1 so that the rows match it.
        adapte.notifyDataSetChanged();
        mLv.setAdapter(new FaoFragAdapte(list1));
        //所有人员价格=车票价格*人数
        dPrice = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(allList.size())).doubleValue();
        tvMeny.setText(price + "x" + allList.size());
        tvHalfcarMeny.setText(HalfPrice + "x" + halfList.size());
        halfTotal = BigDecimal.valueOf(HalfPrice).multiply(BigDecimal.valueOf(halfList.size())).doubleValue();
        // The total is a plain double sum of the two subtotals, 71.0 + 17.75 = 88.75 in the
        // example; it is shown in the footer and in the tv_qby_item_money field.
        tvHj.setText(String.valueOf(dPrice + halfTotal));
        setText(R.id.tv_qby_item_money, String.valueOf(dPrice + halfTotal));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the rider picker or a payment app starts passenger_id and ticketType
        // empty; submit relies on this because it appends to passenger_id.
        passenger_id = "";
        ticketType = "";
    }

    @Override
    protected int setContentView() {
        // Layout for the whole form; the list header and footer are inflated separately in
        // initEvent.
        return R.layout.lay_qby_fao_heard;
    }

    @Override
    protected void initView() {}

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Views, prices and listeners are set up on every creation, including a restore with
        // saved state.
        {
            /** 设置字体颜色 */
            getFlexibleBar().setBackgroundColor(getColor(R.color.c_53ccde));
            getFlexibleBar().setTitleColor(getColor(R.color.c_ffffff));
            setFlexLeftTextColor(getColor(R.color.c_ffffff));
            setFlexTitle("填写订单");
            setOnFlexibleClickListener();
            /** 绑定控件 */
            mLv = (ListView) findViewById(R.id.qby_lv_m);
            // list and list1 start empty, so the submit and child-ticket checks see zero riders
            // rather than null.
            list = new ArrayList<>();
            list1 = new ArrayList<>();
            mLv.setAdapter(adapte = new FaoFragAdapte(list));
            //获取sp中的数据
            SharedPreferences preferences = getActivity().getSharedPreferences("siftInquiries", Context.MODE_PRIVATE);
            // The trip fields and both fares are read only when type is "1"; otherwise they keep
            // their defaults, and price stays null.
            type = preferences.getString("type", "");
            if (type.equals("1")) {
                busTypeName = preferences.getString("BusTypeName", "");
                CarryStaId = preferences.getString("CarryStaId", "");
                CarryStaName = preferences.getString("CarryStaName", "");
                StrDate = preferences.getString("DrvDateTime", "");
                SignID = preferences.getString("SchId", "");
                drvDateTime = preferences.getString("DrvDateTime", "");//发车时间
                StopName = preferences.getString("EndStaName", "");//结束点名称
                mile = preferences.getString("Mile", "");
                ChildSAmount = preferences.getString("ChildSAmount", "");//儿童票
                // Double.valueOf throws NumberFormatException when the stored string is empty or
                // not a number, so both fare entries must hold numbers.
                price = Double.valueOf(preferences.getString("price", ""));
                HalfPrice = Double.valueOf(preferences.getString("HalfPrice", ""));
            }
            Log.d("spf", "url = " + Cons.URL.BASE + "/service/GetPlanInfoByID"
                    + ", CarryStaId = " + CarryStaId + ", CarryStaName = " + CarryStaName
                    + " , StrDate = " + StrDate + " , SignID = " + SignID
                    + ", StopName = " + StopName
                    + "passenger_id[" + id + "]");
            //下一列表的头部画布
            mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.lay_qby_tickets_booking_header, null);
            //实例化头部的控件
            tvTime = (TextView) mHeaderView.findViewById(R.id.tv_qby_departure_time);//发车时间
            tvBusType = (TextView) mHeaderView.findViewById(R.id.tv_qby_bus_type_name);//车辆信息
            tvStarName = (TextView) mHeaderView.findViewById(R.id.tv_qby_carry_sta_name);//开始点
            tvEndName = (TextView) mHeaderView.findViewById(R.id.tv_qby_end_sta_name);//终点
            tvMile = (TextView) mHeaderView.findViewById(R.id.tv_qby_end_sta_mile);//公里
            tvAdd = (TextView) mHeaderView.findViewById(R.id.tv_qby_passenger);//乘车人
            btnAdd = (Button) mHeaderView.findViewById(R.id.btn_qby_add_passenger);//添加乘车人
            tvTime.setText("发车时间：    " + drvDateTime);
            tvBusType.setText(busTypeName);
            tvStarName.setText(CarryStaName);
            tvEndName.setText(StopName);
            tvMile.setText(mile + "公里");
            // Opens the rider picker through onClick; picked riders come back in onActivityResult.
            btnAdd.setOnClickListener(this);//添加乘车人
            //尾部画布
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.lay_qby_tickets_booking_footer, null);
            // The fare lines, the total, the child-ticket row and the payment options live in the
            // list footer, so they scroll with the riders.
            tvMeny = (TextView) footerView.findViewById(R.id.tv_qby_car_meny);//车辆票价
            tvHalfcarMeny = (TextView) footerView.findViewById(R.id.tv_qby_halfcar_meny);//半票票价
            tvHj = (TextView) footerView.findViewById(R.id.tv_qbY_hj);//合计
            llChild = (LinearLayout) footerView.findViewById(R.id.ll_child);//儿童票父布局
            tvNumChild = (TextView) footerView.findViewById(R.id.tv_num_child);//申请儿童票数量
            tvChildrenTcket = (TextView) footerView.findViewById(R.id.tv_children_ticket);//儿童票
            imageBtnRemoveChild = (ImageView) footerView.findViewById(R.id.image_btn_remove_child);//删除儿童票
            tvAlipay = (TextView) footerView.findViewById(R.id.tv_ic_alipay);
            tvWechat = (TextView) footerView.findViewById(R.id.tv_ic_wechat);
            mLv.addHeaderView(mHeaderView);
            mLv.addFooterView(footerView);
            // Until a rider is added, both fare lines show a count of zero and the total shows 0.
            tvMeny.setText(price + "x0");//添加车辆票价格
            tvHalfcarMeny.setText(HalfPrice + "x0");//添加半票价格
            tvHj.setText("0");

            /** 默认 */
            setText(R.id.tv_qby_choice, "请选择支付方式");

            mTime = System.currentTimeMillis();

            // Removing the child-ticket row sets childNum to 0, so the next submit leaves out
            // ticketType; the popup counter num is left as it is.
            imageBtnRemoveChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childNum = 0;
                    llChild.setVisibility(View.GONE);
                }
            });
            tvAlipay.setOnClickListener(this);
            tvWechat.setOnClickListener(this);
            tvChildrenTcket.setOnClickListener(this);
            // The total field and the submit button both go to onClick.
            setOnClick(this, R.id.tv_qby_item_money, R.id.btn_qby_submit);
        }
        // The base class setup runs only after every view and listener here is bound.
        super.initEvent(savedInstanceState);
    }

    /**
     * Puts both payment icons back to the hollow circle in the c_999999 colour.
     */
    private void setDefault() {
        setText(R.id.tv_ic_alipay, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_alipay, R.color.c_999999);
        setText(R.id.tv_ic_wechat, R.string.text_ic_hollow_circle);
        setTextColorResource(R.id.tv_ic_wechat, R.color.c_999999);
    }
    /**
     * Marks one payment option: both icons are reset to a grey hollow circle, then the tapped one
     * gets the tick and the accent colour.
     */
    public void setTypeFace(TextView tv) {
        tvAlipay.setText(R.string.text_ic_hollow_circle);
        tvAlipay.setTextColor(Color.parseColor("#333333"));
        tvWechat.setText(R.string.text_ic_hollow_circle);
        tvWechat.setTextColor(Color.parseColor("#333333"));
        tv.setText(R.string.text_ic_big_tick);
        tv.setTextColor(Color.parseColor("#53ccde"));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the submit button, the two payment options, the add-rider
        // button and the child-ticket entry.
        switch (v.getId()) {
            case R.id.btn_qby_submit:
                if (payItem == 1) {//支付宝
                    payType = "ALIPAY";
                } else if (payItem == 2) {//微信
                    payType = "WXPAY";
                }

                // list1 is set in initEvent, so the check on allList below is what decides. An
                // order needs at least one full-fare rider; half-fare riders alone fall through to
                // the same prompt.
                if (list1 == null) {
                    toast("请添加乘车人");
                    break;
                } else if (allList != null && allList.size() > 0) {
                        /* 构造乘车人id字符串 */
                    ArrayList<Map<String, Object>> riders = new ArrayList<>(allList);
                    // Half-fare riders are appended after the full-fare ones, so their ids come
                    // last in passenger_id.
                    if (halfList.size() > 0) {
                        for (int i = 0; i < halfList.size(); i++) {
                            riders.add(halfList.get(i));
                        }
                    }
                    // Each id is followed by a comma, giving "5,9," for ids 5 and 9, and is
                    // appended to whatever passenger_id already holds.
                    for (int i = 0; i < riders.size(); i++) {
                        passenger_id += riders.get(i).get("id").toString() + ",";

                    }
                    // The trailing comma is cut and the list is bracketed, so "5,9," becomes
                    // "[5,9]".
                    passenger_id = "[" + passenger_id.substring(0, passenger_id.length() - 1) + "]";
                    //如果儿童票的标记小于等于0，就执行未申请儿童票接口
                    if (childNum <= 0) {
                        // With no child tickets, the lock request leaves out ticketType; it is
                        // sent with flag 1.
                        openUrl(Cons.URL.BASE + "/service/station2/TryLockTicket"
                                , new RequestParams(new String[]{"CarryStaId", "CarryStaName", "StrDate", "SignID", "StopName", "sess_id", "passenger_id", "pay_type"}
                                , new String[]{CarryStaId, CarryStaName, StrDate, SignID, StopName, getSessId(), passenger_id, payType}), 1);
                        Log.d("spf-nochild", "url = " + Cons.URL.BASE + "/service/station2/TryLockTicket"
                                + " , CarryStaId = " + CarryStaId
                                + " , CarryStaName = " + CarryStaName
                                + " , StrDate = " + StrDate
                                + " , SignID = " + SignID
                                + " , StopName = " + StopName
                                + " , passenger_id = " + passenger_id
                                + " , pay_type = " + payType);
                        // Returns at once; the break further down is reached only on the
                        // child-ticket path.
                        return;
                    } else {//否则申请儿童票接口
                        // ticketType is cleared before the loop, so no earlier value is carried
                        // into this request.
                        ticketType = "";
                        for (int i = 0; i < childNum; i++) {
                            ticketType += "2,";
                        }
                        // Same trim-and-bracket step as for passenger_id: childNum 2 gives "2,2,"
                        // and then "[2,2]".
                        ticketType = "[" + ticketType.substring(0, ticketType.length() - 1) + "]";
                        Log.d("passenger_id", passenger_id);
                        Log.d("passenger_id", ticketType);
                        // The same request as above with ticketType added, one entry per free
                        // child ticket.
                        openUrl(Cons.URL.BASE + "/service/station2/TryLockTicket",
                                new RequestParams(new String[]{"CarryStaId", "CarryStaName", "StrDate", "SignID", "StopName", "sess_id", "passenger_id", "ticketType", "pay_type"}
                                        , new String[]{CarryStaId, CarryStaName, StrDate, SignID, StopName, getSessId(), passenger_id, ticketType, payType}), 1);
                        Log.d("spf-child", "url = " + Cons.URL.BASE + "/service/station2/TryLockTicket"
                                + " , CarryStaId = " + CarryStaId
                                + " , CarryStaName = " + CarryStaName
                                + " , StrDate = " + StrDate
                                + " , SignID = " + SignID
                                + " , StopName = " + StopName
                                + " , passenger_id = " + passenger_id
                                + " , pay_type = " + payType
                                + "ticketType" + ticketType);
                    }
                } else {
                    // Reached when there is no full-fare rider, even if half-fare riders are
                    // listed.
                    toast("请添加乘车人");
                    break;
                }
                break;
            // Choosing a payment option updates the icons and payItem, which submit turns into
            // payType.
            case R.id.tv_ic_alipay:
                setTypeFace(tvAlipay);
                payItem = 1;
                break;
            case R.id.tv_ic_wechat:
                setTypeFace(tvWechat);
                payItem = 2;
                break;
            case R.id.btn_qby_add_passenger://乘车人
                // Request code 111. onActivityResult does not check it and treats any OK result as
                // a picked rider.
                startFragmentForResult(new ListOfRidersFrag()
                        .setArgument(new String[]{"text"}, new Object[]{""}), 111);
                break;
            case R.id.tv_children_ticket:
                // Child tickets need riders already picked; otherwise only a prompt is shown.
                if (list1.size() == 0) {
                    toast("请先添加乘人乘客，在申请免费儿童票");
                    break;
                } else {
                    popbtnChildrenTicketPopWindows();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a bottom popup for choosing how many free child tickets to add. The counter starts at
     * num and is bounded by ChildSAmount and by the number of full-fare riders. Only the tv_cancel
     * handler writes the counter to childNum, and the screen is dimmed while the popup is open.
     */
    private void popbtnChildrenTicketPopWindows() {
        // data collects copies of the full-fare riders and bdata copies of the half-fare riders;
        // data.size() is the plus button's limit.
        List<Map<String, Object>> data = new ArrayList<>();
        List<Map<String, Object>> bdata = new ArrayList<>();
        View heard = LayoutInflater.from(getActivity()).inflate(R.layout.pop_children_ticket, null);
        //得到PopupWindow
        final PopupWindow popupWindow = new PopupWindow(heard, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        tvDetermine = (TextView) heard.findViewById(R.id.tv_determine);
        tvCancel = (TextView) heard.findViewById(R.id.tv_cancel);
        tvTicketNum = (TextView) heard.findViewById(R.id.tv_ticket_num);
        btnReduc = (Button) heard.findViewById(R.id.btn_reduc);
        tvNum = (TextView) heard.findViewById(R.id.tv_purchase_num);
        btnPlus = (Button) heard.findViewById(R.id.btn_plus);
        // num carries over from the last time the popup closed, unless tv_determine reset it to 0.
        tvNum.setText(String.valueOf(num));
        // Shows the trip's child-ticket allowance as the stored string.
        tvTicketNum.setText(ChildSAmount);
        //遍历乘车人列表，把半票的乘车人与其他乘车人分开
        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i).get("idType").equals(ID_TYPE))
            {
                Map<String, Object> maps = new HashMap();
                maps.put("name", list1.get(i).get("name"));
                maps.put("Mobile", list1.get(i).get("Mobile"));
                maps.put("Id_number", list1.get(i).get("Id_number"));
                maps.put("idType",list1.get(i).get("idType"));
                bdata.add(maps);
            } else {
                Map<String, Object> maps = new HashMap();
                maps.put("name", list1.get(i).get("name"));
                maps.put("Mobile", list1.get(i).get("Mobile"));
                maps.put("Id_number", list1.get(i).get("Id_number"));
                maps.put("idType",list1.get(i).get("idType"));
                data.add(maps);
            }
        }
        //减少按钮监听
        btnReduc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //num为儿童票数，若大于0则进行操作
                if (num > 0) {
                    // Lowers the counter only while it is above 0, so it never goes negative.
                    reduc(tvNum);
                }
            }
        });
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both limits apply. With ChildSAmount "3" and 2 full-fare riders, the counter
                // stops at 2 and the second toast names 2; with ChildSAmount "1", it stops at 1.
                // Integer.valueOf throws NumberFormatException if ChildSAmount is not a number.
                if (num < Integer.valueOf(ChildSAmount)) {
                    if (num < data.size()) {
                        addPlus(tvNum);
                    } else {
                        toast("最多可申请" + data.size() + "张免费儿童票");
                    }
                } else {
                    toast("最多可申请" + Integer.valueOf(ChildSAmount) + "张免费儿童票");
                }
            }
        });

        popupWindow.setTouchable(true);
        // The interceptor returns false, so touches go on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A window alpha of 0.4 dims the activity behind the popup; the dismiss listener sets it
        // back to 1.0.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // Anchored at the bottom edge of the fragment's root view, full width and as tall as its
        // content.
        popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);

        // tv_determine closes the popup and resets the counter to 0 without changing childNum.
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = 0;
                popupWindow.dismiss();
            }
        });
        // tv_cancel is the handler that applies the counter: it reads the shown number and, if it
        // is valid, stores it in childNum.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = Integer.valueOf(tvNum.getText().toString());
                // n must be from 1 to allList.size(). A 0 or a larger value shows the full-fare
                // limit and leaves childNum as it was; with 2 full-fare riders, a counter of 2
                // passes.
                if (n <= 0 || n > allList.size()) {
                    n = 0;
                    toast("最多可申请" + allList.size() + "张免费儿童票");
                } else {
                    // The second check holds n to ChildSAmount; only then does addNum show the
                    // child row.
                    if (n <= Integer.valueOf(ChildSAmount)) {
                        addNum(n);
                    } else {
                        toast("最多可申请" + ChildSAmount + "张免费儿童票");
                    }
                }
                popupWindow.dismiss();
                Log.d("llll", "" + n);
            }
        });
    }

    /**
     * Each counter step updates the popup's number at once, so tv_cancel reads the current value.
     */
    private void reduc(TextView tvNum) {
        num--;
        tvNum.setText(String.valueOf(num));
    }

    private void addPlus(TextView tvNum) {
        num++;
        tvNum.setText(String.valueOf(num));
    }

    /**
     * Stores the confirmed count. The child row is shown only for a positive count; a count of 0
     * leaves its visibility as it was.
     */
    private void addNum(int num) {
        childNum = num;
        if (num > 0) {
            llChild.setVisibility(View.VISIBLE);
            tvNumChild.setText("申请" + num + "张免费儿童票");
        }
    }

    /**
     * 计算金额
     */
    private void calculatedAmount(ArrayList<Map<String, Object>> list) {
        // Recomputes allList, halfList and both subtotals from list1 after a rider is removed,
        // using the same split and arithmetic as addContacts but without rebuilding list1.
        allList = new ArrayList<Map<String, Object>>();
        halfList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : list1) {
            //判断所有人员身份证不等于“无证件（半票）”
            if (!map.get("idType").equals(ID_TYPE)) {
                //将身份证不等于“无证件（半票）”添加到集合allList中
                allList.add(map);
            } else {
                //将身份证等于“无证件（半票）”添加到集合halfList中
                halfList.add(map);
            }
        }
        //所有人员价格=车票价格*人数
        dPrice = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(allList.size())).doubleValue();
        Log.d("carticket", "总人数" + allList.size() + halfList.size());
        tvMeny.setText(price + "x" + allList.size());
        tvHalfcarMeny.setText(HalfPrice + "x" + halfList.size());
        halfTotal = BigDecimal.valueOf(HalfPrice).multiply(BigDecimal.valueOf(halfList.size())).doubleValue();
        Log.d("HalfPrice1", "" + HalfPrice);
        //合计金额
        tvHj.setText(String.valueOf(dPrice + halfTotal));
        //id号  金额显示
        setText(R.id.tv_qby_item_money, String.valueOf(dPrice + halfTotal));
    }

    /**
     * Each OK result is read as a rider from ListOfRidersFrag. The extras go to addContacts, and
     * the id is also kept in the id field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String passengerName = data.getStringExtra("passengerName");
            String idNumber = data.getStringExtra("idNumber");
            String mobile = data.getStringExtra("mobile");
            id = data.getStringExtra("id");
            String idType = data.getStringExtra("idType");
            String user_id = data.getStringExtra("user_id");
            data.getStringExtra("position");
            addContacts(passengerName, mobile, idNumber, idType, id);
            Log.d("passenger_id", " " + user_id + " , ");
        }
    }

    /**
     * Row adapter for the riders: each row shows one rider's name, mobile, id number and id type,
     * with a remove button.
     */
    class FaoFragAdapte extends CommonAdapter {

        public FaoFragAdapte(ArrayList<Map<String, Object>> data) {
            super(FaoFrag.this.getContext(), data, R.layout.lay_qby_tickets_booking_item);
            notifyDataSetChanged();
        }

        @Override
        protected void convert(Object o, final Holder holder, final int position) {
            // Items are the rider maps built in addContacts.
            Map<String, Object> map = (Map<String, Object>) o;
            Log.d("spf", map.toString());
            holder.setText(R.id.tv_full_name, "" + map.get("name"));
            holder.setText(R.id.tv_phone_name, "" + map.get("Mobile"));
            holder.setText(R.id.tv_id_number, "" + map.get("Id_number"));
            holder.setText(R.id.tv_id, map.get("idType"));
            holder.setBackgroundDrawable(R.id.image_btn_remove, getDrawable(R.drawable.remove_icon));
            // Removing a rider deletes that position from list1 and every equal map from list, so
            // earlier duplicates do not come back on the next addContacts. Each removal also
            // lowers childNum by one while it is positive, so 3 riders with 2 child tickets become
            // 2 riders with 1. When list1 empties, passenger_id, childNum and the child row are
            // reset and adapte.clear() is called.
            holder.setOnClickListener(R.id.image_btn_remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击减号后清除list1上对应的列表子项
                    Map<String, Object> removed = list1.remove(position);

                    //点击减号后清除list上对应的列表子项
                    list.removeAll(Collections.singleton(removed));
                    //删除乘车人后，儿童票标记也跟着变化
                    if (childNum > 0) {
                        //按钮点击事件，当点击减号后儿童票减1
                        childNum -= 1;
                        tvNumChild.setText("申请" + childNum + "张免费儿童票");
                        toast(childNum + "儿童票");
                    }
                    //并把乘车人id也复位
                    if (list1.size() == 0) {
                        passenger_id = "";
                        //clear()方法清空list集合的说有数据
                        adapte.clear();
                        childNum = 0;
                        llChild.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    // Totals are recomputed after the row change so the footer matches the
                    // remaining riders.
                    calculatedAmount(list1);
                }
            });
        }
    }
}
