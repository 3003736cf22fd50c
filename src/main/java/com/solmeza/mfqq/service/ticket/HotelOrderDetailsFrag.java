/*
 * Shows the user's hotel orders as a list and offers per-order actions chosen by the server.
 * openUrl requests the list with flag 1. onConnComplete keeps the raw text, turns it into row maps
 * and inserts them, and convertItem picks each row's buttons from order_status_name and the "next"
 * operations array. Delete and pay go through a confirm dialog kept in show, which posts to that
 * operation's api with flag 2 or 3. The matching response dismisses the dialog, clears the rows
 * and reloads the list. Other actions replace this fragment with refund, review or order-detail
 * fragments.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.util.List;
import java.util.Map;

/**
 * 酒店订单
 */

public class HotelOrderDetailsFrag extends UltimateRecyclerFrag {
    private static final String TAG = "HotelOrderDetailsFrag";

    /**
     * Raw text of the last order-list response. Each row tap hands it to HotelOrderFrag together
     * with the row's position.
     */
    private String data;
    /**
     * Dialog from getShowAlertDialog. The flag 2 and 3 responses dismiss it, so those requests
     * must only be started from that dialog.
     */
    private AlertDialog show;
    private int position;
    private boolean first = true;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("酒店订单");
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Only the order list response overwrites data. Row taps pass this raw text to
        // HotelOrderFrag.
        Log.d(TAG, result);
        // Flags are 1 for the order list, 2 for delete and 3 for pay. Each matches the flag passed
        // to openUrl.
        switch (flag) {
            case 1:
                data = result;
                // Keeps only the listed keys of each order object. Nested values such as next and
                // room_info are parsed again per row in convertItem.
                List<Map<String, Object>> map =
                        JsonFormat.formatArray(result,
                                "id", "hotel_id", "order_sn",
                                "order_status", "hotel_name",
                                "hotel_logo", "room_type_id",
                                "room_info", "start_time", "end_time",
                                "days", "need_pay", "room_sum",
                                "name", "mobile", "pay_type",
                                "cdkey", "date", "next","order_status_name");
                insertAllData(map);
                break;
            case 2:
                Log.d(TAG, result);
                toast("删除订单成功");
                // Clears the rows and requests the list again; the flag 1 response refills them.
                getAdapter().clear();
                openUrl();
                show.dismiss();
                break;
            case 3:
                Map<String, Object> map2 = JsonFormat.formatJson(result,
                        "pay_type", "pay_info", "order_info");
                Map<String, Object> order_info_map = JsonFormat.formatJson(map2.get("order_info"), "pay_type");
                // The top-level pay_type picks the payment. For Alipay, pay_info is passed as the
                // order string. For WeChat Pay, pay_info is first split into its fields.
                if (map2.get("pay_type").toString().equals("ALIPAY")) {
                    PayHelper.aliPay(getActivity(), map2.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
                        @Override
                        public void onPayFinish(boolean b) {
                            // Only a successful Alipay payment replaces this screen with
                            // BuySuccessFrag.
                            if (b)
                                replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_order_id", "i_order_type"},
                                        new Object[]{"0", 9}), true);
                        }
                    });
                } else if (map2.get("pay_type").toString().equals("WXPAY")) {
                    PayHelper.tag = 8;

                    Map<String, Object> map3 = JsonFormat.formatJson(map2.get("pay_info"),
                            "appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "package", "Sign", "sign");
                    PayHelper.wxPay(getActivity(), map3);
                } else if (order_info_map.get("pay_type").toString().equals("OUTLINEPAY")) {
                } else if (order_info_map.get("pay_type").toString().equals("WALLETPAY")) {
                }
                // Runs for every pay type once the payment call has been started: it closes the
                // confirm dialog and reloads the list.
                show.dismiss();
                getAdapter().clear();
                openUrl();
                break;
        }
        // The base handler runs for every flag, after the cases above.
        super.onConnComplete(result, flag, tag);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_hotel_order_details;
    }

    @Override
    protected void convertItem(Object data, final UltimateRecycleHolder holder, final int position) {

        final Map<String, Object> map = (Map<String, Object>) data;
        // next lists the actions the server allows for this order. Its size and operate labels
        // choose the buttons below, and each entry's api is the path that is posted to.
        List<Map<String, Object>> next = JsonFormat.formatArray(map.get("next"), "operate", "operate", "api", "param");
        Map<String, Object> roomType = JsonFormat.formatJson(map.get("room_info"), "name", "home_image");
        holder.setImageViewByAddress(map.get("hotel_logo"), R.id.image_qby_icon, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
        holder.setText(R.id.tv_qb_hotel_name, map.get("hotel_name"));

        holder.setText(R.id.tv_qby_wfk, map.get("order_status_name"));

        holder.setText(R.id.tv_qb_name, roomType.get("name") + "    " + map.get("room_sum") + "间");
        String date = "MM月dd日";
        // start_time and end_time are in seconds and are multiplied by 1000 for millisecond
        // formatting; for example, 3600 becomes 3600000.
        holder.setText(R.id.tv_qby_date, "入离店日期  " + DateFormat.format(Long.valueOf(map.get("start_time").toString()) * 1000, date) + " - " + DateFormat.format(Long.valueOf(map.get("end_time").toString()) * 1000, date) + " | 共" + map.get("days") + "晚");
        holder.setText(R.id.tv_qby_need_pay, "￥" + map.get("need_pay"));

        // A row tap opens the order detail. onItemClickListener sets the same listener on this
        // view.
        holder.setOnClickListener(R.id.ll_qbY_onclik, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener(holder, position);
            }
        });

        // Three status texts ("退款申请中", "已评论", "拒绝退款") get a grey button labelled with the status,
        // hide delete, and do nothing on tap.
        if (map.get("order_status_name").toString().equals("退款申请中")){
            holder.setVisibility(R.id.btn_qby_delete, View.GONE);
            holder.setVisibility(R.id.btn_qby_state, View.VISIBLE);
            holder.setBackgroundDrawable(R.id.btn_qby_state, getDrawable(R.drawable.btn_rectangle_c_999999_bg));
            holder.setText(R.id.btn_qby_state, map.get("order_status_name"));
            holder.setOnClickListener(R.id.btn_qby_state, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else if (map.get("order_status_name").toString().equals("已评论")){
            holder.setVisibility(R.id.btn_qby_state, View.VISIBLE);
            holder.setVisibility(R.id.btn_qby_delete, View.GONE);
            holder.setBackgroundDrawable(R.id.btn_qby_state, getDrawable(R.drawable.btn_rectangle_c_999999_bg));
            holder.setText(R.id.btn_qby_state, map.get("order_status_name"));
            holder.setOnClickListener(R.id.btn_qby_state, new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                }
            });
        }else if (map.get("order_status_name").toString().equals("拒绝退款")) {
            holder.setVisibility(R.id.btn_qby_state, View.VISIBLE);
            holder.setVisibility(R.id.btn_qby_delete, View.GONE);
            holder.setBackgroundDrawable(R.id.btn_qby_state, getDrawable(R.drawable.btn_rectangle_c_999999_bg));
            holder.setText(R.id.btn_qby_state, map.get("order_status_name"));
            holder.setOnClickListener(R.id.btn_qby_state, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else if (map.get("order_status_name").toString().equals("已退款")) {
            // For "已退款" the state button is hidden and delete posts to next[0].api, so next must
            // hold at least one entry.
            holder.setVisibility(R.id.ll_qby_c, View.VISIBLE);
            holder.setBackgroundDrawable(R.id.btn_qby_state, getDrawable(R.drawable.tv_rectangle_bg));
            holder.setVisibility(R.id.btn_qby_state, View.GONE);
            holder.setVisibility(R.id.btn_qby_delete, View.VISIBLE);
            holder.setText(R.id.btn_qby_state, "删除");
            holder.setOnClickListener(R.id.btn_qby_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getShowAlertDialog(position, map.get("id").toString(), 2, "删除订单", "是否确定删除订单信息", next.get(0).get("api").toString());
                }
            });

        } else {
            // Any other status is driven by next. One entry gives at most a refund button. Two
            // entries give a delete button from next[0] and an action button from next[1].
            onItemClickListener(holder, position);
            holder.setBackgroundDrawable(R.id.btn_qby_state, getDrawable(R.drawable.blue_btn_rectangle_bg));
            if (next.size() == 1) {
                holder.setVisibility(R.id.btn_qby_delete, View.GONE);
                holder.setVisibility(R.id.btn_qby_state, View.VISIBLE);

                // A lone next entry becomes a button only when it is "申请退款", which opens
                // ApplyForRefundFrag with the order id. Any other label hides the button.
                if (next.get(0).get("operate").toString().equals("申请退款")) {
                    holder.setText(R.id.btn_qby_state, next.get(0).get("operate"));
                    holder.setOnClickListener(R.id.btn_qby_state, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putString("id", map.get("id").toString());
                            replaceFragment(new ApplyForRefundFrag().setArgument(b),false);
                        }
                    });
                } else {
                    holder.setVisibility(R.id.btn_qby_state, View.GONE);
                }
            } else if (next.size() == 2) {
                holder.setVisibility(R.id.btn_qby_delete, View.VISIBLE);
                holder.setVisibility(R.id.btn_qby_state, View.VISIBLE);

                holder.setText(R.id.btn_qby_state, next.get(1).get("operate"));
                holder.setText(R.id.btn_qby_delete, next.get(0).get("operate"));
                holder.setOnClickListener(R.id.btn_qby_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getShowAlertDialog(position, map.get("id").toString(), 2, "删除订单", "是否确定删除订单信息", next.get(0).get("api").toString());
                    }
                });

                // The second action's label picks its handler. "去评价" opens the Text fragment with
                // the order id. "去付款" asks the user to confirm need_pay, then posts with flag 3.
                // Other labels get no listener here.
                switch (next.get(1).get("operate").toString()) {
                    case "去评价":
                        holder.setOnClickListener(R.id.btn_qby_state, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle b = new Bundle();
                                b.putString("id", map.get("id").toString());
                                replaceFragment(new Text().setArgument(b), true);
                            }
                        });
                        break;
                    case "去付款":
                        holder.setOnClickListener(R.id.btn_qby_state, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getShowAlertDialog(position, map.get("id").toString(), 3, "支付提醒", "确定支付金额为￥" + map.get("need_pay") + "的订单", next.get(1).get("api").toString());
                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Removes the list's current item decoration before the base initEvent runs.
        removeCurrentItemDecoration();
        super.initEvent(savedInstanceState);
    }

    /**
     * Builds and shows a confirm dialog. On OK it posts sess_id and the order id to Cons.URL.BASE
     * + api with the given flag, and onConnComplete handles the reply. Only flags 2 and 3 send
     * anything.
     */
    private void getShowAlertDialog(int position, String id, int flag, String title, String message,
                                    String api){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        this.position = position;

        builder.setTitle(title);
        builder.setMessage(message);


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (flag) {
                    case 2:
                        openUrl(Cons.URL.BASE + api, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}), flag);
                        break;
                    case 3:
                        openUrl(Cons.URL.BASE + api, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}), flag);
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Kept in show so that onConnComplete can dismiss it once the request answers.
        show = builder.show();
    }

    /**
     * Passes the raw list response as "data" and the row index as "position" to HotelOrderFrag.
     */
    private void onItemClickListener(UltimateRecycleHolder holder, final int position) {
        holder.setOnClickListener(R.id.ll_qbY_onclik, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("data", data);
                b.putInt("position", position);
                replaceFragment(new HotelOrderFrag().setArgument(b),true);
            }
        });
    }



    @Override
    public void openUrl() {
        // Flag 1 routes the reply to the list case of onConnComplete; the base openUrl is then
        // called as well.
        openUrl(Cons.URL.BASE + "/hotel/order/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
        Log.d("spf", "url = " + Cons.URL.BASE + "/hotel/order/index");
        super.openUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result, whatever its request or result code, requests the list again.
        openUrl(Cons.URL.BASE + "/hotel/order/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
