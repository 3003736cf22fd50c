/*
 * Redeems a recharge card with its number, its password and an SMS verification code, and locks
 * the code button for 30 seconds after each send. The code request uses id 1; its reply stores the
 * send time in preferences and starts a countdown that this class runs as a Runnable every second.
 * initEvent reads the stored time, so reopening the screen within 30 seconds resumes the rest of
 * the lock. Any other reply is the recharge result, which shows a success message and sets
 * RESULT_OK.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

/**
 * @description: 充值卡充值
 * ---------------
 */

public class RechargeableCardFrag extends UltimateNetFrag implements View.OnClickListener, Runnable {
    private EditText etCarNum;
    private EditText etPassword;
    private EditText etVerificationCode;
    private TextView tvVerificationCode;

    /**
     * Milliseconds left in the resend lock. The countdown shows it and lowers it in steps of 1000.
     */
    private long mEndTime;

    @Override
    public void initView() {
        setFlexTitle("充值卡充值");//设置标题
        setOnFlexibleClickListener();

        etCarNum = (EditText) findViewById(R.id.et_number);//卡号
        etPassword = (EditText) findViewById(R.id.et_password);//密码
        etVerificationCode = (EditText) findViewById(R.id.et_verifiCode);//验证码
        tvVerificationCode = (TextView) findViewById(R.id.tv_get_verificationCode);//发送验证码
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnClick(this, R.id.tv_submit, R.id.tv_get_verificationCode);
        compatTextSize(new int[]{R.id.et_number,R.id.et_password,R.id.et_verifiCode});//电话号码,密码，验证码
        //计算间隔时间
        final long time = (Long) getPreference("ui_display", "l_verify_code_30").get("l_verify_code_30");//获取用户设置的属性
        long distance = System.currentTimeMillis() - time;
        // Only a send less than 30 s ago resumes the lock. For example, a send 12 s ago leaves
        // mEndTime at 18000, so the label counts down from 18.
        if (distance < 30 * 1000) {//30s间隔
            mEndTime = 30 * 1000 - distance;
            disableVerify();
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        switch (which) {
            case 1://发送验证码
                tvVerificationCode.setEnabled(false);
                JsonFormat.formatJson(result, new String[]{"code_verify", "mobile"});// 验证码、手机号码
                sendMessage(null, "验证码已发送至您的手机", null, 94208);//提示发送验证码成功

                //纪录验证码发送的时间
                final String key = "ui_display", label = "l_verify_code_30";
                long longTime = System.currentTimeMillis();
                // Saves the send time so the lock holds even after the user leaves and reopens
                // this screen.
                editPreference(key, new String[]{label}, new Object[]{longTime});
                mEndTime = 30 * 1000;
                disableVerify();
                break;
            default:
                sendMessage(null, "充值成功！", null, 94208);
                setResult(Activity.RESULT_OK);
                break;
        }
    }

    private void disableVerify() {//禁用验证
        // Queues the first countdown tick one second later, then shrinks and disables the button.
        postDelay(this, 1000);//间隔时间
        compatTextSize(R.id.tv_get_verificationCode, 30f);//计算字体大小
        setEnable(R.id.tv_get_verificationCode, false);//设置为不使用的
    }

    @Override
    public void run() {
        // At zero, the button gets back its normal text and size and is enabled again. Otherwise
        // it shows the whole seconds left and schedules the next tick. Starting from 30000, the
        // label runs from 30 down to 1, and the 31st tick restores the button.
        if (mEndTime <= 0) {
            removeCallback(this);
            setText(R.id.tv_get_verificationCode, "发送验证码");//剩余时间文字
            compatTextSize(R.id.tv_get_verificationCode, 40f);//计算字体大小
            setEnable(R.id.tv_get_verificationCode, true);
        } else {
            setText(R.id.tv_get_verificationCode, getString(R.string.text_f_obtain_verify_code, mEndTime / 1000));//剩余时间文字
            postDelay(this, 1000);
            mEndTime -= 1000;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so that the countdown no longer touches the views after the fragment
        // is destroyed.
        removeCallback(this);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_rechargeable_card;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit://充值
                // All three fields must be non-empty. The request has no id 1, so its reply is
                // handled as the recharge result.
                if (!isEmpty(etCarNum.getText()) && !isEmpty(etPassword.getText()) && !isEmpty(etVerificationCode.getText())) {
                    openUrl(Cons.URL.BASE + "/user/card/index", new RequestParams(new String[]{"sess_id", "code_verify", "number", "password"}, new String[]{getSessId(), etVerificationCode.getText().toString(), etCarNum.getText().toString(), etPassword.getText().toString()}));
                } else {
                    sendMessage(null, "请完善信息！", null, 94208);
                }
                break;
            case R.id.tv_get_verificationCode://发送验证码
                // Only the card number is checked before a code is requested, and the request
                // sends just the session id.
                if (isEmpty(etCarNum.getText())) {
                    sendMessage(null, "请输入卡号！", null, 94208);
                } else {
                    openUrl(Cons.URL.BASE + "/user/card/getCardcode", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
                }
                break;
        }
    }
}
