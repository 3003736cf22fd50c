/*
 * Shows a web page in a SwipeRefreshWebView built in code, with its URL and refresh switch read
 * from the fragment arguments. http and https links load in place, and any other scheme is passed
 * to the system as a VIEW intent. The back key first walks the page history, then acts like the
 * close button on the left of the bar. The web view is paused, resumed and destroyed along with
 * the fragment, and getWebView returns null once the view has been destroyed.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.SwipeRefreshWebView;

/**
 * 网页WebView显示
 */
public class UltimateWebFrag extends UltimateNetFrag implements View.OnKeyListener {

    /**
     * 加载的url参数
     */
    public final static String K_WEB_URL = "s_web_load_url";
    /**
     * 是否有下拉刷新
     */
    public final static String K_WEB_REFRESH_ENABLE = "b_refresh_enable";
    private SwipeRefreshWebView webView;
    /**
     * True from setCustomContentView until onDestroyView; getWebView uses it to hide a web view
     * whose fragment view is gone.
     */
    private boolean webViewAvailable;

    public UltimateWebFrag() {
    }

    @Override
    protected int setContentView() {
        // No layout resource is named; the content view is built by setCustomContentView instead.
        return 0;
    }

    @Override
    protected View setCustomContentView() {
        // Set as the view is built, so a recreated view becomes available to getWebView again.
        webViewAvailable = true;
        webView = new SwipeRefreshWebView(getContext());
        return webView;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle saveInstances) {
        // Unlike the list fragments, the parent setup runs first, before the bar and web view are
        // configured.
        super.initEvent(saveInstances);
        setOnFlexibleClickListener();
        // A null typeface resets the left text to the default font before the close label is set.
        getFlexibleBar().getLeftTextView().setTypeface(null);
        setFlexLeftText(R.string.text_close);
        // The arguments must hold a Boolean under K_WEB_REFRESH_ENABLE for this cast and unboxing
        // to work.
        webView.setRefreshEnable((Boolean) getArgument(K_WEB_REFRESH_ENABLE).get(K_WEB_REFRESH_ENABLE));
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Non-http(s) urls are handed to the system.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web URLs itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // 否则我们不处理此事件, 由系统转发
                try {
                    // A link such as "tel:123" goes to whatever app handles it. If no app can, the
                    // exception is caught and printed instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个
                    // scheme 开头的url的APP,
                    // 会导致crash)
                    e.printStackTrace();
                }
                // True stops the WebView from loading the URL even when no app took it.
                return true;
            }
        });
        webView.loadUrl(getArgument(K_WEB_URL).get(K_WEB_URL));
        // Registers this fragment so onKey receives back presses made inside the web view.
        webView.addWebViewOnKeyListener(this);
    }

    @Override
    public void onConnComplete(String url, int ReqCode, Object... flag) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of BACK is consumed; its key-up and all other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.getWebView().canGoBack()) {
                webView.getWebView().goBack();
            } else {
                // With no page history left, back acts like a tap on the left bar button.
                onLeftClickListener();
            }
            return true;
        }
        return false;
    }

    //-----------------[webView生命周期]----------

    @Override
    public void onPause() {
        super.onPause();
        // The parent pauses first and the web view after; onResume below uses the opposite order.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Makes getWebView return null from now on, although the object lives until onDestroy.
        webViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null check and reset mean a repeated onDestroy does not destroy the web view twice.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    //-----------------[webView生命周期]----------

    public SwipeRefreshWebView getWebView() {
        // Callers must handle null after onDestroyView.
        return webViewAvailable ? webView : null;
    }
}
