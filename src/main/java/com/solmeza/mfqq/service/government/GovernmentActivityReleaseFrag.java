/*
 * First step of publishing an event: collects title, place, headcount limit and three times, then
 * validates and hands them to the next step. One shared time picker serves all three time fields.
 * Each tap stores the tapped view's id as the picker flag, and onTimeSelect uses that flag to
 * decide which time field and label to fill. The next step receives the times converted to
 * seconds.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;

import java.util.Date;

/** 发布活动 */
public class GovernmentActivityReleaseFrag extends UltimateFragment implements TimePopupWindow.OnTimeSelectListener,View.OnClickListener {

       /**
        * The list fragment starts this form with this code and refreshes when it returns OK.
        */
       public static final int REQUEST_CODE = 112;
    private EditText etAddress;
    private EditText etLimitNum;
    private EditText etTitle;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvEndOfRegTime;

    /**
     * The picked times are in milliseconds and stay 0 until chosen.
     */
    private long startTime;
    private long endTime;
    private long endOfRegTime;

    private TimePopupWindow pwTime;

    @Override public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_release_activity);
        setFlexRightText(getString(R.string.text_next));
        setOnFlexibleClickListener();
        // Uses the fields assigned in initView.
        compatTextSize(etAddress, etLimitNum, etTitle);
        setOnClick(this, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_end_of_registration_time);
    }

    @Override public int setContentView() { return R.layout.lay_activity_release; }

    @Override public void initView() {
        etTitle = (EditText) findViewById(R.id.et_title);
        etLimitNum = (EditText) findViewById(R.id.et_limit_num);
        etAddress = (EditText) findViewById(R.id.et_address);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvEndOfRegTime = (TextView) findViewById(R.id.tv_end_of_registration_time);
    }

    @Override public void onClick(View v) {
        hideInput();
        // The popup is created once and reused for all three time fields.
        if (pwTime == null) {
            pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
            pwTime.setOnTimeSelectListener(this);
        }
        // The tapped view's id becomes the flag passed back to onTimeSelect.
        pwTime.setFlag(v.getId());
        pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
    }

    @Override public void onRightClickListener() {
        // The time labels are filled only in onTimeSelect together with their times, so a
        // non-empty label means that time was chosen.
        if (!TextUtils.isEmpty(etAddress.getText()) && !TextUtils.isEmpty(etLimitNum.getText())
                && !TextUtils.isEmpty(etTitle.getText()) && !TextUtils.isEmpty(tvEndTime.getText())
                && !TextUtils.isEmpty(tvStartTime.getText()) && !TextUtils.isEmpty(tvEndOfRegTime.getText())) {
            // The rules are: start after now, end not before start, deadline not after start. For
            // example, start 2000, end 1500 fails the second check.
            if (startTime < System.currentTimeMillis())
                sendMessage(null, "开始时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
            else if (endTime < startTime)
                sendMessage(null, "结束时间应大于开始时间", null, MessageHandler.WHAT_TOAST);
            else if (endOfRegTime > startTime)
                sendMessage(null, "截止时间应早于开始时间", null, MessageHandler.WHAT_TOAST);
            else {
                // Milliseconds are divided by 1000 into seconds, matching the Unix seconds the
                // list and detail screens read back. The EditText contents are passed as their
                // Editable objects.
                replaceFragment(new GovernmentActivityReleaseNextFrag().setArgument(new String[]{"s_address", "s_limit_num", "s_title", "l_start_time", "l_end_time", "l_end_of_reg_time"},
                        new Object[]{etAddress.getText(), etLimitNum.getText(), etTitle.getText(), startTime / 1000, endTime / 1000, endOfRegTime / 1000}), true);
            }
        } else sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
    }

    @Override public void onTimeSelect(Date date, Object tag, int flag) {
        switch (flag) {
            case R.id.tv_start_time:
                startTime = date.getTime();
                tvStartTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
            case R.id.tv_end_time:
                endTime = date.getTime();
                tvEndTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
            case R.id.tv_end_of_registration_time:
                endOfRegTime = date.getTime();
                tvEndOfRegTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                break;
        }
    }

    @Override public void onDestroy() {
        // The popup is dismissed so it does not outlive the fragment.
        if (pwTime != null) pwTime.dismiss();
        super.onDestroy();
    }
}
