/*
 * Configures the engine's web view once in the constructor, and adds a page loader and a teardown.
 */
package com.brirono.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view on the X5 engine: JavaScript on, links opened in place.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this view instead of passing links to
        // another app.
        setWebViewClient(new WebViewClient());
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    /** Stops loading and frees the page; the view is not to be used after. */
    public void release() {
        stopLoading();
        // Child views are removed before destroy frees the engine.
        removeAllViews();
        destroy();
    }
}
