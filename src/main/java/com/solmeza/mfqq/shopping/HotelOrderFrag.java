/*
 * Shows the checkout page for one hotel room and places the order. initView reads the stay
 * arguments, computes the night count and the one-room total, and fills in the labels. onClick
 * handles the choice of room count (1 to 3) and of one of four payment options, checks the guest
 * fields and posts the order as request 1. onConnComplete passes the returned pay_info to
 * PayHelper according to pay_type. rooms, payItem, meny and the stored date strings are shared
 * between these steps, and onActivityResult only updates the invoice label.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.CalculateDate;
import com.solmeza.mfqq.util.PhoneFormatCheckUtils;

import java.text.SimpleDateFormat;
import java.util.Map;

/*酒店结算页*/
public class HotelOrderFrag extends UltimateNetFrag implements View.OnClickListener {
    private static final String TAG = "HotelOrderFrag";
    LinearLayout linHouse, linSub;
    TextView tvHouse, tvDate, tvTitle, tvStandard,
             tvPeople, tvPhone,
             tvAlipay, tvWechat, tvDelivery, tvWalletPay,tvPrice;
    /**
     * Month-and-day pattern used for the date range in the header.
     */
    SimpleDateFormat simpleFormat = new SimpleDateFormat("MM月dd日");
    /**
     * Selected payment option, 1 to 4, set in onClick and turned into the pay_type text when the
     * order is posted; the default 1 maps to "ALIPAY".
     */
    int payItem = 1;
//    发票
    private  LinearLayout linFapiao;
    private  TextView     tvFapiao,tvShopName,tvLeft;



