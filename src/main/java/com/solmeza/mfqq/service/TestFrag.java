/*
 * Shows the HTML from the content argument in a WebView. When more than one argument was given,
 * the title argument becomes the title; otherwise a fixed test title is used.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.webkit.WebView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class TestFrag extends UltimateFragment {
    WebView webView;


    @Override
    protected int setContentView() {
        return R.layout.lay_test_frag;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.web_view_test);

        setFlexTitle("测试");
        // The content argument is required, because toString is called on whatever get returns.
        String content = this.getArguments().get("content").toString();
        if (getArguments().size()> 1) {
            String title =this.getArguments().get("title").toString();
setFlexTitle(title);
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();


    }
}
