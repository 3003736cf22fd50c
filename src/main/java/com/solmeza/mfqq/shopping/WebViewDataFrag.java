/*
 * Shows an HTML string passed in the "content" argument inside a WebView, with the "title"
 * argument, trimmed, as the bar title.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.webkit.WebView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

import java.util.Map;

public class WebViewDataFrag extends UltimateFragment {
    WebView webView;
    Map<String, Object> argument;

    @Override
    protected int setContentView() {
        return R.layout.frag_webview_data;
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();

        // Both keys must be present, because toString is called on each value.
        argument = getArgument(new String[]{"title","content"});
        setFlexTitle(argument.get("title").toString().trim());
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8") ;
        // The HTML is rendered from memory as UTF-8, with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, argument.get("content").toString(), "text/html; charset=UTF-8", "UTF-8", null);
    }

    /**
     * Nothing to do here, as all setup happens in initView.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {

    }
}
