/*
 * Shows an item's purchase notice read from the s_data JSON argument: title, notice text, market
 * price and two tags. pay_type "1" shows the online-payment tag in colour c_f76969; any other
 * value shows the pay-on-site tag in c_57B590. validity_type "1" shows "usable same day", and any
 * other value shows "book ahead". The booking button forwards this fragment's own arguments to
 * TicketsBookingFrag, so both pages read the same s_data.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;

import java.util.Map;

/**
 * 票务预订须知
 */

public class TicketsNoteFrag extends UltimateFragment implements View.OnClickListener {

    @Override
    protected int setContentView() {
        return R.layout.lay_hp_tickets_note;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("购买须知");
        Map<String, Object> datum = JsonFormat.formatAllJson(getArgument(new String[]{"s_data"}).get("s_data"));
        setText(R.id.tv_name, datum.get("title"));
        setText(R.id.tv_content, datum.get("notice"));
        setText(R.id.tv_new_price, "¥ " + datum.get("market_price"));
        // pay_type is compared to the string "1" with equals.
        if (datum.get("pay_type").equals("1")) {
            setText(R.id.tv_payment_method, "在线支付");
            setTextColor(R.id.tv_payment_method, getColor(R.color.c_f76969));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, getColor(R.color.c_f76969));
            drawable.setColor(Color.WHITE);
            findViewById(R.id.tv_payment_method).setBackgroundDrawable(drawable);
        } else {
            setText(R.id.tv_payment_method, "景区到付");
            setTextColor(R.id.tv_payment_method, getColor(R.color.c_57B590));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, getColor(R.color.c_57B590));
            drawable.setColor(Color.WHITE);
            findViewById(R.id.tv_payment_method).setBackgroundDrawable(drawable);
        }
        // The type tag always gets this outline and text colour. Only its text depends on
        // validity_type.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(1, getColor(R.color.c_f76969));
        drawable.setColor(Color.WHITE);
        findViewById(R.id.tv_type).setBackgroundDrawable(drawable);
        setTextColor(R.id.tv_type, getColor(R.color.c_f76969));
        if (datum.get("validity_type").equals("1"))
            setText(R.id.tv_type, "当日可用");
        else setText(R.id.tv_type, "提前预约");
        setOnClick(this, new int[]{R.id.tv_booking});
    }

    @Override
    public void onClick(View v) {
        // Passes this fragment's Bundle unchanged, so the booking page parses the same s_data.
        replaceFragment(new TicketsBookingFrag().setArgument(getArguments()), true);
    }

}
