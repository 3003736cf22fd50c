/*
 * WebView meant to sit in a PaginationView. It keeps the parent from intercepting its touches,
 * except that a gesture starting with the page scrolled to the top and moving down lets the parent
 * take over, so that drag can flip to the previous page. Every URL the page navigates to loads
 * back into this same view.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 配合 PaginationView 使用的 WebView
 * 会在 onTouchEvent 中禁止父布局拦截事件；在顶部向下拖动时交还父布局拦截
 *
 */
public class PaginationWebView extends WebView {

    /**
     * Every constructor ends in the three-argument one, which installs UrlLoadingClient.
     */
    public PaginationWebView(Context context) {
        this(context, null);
    }

    public PaginationWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public PaginationWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWebViewClient(new UrlLoadingClient());
    }

    private float lastTouchY;
    private boolean atTop = true, disallowParentIntercept = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        final float curTouchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = curTouchY;
                disallowParentIntercept = true;
                // lastTouchY is set only on down, so distance is measured from there. Example: a
                // down at y 100 with scrollY 0, then a move to y 103, exceeds the 2 px threshold,
                // so the parent may intercept.
                atTop = this.getScrollY() == 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once control is handed back, later moves skip the WebView and return false for
                // the rest of the gesture.
                if (!disallowParentIntercept) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return handled;
                }
                if (atTop) {
                    if (curTouchY - lastTouchY > 2) {
                        disallowParentIntercept = false;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return handled;
                    }
                }
        }
        getParent().requestDisallowInterceptTouchEvent(disallowParentIntercept);
        handled = super.dispatchTouchEvent(ev);
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Re-asserted after each event the WebView handles, so the parent stays blocked until a
        // downward drag at the top releases it.
        getParent().requestDisallowInterceptTouchEvent(true);
        return handled;
    }

    private class UrlLoadingClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link here and returns true, so navigation stays inside this view.
            view.loadUrl(url);
            return true;
        }

    }

}
