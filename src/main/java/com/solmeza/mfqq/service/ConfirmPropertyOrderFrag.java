/*
 * Confirms a property-fee payment. It shows the amount from the s_cost argument, lets the user
 * pick Alipay or WeChat Pay, then posts the order to the payFee endpoint. The server's reply names
 * the pay type and carries the payment info, which onConnComplete hands to the matching PayHelper
 * method. payType holds the choice between clicks. setPaytype clears both ticks through setDefault
 * before marking the chosen one, so only one tick shows at a time.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.BuySuccessFrag;

import java.util.Map;

public class ConfirmPropertyOrderFrag extends UltimateNetFrag implements View.OnClickListener {
    private TextView tvIcAlipay;

    private TextView tvIcWechat;

    /**
     * 0 selects Alipay and 1 WeChat, as set in setPaytype; the default 0 means Alipay is sent if
     * the user never taps a choice.
     */
    private int payType = 0;

    @Override
    public void initView() {
        tvIcAlipay = ((TextView) findViewById(R.id.tv_ic_alipay));
        tvIcWechat = ((TextView) findViewById(R.id.tv_ic_wechat));
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_property_pay_cost);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_payments,
                R.id.lin_alipay,
                R.id.lin_wechat
        );

        // s_cost is read from the fragment arguments and shown after the currency prefix; the same
        // value is sent as cost when paying.
        setText(R.id.tv_money,"缴费金额: ¥ " + getArgument("s_cost").get("s_cost"));
        mCompatible.compatHeight(new int[]{R.id.tv_money,R.id.tv_payments}, new int[]{150, 140});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_property_fee;
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, "pay_type", "pay_info");
        // Only ALIPAY and WXPAY are handled, and any other type does nothing. A missing pay_type
        // throws on toString.
        switch (map.get("pay_type").toString()) {
            case "ALIPAY":
                PayHelper.aliPay(getActivity(), (String) map.get("pay_info"), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean pay) {
                        if (pay) {
                            // Only a successful payment moves on, replacing this page with the
                            // success page and order type 5; a failed payment leaves the user on
                            // this page.
                            replaceFragment(new BuySuccessFrag().setArgument(new String[]{"i_order_type"}, new Object[]{5}), false);
                        }
                    }
                });
                break;
            case "WXPAY":
                // Set before wxPay starts, with the same order type 5 used on the Alipay path
                // placed after the slash.
                PayHelper.tag = "0" + "/" + "5";
                // Only prepayId is taken out of pay_info and passed to wxPay.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), "prepayId"));
                break;
        }
    }

    @Override
    public boolean isShowProgress(int flag) {
        // Every request shows the progress indicator.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_payments:
                Map<String, Object> argument = getArgument("s_id", "s_order_id", "s_cost");
                // Sends the session, the id, order id and cost from the arguments, and the chosen
                // payType converted by PayHelper.getPayType.
                openUrl(Cons.URL.BASE + "/service/propertyfee/payFee", new RequestParams(
                        new String[]{"sess_id", "id", "order_id", "pay_type", "cost"},
                        new String[]{getSessId(), (String) argument.get("s_id"), (String) argument.get("s_order_id"), PayHelper.getPayType(payType), (String) argument.get("s_cost")}
                ));
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
                setPaytype(v);
                break;
        }
    }
    private void setPaytype(View v) {
        setDefault();
        switch (v.getId()) {
            case R.id.lin_alipay:
                tvIcAlipay.setText(R.string.text_ic_big_tick);
                tvIcAlipay.setTextColor(getResources().getColor(R.color.c_53ccde));
                payType = 0;
                break;
            case R.id.lin_wechat:
                tvIcWechat.setText(R.string.text_ic_big_tick);
                tvIcWechat.setTextColor(getResources().getColor(R.color.c_53ccde));
                payType = 1;
                break;
        }
    }
    private void setDefault() {
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
    }
}
