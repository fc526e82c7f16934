/*
 * Owns one WebView built from the given context. A screen places it through getWebView, configures
 * it with initWebSettings and then calls loadUrl. Settings applied before loadUrl are in place for
 * the first page.
 */
package com.brirono.xbs.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Makes the WebView a screen adds to its own container in code, sets it up and loads its page
 * (links open inside the same view).
 */
public class WebViewHelper {
    private final WebView webView;

    public WebViewHelper(Context context) {
        webView = new WebView(context);
    }

    public WebView getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays a page out at its own declared width and zooms
        // it out to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