    @Override
    protected int setContentView() {
        return R.layout.lay_hotel_order;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    private Object  shopId,price,shopName,liveInDate,leaveDate,roomId;
    /**
     * Night count returned by CalculateDate.getDate for the two timestamps; it multiplies the
     * price and is shown as the number of nights.
     */
    private int     daySub;
    /**
     * Total for one room over the whole stay; the shown price is this value times rooms.
     */
    private double  meny;

    @Override
    protected void initView() {
        Map<String, Object> argument = getArgument(new String[]{"liveInDate", "leaveDate", "name", "sbreakfast", "roomId", "shopId",
                "shopName", "price"});
        roomId = argument.get("roomId");
        shopId = argument.get("shopId");
        shopName  = argument.get("shopName");
        liveInDate = argument.get("liveInDate");
        leaveDate  = argument.get("leaveDate");
        price  = argument.get("price");

        // The room count starts at 1, and the two dates are kept as text so they can be parsed
        // back into longs when the order is sent.
        rooms       = 1;
        liveInData  = String.valueOf(argument.get("liveInDate"));
        leaveData   = String.valueOf(argument.get("leaveDate"));
        getFlexibleBar().setVisibility(View.GONE);
        linHouse = (LinearLayout) findViewById(R.id.lin_house);
        tvHouse = (TextView) findViewById(R.id.tv_house);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvStandard = (TextView) findViewById(R.id.tv_standard);
        linSub = (LinearLayout) findViewById(R.id.lin_sub);
        tvPeople = (TextView) findViewById(R.id.tv_people);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvWechat = (TextView) findViewById(R.id.tv_ic_wechat);
        tvDelivery = (TextView) findViewById(R.id.tv_ic_cash_on_delivery);
        tvWalletPay = (TextView) findViewById(R.id.tv_ic_wallet_pay);
//        酒店名
        tvShopName               = (TextView) findViewById(R.id.tvShopName);
        tvShopName.setText(shopName.toString());

       // Both date arguments must be decimal long text, or Long.valueOf throws
       // NumberFormatException.
       Long startData  = Long.valueOf(argument.get("liveInDate").toString());
       Long endtData   = Long.valueOf(argument.get("leaveDate").toString());
       daySub = CalculateDate.getDate(startData,endtData);
//        总价
        tvPrice         = (TextView) findViewById(R.id.tv_price);
        // meny is the one-room total for the stay. For example, price 299 for 2 nights gives
        // 598.0, shown as "¥598.00".
        meny = Double.valueOf(price.toString())*daySub;
        tvPrice.setText("¥"+String.format("%.2f", meny));
//        发票
        tvFapiao = (TextView)findViewById(R.id.tv_fapiao);
        linFapiao = (LinearLayout) findViewById(R.id.lin_fapiao);
        linFapiao.setVisibility(View.GONE);

        // A null name shows as empty text instead of "null".
        tvTitle.setText(argument.get("name") == null ? "" : argument.get("name").toString());
        int day = daySub;
        // Format.format only takes a Date or a Number, so the two date arguments must be one of
        // these or it throws IllegalArgumentException.
        tvDate.setText("入离店日期 " + simpleFormat.format(argument.get("liveInDate")) + "-" + simpleFormat.format(argument.get("leaveDate"))
                + "  |  共" + day + "晚");
        // Only an sbreakfast value equal to "1" gets the first label; any other value gets the
        // second. A null value would throw here.
        tvStandard.setText(argument.get("name") + "|" + (argument.get("sbreakfast").equals("1") ? "含早" : "不含早"));

        linHouse.setOnClickListener(this);
        linSub.setOnClickListener(this);
        tvAlipay.setOnClickListener(this);
        tvWechat.setOnClickListener(this);
        tvDelivery.setOnClickListener(this);
        tvWalletPay.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        linFapiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four payment ids each mark their own icon and set payItem. lin_sub places the order,
        // tv_left goes back, lin_house picks the room count, and lin_fapiao opens the invoice
        // editor.
        switch (v.getId()) {
            case R.id.tv_ic_alipay:
                setTypeFace(tvAlipay);
                payItem = 1;
                break;
            case R.id.tv_ic_wechat:
                setTypeFace(tvWechat);
                payItem = 2;
                break;
            case R.id.tv_ic_cash_on_delivery:
                setTypeFace(tvDelivery);
                payItem = 3;
                break;
            case R.id.tv_ic_wallet_pay:
                setTypeFace(tvWalletPay);
                payItem = 4;
                break;
            case R.id.lin_sub:
                // Room count, guest name and phone must all be filled in before the phone format
                // is checked.
                if (isEmpty(tvHouse.getText()) || isEmpty(tvPeople.getText()) || isEmpty(tvPhone.getText())) {
                    toast("请先填写个人信息");
                    return;
                }
                if(PhoneFormatCheckUtils.isPhoneLegal(tvPhone.getText().toString())) {
                    // Turns payItem into the server's pay_type text; the starting value is used
                    // only if payItem is outside 1 to 4.
                    String payType = "alipay";
                    if (payItem == 1) {
                        payType = "ALIPAY";
                    } else if (payItem == 2) {
                        payType = "WXPAY";
                    } else if (payItem == 3) {
                        payType = "deliverypay";
                    } else if (payItem == 4) {
                        payType = "walletpay";
                    }
                    // Sent as request 1, which is the only case onConnComplete handles. The stored
                    // timestamps are formatted as yyyy/MM/dd, and room_sum is the count picked in
                    // the dialog.
                    openUrl(Cons.URL.BASE + "/hotel/order/add_order",
                            new RequestParams(
                                    new String[]{"sess_id", "hotel_id", "room_type_id",
                                    "start_time", "end_time",
                                    "name", "mobile", "pay_type", "room_sum"},
                                    new String[]{getSessId(), String.valueOf(shopId), String.valueOf
                                            (roomId), DateFormat.format(Long.valueOf(liveInData)
                                            , "yyyy/MM/dd"), DateFormat.format(Long.valueOf
                                            (leaveData), "yyyy/MM/dd"), tvPeople.getText()
                                            .toString().trim(), tvPhone.getText().toString()
                                            .trim(), payType, String.valueOf(rooms)}), 1);
                }else{
                    toast("请输入正确的手机号");
                }
                break;
            case R.id.tv_left:
                onLeftClickListener();
                break;
            case R.id.lin_house:
                // Offers 1, 2 or 3 rooms; the listener reads the chosen label back from the
                // clicked TextView.
                IOSListDialog iosListDialog1 = new IOSListDialog(getActivity());
                iosListDialog1.addListItem("1间", Color.parseColor("#333333"));
                iosListDialog1.addListItem("2间", Color.parseColor("#333333"));
                iosListDialog1.addListItem("3间", Color.parseColor("#333333"));
                iosListDialog1.show();
                iosListDialog1.setOnIOSItemClickListener(new IOSListDialog.OnIOSItemClickListener() {
                    @Override
                    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int
                            position, Object tag) {
                        tvHouse.setText(item.getText().toString().trim());
                        if (!isEmpty(tvHouse.getText())) {
                            //    价格变换 房间
                            rooms   =  Integer.valueOf(tvHouse.getText().subSequence(0,1).toString());
                            tvPrice.setText("\u00a5"+String.format("%.2f", meny*rooms));
                        }
                    }
                });
                break;
            case R.id.lin_fapiao:
                startFragmentForResult(new EditReceiptFrag1().setArgument(new String[]{"text"}, new Object[]{""}), 111);
                break;
        }
    }

