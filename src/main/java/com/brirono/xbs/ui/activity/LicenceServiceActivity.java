/*
 * Shows the app's licence and service terms page in a WebView, loaded from AppConfig.baseUrl plus
 * the "/serviceRegulations/getALL" path. The chrome client drives a progress bar and copies the
 * page title into the toolbar title. The view client records each finished page URL in historys.
 * Both the toolbar's left button and the back key step back through WebView history first, and
 * close the screen only when there is nothing to go back to.
 */
package com.brirono.xbs.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;

import java.util.HashSet;
import java.util.Set;

public class LicenceServiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private WebView webView;
    /**
     * URLs of finished pages. Being a set, a reloaded page adds no duplicate; it is emptied on
     * every back step.
     */
    private Set<String> historys = new HashSet<>();
    private ProgressBar progressBar;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_service);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        titleView = (TextView) findView(R.id.tv_center);
        // Placeholder title until the page reports a non-empty one in onReceivedTitle.
        titleView.setText("小扳手软件许可及服务");

        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        webView = (WebView) findViewById(R.id.web);

        webSettings = webView.getSettings();
        //允许WebView使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Together with overview mode, the page is laid out at its own width and zoomed out to fit
        // the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        //缓存模式：不使用缓存，只从网络获取数据
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default handling returns false, so links load inside this WebView rather
                // than in an external browser.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                historys.add(url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; below that, the value from 0 to 100 is written
                // straight into the bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                super.onReceivedTitle(view, title);
            }
        });
        // Loaded once at creation; any later navigation happens inside the WebView.
        String url = AppConfig.baseUrl + "/serviceRegulations/getALL";
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                goBackOrExit();
                break;
        }
    }

    /**
     * Finishes when the WebView has no earlier page to return to. Otherwise it goes back and
     * clears the set.
     */
    private void goBackOrExit() {
        if (!webView.canGoBack()) {
            finish();
        } else {
            webView.goBack();
            historys.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the key is consumed by returning true. Without it, finish runs and the
        // event still reaches super, whose default back handling also ends the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!webView.canGoBack()) {
                finish();
            } else {
                webView.goBack();
                historys.clear();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //生命周期函数重写
    @Override
    protected void onResume() {
        super.onResume();
        webSettings.setJavaScriptEnabled(true);
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JavaScript is turned off while the activity is out of the foreground and turned back on
        // in onResume; webView.onPause pauses the page's own processing.
        webSettings.setJavaScriptEnabled(false);
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History and child views are cleared before destroy. After that, the view is taken out of
        // its layout and the field is set to null.
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();

        // Remove from the old parent
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        webView = null;
    }
}
