/*
 * Password-reset form. The user requests a code for a phone number, and the server reply supplies
 * the mobile, the expected code and a user id. The new password is submitted only when the typed
 * phone and code match those values. onConnComplete tells the replies apart by flag: 2 for the
 * code request and 1 for the save. The fragment is also the Runnable for the 60-second resend
 * countdown, which run reposts each second.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class FindPwdFrag extends UltimateNetFrag implements View.OnClickListener,Runnable {
    TextView confirm,getVerifiCode;
    AutoCompleteTextView pwd, pwd2, phone,verifiCode;
    private String userId,verifyCode,mobile;
    /**
     * Milliseconds left on the resend countdown: set to 60000 on each code reply and lowered by
     * 1000 on each run.
     */
    protected long endTime;

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag) {
            case 1:
                sendMessage(null, getString(R.string.text_change_pwd_success), null, MessageHandler.WHAT_TOAST);
                onLeftClickListener();
                break;
            case 2:
                sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
                // The send time, and below it the expected code and mobile, are written to the
                // ui_display preferences as well as kept in the fields.
                editPreference("ui_display", new String[]{"l_verify_code_60"}, new Object[]{System.currentTimeMillis()});
                // The three values kept here are what clickFirm compares against and what confirm
                // sends as userid.
                Map<String,Object> map = JsonFormat.formatJson(result,"mobile","code_verify","userid");
                verifyCode = map.get("code_verify").toString();
                mobile = map.get("mobile").toString();
                userId = map.get("userid").toString();
                editPreference("ui_display", new String[]{"s_code_verify"}, new Object[]{verifyCode});
                editPreference("ui_display", new String[]{"s_verify_mobile"}, new Object[]{mobile});
                // The countdown restarts at 60 s before disableVerify posts the first tick.
                endTime = 60000L;
                disableVerify();
                break;
        }
    }

    public void getVerifyCode() {
        openUrl(Cons.URL.BASE + "/user/auth/getVerity", new RequestParams(new String[]{"mobile"},
                new String[]{phone.getText().toString()}),2);
    }

    private void confirm() {
        // userId comes from the code reply, and clickFirm only calls this after the typed code
        // matches that reply.
        openUrl(Cons.URL.BASE + "/user/auth/savePwd", new RequestParams(
                new String[]{"newPwd", "confirmPwd", "userid","mobile"},
                new String[]{pwd.getText().toString(), pwd2.getText().toString(), userId,phone.getText().toString()}),1);
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_findpwd;
    }

    @Override
    protected void initView() {
        phone = (AutoCompleteTextView) findViewById(R.id.et_phone_num);
        pwd = (AutoCompleteTextView) findViewById(R.id.et_password_first);
        pwd2 = (AutoCompleteTextView) findViewById(R.id.et_password_again);
        verifiCode = (AutoCompleteTextView) findViewById(R.id.et_verifiCode);
        confirm = (TextView) findViewById(R.id.btn_confirm);
        getVerifiCode = (TextView) findViewById(R.id.btn_get_verificationCode);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("设置密码");
        setOnFlexibleClickListener();
        setOnClick(this, confirm,getVerifiCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                clickFirm();
                break;
            case R.id.btn_get_verificationCode:
                getVerifyCode();
                break;
        }
    }

    private void clickFirm() {
        if (isEmpty(phone.getText().toString())) {
            toast("请输入手机号码");
        } else if (isEmpty(pwd.getText().toString())) {
            toast("请输入密码");
        } else if (isEmpty(pwd2.getText().toString())) {
            toast("请输入确认密码");
        } else if (isEmpty(verifiCode.getText().toString())) {
            toast("请填写验证码");
        } else if (!pwd.getText().toString().equals(pwd2.getText().toString())) {
            toast("两次密码输入不一致");
        } else if (pwd.getText().toString().length() < 6 || pwd.getText().toString().length() < 6) {
            toast("密码不能少于6位");
        } else {
            // The phone and code must equal the values from the last code reply. Before any reply,
            // mobile and verifyCode are null, so equals fails and the mismatch toast is shown.
            if (phone.getText().toString().equals(mobile) && verifiCode.getText().toString().equals(verifyCode)){
                confirm();

            }else{
                toast("手机号码和验证码不匹配");
            }
        }
    }

    @Override
    public void run() {
        // Once the count reaches zero, the callback is removed and the button is enabled again for
        // a new request.
        if(endTime <= 0){
            removeCallback(this);
            getVerifiCode.setText("点击发送");
            getVerifiCode.setEnabled(true);
        }else {
            if(isAdded()){
                // Example: starting from 60000, the first tick shows 60 and leaves 59000, and the
                // next tick shows 59. The label is not updated while the fragment is detached, but
                // the countdown keeps running.
                getVerifiCode.setText(getString(R.string.text_f_obtain_verify_code, endTime/1000L));
            }
            postDelay(this,1000);
            endTime -= 1000;
        }
    }

    protected void disableVerify(){
        if(isFragAttach()){
            postDelay(this,1000);
        }
        // The button is disabled even when the fragment is not attached and no tick is posted.
        getVerifiCode.setEnabled(false);
    }
}
