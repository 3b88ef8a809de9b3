/*
 * Fills a vertical LinearLayout with one WebView made in code, with JavaScript and DOM storage
 * turned on. Every method checks for null, so after destroy calls do nothing and canGoBack gives
 * false.
 */
package com.syvafen.library.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * A WebView that fills the layout, with its page history.
 */
public class BrowserLayout extends LinearLayout {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // MATCH_PARENT in both directions makes the page take the whole layout.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The page view, or null once destroyed. */
    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void destroy() {
        if (webView != null) {
            // The view is detached before it is destroyed, and the field is cleared so that later
            // calls skip it.
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
