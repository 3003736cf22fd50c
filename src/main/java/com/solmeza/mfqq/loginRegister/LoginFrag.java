/*
 * Drives the account-and-password login screen: a click on the login button checks both fields,
 * saves them, swaps the button for a spinning progress bar and posts them to the login endpoint.
 * The login reply stores the session and user ids, then either opens RegisterThirdFrag when
 * nickname or photo is empty, or saves the profile and logs into the chat SDK, whose onSuccess
 * callback asks for the module index. The module index reply (which 2) is saved and, two seconds
 * later, startMainAct opens MainActivity if the saved module text is long enough. Network failures
 * stop the spinner and bring the button back, and chat failures hide the bar and show the button.
 */
package com.solmeza.mfqq.loginRegister;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.EMCallBack;
import com.igexin.sdk.PushManager;
import com.solmeza.mfqq.CommunityApplication;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.HXSDKHelper;
import com.solmeza.mfqq.main.MainActivity;
import com.solmeza.mfqq.service.DemoIntentService;
import com.solmeza.mfqq.service.DemoPushService;
import com.solmeza.mfqq.util.CircularAnim;
import com.solmeza.mfqq.view.CircularProgressButton;

import java.util.Map;

/**
 * Acts as its own click listener and as the chat SDK login callback, so the chat login started in
 * onConnComplete reports back to onSuccess and onError here.
 */
public class LoginFrag extends UltimateNetFrag implements EMCallBack, View.OnClickListener {

    //EditText用于显示用户所填写账号
    private EditText etAccount;
    //EditText用于显示用户所填写密码
    private EditText etPassword;
    private TextView circularProgressButton;
    private TextView tvDialog;
    /**
     * isLogin turns true only when the module index reply arrives and gates startMainAct;
     * isHXLogin is set on chat login success and is only logged.
     */
    private boolean isHXLogin, isLogin;
    private RelativeLayout content;
    ProgressBar mProgressBar;
    /**
     * Spinner rotation created in addCircularAnim; it stays null until the first button animation
     * ends, which is why the cancel paths check it before use.
     */
    ObjectAnimator animator;
    RotateAnimation rotateAnimation;

    /**
     * 初始化监听事件
     *
     * @param savedInstanceState
     */
    @Override
    public void initEvent(Bundle savedInstanceState) {
        CircularAnim.init(700, 400, R.color.c_53ccde);
        String[] split = UltimateService.getStringMateData(getActivity(), "login_size").split(",");

        setOnClick(this, R.id.btn_login, R.id.tv_register, R.id.tv_forget_password, R.id.et_account, R.id.et_password);
        // Prefills the fields from the credentials saved on the last login attempt, which onClick
        // writes under the same user_info keys.
        Map<String, Object> preference = getPreference("user_info", new String[]{"s_password", "s_account", "b_save_pwd"});
        etAccount.setText(preference.get("s_account").toString());
        etPassword.setText(preference.get("s_password").toString());
        //推送服务启动

        PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
        // 注册自定义的 intent Service
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
    }

