/*
 * Implements one login page whose mode comes from the "type" argument: "1" shows phone plus SMS
 * code, any other value shows phone plus password and a visitor link. Requests are tagged by flag:
 * 3 is the code request and starts a 60-second countdown on the code button, 1 is any login reply
 * (code, password or visitor) and saves the session before asking for the module index, and 2 is
 * the module index reply, which is saved and two seconds later leads to startMainAct. The
 * countdown thread and the handler share the time field to update the code button.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.main.MainActivity;

import java.util.Map;

public class LoginFrag2 extends UltimateNetFrag implements View.OnClickListener {
    private EditText etCode, etPhone, etPassword, etPhone2;
    private TextView tvCode;
    private LinearLayout linCode, linpassword;
    private TextView tvVisitor;
    private CompatTextView circularProgressButton;
    ProgressBar mProgressBar;

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag){
            case 1:
                // The session and user ids from the login reply are saved under app_info before
                // the module index request, which sends getSessId().
                Map<String, Object> map = JsonFormat.formatJson(result, "sess_id", "userid", "mobile","password");
                editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{map.get("sess_id"), map.get("userid")});
                openUrl(Cons.URL.BASE + "/user/module/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 2);
                break;
            case 2:
                // The whole module reply is stored; startMainAct later compares its length.
                editPreference("module_info", new String[]{"s_module"}, new Object[]{result});
                // Schedules startMainAct 2000 ms later on the progress bar, only while the
                // fragment is still attached.
                if (isFragAttach()) {
                    mProgressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startMainAct();
                        }
                    }, 2000);

                }
                break;
            case 3:
                // Resets the countdown to 60 and runs it on a background thread: each second while
                // time is above zero it sends message 1, sleeps and decrements. The loop makes 61
                // passes, so after sixty ticks time is 0 and the last pass sends message 2.
                // Example: the button shows 60s, 59s and so on down to 1s, then its text is
                // restored.
                time = 60;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = time; i >= 0; i--){
                            if (time > 0){
                                try {
                                    handler.sendEmptyMessage(1);
                                    Thread.sleep(1000);
                                    time--;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * 开启MainActivity
     */
    private void startMainAct() {
            // Copies the saved account and user id into the application singleton first.
            CommunityApplication.getInstance().setUserName(String.valueOf(getPreference("user_info", "s_account").get("s_account")));
            CommunityApplication.getInstance().setPassword(String.valueOf(getPreference("app_info", "s_userid").get("s_userid")));
            Log.d("LoginFrag", getPreference("module_info", "s_module").get("s_module").toString().length() + "");
            // MainActivity opens only if the stored module text is longer than 10 characters,
            // carrying the login button's left and top as buttonX and buttonY; otherwise the
            // spinner is hidden and the button shown again.
            if (getPreference("module_info", "s_module").get("s_module").toString().length() > 10) {
                startActivity(MainActivity.class, new String[]{"buttonX", "buttonY"},
                        new Integer[]{circularProgressButton.getLeft(), circularProgressButton.getTop()}, true);
            } else {
                mProgressBar.setVisibility(View.GONE);
                circularProgressButton.setVisibility(View.VISIBLE);
            }

    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // After one second the spinner is replaced by the login button and the error text is shown
        // as a toast.
        postDelay(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                circularProgressButton.setVisibility(View.VISIBLE);
                toast(result);
            }
        }, 1000);
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_login2;
    }

    @Override
    protected void initView() {
        etCode = (EditText) findViewById(R.id.et_code);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPhone2 = (EditText) findViewById(R.id.et_phone2);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvVisitor = (TextView) findViewById(R.id.tv_visitor);
        linCode = (LinearLayout) findViewById(R.id.lin_code);
        linpassword = (LinearLayout) findViewById(R.id.lin_password);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        circularProgressButton = (CompatTextView) findViewById(R.id.tv_login);
        // Type "1" shows the code row and hides the password row and visitor link; any other type
        // does the reverse, and onClick applies the same test to choose which fields to send.
        if (getArguments().getString("type").equals("1")) {
            linCode.setVisibility(View.VISIBLE);
            linpassword.setVisibility(View.GONE);
            tvVisitor.setVisibility(View.GONE);
        } else {
            linCode.setVisibility(View.GONE);
            linpassword.setVisibility(View.VISIBLE);
            tvVisitor.setVisibility(View.VISIBLE);
        }
        setOnClick(this, R.id.tv_code, R.id.tv_login, R.id.tv_visitor, R.id.tv_register, R.id.tv_forget_password);
        // Only the password-mode fields are prefilled, from the credentials saved by the last
        // password login.
        Map<String, Object> preference = getPreference("user_info", new String[]{"s_password", "s_account"});
        etPhone2.setText(preference.get("s_account").toString());
        etPassword.setText(preference.get("s_password").toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_code:
                // A code is requested only for a non-empty phone number; its reply arrives with
                // flag 3 and starts the countdown.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    toast("请输入手机号");
                    return;
                }
                openUrl(Cons.URL.BASE + "/user/auth/getLoginVerityCode", 0, new RequestParams(new String[]{"mobile"},new String[]{etPhone.getText().toString()}),3);
                break;
            case R.id.tv_login:
                // Code mode sends mobile and mobile_code; password mode also saves the credentials
                // for prefilling before sending mobile and password. Both swap the button for the
                // spinner and use flag 1.
                if (getArguments().getString("type").equals("1")) {
                    if (TextUtils.isEmpty(etPhone.getText().toString())) {
                        toast("请输入手机号");
                        return;
                    } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                        toast("请输入验证码");
                        return;
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        circularProgressButton.setVisibility(View.GONE);
                        openUrl(Cons.URL.BASE + "/user/auth/login", 0, new RequestParams(new String[]{"mobile", "mobile_code"},new String[]{etPhone.getText().toString(), etCode.getText().toString()}),1);
                    }
                } else {
                    if (TextUtils.isEmpty(etPhone2.getText().toString())) {
                        toast("请输入手机号");
                        return;
                    } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                        toast("请输入密码");
                        return;
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                        circularProgressButton.setVisibility(View.GONE);
                        editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{etPassword.getText().toString(), etPhone2.getText().toString()});
                        openUrl(Cons.URL.BASE + "/user/auth/login", 0,  new RequestParams(new String[]{"mobile", "password"},new String[]{etPhone2.getText().toString(), etPassword.getText().toString()}),1);
                    }
                }
                break;
            case R.id.tv_register:
                replaceFragment(new RegisterFrag(), true);
                break;
            case R.id.tv_forget_password:
                replaceFragment(new FindPwdFrag(), true);
                break;
            case R.id.tv_visitor:
                Log.d("游客", Cons.URL.BASE + "/user/auth/touristLogin");
                mProgressBar.setVisibility(View.VISIBLE);
                circularProgressButton.setVisibility(View.GONE);
                // Visitor login sends no parameters and shares flag 1 with the other logins, so
                // its reply follows the same session and module path.
                openUrl(Cons.URL.BASE + "/user/auth/touristLogin", 0, null,1);
                break;

        }
    }
    /**
     * Seconds left on the code button; written by the countdown thread and read by the handler.
     */
    private int time = 60;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the fragment, so
     * messages from the countdown thread change the code button on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                // Message 2 restores the button; message 1 shows the remaining seconds, such as
                // "42s", while time is positive and otherwise restores the button the same way.
                switch (msg.what) {
                    case 2:
                        tvCode.setClickable(true);
                        tvCode.setEnabled(true);
                        tvCode.setText("发送验证码");
                        break;
                    case 1:
                        if (time > 0) {
                            tvCode.setClickable(false);
                            tvCode.setText(time + "s");
                        } else {
                            tvCode.setClickable(true);
                            tvCode.setEnabled(true);
                            tvCode.setText("发送验证码");
                        }
                        break;
                }
        }
    };
}
