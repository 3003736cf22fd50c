/*
 * Creates its WebView in code as the only child, filling the refresh layout. The view is its own
 * refresh listener: a pull calls reload, and the spinner stops when page progress reaches 100. The
 * other methods pass straight to the WebView, and the host forwards its lifecycle through onPause,
 * onResume and destroy.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.R;

/**
 * WebView inside a pull-to-refresh layout: pulling down reloads the page. Refresh stays off until
 * setRefreshEnable(true).
 */
public class SwipeRefreshWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
	private final WebView webView;

	public SwipeRefreshWebView(Context context) {
		// Delegates with null attrs, so both constructors share one setup.
		this(context, null);
	}

	public SwipeRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The spinner stops once the page has loaded.
				if (newProgress >= 100) {
					setRefreshing(false);
				}
			}
		});
		addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));
		setOnRefreshListener(this);
		setEnabled(false);
	}

	public WebView getWebView() {
		return webView;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		setEnabled(refreshEnable);
	}

	@Override
	public void onRefresh() {
		webView.reload();
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	public void loadUrl(Object url) {
		// String.valueOf turns a null url into the text "null" rather than throwing.
		webView.loadUrl(String.valueOf(url));
	}

	/** An html text (not a url). */
	public void loadData(Object html) {
		// No base URL and no history URL; the text is read as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, String.valueOf(html), "text/html", "utf-8", null);
	}

	/** Lets the page's JavaScript call object's @JavascriptInterface methods as window.name. */
	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void addWebViewOnKeyListener(View.OnKeyListener listener) {
		webView.setOnKeyListener(listener);
	}

	public void onPause() {
		webView.onPause();
	}

	public void onResume() {
		webView.onResume();
	}

	public void destroy() {
		// The WebView is removed from the layout before destroy, so the destroyed view is no
		// longer in the hierarchy.
		removeView(webView);
		webView.destroy();
	}
}