    /**
     * 提供Activity所依赖的布局
     *
     * @return
     */
    @Override
    public int setContentView() {
        return R.layout.lay_login1;
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        circularProgressButton = (TextView) findViewById(R.id.btn_login);
        tvDialog = (TextView) findViewById(R.id.tv_dialog);
        content = (RelativeLayout) findViewById(R.id.rl_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * 请求访问网络回调
     *
     * @param result
     * @param which
     * @param tag
     */
    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // which tells the requests apart: 2 is the module index reply, 1 resubmits the login with
        // the current fields, and every other value falls to default, which parses the login
        // reply.
        switch (which) {
            case 1:
                //提交账号密码
                openUrl(Cons.URL.BASE + "/user/auth/login", 0, new RequestParams(new String[]{"mobile", "password"}, new String[]{etAccount.getText().toString(), etPassword.getText().toString()}));
                break;
            default:
                // The session and user ids are saved under app_info before either branch runs, so
                // both paths below and the later startMainAct can read them back.
                Map<String, Object> map = JsonFormat.formatJson(result, "sess_id", "userid", "user_photo", "nickname");
                Log.d("LoginFrag", map.keySet().toString());
                editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{map.get("sess_id"), map.get("userid")});
                // With no nickname or no photo the user is sent to RegisterThirdFrag and the
                // module index is requested straight away, without the chat login.
                if (isEmpty(map.get("nickname")) || isEmpty(map.get("user_photo"))) {
                    replaceFragment(new RegisterThirdFrag(), true);
                    openUrl(Cons.URL.BASE + "/user/module/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 2);
                } else {
                    editPreference("user_info", new String[]{"s_nickname", "s_photo"}, new Object[]{map.get("nickname"), map.get("user_photo")});
                    // The module index is asked for once the chat login succeeds (onSuccess).
                    HXSDKHelper.getInstance().login(String.valueOf(map.get("userid")).trim(), this);
                }
                break;
            case 2:
                // Marks the app login as finished; startMainAct does nothing until this is true.
                isLogin = true;
                // The raw module reply is stored whole; startMainAct later decides on its length.
                editPreference("module_info", new String[]{"s_module"}, new Object[]{result});
                Log.i("Login256", "isLogin" + isLogin + "   isHXLogin " + isHXLogin);
                // The delayed start is scheduled only while the fragment is attached, and waits
                // 2000 ms before calling startMainAct.
                if (isFragAttach()) {
                    mProgressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startMainAct();
                        }
                    }, 2000);


                }
                break;
        }
    }

    /**
     * 访问网络 失败后的回调
     *
     * @param result
     * @param which
     * @param tag
     */
    @Override
    public void onConnError(final String result, int which, Object[] tag) {
        Log.d("onconnerror", result);
        // Waits one second, then stops the spinner and restores the login button if a spin was
        // started, and shows the error text as a toast either way.
        postDelay(new Runnable() {
            @Override
            public void run() {
                if (animator != null) {
                    animator.cancel();
                    mProgressBar.setVisibility(View.GONE);
                    circularProgressButton.setVisibility(View.VISIBLE);
                }
                toast(result);
            }
        }, 1000);

    }


    /**
     * button 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register://注册账户
                replaceFragment(new RegisterFrag(), true);
                break;
            case R.id.tv_forget_password:
                replaceFragment(new FindPwdFrag(), true);
                break;
            case R.id.btn_login:
                // Checks account first, then password; the first empty one produces a toast
                // through MessageHandler and nothing is sent.
                if (isEmpty(etAccount.getText())) {
                    sendMessage(null, getString(R.string.text_please_input_account), null, MessageHandler.WHAT_TOAST);
                } else if (isEmpty(etPassword.getText())) {
                    sendMessage(null, getString(R.string.text_please_input_pwd), null, MessageHandler.WHAT_TOAST);
                } else {
                    // The button animation starts before the request, so the spinner is already
                    // shown while the login is in flight.
                    addCircularAnim(v);

                    // Credentials are saved before the server answers, so initEvent prefills them
                    // next time even if this login fails.
                    editPreference("user_info", new String[]{"s_password", "s_account"}, new Object[]{etPassword.getText().toString(), etAccount.getText().toString()});
                    Log.d("error", "url" + Cons.URL.BASE);
                    //提交账号密码
                    openUrl(Cons.URL.BASE + "/user/auth/login", 0, new RequestParams(new String[]{"mobile", "password"}, new String[]{etAccount.getText().toString(), etPassword.getText().toString()}));
                }
                break;

        }
    }

    /**
     * Shrinks the tapped button in a circle down to half the progress bar's height, and only when
     * that ends shows the bar and spins it through 360 degrees every 400 ms, repeating until
     * cancelled. Example: a 48 px bar gives an end radius of 24 px.
     */
    private void addCircularAnim(View mChangeBtn2) {
        CircularAnim.hide(mChangeBtn2).endRadius(mProgressBar.getHeight() / 2).go(new CircularAnim.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                mProgressBar.setVisibility(View.VISIBLE);
                animator = ObjectAnimator.ofFloat(mProgressBar, "rotation", 0, 360);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                LinearInterpolator lin = new LinearInterpolator();
                animator.setInterpolator(lin);
                animator.setDuration(400);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.start();

            }
        });
    }

    @Override
    public boolean isShowProgress(int which) {
        // Returns false for every request id; the screen relies on its own spinner instead.
        return false;
    }

    @Override
    public boolean isDismissProgress(int which) {
        return false;
    }

    @Override
    public void onSuccess() {

        Log.i("Loginsuccess", "isHXLogin");
        // Only an attached fragment records the chat login and asks for the module index with
        // which 2, which in turn leads to startMainAct.
        if (isFragAttach()) {
            isHXLogin = true;
            Log.i("Loginsuccess", "   isHXLogin" + isHXLogin);
            openUrl(Cons.URL.BASE + "/user/module/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 2);

        }
    }

    /**
     * 环信数据加载错误
     *
     * @param i
     * @param s
     */
    @Override
    public void onError(int i, String s) {
        Log.d("onerror", s + " i:" + i);
        // The view changes are posted with runOnUiThread so they run on the UI thread whichever
        // thread delivers this callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                circularProgressButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onProgress(int i, String s) {

    }

    /**
     * 开启MainActivity
     */
    private void startMainAct() {
        Log.i("Login", "isLogin" + isLogin + "   isHXLogin" + isHXLogin);
        // Nothing happens unless the module index reply has set isLogin.
        if (isLogin) {
            Log.i("Login", "ok4");
            // Copies the saved account and the saved user id into the application singleton before
            // leaving the screen.
            CommunityApplication.getInstance().setUserName(String.valueOf(getPreference("user_info", "s_account").get("s_account")));
            CommunityApplication.getInstance().setPassword(String.valueOf(getPreference("app_info", "s_userid").get("s_userid")));
            Log.d("LoginFrag", getPreference("module_info", "s_module").get("s_module").toString().length() + "");
            // Opens MainActivity only when the stored module text is longer than 10 characters,
            // passing the login button's left and top as buttonX and buttonY; otherwise the
            // spinner is stopped and the button restored. Example: a 5-character reply takes the
            // else branch.
            if (getPreference("module_info", "s_module").get("s_module").toString().length() > 10) {
                startActivity(MainActivity.class, new String[]{"buttonX", "buttonY"},
                        new Integer[]{circularProgressButton.getLeft(), circularProgressButton.getTop()}, true);
            } else if (animator != null) {
                animator.cancel();
                mProgressBar.setVisibility(View.GONE);
                circularProgressButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Animates a CircularProgressButton's progress from 1 to 100 over 3 seconds with easing in and
     * out, pushing each animated value into setProgress.
     */
    private void simulateSuccessProgress(final CircularProgressButton button) {
        ValueAnimator widthAnimation = ValueAnimator.ofInt(1, 100);
        widthAnimation.setDuration(3000);
        widthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                button.setProgress(value);
            }
        });
        widthAnimation.start();
    }


}
