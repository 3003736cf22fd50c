/*
 * Shows one ticket order fetched by its id and lets the user ask for a refund on some of its
 * still-valid tickets. openUrl loads the order with the session id and the s_id argument, and
 * onConnComplete fills in the counts, the refund status and the refund and QR-code buttons,
 * keeping values as view tags for later clicks. The refund button opens dialog 1, whose plus and
 * minus buttons share this fragment's click handler and change mRefundNum. Minus disables itself
 * once the count reaches 1, and plus refuses to go past mValidNum. Confirming sends that count as
 * request 1, and when that request completes the order is loaded again.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.ui.UltimateWebFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class TicketsOrderDetailFrag extends UltimateNetFrag implements View.OnClickListener {
    @Override
    public void onConnComplete(String s, int which, Object... tag) {
        // Request 1 is the refund submission; every other request id is treated as the detail load
        // and parsed here.
        switch (which) {
            default:
                Map<String, Object> map0 = JsonFormat.formatAllJson(s);
                setText(R.id.tv_order_no, "订单号: " + map0.get("order_sn"));
                setText(R.id.tv_name, map0.get("title"));
                setText(R.id.tv_price, "¥" + map0.get("price"));
                setText(R.id.tv_num, "x" + map0.get("amount"));
                // create_time must be a numeric Unix timestamp string; it is shown as
                // year.month.day.
                setText(R.id.tv_order_date, "购买日期: " + DateFormat.formatUnixDate(Long.valueOf(map0.get("create_time").toString()), "yyyy.MM.dd"));
                setText(R.id.tv_unuse, map0.get("valid_amount") + "张");
                setText(R.id.tv_use, map0.get("used_amount") + "张");
                // When back_status is "2" the row shows the refunded count; otherwise the row
                // appears only while apply_amount is above zero. The parent of tv_apply is
                // toggled, so its label shows and hides with it.
                if (map0.get("back_status").equals("2")) {
                    setViewVisible((View) findViewById(R.id.tv_apply).getParent(), View.VISIBLE);
                    setText(R.id.tv_refund_status, "已退款");
                    setText(R.id.tv_apply, map0.get("cancel_amount") + "张");
                } else {
                    if (Integer.valueOf(map0.get("apply_amount").toString()) > 0) {
                        setViewVisible((View) findViewById(R.id.tv_apply).getParent(), View.VISIBLE);
                        setText(R.id.tv_refund_status, "申请退款");
                        setText(R.id.tv_apply, map0.get("apply_amount") + "张");
                    } else
                        setViewVisible((View) findViewById(R.id.tv_apply).getParent(), View.GONE);
                }
                // mValidNum is refreshed here as the cap for the plus button, and valid_amount
                // rides on the refund button's tag into the dialog. For example, valid_amount 3
                // shows the button and caps the dialog at 3, while 0 hides the button.
                if ((mValidNum = Integer.valueOf(map0.get("valid_amount").toString())) > 0) {
                    setViewVisible(R.id.tv_apply_refund, View.VISIBLE);
                    setViewTag(R.id.tv_apply_refund, map0.get("valid_amount"));
                } else
                    setViewVisible(R.id.tv_apply_refund, View.GONE);
                // The QR button appears only when qrcode_href is present, and its tag holds the
                // URL opened on click; this branch never hides it again.
                if (!isEmpty(map0.get("qrcode_href"))) {
                    setViewVisible(R.id.tv_qr_code, View.VISIBLE);
                    setViewTag(R.id.tv_qr_code, map0.get("qrcode_href"));
                }
                break;
            case 1:
                // After a refund request completes, the order is fetched again so the counts and
                // status show the change.
                openUrl();
                break;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_hp_tickets_order_detail;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setFlexTitle("订单详情");
        // Both buttons route to onClick; onCreateDialog wires the dialog's plus and minus buttons
        // to the same handler.
        setOnClick(this, R.id.tv_apply_refund, R.id.tv_qr_code);
    }

    @Override
    public void openUrl() {
        // s_id is the order id put in the arguments by the order list, so getArguments() must hold
        // it.
        openUrl(Cons.URL.BASE + "/ticket/index/order_detail",
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public boolean isShowProgress(int which) {
        return true;
    }

    @Override
    public boolean isDismissProgress(int which) {
        // Only request 0 dismisses the progress indicator.
        return which == 0;
    }

    @Override
    public void onClick(View v) {
        // Plus and minus both carry the shared count TextView as their tag, set in onCreateDialog.
        switch (v.getId()) {
            case R.id.tv_ic_minus:
                TextView tvNum = (TextView) v.getTag();
                int origNum = Integer.valueOf(tvNum.getText().toString());
                // For example, 3 becomes 2 and minus stays enabled; 2 becomes 1 and minus is
                // disabled, so the count cannot go below 1 through this button.
                origNum--;
                tvNum.setText(String.valueOf(mRefundNum = origNum));
                if (origNum <= 1)
                    v.setEnabled(false);
                break;
            case R.id.tv_ic_plus:
                tvNum = (TextView) v.getTag();
                origNum = Integer.valueOf(tvNum.getText().toString());
                // Presses at or above mValidNum are refused with a toast naming the cap; with
                // mValidNum 0 every press is refused.
                if (mValidNum == 0 || origNum >= mValidNum) {
                    sendMessage(null, "最大只能退" + mValidNum + "张票", null, MessageHandler.WHAT_TOAST);
                    break;
                }
                tvNum.setText(String.valueOf(mRefundNum = ++origNum));
                ((ViewGroup) v.getParent()).findViewById(R.id.tv_ic_minus).setEnabled(true);
                break;
            case R.id.tv_apply_refund:
                // The tag is valid_amount; showDialog passes it to onPrepareDialog, which displays
                // it as the refundable count.
                showDialog(1, null, v.getTag());
                break;
            case R.id.tv_qr_code:
                replaceFragment(new UltimateWebFrag().setArgument(new String[]{"s_web_load_url", "s_flex_title"}, new Object[]{
                        v.getTag(), "门票二维码"
                }), true);
                break;
        }
    }

    /**
     * Refundable ticket count from the last detail load; it is the upper bound for the dialog.
     */
    private int mValidNum;
    /**
     * Quantity chosen in the dialog, sent as size in the refund request.
     */
    private int mRefundNum;

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle, Object tag) {
        IOSAlertDialog dialog = new IOSAlertDialog(getActivity()).setCustomContentView(R.layout.lay_hp_tickets_refund_dialog)
                .setTitle("选择退票数量").setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    @Override
                    public void onIOSClick(View view, Object dialog, int position) {
                        // Only the positive button submits; the request uses id 1, so
                        // onConnComplete reloads the order afterwards.
                        if (view.getId() == R.id.tv_positive)
                            openUrl(Cons.URL.BASE + "/ticket/index/refund_order",
                                    new RequestParams(new String[]{"sess_id", "id", "size"}, new String[]{getSessId(),
                                            getArguments().getString("s_id"), String.valueOf(mRefundNum)}), 1);
                    }
                });
        dialog.setTextColor(getColor(R.color.c_333333));
        dialog.setPositiveTextColor(getColor(R.color.c_333333));
        dialog.setNegativeTextColor(getColor(R.color.c_333333));
        View contentView = dialog.getContentView();
        View tvPlus = contentView.findViewById(R.id.tv_ic_plus);
        View tvMinus = contentView.findViewById(R.id.tv_ic_minus);
        TextView tvNum = (TextView) contentView.findViewById(R.id.tv_num);
        tvPlus.setTag(tvNum);
        tvMinus.setTag(tvNum);
        tvPlus.setOnClickListener(this);
        tvMinus.setOnClickListener(this);
        // Seeds mRefundNum from the layout's starting count, so confirming without touching plus
        // or minus still sends a number.
        mRefundNum = Integer.valueOf(tvNum.getText().toString());
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle, Object tag) {
        // Runs each time the dialog is shown and refreshes the refundable count from the tag
        // passed to showDialog.
        setText(dialog.findViewById(R.id.tv_refund_num), "当前可退票数量: " + tag);
    }
}
