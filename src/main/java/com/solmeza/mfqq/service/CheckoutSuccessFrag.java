/*
 * Confirmation screen that shows the booked category, the visit time and the message from its
 * arguments, sizes several views, and closes when the back-home button is pressed.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.solmeza.mfqq.R;

import java.util.Map;

public class CheckoutSuccessFrag extends UltimateFragment implements View.OnClickListener {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_checkout_success);
        Map<String, Object> map = getArgument(new String[]{"s_visit_time", "s_message", "s_cate_name", "s_appointid"});

        // The visit time arrives as a Unix timestamp, is parsed with Long.valueOf and is formatted
        // as year, month, day and hours:minutes. A non-numeric value throws NumberFormatException.
        setText(new int[]{R.id.tv_cate_name, R.id.tv_time, R.id.tv_leave_message}
                , new String[]{map.get("s_cate_name").toString(),
                        DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("s_visit_time"))), "yyyy年MM月dd日 HH:mm"),
                        map.get("s_message").toString()});

        setOnClick(this, new int[]{R.id.tv_back_home});
        mCompatible.compatSize(R.id.iv_temp, 425, 159);
        // Heights pair with the views by index: 40, 374, 374 and 116.
        mCompatible.compatHeight(new int[]{R.id.v_temp1, R.id.rl_temp, R.id.rl_temp1, R.id.tv_back_home}
                , new int[]{40, 374, 374, 116});
    }

    @Override
    public int setContentView() {
        return R.layout.lay_checkout_success;
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        // Only the back-home button is registered, so every click closes the screen.
        finish();
    }
}
