/*
 * Shows the licence and service terms page from AppConfig.baseUrl in an X5WebView; the title
 * follows the page title and a progress bar runs until loading completes. Each finished page URL
 * is recorded in visitedUrls. On back, from the title button or the hardware key, the screen
 * closes when exactly one URL is recorded; otherwise it clears the set and reloads the terms page.
 * With ACTION_REGISTER, showButton() is called after each finished page, and the page's androidM
 * bridge returns AGREE true or false under result code 200 before closing.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirono.web.X5WebView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashSet;
import java.util.Set;

public class LicenceServiceActivity extends AppBaseActivity implements View.OnClickListener {
    private X5WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * A set, so finishing the same URL again does not grow it. For example, the terms page plus
     * one linked page gives size 2.
     */
    private Set<String> visitedUrls = new HashSet<>();

    /**
     * Built when the activity is constructed, from whatever AppConfig.baseUrl holds at that
     * moment.
     */
    private final String serviceUrl = AppConfig.baseUrl + "/serviceRegulations/getALL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_service);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_center);
        titleView.setText("小扳手软件许可及服务");
        progressBar = (ProgressBar) findViewById(R.id.pb_web);

        webView = (X5WebView) findViewById(R.id.web);
        // When the page is opened for registration, every onPageFinished callback also passes
        // javascript:showButton().
        final boolean isRegisterAction = getIntent().getBooleanExtra("ACTION_REGISTER", false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Recorded before the optional showButton call, so back navigation counts every
                // finished page.
                visitedUrls.add(url);
                super.onPageFinished(view, url);
                if (isRegisterAction)
                    webView.loadUrl("javascript:showButton()");
            }
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                // Once hidden at 100, the bar is never made visible again here, so later reloads
                // from goBack show no progress.
                if (newProgress==100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
            @Override public void onReceivedTitle(WebView view, String title) {
                // Empty titles are ignored, so the previous title text stays.
                if (!TextUtils.isEmpty(title)) titleView.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
        // Page script reaches JsBridge as androidM, for example androidM.regist() or
        // androidM.refuse().
        webView.addJavascriptInterface(new JsBridge(), "androidM");
        webView.loadUrl(serviceUrl);
    }

    @Override public void onClick(View v) {
        if (v.getId()==R.id.tv_left) {
            goBack();
        }
    }

    private void goBack() {
        // Size 1 means only one distinct URL has finished. For example, terms then a link gives
        // size 2, so the set is cleared and the terms reloaded. Once that finishes the size is 1,
        // and the next back closes the screen. With size 0 it reloads instead of closing.
        if (visitedUrls.size()==1) {
            finish();
        } else {
            visitedUrls.clear();
            webView.loadUrl(serviceUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same rule as goBack. Returning true consumes the key after a reload; in the finish
            // branch the key still falls through to super.
            if (visitedUrls.size()!=1) {
                visitedUrls.clear();
                webView.loadUrl(serviceUrl);
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed and nulled before super.onDestroy, so no later code in this class uses a
        // destroyed view.
        if (webView!=null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /** Exposed to the page as "androidM"; reports whether the user agreed. */
    private class JsBridge {
        @JavascriptInterface
        public void regist() {
            Intent data = new Intent();
            data.putExtra("AGREE", true);
            // Both answers use result code 200, so the caller tells them apart only by the AGREE
            // extra.
            setResult(200, data);
            finish();
        }

        @JavascriptInterface
        public void refuse() {
            Intent data = new Intent();
            data.putExtra("AGREE", false);
            setResult(200, data);
            finish();
        }

    }
}
