/*
 * Forgot-password variant of the registration second step. It reuses the parent's form and
 * countdown fields but saves a new password through savePwd. It restores a resend countdown that
 * is still running from the stored send time, and treats any reply whose flag is not 1 as a
 * verification-code reply.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;
import android.widget.Button;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class ForgetPwdFrag extends RegisterSecondFrag {
    private String userId;

    @Override
    public void setTopTitle() {
        setFlexTitle(R.string.text_forget_password);
    }

    @Override
    public void setBtnText(Button btnNext) {
        btnNext.setText(getString(android.R.string.ok));
    }
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // This value is the time elapsed since the last code request. For example, a code sent
        // 15000 ms ago leaves 45000 ms on the countdown.
        long endTime = System.currentTimeMillis()
                - (Long) getPreference("ui_display", new String[]{"l_verify_code_time_60"}).get("l_verify_code_time_60");
        if(endTime < 60000L){
            this.endTime = 60000L - endTime;
            disableVerify();
        }
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        if (which == 1) {
            sendMessage(null, getString(R.string.text_change_pwd_success), null, MessageHandler.WHAT_TOAST);
            popBackStack();
        }else {
            sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
            // initEvent reads this stored send time to resume the countdown when the screen is
            // opened again.
            editPreference("ui_display", new String[]{"l_verify_code_time_60"}, new Object[]{System.currentTimeMillis()});
            Map<String, Object> map = JsonFormat.formatJson(result, "mobile", "code_verify", "userid");
            mobile = map.get("mobile").toString();
            verifyCode = map.get("code_verify").toString();
            editPreference("ui_display", new String[]{"s_code_verify"}, new Object[]{verifyCode});
            editPreference("ui_display", new String[]{"s_verify_mobile"}, new Object[]{mobile});
            // getUserId keeps the userid that confirmPwd later sends.
            getUserId(map);
            endTime = 60000L;
            disableVerify();
        }
    }


    @Override
    public boolean isDismissProgress(int flag) {
        return true;
    }

    @Override
    public void getUserId(Map<String, Object> map) {
        userId = map.get("userid").toString();
    }

    @Override
    public void confirmPwd() {
        // The phone number is read from the field, so it is whatever the user typed when the save
        // is sent.
        openUrl(Cons.URL.BASE + "/user/auth/savePwd", new RequestParams(new String[]{"newPwd", "confirmPwd", "userid","mobile"},
                new String[]{etPasswordFirst.getText().toString(), etPasswordAgain.getText().toString(), userId,getTextViewText(etPhoneNum)}),1);
    }

    @Override
    public void getVerifyCode() {
        // This request is sent without an explicit flag. onConnComplete handles every flag other
        // than 1 as this reply.
        openUrl(Cons.URL.BASE + "/user/auth/getVerity", new RequestParams(new String[]{"mobile"},
                new String[]{etPhoneNum.getText().toString()}));
    }

}
