/*
 * Shows a text page such as the user agreement in a SwipeRefreshWebView that serves as the whole
 * screen. initEvent reads the title and URL arguments. When "b_designated" is true, the URL loads
 * straight into the web view. Otherwise the URL is requested with the "keys" and "values" string
 * arrays as parameters, and onConnComplete loads the reply's "content" field into the web view.
 * The left bar button steps back through web history before it leaves the fragment.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;

import java.util.Map;

/**
 * @desc 用户协议
 */
public class UserAgreementFrag extends UltimateNetFrag {

    public static final String KEY_URL = "s_url";
    public static final String KEY_TITLE = "s_title";
    public static final String DESIGNATED_URL = "b_designated";

    /** webView必需的请求参数 */
    public static final String PARAMS_KEYS = "keys";
    public static final String PARAMS_VALUES = "values";


    protected SwipeRefreshWebView webView;

    @Override
    public int setContentView() {
        // No layout resource is given, because the screen is the web view built in
        // setCustomContentView.
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public View setCustomContentView() {
        return webView = new SwipeRefreshWebView(getActivity());
    }


    @Override
    public void initEvent(Bundle savedInstanceState) {

        setOnFlexibleClickListener();
        Map<String, Object> argument = getArgument(KEY_TITLE, KEY_URL, DESIGNATED_URL);
        Log.d("kin_w","都给的什么啊------"+argument.toString());
        setFlexTitle(UltimateUtils.getString(argument.get(KEY_TITLE)));
        // PARAMS_KEYS and PARAMS_VALUES are read only on the request branch, and they pair up by
        // index into request parameters.
        if ((Boolean) argument.get(DESIGNATED_URL))
            webView.loadUrl(argument.get(KEY_URL));
        else
            openUrl(UltimateUtils.getString(argument.get(KEY_URL)), new RequestParams(getArguments().getStringArray(PARAMS_KEYS), getArguments().getStringArray(PARAMS_VALUES)));
    }



    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        Log.d("kin_w","看看返回数据了么------"+result);
        // Only "content" is used, and the "title" parsed beside it is never shown.
        Map<String, Object> map = JsonFormat.formatJson(result, "content", "title");
        webView.loadData(map.get("content"));
    }

    @Override
    public void onLeftClickListener() {
        // Back walks the page history first, so the fragment closes only once the web view has
        // nothing to go back to.
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            super.onLeftClickListener();
        }
    }
}
