/*
 * Shows a full-screen splash image, resolves the server base URL, and after a delay sends the user
 * to the guidance page on first run, or otherwise to the login or main screen depending on whether
 * a session id is stored. Two delayed tasks can call start: the one posted in initEvent, and one
 * posted after onResponse loads a remote image. mIsLoading stops the first from navigating once
 * the remote image is loading, and mIsJump lets start navigate only once.
 */
package com.solmeza.mfqq.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.BaseActivity;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.loginRegister.LoginActivity;

@SuppressWarnings("unused")
public class WelcomeActivity extends BaseActivity implements MultiPartStringRequest.RequestListener {
    private ImageView iv;
    //sp
    private SharedPreferences sharedPreferences;
    /*=========基本参数=========*/
    private final int WAIT_TIME = 2000;
    /**
     * Set when a remote splash image starts loading, so the initEvent timer leaves navigation to
     * the timer posted in onResponse.
     */
    private boolean mIsLoading;
    /**
     * Makes start run its navigation at most once, even if both timers fire.
     */
    private boolean mIsJump;
    /**
     * True once the guidance fragment is shown; onKeyDown then consumes key presses.
     */
    private boolean mIsJumpGuidance;

	/*==========================================
     *  公共重载方法区域
     *==========================================*/

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected View setCustomContentView() {
        iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageBitmap(UltimateImageLoaderHelper.decodeDrawable(R.drawable.icon_welcome, iv));
        return iv;
    }

    @Override
    public void initView() {
        /*========从sp中读取baseURL，为空时使用清单中的配置========*/
        sharedPreferences = getSharedPreferences("Base_url", MODE_PRIVATE);
        // The empty default makes a missing key fall through to the manifest meta-data below;
        // Cons.URL.BASE is the shared static every request URL in the neighbor screens is built
        // from.
        Cons.URL.BASE = sharedPreferences.getString("base_url", "");
        if (Cons.URL.BASE.toString().equals("")) {
            Cons.URL.BASE = UltimateService.getStringMateData(getApplicationContext(), "base_url");
        }
        Log.d("base_url", Cons.URL.BASE + "/");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        //尽早展示图
        iv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a remote image began loading before these 2 s passed, the later timer in
                // onResponse calls start instead.
                if (!mIsLoading) start();
            }
        }, WAIT_TIME);
    }

    @Override
    public void onResponse(String response, int which, Object... tag) {
        // Only a success code continues; failures and onError are ignored, so the splash falls
        // back to the first timer.
        Object code = JsonFormat.simpleFormat(response, false).get("code");
        if (UltimateUtils.isMessage200(code)) {
            // Reads data.start_interface from the response as the image address.
            Object res = JsonFormat.formatJson(JsonFormat.formatJson(response, new String[]{"data"}).get("data"), new
                    String[]{"start_interface"}).get("start_interface");
            if (!UltimateUtils.isEmpty(res)) {
                // Set before posting the new timer so the pending initEvent timer skips start.
                mIsLoading = true;
                UltimateImageLoaderHelper.loadImageByNormalOption(res, iv, UltimateImageLoaderHelper.LoadType.HTTP);
                //尽早展示图
                iv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, WAIT_TIME);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int flag, Object... tag) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //显示引导时不响应返回
        return mIsJumpGuidance || super.onKeyDown(keyCode, event);
    }

    private void start() {
        // Guards against a finishing activity and a second timer firing after navigation already
        // happened.
        if (isFinishing() || mIsJump)
            return;
        mIsJump = true;
        //要检查是否显示引导,还有获取ss_id
        int guidance = (int) UltimatePreferenceHelper.get("ui_display", new String[]{"i_guidance"})
                .get("i_guidance");
        // 0 means guidance was never shown; storing 1 before opening it limits guidance to the
        // first launch.
        if (guidance == 0) {
            //显示引导页
            mIsJumpGuidance = true;
            //修改下状态
            UltimatePreferenceHelper.editPreference("ui_display",
                    new String[]{"i_guidance"}, new Object[]{1});
            startFragment(new GuidanceFrag());
        } else {
            //直接登录
            String sessId = (String) UltimatePreferenceHelper.get("app_info", new String[]{"s_sess_id"})
                    .get("s_sess_id");
            // A null or empty stored session id means no login yet.
            if (TextUtils.isEmpty(sessId)) {
                startActivity(LoginActivity.class, true);
            } else {
                startActivity(MainActivity.class, true);
            }
        }
    }

}
