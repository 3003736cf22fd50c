/*
 * Shows the user's bus ticket orders in a recycler list and handles the buttons on each row.
 * openUrl asks for a page of orders tagged 1, and onConnComplete parses the reply into
 * order_infos. convertItem binds rows from that data, and jump reads order_infos by row position,
 * so the list must load before rows are tapped. Row actions send requests tagged 2 (refund), 3
 * (pay again) or 4 (unlock), and onConnComplete dispatches each reply by its tag. payAgain is
 * static and works only through the fragment it is given.
 */
package com.solmeza.mfqq.service.ticket;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.OwnActivity;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.util.List;
import java.util.Map;

public class CarTcketOrderFrag extends UltimateRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener {
    private static final String TAG = "CarTcketOrderFrag";
    /**
     * zpage and total hold the page and total values from the last list reply; page is the page
     * number sent with every list request.
     */
    private Object total, zpage;
    private String page = "1";
    /**
     * One map per order from the last list reply; jump indexes it with the row position that
     * convertItem binds, so it must match the rows handed to insertAllData.
     */
    private List<Map<String, Object>> order_infos;
    /**
     * needPay, actualPay and orderSn feed the refund popup's amounts and its submit request.
     */
    private String needPay;
    private String actualPay;
    private String orderSn;

