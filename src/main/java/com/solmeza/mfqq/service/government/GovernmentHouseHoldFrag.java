/*
 * Form for sending an opinion to the government with a name, content, phone number and SMS code.
 * Asking for a code starts a 60-second countdown on the code button: run() re-posts itself every
 * second until the time is used up. The time of the last code request is kept in the ui_display
 * preference, so the countdown resumes when the screen is reopened. Submit requests carry flag 1,
 * while code requests use the default flag, so onConnComplete tells the two replies apart by flag.
 * The right-hand action opens GovernmentMyHouseHoldFrag.
 */
package com.solmeza.mfqq.service.government;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

public class GovernmentHouseHoldFrag extends UltimateNetFrag implements View.OnClickListener, Runnable {

    /**
     * Both buttons are looked up in initEvent, where their own click listeners are set.
     */
    CompatTextView subTextview;
    CompatTextView getVerityCode;
    /**
     * Milliseconds left on the code countdown. It is set in onConnComplete or initEvent, and run()
     * lowers it by 1000 each tick.
     */
    private long mEndTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:

                openUrl(Cons.URL.BASE + "/government/opinion/add", new RequestParams(
                        new String[]{"sess_id", "name", "content", "mobile", "opinion_code_verify", "opinion_mobile"},
                        new String[]{getSessId(), getTextViewText(R.id.et_nickname), getTextViewText(R.id.et_content),
                                getTextViewText(R.id.et_phone_num), getTextViewText(R.id.et_verifiCode),
                                getTextViewText(R.id.et_phone_num)}), 1);
                break;

            case R.id.tv_get_verificationCode:
                if (isEmpty(getTextViewText(R.id.et_phone_num))) {
                    toast("请先输入手机号码");
                } else {
                    openUrl(Cons.URL.BASE + "/government/opinion/getVerityCode", new RequestParams(
                            new String[]{"sess_id", "mobile"},
                            new String[]{getSessId(), getTextViewText(R.id.et_phone_num)}));
                }
                break;
        }
    }

    @Override
    public boolean isShowProgress(int flag) {
        // A progress indicator is shown for every request, whatever its flag.
        return true;
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag) {
            case 1:
                // After a successful submit, the toast is shown, then the left action runs, then
                // the right action runs, which opens GovernmentMyHouseHoldFrag.
                sendMessage(null, "提交成功", null, MessageHandler.WHAT_TOAST);
                onLeftClickListener();
                onRightClickListener();
                break;

            default:
                sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
                // Stores the moment the code was sent, so initEvent can work out the remaining
                // countdown after the screen is recreated.
                editPreference("ui_display",
                        new String[]{"l_verify_code_60"}, new Object[]{System.currentTimeMillis()});
                // Each new code restarts a full 60-second countdown.
                mEndTime = 60 * 1000;
                disableVerify();
                break;
        }
    }

    @Override
    public void onConnError(String result, int flag, Object... tag) {
        toast(result);
    }

    /**
     * The first tick is scheduled one second ahead. The button shrinks its text and stays disabled
     * until run() reaches zero.
     */
    private void disableVerify() {
        postDelay(this, 1000);
        compatTextSize(R.id.tv_get_verificationCode, 30f);
        setEnable(R.id.tv_get_verificationCode, false);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_house_hold;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightText("我的意见");

        subTextview = (CompatTextView) findViewById(R.id.tv_submit);
        getVerityCode = (CompatTextView) findViewById(R.id.tv_get_verificationCode);
        mCompatible.compatHeight(R.id.tv_submit, 138);

        // 根据上次获取验证码的时间, 恢复剩余的倒计时
        long compareByMillis = System.currentTimeMillis();
        // This is the time elapsed since the last stored code request. For example, a code sent 45
        // s ago gives 45000, so mEndTime becomes 15000 and the countdown resumes at 15.
        compareByMillis -= (long) getPreference("ui_display", new String[]{"l_verify_code_60"}).get("l_verify_code_60");

        // Once 60 s or more have passed, the button stays enabled and no countdown starts.
        if (compareByMillis < 60 * 1000) {
            mEndTime = 60 * 1000 - compareByMillis;
            disableVerify();
        }

        subTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty before the submit request with flag 1 is sent;
                // otherwise a toast asks for the details.
                if (!isEmpty(getTextViewText(R.id.et_nickname))
                        && !isEmpty(getTextViewText(R.id.et_content))
                        && !isEmpty(getTextViewText(R.id.et_phone_num))
                        && !isEmpty(getTextViewText(R.id.et_verifiCode))) {
                    openUrl(Cons.URL.BASE + "/government/opinion/add", new RequestParams(
                            new String[]{"sess_id", "name", "content", "mobile", "opinion_code_verify", "opinion_mobile"},
                            new String[]{getSessId(), getTextViewText(R.id.et_nickname), getTextViewText(R.id.et_content),
                                    getTextViewText(R.id.et_phone_num), getTextViewText(R.id.et_verifiCode),
                                    getTextViewText(R.id.et_phone_num)}), 1);
                } else {
                    toast("请输入详细信息");
                }
            }
        });

        getVerityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code can only be requested once a phone number has been entered. Its reply
                // lands in the default branch of onConnComplete.
                if (isEmpty(getTextViewText(R.id.et_phone_num))) {
                    toast("请先输入手机号码");
                } else {
                    openUrl(Cons.URL.BASE + "/government/opinion/getVerityCode", new RequestParams(
                            new String[]{"sess_id", "mobile"},
                            new String[]{getSessId(), getTextViewText(R.id.et_phone_num)}));
                }
            }
        });

    }

    @Override
    public void onRightClickListener() {
        replaceFragment(new GovernmentMyHouseHoldFrag(), true);
    }

    @Override
    public void run() {
        // Once the time is used up, this tick removes any pending tick, restores the label and
        // text size, and enables the button. Otherwise it shows the whole seconds left, schedules
        // the next tick and subtracts one second. Starting from 60000, it shows 60 down to 1, and
        // the next tick restores the button.
        if (mEndTime <= 0) {
            removeCallback(this);
            setText(R.id.tv_get_verificationCode, R.string.text_testGetCode);
            compatTextSize(R.id.tv_get_verificationCode, 40f);
            setEnable(R.id.tv_get_verificationCode, true);
        } else {
            setText(R.id.tv_get_verificationCode,
                    getString(R.string.text_f_obtain_verify_code, mEndTime / 1000));
            postDelay(this, 1000);
            mEndTime -= 1000;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so that run() does not touch the views after the fragment is
        // destroyed.
        removeCallback(this);
    }
}
