/*
 * Loads one order's detail, keyed by the session id and the s_order_sn argument, and fills the
 * order detail layout from the reply.
 */
package com.solmeza.mfqq.service;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class ParticularsFrag extends UltimateNetFrag {
    @Override
    public void onConnComplete(String respond, int requestCode, Object... compaments) {
        // Parses the reply into one map by the listed keys; fields are then copied straight into
        // the text views.
        Map<String, Object> map = JsonFormat.formatJson(respond, new String[]{"id", "order_sn", "order_sn", "type_id", "type_name", "money", "status", "create_time", "pay_no", "mobile", "pay_type", "user_name", "address"});
        setText(R.id.tv_order_no, map.get("order_sn"));
        setText(R.id.tv_money, map.get("type_name"));
        setText(R.id.tv_pay_money, map.get("money"));
        // Status "1" shows paid and any other value shows unpaid; pay_type below works the same
        // way for online payment.
        if (map.get("status").equals("1")) {
            setText(R.id.tv_payment_method, "支付成功");
        } else {
            setText(R.id.tv_payment_method, "未支付");
        }
        // create_time is parsed to a long and shown in MM-dd HH:mm form, so the year is not
        // displayed.
        setText(R.id.tv_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("create_time"))), "MM-dd HH:mm"));
        setText(R.id.tv_phone_num, map.get("mobile"));
        if (map.get("pay_type").equals("1")) {
            setText(R.id.tv_mode_of_payment, "在线支付");
        } else {
            setText(R.id.tv_mode_of_payment, "非在线支付");
        }
        setText(R.id.tv_name, map.get("user_name"));
        setText(R.id.tv_address, map.get("address"));

    }

    @Override
    public int setContentView() {
        return R.layout.lay_order_detail;
    }

    @Override
    public void openUrl( ) {
        // order_sn comes from the s_order_sn argument, so the fragment must be created with that
        // argument set.
        openUrl(Cons.URL.BASE + "/service/Customizefee/detail",
                new RequestParams(new String[]{"sess_id","order_sn"}, new String[]{getSessId(),getArguments().getString("s_order_sn")}),
                false);
    }

    @Override
    public void initView() {
        setFlexTitle("订单详情");
        setOnFlexibleClickListener();
    }
}
