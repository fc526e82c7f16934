/*
 * Shows one of four web pages in an X5 web view, chosen by the integer "FLAG" extra, and turns the
 * bottom action button into either a share menu or a jump to MaintenanceActivity. onCreate finds
 * the views first. Then initSdk reads the flag, loads the page and sets up the WeChat, QQ and
 * Weibo share clients; this order matters because loadPage writes to the title view and button
 * that initViews looks up. The url field set by loadPage is the link every share method sends, and
 * the flag field decides what onClick does with the action button. Share results come back through
 * QqShareListener via onActivityResult and through the WbShareCallback methods via onNewIntent.
 */
package com.brirono.xbs.ui.activity.news;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirono.web.X5WebView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 新闻模块网页展示类
 */
public class NewsWebActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {

    private ProgressBar progressBar;
    private X5WebView webView;
    /**
     * Page address built by loadPage; every share method sends this as the shared link, so it
     * holds whatever page the flag selected and stays null when no case matched.
     */
    private String url;
    private IWXAPI wxApi;
    /**
     * Created anew on each call to showWxShareMenu; onClick dismisses it for every invite-menu
     * item, so those item ids are only reached once this popup exists.
     */
    private PopupWindow wxSharePopup;
    /**
     * Checked once in initSdk; the WeChat share items test it before sharing and show a toast
     * instead when it is false.
     */
    private boolean wxInstalled;
    private Tencent tencentApi;
    /**
     * Value of the "FLAG" extra, 0 when the extra is absent; it picks both the page in loadPage
     * and the action-button behaviour in onClick.
     */
    private int flag;
    private TextView titleView;
    private Button actionButton;
    /**
     * Passed to every QQ share call so cancel and error toasts show; onActivityResult builds a
     * separate instance for results returned to the activity.
     */
    private QqShareListener qqListener = new QqShareListener();
    /**
     * Registered in initSdk, used for every Weibo share, and used by onNewIntent to route returned
     * Weibo results to this activity's WbShareCallback methods.
     */
    private WbShareHandler weiboHandler;
    /**
     * Popup for the page with flag 1, with its own ids for the same set of share targets.
     */
    private PopupWindow xbsSharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_web);
        // initViews must run before initSdk, because initSdk calls loadPage, which writes to
        // titleView and actionButton.
        initViews();
        initSdk();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 设置 toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_center);
        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        webView = (X5WebView) findViewById(R.id.web);
        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 advances the bar; at 100 the bar is hidden and nothing here
                // makes it visible again, so a later load in the same view shows no bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
            }
        });
    }

    /**
     * 读取 flag 加载页面，并初始化第三方的 SDK
     */
    private void initSdk() {
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no case in loadPage, so no page is loaded and url
        // stays null.
        flag = intent.getIntExtra("FLAG", 0);
        loadPage(flag);
        // 微信分享
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
        // Read once here, so a WeChat install made while this screen is open is only seen when the
        // activity is created again.
        wxInstalled = wxApi.isWXAppInstalled();

        // qq分享
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        // 微博分享
        WbSdk.install(this, new AuthInfo(this,"YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // Created after WbSdk.install so it works with the registered app info; registerApp is
        // called once here before any share or result handling uses the handler.
        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();
    }

    /**
     * 根据传进来的 flag 标识展示不同的界面
     */
    private void loadPage(int flag) {
        // 1为关于小扳手，2为年度维保，3为邀请有礼,4 为工程改造
        switch (flag) {
            // Each case sets the title and button text, then builds url as baseUrl plus a path
            // plus the user id, using 0 when AppConfig.userId is empty; for example, a signed-out
            // user on flag 2 loads baseUrl + "/news/maintenance/0".
            case 1:
                titleView.setText("关于小扳手");
                actionButton.setText("分享小扳手");
                if (TextUtils.isEmpty(AppConfig.userId)) {
                    url = AppConfig.baseUrl + "/news/aboutXbs/0";
                } else {
                    url = AppConfig.baseUrl + "/news/aboutXbs/" + AppConfig.userId;
                }
                webView.loadUrl(url);
                break;
            case 2:
                titleView.setText("年度维保");
                actionButton.setText("我有需求");
                if (TextUtils.isEmpty(AppConfig.userId)) {
                    url = AppConfig.baseUrl + "/news/maintenance/0";
                } else {
                    url = AppConfig.baseUrl + "/news/maintenance/" + AppConfig.userId;
                }
                webView.loadUrl(url);
                break;
            case 3:
                titleView.setText("邀请有礼");
                actionButton.setText("立即邀请");
                if (TextUtils.isEmpty(AppConfig.userId)) {
                    url = AppConfig.baseUrl + "/news/invite/0";
                } else {
                    url = AppConfig.baseUrl + "/news/invite/" + AppConfig.userId;
                }
                webView.loadUrl(url);
                break;
            case 4:
                titleView.setText("工程改造");
                actionButton.setText("我有需求");
                if (TextUtils.isEmpty(AppConfig.userId)) {
                    url = AppConfig.baseUrl + "/news/reform/0";
                } else {
                    url = AppConfig.baseUrl + "/news/reform/" + AppConfig.userId;
                }
                webView.loadUrl(url);
                break;
            // Any other flag changes neither the title nor the button text and loads no page.
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // One listener serves the back arrow, the action button and the items of both share
        // popups, so popup ids only arrive after that popup has been built.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_action:
                // Flags 1 and 3 open the two share menus; flags 2 and 4 open MaintenanceActivity
                // with a string "FLAG" of "1" or "2" and close this screen; any other flag makes
                // the button do nothing.
                if (flag == 1){
                    showXbsShareMenu();
                } else if (flag == 2) {
                    Intent intent = new Intent(this, MaintenanceActivity.class);
                    intent.putExtra("FLAG", "1");
                    startActivity(intent);
                    finish();
                } else if (flag == 3){
                    showWxShareMenu();
                }  else if (flag == 4){
                    Intent intent = new Intent(this, MaintenanceActivity.class);
                    intent.putExtra("FLAG", "2");
                    startActivity(intent);
                    finish();
                }
                break;
            // Invite-menu items dismiss wxSharePopup first; the two WeChat entries then stop with
            // a toast if WeChat was not found in initSdk.
            case R.id.tv_wx_friend:
                // 分享到微信好友
                wxSharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                shareInviteToWxSession();
                break;
            case R.id.tv_wx_friends:
                // 分享到微信朋友圈
                wxSharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                shareInviteToWxTimeline();
                break;
            case R.id.rl_cancel_share:
                wxSharePopup.dismiss();
                break;
            // QQ and Weibo items skip the install check and go straight to the helpers.
            case R.id.qq_friend:
                // 分享到QQ好友
                wxSharePopup.dismiss();
                shareInviteToQq();
                break;
            case R.id.tv_qqZone:
                // 分享到QQ空间
                wxSharePopup.dismiss();
                shareInviteToQzone();
                break;
            case R.id.tv_weibo:
                wxSharePopup.dismiss();
                shareInviteToWeibo();
                break;
            // Items from the flag 1 menu dismiss xbsSharePopup instead of wxSharePopup.
            case R.id.xbs_share_weibo: // 分享到微博
                xbsSharePopup.dismiss();
                shareAboutToWeibo();
                break;
            case R.id.xbs_qq_friend: // 分享给 QQ 好友
                xbsSharePopup.dismiss();
                shareAboutToQq();
                break;
            case R.id.xbs_qq_zone: // 分享到 QQ 空间
                xbsSharePopup.dismiss();
                shareAboutToQzone();
                break;
            case R.id.xbs_wx_friend: // 分享对话到微信
                xbsSharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                shareAboutToWxSession();
                break;
            case R.id.xbs_wx_friends: // 分享朋友圈到微信
                xbsSharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                    break;
                }
                // This timeline entry sends the invite title and text with the current url, while
                // the session entry of the same menu sends the about text.
                shareInviteToWxTimelineFromXbs();
                break;
            case R.id.xbs_cancel_share:
                xbsSharePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * *****************************微信分享的****************************************
     */
    /**
     * 分享邀请有礼到微信朋友圈
     */
    private void shareInviteToWxTimeline() {
        // The link is url, so the shared card points at whichever page loadPage chose, with the
        // app logo as its image.
        String title = "邀请有礼";
        String description = "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...";
        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), url, title, description, R.drawable.icon_logo, "");
    }

    /**
     * 分享关于小扳手到微信聊天
     */
    private void shareAboutToWxSession() {
        // Session share of the about title and text over the current url, using the same WeChat
        // helper as the invite shares.
        String titleStr = "关于小扳手";
        String desStr = "样例企业成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...";
        WxShareHelper.shareToSession(wxApi, getApplicationContext(), url, titleStr, desStr, R.drawable.icon_logo, "");
    }

    /**
     * 在关于小扳手的分享菜单中分享邀请有礼到朋友圈
     */
    private void shareInviteToWxTimelineFromXbs() {
        String titleStr = "邀请有礼";
        String desStr = "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...";
        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), url, titleStr, desStr, R.drawable.icon_logo, "");
    }
    /**
     * 分享到微信好友
     */
    private void shareInviteToWxSession() {
        // Same invite title and text as the timeline version, sent to a WeChat chat instead.
        String title = "邀请有礼";
        String description = "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...";
        WxShareHelper.shareToSession(wxApi, getApplicationContext(), url, title, description, R.drawable.icon_logo, "");
    }

    /**
     * *****************************QQ分享的****************************************
     */
    private class QqShareListener implements IUiListener {
        /**
         * Cancel and error show toasts, the error one with the SDK's message; a completed share
         * shows nothing.
         */
        @Override
        public void onCancel() {
            showToast("分享取消");
        }

        @Override
        public void onError(UiError error) {
            showToast("分享错误" + error.errorMessage);
        }

        @Override
        public void onComplete(Object response) {

        }
    }

    /**
     * 分享关于到 QQ 空间
     */
    private void shareAboutToQzone() {
        String titleStr = "关于小扳手";
        String desStr = "样例企业成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...";

        // Uses this activity rather than the application context, and qqListener receives the SDK
        // callbacks for this share.
        QqShareHelper.shareToQzone(tencentApi, this, url, titleStr, desStr, 0, "", qqListener);
    }

    /**
     * 分享关于到 QQ
     */
    private void shareAboutToQq() {
        String titleStr = "关于小扳手";
        String desStr = "样例企业成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...";
        QqShareHelper.shareToQq(tencentApi, this, url, titleStr, desStr, 0, "", qqListener);
    }

    /**
     * 分享到QQ空间
     */
    private void shareInviteToQzone() {
        String title = "邀请有礼";
        String description = "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...";
        // Same QQ zone call as shareAboutToQzone, with the invite title and text.
        QqShareHelper.shareToQzone(tencentApi, this, url, title, description, 0, "", qqListener);
    }

    /**
     * 分享到 QQ
     */
    private void shareInviteToQq() {

        String title = "邀请有礼";
        String description = "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...";

        // Same QQ friend call as shareAboutToQq, with the invite title and text.
        QqShareHelper.shareToQq(tencentApi, this, url, title, description, 0, "", qqListener);
    }

    /**
     * *****************************分享关于到微博的****************************************
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo hands its share result back as a new intent to this activity; doResultIntent
        // passes it to onWbShareSuccess, onWbShareCancel or onWbShareFail.
        weiboHandler.doResultIntent(intent, this);
    }

    /**
     * 分享到微博
     */
    private void shareAboutToWeibo() {
        String titleStr = "关于小扳手";
        String desStr = "样例企业成立于2015年6月份。公司汇聚众多业内精英和IT人才，秉承科技...";

        // Sends url with the about title, text and app logo through weiboHandler.
        WeiboShareHelper.share(weiboHandler, this, url, titleStr, desStr, R.drawable.icon_logo, "");
    }

    /**
     * *****************************分享微博****************************************
     */
    @Override
    public void onWbShareSuccess() {
    }

    /**
     * Only cancellation is reported to the user; success and failure leave no message.
     */
    @Override
    public void onWbShareCancel() {
        showToast("取消微博分享");
    }

    @Override
    public void onWbShareFail() {
    }

    /**
     * *****************************邀请有礼分享微博****************************************
     */
    /**
     * 分享到微博
     */
    private void shareInviteToWeibo() {
        String title = "邀请有礼";
        String description = "即日起邀请任意用户注册成功。每当注册成功的用户在活动期间发生一笔维修即可获取一定的现金奖励...";
        // Same call as shareAboutToWeibo, with the invite title and text.
        WeiboShareHelper.share(weiboHandler, this, url, title, description, R.drawable.icon_logo, "");
    }

    /**
     * Builds a new focusable popup from item_share at the bottom of the screen on each call, wires
     * its six items to onClick, and keeps it in wxSharePopup so onClick and onStop can dismiss it.
     */
    private void showWxShareMenu() {
        View view = LayoutInflater.from(NewsWebActivity.this).inflate(R.layout.item_share, null);
        wxSharePopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        view.findViewById(R.id.qq_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        view.findViewById(R.id.tv_weibo).setOnClickListener(this);

        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup dismisses it.
        wxSharePopup.setBackgroundDrawable(new PaintDrawable());
        wxSharePopup.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(NewsWebActivity.this).inflate(R.layout.activity_news_web, null);
        wxSharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享关于小扳手的类型显示分享菜单
     */
    private void showXbsShareMenu() {
        // Same pattern as showWxShareMenu with the item_share_xbs layout; the popup is kept in
        // xbsSharePopup for onClick and onStop.
        View view = LayoutInflater.from(this).inflate(R.layout.item_share_xbs, null);
        xbsSharePopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.xbs_share_weibo).setOnClickListener(this);
        view.findViewById(R.id.xbs_qq_friend).setOnClickListener(this);
        view.findViewById(R.id.xbs_qq_zone).setOnClickListener(this);
        view.findViewById(R.id.xbs_wx_friend).setOnClickListener(this);
        view.findViewById(R.id.xbs_wx_friends).setOnClickListener(this);
        view.findViewById(R.id.xbs_cancel_share).setOnClickListener(this);

        xbsSharePopup.setBackgroundDrawable(new PaintDrawable());
        xbsSharePopup.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_news_web, null);
        xbsSharePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ returns here through onActivityResult; handleResultData passes the data to a new
        // QqShareListener, so its toasts show on this screen.
        Tencent.handleResultData(data, new QqShareListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The invite popup is dismissed if showing and its reference dropped whenever the screen
        // stops.
        if (wxSharePopup != null) {
            if (wxSharePopup.isShowing()) {
                wxSharePopup.dismiss();
            }
            wxSharePopup = null;
        }

        // The about popup is dismissed and its reference cleared only when it is showing at stop
        // time.
        if (xbsSharePopup != null && xbsSharePopup.isShowing()) {
            xbsSharePopup.dismiss();
            xbsSharePopup = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view and drops the field before the superclass teardown; the null check
        // covers a second call.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