    @Override
    public void onConnComplete(String result, int type, Object... obj) {
        // type is the tag passed to openUrl: 1 is the order list, 2 a refund request, 3 pay again
        // and 4 unlock.
        switch (type) {
            case 1:
                // Only these keys are taken from the reply; order_info is split into per-order
                // maps below, and each ticket_info stays nested for convertItem and jump to parse
                // later.
                final Map<String, Object> json = JsonFormat.formatJson(result, "page", "total", "order_info");
                zpage = json.get("page");
                total = json.get("total");
                order_infos = JsonFormat.formatArray(json.get("order_info"), "id", "user_id", "order_sn", "OperId", "pay_no", "order_status", "pay_type", "pay_status", "back_status",
                        "need_pay", "actual_pay", "refund_money", "actual_refund_money", "add_time", "pay_time", "back_apply_time", "back_money_time", "batch_no", "DrvDateTime",
                        "ticket_info", "code");
                insertAllData(order_infos, true);
                Log.d("resultresult", result);
                break;
            case 2: //申请退款提交
                // The refund reply's numeric code picks the outcome: 200 opens the fee popup, 48
                // and 49 get their own messages, and any other code gets a generic order error.
                switch (Integer.valueOf(JsonFormat.formatJson(result, "code", "money").get("code").toString())) {
                    case 200:
                        showPopwindows();
                        break;
                    case 48: //数据错误! 没有对应的车票信息
                        toast("数据错误! 没有对应的车票信息!");
                        break;
                    case 49:  //执行错误！车票信息获取错误
                        toast("执行错误！车票信息获取错误");
                        break;
                    default:
                        toast("订单错误");
                        break;
                }
                break;
            case 3://再次付款
                // The second_pay reply goes straight to the shared payment launcher.
                payAgain(this, result);
                break;
            case 4:  //解锁
                toast("取消成功");
                // After a successful unlock the order list is requested again, so the row shows
                // its new status.
                openUrl();
                break;
        }
        // The base class sees every reply too, after the tag-specific handling above.
        super.onConnComplete(result, type, obj);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("汽车票订单");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        getRecyclerView().setVerticalScrollBarEnabled(false);
        getUltimateRecycler().setOnItemClickListener(this);
        getUltimateRecycler().setOnItemClickListener(new UltimateRecycleAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClickListener(Object o, View view, int position, long id, int type) {

            }
        });
        getRecyclerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("spf", "123");
            }
        });
        super.initEvent(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    private void showPopwindows() {
        // Builds the refund confirmation popup from the pop_oder layout with three amount fields
        // and cancel and confirm buttons.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_oder, null);
        TextView tvzje = (TextView) view.findViewById(R.id.tv_qby_pop_zje);
        TextView tvsxf = (TextView) view.findViewById(R.id.tv_qby_pop_sjf);
        TextView tvtpf = (TextView) view.findViewById(R.id.tv_qby_pop_tpf);
        Button btnClean = (Button) view.findViewById(R.id.btn_qby_pop_c);
        Button btnSumb = (Button) view.findViewById(R.id.btn_qby_pop_s);
        tvzje.setText("￥" + needPay);  //总金额
        tvsxf.setText("￥" + actualPay); //手续费
        // Both strings must parse as numbers; for example needPay "30" and actualPay "2.5" give
        // 27.5, shown without the ¥ prefix the other two fields carry.
        double sumPay = Double.valueOf(needPay) - Double.valueOf(actualPay);
        tvtpf.setText(String.valueOf(sumPay));  //退票费
        // The focusable flag passed here as false is overridden by setFocusable(true) two lines
        // below.
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setTouchable(true); //拦截
        pop.setFocusable(true); //不能穿透，离焦
        // Returning false passes every touch on to the popup's normal handling.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The activity window fades to 0.4 alpha while the popup is up; the dismiss listener sets
        // it back to 1.
        final WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getActivity().getWindow().setAttributes(attributes);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; the dismiss listener then restores the window
                // alpha.
                pop.dismiss();
            }
        });
        btnSumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends orderSn to the ReturnAgentTk endpoint without a request tag.
                openUrl(Cons.URL.BASE + "/service/station/ReturnAgentTk", new RequestParams(new String[]{"order_sn"}, new String[]{orderSn}));
            }
        });
        // The popup is centred over the fragment's root view with no offset.
        pop.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.item_qby_oder;
    }

    @Override
    protected void convertItem(Object data, final UltimateRecycleHolder holder, final int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        // Only the first ticket of an order is shown, so each order needs at least one entry in
        // ticket_info.
        final List<Map<String, Object>> ticket_info = JsonFormat.formatArray(map.get("ticket_info"), "carrystaname", "stopname", "order_sn");
        Button button = (Button) findViewById(R.id.btn_qby_submit_s);
        // DrvDateTime arrives as yyyy/MM/dd HH:mm:ss and is reformatted to yyyy-MM-dd HH:mm for
        // display.
        holder.setText(R.id.tv_qby_time, "发车时间：" + DateFormat.formatStringDate(map.get("DrvDateTime").toString(), "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        holder.setText(R.id.tv_qby_start_name, ticket_info.get(0).get("carrystaname") + "   -   " + ticket_info.get(0).get("stopname"));
        holder.setText(R.id.tv_qby_money, "￥" + map.get("need_pay"));
        // The same departure time is kept in milliseconds for the click handlers, which pass it to
        // jump and paymentStatus.
        final long time = DateFormat.parseTime(map.get("DrvDateTime").toString(), "yyyy/MM/dd HH:mm:ss");
        // Tapping the row passes jump the status text shown at that moment, and jump refuses
        // unpaid rows by that text.
        holder.setOnClickListener(R.id.ll_qby_item_oder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView viewByIdEfficient = (TextView) holder.findViewByIdEfficient(R.id.tv_qby_wfk);
                Object carrystaname = ticket_info.get(0).get("carrystaname");
                Log.d("spf", ticket_info.get(0).get("order_sn") + "");
                jump(position, viewByIdEfficient.getText().toString(), time);
            }
        });
        // pay_status 0 means unpaid and shows pay and cancel buttons; 1 means paid, hides cancel
        // and takes the label from order_status.
        if (Integer.valueOf(map.get("pay_status").toString()) == 0) { //判断是否付款
            holder.setText(R.id.btn_qby_submit_s, "去付款");
            holder.setVisibility(R.id.btn_qby_submit_sta, View.VISIBLE);  //取消按钮显示
            holder.setBackgroundDrawable(R.id.btn_qby_submit_s, getDrawable(R.drawable.blue_btn_rectangle_bg));
            holder.setBackgroundDrawable(R.id.btn_qby_submit_sta, getDrawable(R.drawable.btn_rectangle_c_999999_bg));
            holder.setText(R.id.tv_qby_wfk, "未付款");
            holder.setOnClickListener(R.id.btn_qby_submit_sta, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!map.equals(null)) {
                        // Cancel sends an unlock request tagged 4, and its reply triggers a toast
                        // and a list reload.
                        openUrl(Cons.URL.BASE + "/service/station2/TicketUnlock"
                                , new RequestParams(new String[]{"order_sn", "sess_id"}, new String[]{map.get("order_sn").toString(), getSessId()}), 4);
                        Log.d("111111111", Cons.URL.BASE + "/service/station2/TicketUnlock"
                                + map.get("order_sn").toString() + "/" + getSessId());
                    }
                }
            });
            holder.setOnClickListener(R.id.btn_qby_submit_s, new View.OnClickListener() { //去付款
                @Override
                public void onClick(View v) {
                    if (!map.equals(null)) {
                        // Pay sends a second_pay request tagged 3; onConnComplete hands that reply
                        // to payAgain.
                        paymentStatus(map.get("order_sn").toString(), time);
                    }
                }
            });
        } else if (Integer.valueOf(map.get("pay_status").toString()) == 1) {
            holder.setVisibility(R.id.btn_qby_submit_sta, View.GONE);
            // order_status 0 waits for the ticket, 1 means ticketed and 2 is the refund path; in
            // the first two, the refund button only directs the user to a counter.
            if (Integer.valueOf(map.get("order_status").toString()) == 0) { //0 等待出票
                holder.setText(R.id.tv_qby_wfk, "等待出票");
                holder.setText(R.id.btn_qby_submit_s, "申请退票");
                holder.setBackgroundDrawable(R.id.btn_qby_submit_s, getDrawable(R.drawable.blue_btn_rectangle_bg));
                holder.setOnClickListener(R.id.btn_qby_submit_s, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toast("请至人工窗口办理退票");
                    }
                });
            } else if (Integer.valueOf(map.get("order_status").toString()) == 1) {  // 出票成功
                holder.setText(R.id.tv_qby_wfk, "出票成功");
                holder.setBackgroundDrawable(R.id.btn_qby_submit_s, getDrawable(R.drawable.blue_btn_rectangle_bg));
                holder.setText(R.id.btn_qby_submit_s, "申请退票"); //退票
                holder.setOnClickListener(R.id.btn_qby_submit_s, new View.OnClickListener() {
                    private Object order_sn;

                    @Override
                    public void onClick(View v) {
                        toast("请至人工窗口办理退票");
                    }
                });
            } else if (Integer.valueOf(map.get("order_status").toString()) == 2) { //已成功退票
                // Once the order is on the refund path the button does nothing when tapped.
                holder.setOnClickListener(R.id.btn_qby_submit_s, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // back_status 1 means the refund is in progress and 2 means it is done. Any other
                // value labels the button and the status as ticketed.
                if (Integer.valueOf(map.get("back_status").toString()) == 1) { //退票中
                    holder.setText(R.id.tv_qby_wfk, "已申请退票");
                    holder.setText(R.id.btn_qby_submit_s, "退款中");
                    holder.setBackgroundDrawable(R.id.btn_qby_submit_s, getDrawable(R.drawable.btn_rectangle_c_999999_bg));
                } else if (Integer.valueOf(map.get("back_status").toString()) == 2) { //退款成功
                    holder.setText(R.id.btn_qby_submit_s, "退款成功");
                    holder.setText(R.id.tv_qby_wfk, "退款成功");
                    holder.setBackgroundDrawable(R.id.btn_qby_submit_s, getDrawable(R.drawable.btn_rectangle_c_999999_bg));
                } else {
                    holder.setText(R.id.btn_qby_submit_s, "出票成功");
                    holder.setText(R.id.tv_qby_wfk, "出票成功");
                }
            }
        }
    }


    /**
     * 再次付款的回复：按 pay_type 调起支付宝或微信支付，也用于订单详情页
     */
    static void payAgain(final UltimateFragment fragment, String result) {
        // The reply holds pay_info, the provider payload, and order_info, whose pay_type chooses
        // the provider; any pay_type other than ALIPAY or WXPAY starts nothing.
        Map<String, Object> maps = JsonFormat.formatJson(result, "pay_info", "order_info");
        switch (JsonFormat.formatJson(maps.get("order_info"), "pay_type").get("pay_type").toString()) {
            case "ALIPAY":
                // pay_info goes to Alipay as a string; only a finished payment replaces the screen
                // with BuySuccessFrag, given an empty integral and order type 8.
                PayHelper.aliPay(fragment.getActivity(), maps.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean result) {
                        //s_integral,i_order_type
                        if (result) {
                            fragment.replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type"}, new Object[]{"", 8}), true);
                        }
                    }
                });
                break;
            case "WXPAY":
                // PayHelper.tag is set to 8 before the call, the same value the Alipay path passes
                // as i_order_type; no result listener is attached on this path.
                PayHelper.tag = 8;
                // Both casings of the signature key are pulled out of pay_info along with the
                // other WeChat fields.
                Map<String, Object> mapz = JsonFormat.formatJson(maps.get("pay_info"), "appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "package", "Sign", "sign");
                PayHelper.wxPay(fragment.getActivity(), mapz);
                break;
            default:
                break;
        }
    }

    /**
     * 再次付款接口
     */
    private void paymentStatus(String s, Long time) {
        //再次付款网络接口
        openUrl(Cons.URL.BASE + "/service/station/second_pay", new RequestParams(new String[]{"order_sn", "sess_id"},
                new String[]{s, getSessId()}), 3);
        DateFormat.getHour(System.currentTimeMillis(), time);
        Log.d(TAG, "url = " + Cons.URL.BASE + "/service/station/second_pay" + " , order_sn = " + s.toString() + " , sess_id = " + getSessId());
    }

    /**
     * Copies the tapped order and its first ticket into the private "info" preferences, then opens
     * OrdeDetailsFrag inside OwnActivity; the intent extras carry only the jump target, so the
     * details travel through these preferences.
     */
    private void jump(int postion, String sta, long time) {
        // Only the exact label 未付款 blocks the details screen; every other status text goes
        // through.
        if (!sta.equals("未付款")) {
            // The order's ticket_info is parsed again here with the detail fields that convertItem
            // does not extract.
            List<Map<String, Object>> info = JsonFormat.formatArray(order_infos.get(postion).get("ticket_info"), "seatno", "PassId", "order_sn", "carrystaname", "endstaname", "bustypename", "mile", "code");
            SharedPreferences info1 = getActivity().getSharedPreferences("info", getActivity().MODE_PRIVATE);
            SharedPreferences.Editor edit = info1.edit();
            edit.putString("orderSn", info.get(0).get("order_sn").toString());
            edit.putString("CarryStaName", info.get(0).get("carrystaname").toString());
            edit.putString("StopName", info.get(0).get("endstaname").toString());
            edit.putString("BusTypeName", info.get(0).get("bustypename").toString());
            edit.putString("code", info.get(0).get("code").toString());
            edit.putString("Mile", info.get(0).get("mile").toString());   //路程
            edit.putString("pay_type", order_infos.get(postion).get("pay_type").toString());   //付款类型
            edit.putString("pay_status", order_infos.get(postion).get("pay_status").toString());  //付款状态
            edit.putString("order_status", order_infos.get(postion).get("order_status").toString());  //订单状态
            edit.putString("back_status", order_infos.get(postion).get("back_status").toString());  //退款状态
            edit.putString("add_time", order_infos.get(postion).get("add_time").toString());//下单时间
            edit.putString("add_time", order_infos.get(postion).get("add_time").toString());//下单时间
            edit.putString("actual_pay", order_infos.get(postion).get("actual_pay").toString());
            edit.putString("need_pay", order_infos.get(postion).get("need_pay").toString());
            edit.putString("DrvDateTime", order_infos.get(postion).get("DrvDateTime").toString());
            // time is the departure time in milliseconds from convertItem, stored as a string.
            edit.putString("time", String.valueOf(time));
            edit.putString("PassId", info.get(0).get("PassId").toString());
            edit.putString("seatno", info.get(0).get("seatno").toString());
            Log.d("codecode", order_infos.get(postion).get("code").toString());
            // commit writes synchronously, so the values are saved before the details screen
            // starts.
            edit.commit();
            startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", OrdeDetailsFrag.class}, false);
        } else {
            toast("请先付款");
        }
    }

    /**
     * 申请退票
     */
    private void onRefundData(Object need_pay, Object actual_pay, Object order_sn, int postion) {
        // Sends a refund request tagged 2 using the order_sn of the first ticket of the order at
        // postion, with the session id.
        final List<Map<String, Object>> info = JsonFormat.formatArray(order_infos.get(postion).get("ticket_info"), "order_sn");
        openUrl(Cons.URL.BASE + "/service/station/RefundRequest", //申请退票
                new RequestParams(new String[]{"order_sn", "sess_id"}, new String[]{info.get(0).get("order_sn").toString(), getSessId()}), 2);
    }

    @Override
    public void openUrl() {
        // Requests the order list for the current page with the session id, tagged 1 so
        // onConnComplete parses the reply into order_infos.
        openUrl(Cons.URL.BASE + "/service/station2/order_list", //汽车票订单接口
                new RequestParams(new String[]{"page", "sess_id"}, new String[]{page, getSessId()}), 1);
        Log.d("stf", Cons.URL.BASE + "/service/station2/order_list" + "sess_id = " + getSessId());
        super.openUrl();
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long id, int type) {
        Log.d("spf", "123");
    }
}
