/*
 * Shows the detail of a single ticket or of a package ticket as a web page, and links that page to
 * native navigation. initView reads "type" and "id" from the arguments, sets the title by type and
 * loads the page. setwebview turns on JavaScript and installs a client: when a page finishes
 * loading, the client calls the page's getSetting with the session id, the id and an API URL
 * chosen by type. The page calls back through the "android" bridge. ticketBuySoon forwards the
 * JSON it receives, together with type, to TicketConfirmFrag. The type and id fields are shared by
 * initView, the page-load callback and the bridge.
 */
package com.solmeza.mfqq.scene;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketsDetailFrag extends UltimateNetFrag {

    /**
     * "1" selects the single-ticket view; any other value selects the package view. It must not be
     * null, because equals is called on it.
     */
    private String type;
    private String id;

    private WebView webView;

    public TicketsDetailFrag() {
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_webview_data;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.web_view);
        type = getArguments().getString("type");
        id = getArguments().getString("id");
        setOnFlexibleClickListener();
        // Both branches load the same page; only the title differs here, and API_URL below tells
        // the page which detail to fetch.
        if (type.equals("1")) {
            setFlexTitle("门票详情");
            webView.loadUrl(Cons.URL.BASE + "/ticket/web/ticket_detail");
        } else {
            setFlexTitle("套票详情");
            webView.loadUrl(Cons.URL.BASE + "/ticket/web/ticket_detail");
        }
        setwebview();
    }

    public void setwebview() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(true);      //这个很关键

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes the page load fresh from the network each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setUseWideViewPort(true);   //important
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Builds an object such as
                // {"sess_id":…,"id":"12","API_URL":BASE+"/ticket/ticket/detail"} and passes it to
                // getSetting as a JavaScript object literal.
                JSONObject json = new JSONObject();
                try {
                    json.put("sess_id", getSessId());
                    json.put("id", id);
                    if (type.equals("1")) {
                        json.put("API_URL", Cons.URL.BASE + "/ticket/ticket/detail");
                    } else {
                        json.put("API_URL", Cons.URL.BASE + "/ticket/tickets/detail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every finished page load, so a reload sends the settings again.
                webView.loadUrl("javascript:getSetting(" + json.toString() + ")");
                Log.d("webViewloadUrl", "javascript:getSetting(" + json.toString() + ")");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from following any link inside the page;
                // leaving the page happens only through the bridge.
                return true;
            }
        });
        setJavaScriptinterface();
    }

    private void setJavaScriptinterface() {
        // The page reaches these methods through the global name "android", for example
        // android.ticketBuySoon(json).
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
    }

    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context activity) {
            this.context = activity;
        }

        @JavascriptInterface
        public void ticketBuySoon(String json) {
            Log.d("ticketBuySoon", json);
            final Bundle bd = new Bundle();
            bd.putString("result", json);
            bd.putString("type", type);
            // The bridge calls in on its own thread; the page change runs on the main one.
            maskRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    replaceFragment(new TicketConfirmFrag().setArgument(bd),true);
                }
            });
        }

    }
}
