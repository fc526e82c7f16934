/*
 * Runs sign-in for the app: a pager switches between password and SMS-code login fragments, and
 * three buttons start QQ, Weibo or WeChat authorization. For QQ and Weibo, the SDK token is stored
 * in accessToken and loginType is set to 1 or 2, and checkLoginServer then asks the server whether
 * that account is registered. A registered account goes straight to loginOnQq or loginOnSina.
 * Otherwise the licence screen opens with request code 202, and onActivityResult resumes the same
 * branch once the user agrees. The progress dialog opened by each flow is closed by a failure
 * callback or by onBusMsg, which also finishes the screen on a "login" message.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanLoginRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.callback.ResultCallback;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.adapter.FragmentListPagerAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.fragment.CodeLoginFragment;
import com.brirono.xbs.ui.fragment.PwdLoginFragment;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends AppBaseActivity implements View.OnClickListener {

    private RadioGroup radioGroup;
    private ViewPager viewPager;
    //Sina 登录
    private SsoHandler ssoHandler;
    /**
     * Token shared by the QQ and Weibo flows; checkLoginServer, loginOnQq and loginOnSina all read
     * it, so it must be set before any of them runs.
     */
    private String accessToken;
    /**
     * Last Weibo token read from AccessTokenKeeper or received from authorization; it is written
     * back to the keeper only when its session is valid.
     */
    private Oauth2AccessToken sinaToken;
    //Tencent 登录
    private Tencent tencent;
    //登录方法标识
    private int loginType;

    /**
     * Filled from the radio group's children in initFragments, in child order, so index i matches
     * pager page i.
     */
    private RadioButton[] radioButtons;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        initFragments();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_login);
        viewPager = (ViewPager) findViewById(R.id.vp_login);

        ImageView backView = (ImageView) findViewById(R.id.iv_login_icon);
        backView.setOnClickListener(this);

        findViewById(R.id.iv_exit_login).setOnClickListener(this);
        findViewById(R.id.tv_wx).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_wb).setOnClickListener(this);
    }

    /**
     * 初始化fragment
     */
    private void initFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new PwdLoginFragment());
        fragmentList.add(new CodeLoginFragment());

        // The array is sized here but filled after the page listener is attached; this is safe
        // only because no page is selected before the loop below runs.
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Indexes buttons by page position, so the radio group needs at least as many
                // children as the two fragments in the list.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onLoginTabChecked(group, checkedId));
    }

    private void onLoginTabChecked(RadioGroup group, int checkedId) {
        // Finds the index of the checked button and shows that page. The pager then calls
        // onPageSelected, which checks the button that is already checked.
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].getId() == checkedId) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_exit_login:
                finish();
                break;
            case R.id.tv_wx:
                loginWeChat();
                break;
            case R.id.tv_qq:
                loginQq();
                break;
            case R.id.tv_wb:
                loginWeibo();
                break;
            default:
                break;
        }
    }

    /**
     * 微信登录
     */
    private void loginWeChat() {
        // The API is created and registered on every click. When the client is installed, a
        // SendAuth request is sent with the user-info scope and a fixed state value; its response
        // is not handled in this class.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            showProgress("请等待...");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "client_wechat_login";
            api.sendReq(req);
        } else {
            showToast("微信客户端未安装或版本不支持");
        }
    }

    /**
     * QQ登录
     */
    private void loginQq() {
        showProgress("请等待...");

        // 实例化Tencent
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The "all" scope is requested, and results come back through QqAuthListener, either
        // directly or via onActivityResult.
        tencent.login(this, "all", new QqAuthListener());
    }

    /**
     * QQ授权登录监听器
     */
    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object values) {
            // Each getString throws on a missing key, and the toast shows. Fields read before the
            // failure keep their values and the rest stay null, so the empty checks below send the
            // flow to the dismiss branch.
            JSONObject qqToken = (JSONObject) values;
            String access_token = null;
            String expires_in = null;
            String open_id = null;

            try {
                access_token = qqToken.getString("access_token");
                expires_in = qqToken.getString("expires_in");
                open_id = qqToken.getString("openid");
            } catch (Exception e) {
                showToast("qq: 登陆授权解析异常");
            }

            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(open_id)) {
                tencent.setAccessToken(access_token, expires_in);
                tencent.setOpenId(open_id);

                // A loginType of 1 makes checkLoginServer and onActivityResult take the QQ branch.
                loginType = 1;
                accessToken = access_token;
                checkLoginServer();
            } else {
                // Dismissal is posted to the UI thread because the SDK may call this listener from
                // another thread.
                runOnUiThread(() -> dismissProgress());
            }
        }

        @Override
        public void onError(UiError uiError) {
            runOnUiThread(() -> dismissProgress());
            showToast("qq授权登录错误：" + uiError);
        }

        @Override
        public void onCancel() {
            runOnUiThread(() -> dismissProgress());
        }
    }

    /**
     * 新浪登录
     */
    private void loginWeibo() {
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // Created before any authorization and kept in a field, so onActivityResult can hand every
        // result to it.
        ssoHandler = new SsoHandler(this);

        sinaToken = AccessTokenKeeper.readAccessToken(this);
        // A valid cached token skips SDK authorization completely. If that token's string is
        // empty, nothing happens and no progress dialog is shown.
        if (sinaToken.isSessionValid()) {
            accessToken = sinaToken.getToken();
            if (!TextUtils.isEmpty((accessToken))) {
                showProgress("请等待...");
                this.loginType = 2;
                checkLoginServer();
            }
        } else {
            showProgress("请等待...");
            ssoHandler.authorize(new WeiboAuthListener());
        }
    }

    /**
     * 检查第三方账号是否已注册，未注册时先进入服务协议页
     */
    private void checkLoginServer() {
        // Any loginType other than 2, including the initial 0, selects the QQ endpoint.
        String url = this.loginType == 2 ? "/a/login/checkLoginSina" : "/a/login/checkLoginQQ";
        sendRequest(new BeanLoginRequest(url, accessToken, Boolean.class), new HttpListener<BaseResp<Boolean>>() {
            @Override
            public void onSucceed(BaseResp<Boolean> response) {
                Boolean isRegistered = response.getData();
                // A null data value counts as not registered. For example, a response with data
                // false or null opens the licence screen with ACTION_REGISTER true instead of
                // logging in.
                if (isRegistered != null && isRegistered) {
                    if (loginType == 2) {
                        loginOnSina();
                    } else {
                        loginOnQq();
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, LicenceServiceActivity.class);
                    intent.putExtra("ACTION_REGISTER", true);
                    // Request code 202 is matched in onActivityResult, which continues the login
                    // only when the result carries AGREE true.
                    startActivityForResult(intent, 202);
                }
            }

            @Override
            public void onFailed(String failureCode, String failureMsg) {
                dismissProgress();
            }
        });
    }

    private void loginOnQq() {
        final LoginManager loginManager = new LoginManager(this);
        // The provider endpoint is passed as the login name and the QQ access token as the
        // password. onSuccess does nothing here, so on success the progress dialog is left to
        // onBusMsg.
        loginManager.setLoginName("/a/login/loginOnQQ")
                .setPassword(accessToken);
        loginManager.setCallback(new ResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
                dismissProgress();
                showToast("qq登录错误:" + message);
            }
        }).login();
    }

    private void loginOnSina() {
        final LoginManager loginManager = new LoginManager(this);
        // Same scheme as loginOnQq, using the Weibo endpoint and token.
        loginManager.setLoginName("/a/login/loginOnSina")
                .setPassword(accessToken);
        loginManager.setCallback(new ResultCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String message) {
                dismissProgress();
                showToast("sina登录错误:" + message);
            }
        }).login();
    }

    /**
     * 微博授权登录监听器
     */
    private class WeiboAuthListener implements WbAuthListener {
        /**
         * Runs on the UI thread through onSuccess. A valid session is persisted so the next
         * loginWeibo call can reuse it without authorizing again. Every invalid or empty case
         * closes the progress dialog.
         */
        private void handleToken(Oauth2AccessToken token) {
            sinaToken = token;
            if (sinaToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(LoginActivity.this, sinaToken);
                accessToken = sinaToken.getToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    loginType = 2;
                    checkLoginServer();
                } else {
                    dismissProgress();
                }
            } else {
                dismissProgress();
            }
        }

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            runOnUiThread(() -> handleToken(token));
        }

        @Override
        public void cancel() {
            runOnUiThread(LoginActivity.this::dismissProgress);
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            runOnUiThread(LoginActivity.this::dismissProgress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded to the Tencent SDK, each with a new
        // QqAuthListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqAuthListener());
        }

        if (ssoHandler != null) {
            // Every result reaches the Weibo handler once loginWeibo has created it, whatever the
            // request code.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // A result without data does nothing. A result with AGREE false closes the login screen.
        if (requestCode == 202 && data != null) {
            boolean isOk = data.getBooleanExtra("AGREE", false);
            if (isOk) {
                if (loginType == 2) {
                    loginOnSina();
                } else {
                    loginOnQq();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the check prevents registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onBusMsg(BusMsg msg) {
        // "login" closes the screen after a successful sign-in. "login_error" only closes the
        // progress dialog so the user can retry.
        if ("login".equals(msg.getBusType())) {
            dismissProgress();
            finish();
        } else if ("login_error".equals(msg.getBusType())) {
            dismissProgress();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
