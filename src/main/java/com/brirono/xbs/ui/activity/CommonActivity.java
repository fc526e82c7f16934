/*
 * Shows one of four server-hosted pages in a WebView under a toolbar title, with a bottom action
 * button whose label and behaviour depend on an integer FLAG read from the launching Intent.
 * onCreate builds the views and WebView settings first, and then initData reads the flag, loads
 * the page and creates the WeChat, QQ and Weibo share clients. The button either opens a bottom
 * popup of share targets or hands off to MaintenanceActivity. Every share sends the pageUrl chosen
 * for the flag. QQ results come back through onActivityResult and Weibo results through
 * onNewIntent, and both report to the user through toasts.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.news.MaintenanceActivity;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 通用的WebView 上面一个 TitleBar（标题、左键）下面一个Button 整版WebView
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {


    // web 页
    private WebView webView;
    private WebSettings webSettings;
    private ProgressBar progressBar; // 网页加载进度条

    private TextView titleView; // 标题
    private Button actionButton; // 底部操作按钮
    /**
     * Page selector copied from the FLAG extra: 1 about, 2 annual maintenance, 3 invite, 4 reform.
     * Both setupByFlag and the action-button branch in onClick switch on it.
     */
    private int flag;

    /**
     * Set only by setupByFlag and sent as the link by every share method. It stays null for any
     * flag outside 1 to 4.
     */
    private String pageUrl; // 需要分享的页面

    /**
     * Sampled once in initData, so installing WeChat while this screen is open goes unnoticed. The
     * WeChat menu entries show a toast instead of sharing when it is false.
     */
    private boolean wxInstalled; // 用户是否安装 微信客户端
    private IWXAPI wxApi; // 微信分享 Api

    private Tencent tencent; // QQ分享 Api

    private WbShareHandler weiboShareHandler; // 分享给微博
    /**
     * shareMenuPopup backs the invite menu and xbsShareMenuPopup backs the about menu. Each is
     * created afresh every time its menu is shown, and the dismiss calls in onClick rely on the
     * matching menu having been opened first.
     */
    private PopupWindow shareMenuPopup ,xbsShareMenuPopup;// 用来显示分享列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        // Views must exist before initData runs, because setupByFlag writes into titleView and
        // actionButton and loads into webView.
        initViews();
        
        initData();


    }


    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this); // 返回
        titleView = (TextView) findView(R.id.tv_center); // 标题
        progressBar = (ProgressBar) findViewById(R.id.pb_web); // 加载进度条

        webView = (WebView) findViewById(R.id.web); // Web 布局

        actionButton = (Button) findView(R.id.btn_action); // 底部 button
        actionButton.setOnClickListener(this);

        // 初始化 WebView
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every occurrence of the Android token in the stock user agent gains a prefix, so
        // "(Linux; Android 9; ...)" becomes "(Linux; xbs_2_0 Android 9; ...)".
        webSettings.setUserAgentString(webSettings.getUserAgentString().replace("Android", "xbs_2_0 Android")); // 设置 UserAgent
        webSettings.setUseWideViewPort(true); //使用宽视口
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true); //设置可以支持缩放
        webSettings.setBuiltInZoomControls(true); //设置出现缩放工具
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        // With LOAD_NO_CACHE, every load goes to the network and cached copies are ignored.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存


        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // These overrides only call the defaults. Because a WebViewClient is set, links followed
        // in the page load inside this WebView instead of leaving the app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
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
                // Progress below 100 is written straight into the bar, which takes values from 0
                // to 100. Reaching 100 hides the bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setProgress(newProgress);//开始加载网页
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
    }

    private void initData() {
        // 获取由上游页面通过 Intent 传过来的 flag ，根据这个flag 将显示的关于我们、年维保、邀请有礼的页面确定。
        flag = getIntent().getIntExtra("FLAG", 0);
        setupByFlag(flag);

        // The WeChat API object is created after the page has started loading. It is shared by
        // both WeChat share paths.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        wxInstalled = wxApi.isWXAppInstalled();

        // The QQ client is bound to this activity, and its share results arrive through
        // onActivityResult.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);


        // 初始化 微博分享接口
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // WbSdk is installed before the handler is created and registered. The handler later turns
        // results delivered to onNewIntent into calls on this activity's WbShareCallback methods.
        weiboShareHandler = new WbShareHandler(this); // 微博分享回调接口
        weiboShareHandler.registerApp();
    }

    /**
     * 根据进来的不同的Flag，显示不同的页面
     */
    private void setupByFlag(int flag) {
        // Each case sets the title and button text, builds pageUrl from AppConfig.baseUrl plus a
        // path and the user id, and loads it.
        switch (flag) {
            case 1: // 关于我们
                titleView.setText("关于小扳手");
                actionButton.setText("分享小扳手");

                // A null or empty AppConfig.userId is sent as 0. With no login the URL is baseUrl
                // + "/news/aboutXbs/0", and with userId 42 it is baseUrl + "/news/aboutXbs/42".
                if (TextUtils.isEmpty(AppConfig.userId)) {
                    pageUrl = AppConfig.baseUrl + "/news/aboutXbs/0";
                } else {
                    pageUrl = AppConfig.baseUrl + "/news/aboutXbs/" +AppConfig.userId;
                }
                webView.loadUrl(pageUrl);


                break;

            // Same URL pattern as case 1 with the maintenance path. Its button leads to
            // MaintenanceActivity instead of a share menu.
            case 2: // 年维保
                titleView.setText("年度维保");
                actionButton.setText("我有需求");

                if (TextUtils.isEmpty(AppConfig.userId)) {
                    pageUrl = AppConfig.baseUrl + "/news/maintenance/0";
                } else {
                    pageUrl = AppConfig.baseUrl + "/news/maintenance/" +AppConfig.userId;
                }
                webView.loadUrl(pageUrl);
                break;

            case 3: // 邀请有礼
                titleView.setText("邀请有礼");
                actionButton.setText("立即邀请");

                if (TextUtils.isEmpty(AppConfig.userId)) {
                    pageUrl = AppConfig.baseUrl + "/news/invite/0";
                } else {
                    pageUrl = AppConfig.baseUrl + "/news/invite/" +AppConfig.userId;
                }
                webView.loadUrl(pageUrl);
                break;
            case 4: //工程改造

                titleView.setText("工程改造");
                actionButton.setText("我有需求");

                if (TextUtils.isEmpty(AppConfig.userId)) {
                    pageUrl = AppConfig.baseUrl + "/news/reform/0";
                } else {
                    pageUrl = AppConfig.baseUrl + "/news/reform/" +AppConfig.userId;
                }
                webView.loadUrl(pageUrl);

                break;

            // Other flags keep the layout's default title and button text, load nothing and leave
            // pageUrl null.
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left: // 返回

                finish();
                break;

            case R.id.btn_action: // 不同的页面操作不同

                // Flags 1 and 3 open different share menus. Flags 2 and 4 both open
                // MaintenanceActivity, passing the String FLAG "1" or "2", and then finish, so
                // Back does not return here.
                if (flag == 1) { // 关于我们，分享给好友
                    showXbsShareMenu();
                } else if (flag == 2) { // 年维保，进入下单的样式
                    Intent intent = new Intent(this, MaintenanceActivity.class); // 跳转到维保
                    intent.putExtra("FLAG", "1");
                    startActivity(intent);
                    finish();
                } else if (flag == 3) { // 邀请有礼，分享给好友
                    showShareMenu();
                } else if (flag == 4) { //改造界面 ，我有需求
                    Intent intent = new Intent(this, MaintenanceActivity.class); // 跳转到维保
                    intent.putExtra("FLAG", "2");
                    startActivity(intent);
                    finish();
                }
                break;

            // Invite-menu items each dismiss shareMenuPopup before acting, so the popup closes
            // even when only the install toast follows.
            case R.id.tv_wx_friend: // 微信好友, 邀请有礼
                shareMenuPopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else {
                    shareInviteToWxFriend();
                }
                break;

            case R.id.tv_wx_friends: // 朋友圈, 邀请有礼
                shareMenuPopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else {
                    shareInviteToWxFriendsMenu();
                }
                break;

            // The QQ and Weibo entries have no install check; they hand straight to the helper.
            case R.id.qq_friend: // QQ 好友, 邀请有礼
                shareMenuPopup.dismiss();
                shareInviteToQqFriend();
                break;

            case R.id.tv_qqZone: // QQ空间, 邀请有礼
                shareMenuPopup.dismiss();
                shareInviteToQqZone();
                break;

            case R.id.tv_weibo: // 分享到微博, 邀请有礼
                shareMenuPopup.dismiss();
                shareInviteToWeibo();
                break;

            case R.id.rl_cancel_share:
                shareMenuPopup.dismiss();
                break;


            // About-menu items mirror the invite ones, but they close xbsShareMenuPopup and send
            // the about title and summary.
            case R.id.xbs_wx_friend: // 微信, 分享小扳手
                xbsShareMenuPopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else {
                    shareAboutToWxFriend();
                }
                break;

            case R.id.xbs_wx_friends: // 朋友圈, 分享小扳手
                xbsShareMenuPopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else {
                    shareAboutToWxMoments();
                }
                break;

            case R.id.xbs_qq_friend: // QQ 好友, 分享小扳手
                xbsShareMenuPopup.dismiss();
                shareAboutToQqFriend();
                break;

            case R.id.xbs_qq_zone: // QQ空间, 分享小扳手
                xbsShareMenuPopup.dismiss();
                shareAboutToQqZone();
                break;

            case R.id.xbs_share_weibo: // 分享到微博, 分享小扳手
                xbsShareMenuPopup.dismiss();
                shareAboutToWeibo();
                break;


            case R.id.xbs_cancel_share:
                xbsShareMenuPopup.dismiss();
                break;
        }
    }

    /**
     * 分享到朋友圈，关于小扳手
     */
    private void shareAboutToWxMoments() {
        // Shares pageUrl with a fixed title and summary and the app logo drawable. The QQ variants
        // pass 0 in that position and add qqListener for the result.
        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), pageUrl, "关于小扳手",
                "示例软件服务公司成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...",
                R.drawable.icon_logo, "");
    }

    /**
     * 分享给微信好友，关于小扳手
     */
    private void shareAboutToWxFriend() {
        WxShareHelper.shareToSession(wxApi, getApplicationContext(), pageUrl, "关于小扳手",
                "示例软件服务公司成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...",
                R.drawable.icon_logo, "");
    }

    /**
     * 分享到 QQ 空间，关于小扳手
     */
    private void shareAboutToQqZone() {
        QqShareHelper.shareToQzone(tencent, this, pageUrl, "关于小扳手",
                "示例软件服务公司成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...",
                0, "", qqListener);
    }

    /**
     * 分享给QQ好友，关于小扳手
     */
    private void shareAboutToQqFriend() {
        QqShareHelper.shareToFriend(tencent, this, pageUrl, "关于小扳手",
                "示例软件服务公司成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...",
                0, "", qqListener);

    }

    /**
     * 分享到微博，关于小扳手
     */
    private void shareAboutToWeibo() {
        WeiboShareHelper.share(weiboShareHandler, this, pageUrl, "关于小扳手",
                "示例软件服务公司成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...",
                R.drawable.icon_logo, "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo returns its share result as a new Intent to this activity. doResultIntent routes
        // it to onWbShareSuccess, onWbShareCancel or onWbShareFail.
        super.onNewIntent(intent);
        // 处理微博分享的结果
        weiboShareHandler.doResultIntent(intent, this);
    }

    /**
     * 分享到微博，邀请有礼
     */
    private void shareInviteToWeibo() {

        // Invite shares use the same helpers and pageUrl as the about shares; only the title and
        // summary text differ.
        WeiboShareHelper.share(weiboShareHandler, this, pageUrl, "邀请有礼",
                "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...",
                R.drawable.icon_logo, "");

    }

    /**
     * 分享到QQ空间，邀请有礼
     */
    private void shareInviteToQqZone() {

        QqShareHelper.shareToQzone(tencent, this, pageUrl, "邀请有礼",
                "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...",
                0, "", qqListener);
    }

    /**
     * 分享给QQ好友，邀请有礼
     */
    private void shareInviteToQqFriend() {

        QqShareHelper.shareToFriend(tencent, this, pageUrl, "邀请有礼",
                "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...",
                0, "", qqListener);

    }

    /**
     * 分享给朋友圈，邀请有礼
     */
    private void shareInviteToWxFriendsMenu() {

        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), pageUrl, "邀请有礼",
                "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...",
                R.drawable.icon_logo, "");
    }

    /**
     * 分享给微信好友，邀请有礼
     */
    private void shareInviteToWxFriend() {
        WxShareHelper.shareToSession(wxApi, getApplicationContext(), pageUrl, "邀请有礼",
                "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...",
                R.drawable.icon_logo, "");
    }


    /**
     * QQ分享回调
     */
    private class QqShareListener implements IUiListener {

        /**
         * A completed QQ share is silent. Only errors and cancellation show a toast.
         */
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError uiError) {
            // The toast appends the SDK's errorMessage to a fixed prefix.
            showToast("分享错误" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            showToast("分享取消");
        }
    }

    /**
     * Weibo success and failure are both silent; only cancellation produces a toast.
     */
    @Override
    public void onWbShareSuccess() {
    }

    @Override
    public void onWbShareCancel() {
        showToast("取消微博分享");
    }

    @Override
    public void onWbShareFail() {
    }

    /**
     * One listener instance is shared by all four QQ share calls. As a field initialiser it exists
     * before onCreate, so it is ready before any menu can be opened.
     */
    private QqShareListener qqListener = new QqShareListener();

    /**
     * 展示分享 Menu
     */
    private void showShareMenu() {
        // The popup is built on every tap. The focusable flag, a background drawable and
        // outside-touchable together let a tap outside it or Back dismiss the menu.
        View layout = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        shareMenuPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        layout.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        layout.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        layout.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        layout.findViewById(R.id.qq_friend).setOnClickListener(this);
        layout.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        layout.findViewById(R.id.tv_weibo).setOnClickListener(this);
        shareMenuPopup.setBackgroundDrawable(new PaintDrawable());
        shareMenuPopup.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_common, null);
        // Gravity.BOTTOM with zero offsets places the menu flush against the bottom edge at full
        // width.
        shareMenuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 展示关于小扳手里面的分享
     */
    private void showXbsShareMenu() {
        View layout = LayoutInflater.from(this).inflate(R.layout.item_share_xbs, null);
        // Same construction as showShareMenu, but with the about layout and the xbs_* view ids
        // handled in onClick.
        xbsShareMenuPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        layout.findViewById(R.id.xbs_share_weibo).setOnClickListener(this);
        layout.findViewById(R.id.xbs_qq_friend).setOnClickListener(this);
        layout.findViewById(R.id.xbs_qq_zone).setOnClickListener(this);
        layout.findViewById(R.id.xbs_wx_friend).setOnClickListener(this);
        layout.findViewById(R.id.xbs_wx_friends).setOnClickListener(this);
        layout.findViewById(R.id.xbs_cancel_share).setOnClickListener(this);

        xbsShareMenuPopup.setBackgroundDrawable(new PaintDrawable());
        xbsShareMenuPopup.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_common, null);
        xbsShareMenuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent parses the QQ result from data and reports it to a new QqShareListener, which
        // behaves the same as qqListener.
        Tencent.handleResultData(data, new QqShareListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JavaScript is re-enabled and the WebView resumed together, undoing what onPause switched
        // off.
        webSettings.setJavaScriptEnabled(true);
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JavaScript is disabled and the WebView paused while the activity is in the background.
        webSettings.setJavaScriptEnabled(false);
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears history, destroys the WebView, detaches it from its parent and drops the
        // reference. No method here may touch webView afterwards.
        super.onDestroy();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView = null;
    }
}
