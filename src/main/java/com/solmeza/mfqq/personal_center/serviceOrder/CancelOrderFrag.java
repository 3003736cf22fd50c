/*
 * Cancels a service order. initEvent fills a grid with cancel reasons chosen by the order type
 * argument. Tapping a reason marks it and copies it into the reason field, which is only visible
 * for "其他". The OK button opens a confirmation dialog, and its positive button posts the field's
 * text to the cancel endpoint for that type. On success a toast is shown, and the list position is
 * returned with RESULT_OK.
 */
package com.solmeza.mfqq.personal_center.serviceOrder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;

/**
 * 取消服务订单
 */
public class CancelOrderFrag extends UltimateNetFrag implements IOSAlertDialog.OnIOSAlertClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds the reason actually sent. onItemClick fills it, and the user can edit it when "其他" is
     * chosen.
     */
    private EditText etCancelReason;

    /**
     * Type codes come from the CANCEL_ORDER_TYPE argument and select both the reason list and the
     * cancel endpoint.
     */
    public static final int HOUSE_KEEPING_ORDER = 0x1;//家政订单
    public static final int PROPERTY_ORDER = 0x2;//物业报修
    public static final int EXPRESS_ORDER = 0x3;//快递订单
    public static final int GOVERNMENT_ORDER = 0x4;//政务订单
    /**
     * Passed to setResult so the caller can tell which result this is.
     */
    public static final int REQUEST_CODE = 0x10;
    public static final String CANCEL_ORDER_TYPE = "i_cancel_type";
    public static final String ORDER_ID = "s_order_id";
    public static final String ORDER_POSITION = "i_order_position";
    /**
     * Read from the ORDER_POSITION argument and handed back as "orderPosition" so the caller can
     * find the cancelled row.
     */
    private int mOrderPosition;//列表中项的坐标
    /**
     * Set in genCancelReason, and later read in onIOSClick to pick the endpoint.
     */
    private int mOrderType;//订单种类

    @Override
    public int setContentView() {
        return R.layout.lay_cancel_order;
    }

    @Override
    public void initView() {
        etCancelReason = (EditText) findViewById(R.id.et_cancel_reason);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_cancel_order);
        // Bundle.getInt returns 0 when the key is absent.
        mOrderPosition = getArguments().getInt(ORDER_POSITION);
        compatTextSize(new int[]{R.id.et_cancel_reason});
        setOnClick(this, new int[]{R.id.tv_ok});
        GridView gv = (GridView) findViewById(R.id.gv);
        // genCancelReason must run here, because it is also where mOrderType gets its value.
        gv.setAdapter(new CancelOrderAdapter(getActivity(), genCancelReason(), R.layout.lay_cancel_order_item));
        gv.setOnItemClickListener(this);
    }

    /**
     * 生成取消原因
     */
    private List genCancelReason() {
        // A missing argument gives 0, which matches no case.
        mOrderType = getArguments().getInt(CANCEL_ORDER_TYPE);
        List reason = new ArrayList<>();
        // Each known type adds five reasons, so the grid shows six items with "其他". An unknown
        // type shows only "其他".
        switch (mOrderType) {
            case HOUSE_KEEPING_ORDER:
                reason.add("阿姨没来");
                reason.add("家里没人");
                reason.add("已打扫过");
                reason.add("电话无人接听");
                reason.add("阿姨找不到路");
                break;
            case PROPERTY_ORDER:
                reason.add("维修人员没来");
                reason.add("家里没人");
                reason.add("电话无人接听");
                reason.add("服务态度不好");
                reason.add("故障已好");
                break;
            case EXPRESS_ORDER:
                reason.add("快递没来");
                reason.add("人在外面");
                reason.add("电话无人接听");
                reason.add("快件已寄出");
                reason.add("代发费用略贵");
                break;
            case GOVERNMENT_ORDER:
                reason.add("临时有事");
                reason.add("预约不上");
                reason.add("客服态度不好");
                reason.add("办事处太远");
                reason.add("政务已处理");
                break;
        }
        // Appended for every type, always as the last item, and matched by text in onItemClick.
        reason.add("其他");
        return reason;
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        hideInput();
        // Runs only after the cancel request completes, so the toast and result follow a server
        // reply.
        sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
        Intent intent = new Intent();
        intent.putExtra("orderPosition", mOrderPosition);
        // The caller gets RESULT_OK with the row position under the key "orderPosition".
        setResult(REQUEST_CODE, Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        // Only tv_ok is registered, so every click here opens the confirmation dialog.
        showDialog(1, null, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object tag) {
        // The same confirmation dialog is built for every id.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_determine_cancel_the_order)).setMessage(getString(R
                .string.text_after_cancellation_will_not_recover)).setOnIOSAlertClickListener(this);
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button sends a request; any other button just leaves the dialog.
        if (v.getId() == R.id.tv_positive) {
            // The order id parameter name differs per endpoint (appointid, appoint or hairid). An
            // unknown type sends nothing.
            switch (mOrderType) {
                case HOUSE_KEEPING_ORDER:
                    openUrl(Cons.URL.BASE + "/service/housekeep/cancelAppoint", new RequestParams(new String[]{"sess_id", "appointid",
                            "user_cancel_reason"}, new String[]{getSessId(), getArguments().getString(ORDER_ID), etCancelReason.getText()
                            .toString()}));
                    break;
                case PROPERTY_ORDER:
                    openUrl(Cons.URL.BASE + "/service/property/cancelAppoint", new RequestParams(new String[]{"sess_id", "appoint",
                            "user_cancel_reason"}, new String[]{getSessId(), getArguments().getString(ORDER_ID), etCancelReason.getText()
                            .toString()}));
                    break;
                case EXPRESS_ORDER:
                    openUrl(Cons.URL.BASE + "/service/express/expressCancel", new RequestParams(new String[]{"sess_id", "hairid",
                            "user_cancel_reason"}, new String[]{getSessId(), getArguments().getString(ORDER_ID), etCancelReason.getText()
                            .toString()}));
                    break;
                case GOVERNMENT_ORDER:
                    openUrl(Cons.URL.BASE + "/service/Government/cancelAppoint", new RequestParams(new String[]{"sess_id", "appointid",
                            "user_cancel_reason"}, new String[]{getSessId(), getArguments().getString(ORDER_ID), etCancelReason.getText()
                            .toString()}));
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View inflate, int position, long id) {
        // getChildCount counts only the visible child views, so only those markers are reset to
        // the outline circle.
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            ImageView iv = (ImageView) parent.getChildAt(i).findViewById(R.id.iv_circle);
            iv.setImageResource(R.drawable.circle_stroke);
        }
        ImageView iv = (ImageView) inflate.findViewById(R.id.iv_circle);
        iv.setImageResource(R.drawable.circle_solid);
        String reason = ((TextView) inflate.findViewById(R.id.tv_name)).getText().toString();
        // Only "其他" shows the field for typing; any other reason is sent without being visible.
        if ("其他".equals(reason))
            etCancelReason.setVisibility(View.VISIBLE);
        else
            etCancelReason.setVisibility(View.GONE);
        // The chosen reason text becomes both tag and content, so picking "其他" pre-fills the field
        // with "其他" until the user edits it.
        etCancelReason.setTag(parent.getItemAtPosition(position).toString());
        etCancelReason.setText(parent.getItemAtPosition(position).toString());
    }

    /**
     * 取消订单的adapter
     */
    private class CancelOrderAdapter extends CommonAdapter {

        public CancelOrderAdapter(Context context, List data, int resItemID) {
            super(context, data, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Each grid cell shows one reason string.
            holder.setText(R.id.tv_name, item);
        }
    }
}
