/*
 * Shows one hotel order's details and sets up its action buttons from the order's next list.
 * initEvent takes the order at the argument position from the data JSON array, fills the text
 * views, and for each next entry sets up a refund, delete, pay or review action. Delete and pay
 * first open a confirm dialog through getShowAlertDialog, which keeps the dialog in show and posts
 * the entry's api with the session and order id under flag 2 or 3. onConnComplete handles those
 * two flags, starting Alipay or WeChat payment for flag 3, then dismisses the dialog and calls the
 * base openUrl().
 */
package com.solmeza.mfqq.service.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class HotelOrderFrag extends UltimateNetFrag {

    /**
     * Holds the last dialog built by getShowAlertDialog; onConnComplete dismisses it for flags 2
     * and 3, so those results are expected only after that dialog has been shown.
     */
    private AlertDialog show;
    private Map<String, Object> maps;
    private int num;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Flags 2 and 3 are the values getShowAlertDialog passes to openUrl for delete and pay;
        // any other flag is ignored.
        switch (flag) {
            case 2:
                Log.d("HotelOrderDetailsFrag", result);
                toast("删除订单成功");
                openUrl();
                show.dismiss();
                break;
            case 3:
                // pay_type and pay_info are read from the top level, and order_info is parsed
                // again so its own pay_type can be tested further down.
                Map<String, Object> map2 = JsonFormat.formatJson(result, "pay_type", "pay_info", "order_info");
                Map<String, Object> map3 = JsonFormat.formatJson(map2.get("order_info"), "pay_type");
                // ALIPAY and WXPAY are read from the top-level pay_type, while OUTLINEPAY and
                // WALLETPAY are read from the nested order_info pay_type; a missing pay_type
                // throws on toString.
                if (map2.get("pay_type").toString().equals("ALIPAY")) {  // 支付宝支付
                    PayHelper.aliPay(getActivity(), map2.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                        @Override
                        public void onPayFinish(boolean isSuc) {
                            if (isSuc) {    // 支付成功
                                // On success the payment success screen replaces this one with
                                // order id text "0" and order type 9.
                                HotelOrderFrag.this.replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_order_id", "i_order_type"}, new Object[]{0 + "", 9}), true);

                            }
                        }
                    });
                } else if (map2.get("pay_type").toString().equals("WXPAY")) {     // 微信支付
                    // The static PayHelper.tag is set to 8 before wxPay starts.
                    PayHelper.tag = 8;
                    // Both the "Sign" and "sign" keys are requested from pay_info and passed to
                    // wxPay together in one map.
                    Map<String, Object> wapPay = JsonFormat.formatJson(map2.get("pay_info"), "appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "package", "Sign", "sign");
                    PayHelper.wxPay(getActivity(), wapPay);
                } else if (map3.get("pay_type").toString().equals("OUTLINEPAY")) {  // 线下支付
                } else if (map3.get("pay_type").toString().equals("WALLETPAY")) {     // 钱包支付

                }
                // Dismiss and reload run for every pay_type, including Alipay, whose result
                // arrives later in the listener.
                show.dismiss();
                openUrl();
                break;
            default:
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_hearder_hotel_order;
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();
        setFlexTitle("订单详情");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The arguments must hold a data JSON array and a position inside it; a position out of
        // range makes list.get throw.
        Bundle bundle = getArguments();
        String data = bundle.getString("data");
        final int position = bundle.getInt("position");
        List<Map<String, Object>> list = JsonFormat.formatArray(data
                , "id", "hotel_id", "order_sn", "order_status", "hotel_name", "hotel_logo", "room_type_id", "room_info", "start_time", "end_time", "days", "need_pay", "room_sum", "name", "mobile", "pay_type", "cdkey", "date", "next", "order_status_name");
        final Map<String, Object> deatil = list.get(position);
        // Each next entry describes one action: operate is its label and api is the path appended
        // to Cons.URL.BASE when the action is confirmed.
        final List<Map<String, Object>> operatedlits = JsonFormat.formatArray(deatil.get("next"), "operate", "operate", "api", "param");
        final Map<String, Object> mapRoomInfo = JsonFormat.formatJson(deatil.get("room_info"), "name", "home_image", "price", "wifi", "breakfast", "bed", "bed_size", "floor", "bathroom", "");
        setText(R.id.tv_qby_order_sn, "订单号：" + deatil.get("order_sn"));

        final ImageView view = (ImageView) findViewById(R.id.iv_qby_home_image);
        //异步获取图片
        UltimateImageLoaderHelper.loadImage(mapRoomInfo.get("home_image"), view);

        // The image is requested twice, once through the loader helper and once by opening the URL
        // stream here; any failure while building the URL or decoding is caught and printed, which
        // leaves the loader's image in place.
        try {
            URL url = new URL(mapRoomInfo.get("home_image").toString());
            view.setImageBitmap(BitmapFactory.decodeStream(url.openStream()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("dadada", deatil.get("name") + " /" + deatil.get("room_sum"));
        Button button = (Button) findViewById(R.id.btn_qby_state);
        setText(R.id.tv_qby_hotel_name, deatil.get("hotel_name"));
        setText(R.id.tv_qby_order_status_name, deatil.get("order_status_name"));
        setText(R.id.tv_qby_room_name1, mapRoomInfo.get("name") + " " + deatil.get("room_sum") + "间");
        setText(R.id.tv_qby_price, mapRoomInfo.get("price"));
        // cdkey must be numeric text; 0 shows the placeholder "暂无", and any other number shows the
        // key itself.
        if (Integer.valueOf(deatil.get("cdkey").toString()) == 0) {
            setText(R.id.tv_qby_cdkey_number, "暂无");
        } else {
            setText(R.id.tv_qby_cdkey_number, deatil.get("cdkey"));
        }
        // start_time and end_time are in seconds and are multiplied by 1000 for the formatter, so
        // 86400 becomes 86400000 ms; the number of nights is taken from days as it is.
        setText(R.id.tv_qby_time, DateFormat.format(Long.valueOf(deatil.get("start_time").toString()) * 1000, "MM月dd日") + " - " + DateFormat.format(Long.valueOf(deatil.get("end_time").toString()) * 1000, "MM月dd日")

                + " | " + "共" + deatil.get("days") + "晚");
        setText(R.id.tv_qby_name, deatil.get("name"));
        setText(R.id.tv_qby_phone_name, deatil.get("mobile"));
        setText(R.id.tv_qby_room_name, mapRoomInfo.get("name"));
        setText(R.id.tv_qby_osn, deatil.get("order_sn"));
        setText(R.id.tv_qby_dates, deatil.get("date"));
        // Any pay_type other than ALIPAY, WALLETPAY or OUTLINEPAY is labelled WeChat. A
        // null pay_type throws here.
        if (deatil.get("pay_type").equals("ALIPAY")) {
            setText(R.id.tv_qby_pay_type, "支付宝");
        } else if (deatil.get("pay_type").equals("WALLETPAY")) {
            setText(R.id.tv_qby_pay_type, "钱包");
        } else if (deatil.get("pay_type").equals("OUTLINEPAY")) {
            setText(R.id.tv_qby_pay_type, "线下");
        } else {
            setText(R.id.tv_qby_pay_type, "微信");
        }
        setText(R.id.tv_need_pay, deatil.get("need_pay"));

        // With no next actions the delete button is hidden, and the state button is shown greyed
        // with the status name; no click listener is set on it here.
        if (operatedlits.size() == 0) {
            setViewVisible(R.id.btn_qby_delete, View.GONE);
            setViewVisible(R.id.btn_qby_state, View.VISIBLE);
            button.setBackgroundDrawable(getDrawable(R.drawable.btn_rectangle_c_999999_bg));
            setText(R.id.btn_qby_state, deatil.get("order_status_name"));
        } else {
            maps = deatil;
            // This listener is shared by the refund label and the not-yet-checked-in status case;
            // it opens ApplyForRefundFrag with the order id.
            final View.OnClickListener refund = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", deatil.get("id").toString());
                    replaceFragment(new ApplyForRefundFrag().setArgument(bundle), false);
                }
            };
            // Entries are handled in order, and several of them write to btn_qby_state, so the
            // last matching entry decides that button's label and click action.
            for (int i = 0; i < operatedlits.size(); i++) {
                if (operatedlits.get(i).get("operate").equals("申请退款")) {
                    setViewVisible(R.id.btn_qby_delete, View.GONE);
                    setViewVisible(R.id.btn_qby_state, View.VISIBLE);
                    setText(R.id.btn_qby_state, operatedlits.get(i).get("operate"));
                    setOnClick(refund, R.id.btn_qby_state);
                } else if (operatedlits.get(i).get("operate").equals("删除")) {
                    // A delete entry shows the delete button and confirms through the dialog with
                    // flag 2 and this entry's api.
                    setViewVisible(R.id.btn_qby_delete, View.VISIBLE);
                    setText(R.id.btn_qby_delete, operatedlits.get(i).get("operate"));

                    // finalI copies the loop index so the listener reads this entry's api and not
                    // a later value of i.
                    final int finalI = i;

                    num = position;
                    setOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getShowAlertDialog(deatil.get("id").toString(), 2, "删除订单", "是否确定删除订单信息", operatedlits.get(finalI).get("api").toString());
                        }
                    }, R.id.btn_qby_delete);

                } else if (operatedlits.get(i).get("operate").equals("去付款")) {
                    // A pay entry keeps both buttons visible and confirms with flag 3; the message
                    // quotes need_pay after a fullwidth currency sign.
                    setViewVisible(R.id.btn_qby_delete, View.VISIBLE);
                    setViewVisible(R.id.btn_qby_state, View.VISIBLE);
                    setText(R.id.btn_qby_state, operatedlits.get(i).get("operate"));
                    final int finalI1 = i;
                    setOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getShowAlertDialog(deatil.get("id").toString(), 3, "支付提醒", "确定支付金额为\uffe5" + deatil.get("need_pay") + "的订单", operatedlits.get(finalI1).get("api").toString());
                        }
                    }, R.id.btn_qby_state);
                } else if (operatedlits.get(i).get("operate").equals("去评价")) {
                    // A review entry opens the Text fragment with the order id.
                    setViewVisible(R.id.btn_qby_delete, View.VISIBLE);
                    setViewVisible(R.id.btn_qby_state, View.VISIBLE);
                    setText(R.id.btn_qby_state, operatedlits.get(i).get("operate"));
                    setOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", deatil.get("id").toString());
                            replaceFragment(new Text().setArgument(bundle), true);
                        }
                    }, R.id.btn_qby_state);
                } else if (operatedlits.get(i).get("operate").toString().equals("已评论")) {
                    // An already-reviewed entry only relabels the state button and leaves any
                    // earlier listener on it.
                    setText(R.id.btn_qby_state, operatedlits.get(i).get("operate"));
                } else if (deatil.get("order_status_name").toString().equals("已退款")) {
                    // The status checks here run only for entries whose operate matched none of
                    // the labels above; a refunded order hides the state button and shows delete.
                    setViewVisible(R.id.btn_qby_state, View.GONE);
                    setViewVisible(R.id.btn_qby_delete, View.VISIBLE);
                    Log.d("istui", deatil.get("order_status_name").toString());

                } else if (deatil.get("order_status_name").toString().equals("未入住")) {
                    setViewVisible(R.id.btn_qby_state, View.VISIBLE);
                    // This shows a refund label and opens the refund screen on click.
                    setText(R.id.btn_qby_state, "申请退款");
                    setOnClick(refund, R.id.btn_qby_state);
                    setViewVisible(R.id.btn_qby_delete, View.GONE);
                    Log.d("istui", deatil.get("order_status_name").toString());
                }
            }
        }
        // The base initEvent runs only after all views and listeners have been set up.
        super.initEvent(savedInstanceState);
        Log.d("initEventinitEvent", getSessId());
    }

    /**
     * Builds and shows a confirm dialog. On confirm, flags 2 and 3 post sess_id and the order id
     * to Cons.URL.BASE plus api and pass the flag on to openUrl; any other flag sends nothing.
     */
    private void getShowAlertDialog(final String id, final int flag, String title, String message, final String api) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (flag) {
                    case 2:
                        openUrl(Cons.URL.BASE + api, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}), flag);
                        break;
                    case 3:
                        openUrl(Cons.URL.BASE + api, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}), flag);
                        break;
                    default:
                        break;
                }
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog that is shown is kept in show so onConnComplete can dismiss it once the
        // request returns.
        show = alertDialog.show();
    }
}
