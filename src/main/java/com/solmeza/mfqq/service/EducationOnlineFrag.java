/*
 * Hosts a WebView that loads a fixed web page with JavaScript and multiple windows enabled, and
 * shows a loading dialog until the page finishes.
 */
package com.solmeza.mfqq.service;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class EducationOnlineFrag extends UltimateFragment {
    WebView webView;
    /**
     * Shown in initView and dismissed by onPageFinished, or in onDestroyView if still showing, so
     * it does not outlive the view.
     */
    Dialog dialog;
    @Override
    protected int setContentView() {
        return R.layout.lay_education_online;
    }

    @Override
    protected void initView() {
        setFlexTitle("在线教育");
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is enabled before loadUrl so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        dialog=ProgressDialog.show(getActivity(), null, "页面加载中...");
        webView.setWebViewClient(new WebViewClient()
        {
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                dialog.dismiss();
            }
            
        });
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl("http://www.baidu.com");

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
    }

    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
