/*
 * Runs the login screen: a ViewPager holding a PwdLoginFragment and a CodeLoginFragment, kept in
 * step with a RadioGroup, plus sign-in buttons for WeChat, QQ and Weibo. For QQ and Weibo, the
 * SDK's OAuth flow yields an access token. That token is sent to the app server through
 * RequestBuilder with the matching login path, and a successful reply closes the activity. The
 * SDKs' auth screens report back through onActivityResult, which must pass the results on to
 * Tencent and to the Weibo SsoHandler. While started, the activity also listens on the default
 * EventBus and closes itself when it receives a BusMsg with id 200.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brirono.xbs.R;
import com.brirono.xbs.callback.LoginCallback;
import com.brirono.xbs.data.bean.BusMsg;
import com.brirono.xbs.request.RequestBuilder;
import com.brirono.xbs.tool.util.PrefsUtils;
import com.brirono.xbs.ui.adapter.FragmentTabAdapter;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView loginIcon;

    private RadioGroup mRGLogin;
    private ViewPager mVPLogin;
    /**
     * Holds one button per RadioGroup child, in the same order as the pager pages, so page index i
     * and button index i refer to the same tab.
     */
    private RadioButton[] mRBLogin;
    private String qqLoginUrl = "a/login/loginOnQQ";
    private String sinaLoginUrl = "a/login/loginOnSina";
    private IWXAPI wxApi;
    private Tencent tencent;
    private SsoHandler ssoHandler;
    private Oauth2AccessToken accessToken;
    private AuthInfo authInfo;
    private PrefsUtils loginHelper;
    private PwdLoginFragment pwdLoginFragment;

    List<Fragment> fragments;

    private final String TAG = "LoginActivity";

    public LoginActivity() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must run first, because initFragments reads mRGLogin and mVPLogin.
        initViews();
        initFragments();
    }

    private void initViews() {
        mRGLogin = (RadioGroup) findViewById(R.id.rg_login);
        mVPLogin = (ViewPager) findViewById(R.id.vp_login);
        loginIcon = (ImageView) findViewById(R.id.iv_login_icon);
        loginIcon.setOnClickListener(this);
        findViewById(R.id.iv_exit_login).setOnClickListener(this);
        findViewById(R.id.tv_wx).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_wb).setOnClickListener(this);
    }

    private void initFragments() {
        pwdLoginFragment = new PwdLoginFragment();
        fragments.add(pwdLoginFragment);
        fragments.add(new CodeLoginFragment());
        // The array is sized from the RadioGroup's child count, and onPageSelected indexes it by
        // page position, so the group needs at least as many children as there are fragments
        // (two).
        mRBLogin = new RadioButton[mRGLogin.getChildCount()];
        mVPLogin.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
        mVPLogin.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mRBLogin[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Every child is cast to RadioButton, so the group must contain only RadioButtons.
        for (int i = 0; i < mRGLogin.getChildCount(); i++) {
            mRBLogin[i] = (RadioButton) mRGLogin.getChildAt(i);
        }
        mRGLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tapping button i moves the pager to page i. onPageSelected then checks that same
                // button, which is already checked, so the two listeners do not trigger each other
                // again.
                for (int i = 0; i < mRBLogin.length; i++) {
                    if (mRBLogin[i].getId() == checkedId) {
                        mVPLogin.setCurrentItem(i);
                    }
                }
            }
        });
        loginHelper = new PrefsUtils();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit_login:
                finish();
                break;
            case R.id.tv_wx:
                loginWeChat();
                break;
            case R.id.tv_wb:
                loginWeibo();
                break;
            case R.id.tv_qq:
                loginQq();
                break;
        }
    }

    private void loginWeChat() {
        // A new IWXAPI is created and registered on every tap. If WeChat is installed, an auth
        // request with userinfo scope is sent; nothing in this class receives the reply.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "client_wechat_login";
            wxApi.sendReq(req);
        } else {
            showMessage("微信客户端未安装或版本不支持");
        }
    }

    private void loginQq() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // QQ login starts only when the new Tencent instance has no valid session; otherwise the
        // tap does nothing here.
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", new QqAuthListener());
        }
    }

    private void loginWeibo() {
        final String APP_KEY = "YOUR_WEIBO_APP_KEY";
        final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
        final String SCOPE = "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                "follow_app_official_microblog," + "invitation_write";
        authInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
        WbSdk.install(this, authInfo);
        ssoHandler = new SsoHandler(this);
        // A Weibo token saved by an earlier authorization is reused: if it is still valid it goes
        // straight to the server login, and otherwise SDK authorization runs and WeiboAuthListener
        // handles the result.
        accessToken = AccessTokenKeeper.readAccessToken(this);
        if (accessToken.isSessionValid()) {
            String token = accessToken.getToken();
            if (!TextUtils.isEmpty(token)) {
                RequestBuilder builder = new RequestBuilder(this);
                builder.url(sinaLoginUrl).token(token);
                builder.callback(new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        showMessage("sina登录错误:" + msg);
                    }
                }).execute();
            }
        } else {
            ssoHandler.authorize(new WeiboAuthListener());
        }
    }

    /**
     * Both the QQ and Weibo auth screens return here. Only the two listed request codes reach
     * Tencent, while every result reaches ssoHandler once a Weibo attempt has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // A fresh QqAuthListener handles the result; it relies on the tencent field that
            // loginQq assigned.
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqAuthListener());
        }
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home calls onExitKey, and the key is then still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_HOME == keyCode) {
            onExitKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means bus messages are handled only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onBusMsg(BusMsg busMsg) {
        // Only id 200 closes the screen; all other ids are ignored.
        if (busMsg.getBusId() == 200) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Parses the QQ SDK result as a JSONObject holding access_token, expires_in and openid. A
     * missing key throws, gets logged, and leaves the later values null. All three must be
     * non-empty before they are set on tencent and the token is sent to the server.
     */
    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            String accessToken = null;
            String expires_in = null;
            String openId = null;
            try {
                accessToken = jsonObject.getString("access_token");
                expires_in = jsonObject.getString("expires_in");
                openId = jsonObject.getString("openid");
            } catch (Exception e) {
                Log.e(TAG, "InitOpenidAndToken: 登陆授权解析异常");
            }
            if (!(TextUtils.isEmpty(accessToken) ||
                    TextUtils.isEmpty(expires_in) || TextUtils.isEmpty(openId))) {
                tencent.setAccessToken(accessToken, expires_in);
                tencent.setOpenId(openId);
                RequestBuilder builder = new RequestBuilder(LoginActivity.this);
                builder.url(qqLoginUrl).token(accessToken);
                builder.callback(new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFailure(String s) {
                        showMessage("qq登录错误:" + s);
                    }
                }).execute();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError e) {
            showMessage("qq授权登录错误：" + e);
        }
    }

    private class WeiboAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token is handled on the UI thread, where the field update, token storage and
            // request start all take place.
            LoginActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    accessToken = token;
                    if (accessToken.isSessionValid()) {
                        // The valid token is saved so that the next loginWeibo call can skip SDK
                        // authorization.
                        AccessTokenKeeper.writeAccessToken(LoginActivity.this, accessToken);
                        String token = accessToken.getToken();
                        if (!TextUtils.isEmpty(token)) {
                            RequestBuilder builder = new RequestBuilder(LoginActivity.this);
                            builder.url(sinaLoginUrl).token(token);
                            builder.callback(new LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    showMessage("sina登录错误:" + msg);
                                }
                            }).execute();
                        }
                    }
                }
            });
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
        }
    }
}