    /**
     * Resets all four payment icons to the hollow circle in grey, then marks the given one with
     * the tick and accent colour, so exactly one shows as selected.
     */
    public void setTypeFace(TextView tv) {
        tvAlipay.setText(R.string.text_ic_hollow_circle);
        tvAlipay.setTextColor(Color.parseColor("#333333"));
        tvWechat.setText(R.string.text_ic_hollow_circle);
        tvWechat.setTextColor(Color.parseColor("#333333"));
        tvDelivery.setText(R.string.text_ic_hollow_circle);
        tvDelivery.setTextColor(Color.parseColor("#333333"));
        tvWalletPay.setText(R.string.text_ic_hollow_circle);
        tvWalletPay.setTextColor(Color.parseColor("#333333"));

        tv.setText(R.string.text_ic_big_tick);
        tv.setTextColor(Color.parseColor("#53ccde"));
    }

    /**
     * Room count from the dialog, 1 until a choice is made; it scales the shown total and is sent
     * as room_sum.
     */
    int   rooms     = 1;
    private String liveInData;

    @Override
    public void onConnComplete(String data, int tag, Object... tag1) {
        // Handles the reply to the order request. The top-level pay_type decides the payment path,
        // while the object nested under order_info is parsed separately for its own pay_type.
        switch (tag) {
            case 1:
                Log.d("HotelOrderFrag+++", data);
                Map<String, Object> maps = JsonFormat.formatJson(data, new String[]{
                        "pay_type", "pay_info", "order_info"});
                Map<String, Object> mapdd = JsonFormat.formatJson(maps.get("order_info"), new
                        String[]{"pay_type"});

                // For "ALIPAY", the pay_info string is passed as it is to PayHelper.aliPay. Only a
                // successful result replaces this page with BuySuccessFrag, which gets order id
                // "0" and type 9.
                if (maps.get("pay_type").toString().equals("ALIPAY")) { //支付宝支付
                    PayHelper.aliPay(getActivity(), maps.get("pay_info").toString(), true,
                            new PayHelper.OnPayListener() {
                                @Override
                                public void onPayFinish(boolean payResult) {
                                    if (payResult) {
                                        replaceFragment(new BuySuccessFrag().setArgument(new
                                                                                                 String[]{"s_order_id", "i_order_type"},
                                                new Object[]{"0", 9}), true);
                                    }
                                }
                            });
                } else if (maps.get("pay_type").toString().equals("WXPAY")) { //微信支付
                    // For "WXPAY", the static PayHelper.tag is set to 8 before the call. pay_info
                    // is then parsed into the eight listed signing fields and passed to
                    // PayHelper.wxPay.
                    PayHelper.tag = 8;
                    Map<String, Object> map = JsonFormat.formatJson(maps.get("pay_info"), new
                            String[]{"sign", "package", "Sign", "partnerId",
                                     "nonceStr", "appId", "timeStamp", "prepayId"});
                    PayHelper.wxPay(getActivity(), map);
                } else if (mapdd.get("pay_type").toString().equals("OUTLINEPAY")) {//到店支付
                } else if (mapdd.get("pay_type").toString().equals("WALLETPAY")) {//钱包支付
                }
                break;
        }
    }

    private String  leaveData;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes the label, and the request code is not checked. A non-empty
        // "data" extra shows the issued-invoice text; empty or missing shows the no-invoice text.
        if (resultCode == Activity.RESULT_OK) {
            String s = data.getStringExtra("data");
            if (!isEmpty(s)) {
                tvFapiao.setText("已开发票");
            } else {
                tvFapiao.setText("不需要开发票");
            }
        }
    }

}
