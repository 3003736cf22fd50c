/*
 * Loads a fixed external medical page in a WebView with JavaScript, DOM storage and script-opened
 * windows allowed, and shows a loading dialog until the page finishes.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class OnLineDoctorFrag extends UltimateFragment {
    WebView webview;
    Dialog dialog;

    @Override
    protected int setContentView() {
        return R.layout.lay_frag_onlinedoctor;
    }

    @Override
    protected void initView() {
        webview = (WebView) findViewById(R.id.web_view_online_doc);
        setFlexTitle("在线医疗");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setDomStorageEnabled(true);
        // Shown before loading starts and dismissed in onPageFinished, so it covers the initial
        // page load.
        dialog = ProgressDialog.show(getActivity(), null, "页面加载中...");
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webview.loadUrl("https://app.quyiyuan.com/quyiyuan/?from=singlemessage&isappinstalled=0#/multiple_city_list");
    }
}
