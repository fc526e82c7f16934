/*
 * Logs a user in with a name and password, then copies the returned user data into the global
 * HttpsContext and AppConfig values and into shared preferences. Callers chain setLoginName,
 * setPassword and, optionally, setCallback before login(). A successful login also refetches the
 * profile, posts a "login" event, refreshes and syncs contacts and connects IM; a failed login
 * posts "login_error". The callback can receive onSuccess twice: once for the login and again when
 * fetchUserInfo succeeds.
 */
package com.brirono.xbs.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brirono.common.SpHelper;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanLoginRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.base.RongImManager;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.user.Login;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.sync.ContactSyncManager;
import com.brirono.xbs.callback.ResultCallback;
import com.yanzhenjie.nohttp.RequestMethod;

import org.greenrobot.eventbus.EventBus;

public class LoginManager {
    private Context context;
    private String loginName;
    private String password;

    /**
     * Optional; every use is null-checked, so login works without a listener.
     */
    private ResultCallback callback;

    public LoginManager(Context context) {
        this.context = context;
    }
    public LoginManager setLoginName(@NonNull String loginName) {
        this.loginName = loginName;
        return this;
    }
    public LoginManager setPassword(@NonNull String password) {
        this.password = password;
        return this;
    }
    public LoginManager setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }
    public void login() {
        final BeanLoginRequest<Login> request =
                new BeanLoginRequest<>(loginName, password, Login.class);
        HttpQueue.getInstance().request(request, new HttpListener() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                EventBus.getDefault().post(new BusMsg("login_error"));//登录失败
                if (callback != null) {
                    callback.onFailure(errorMsg);
                }

            }

            @Override
            public void onSucceed(Object result) {
                handleResponse((BaseResp<Login>) result);
            }

            public void handleResponse(BaseResp<Login> resp) {
                Login login = resp.getData();
                if (login != null) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // userToken has to be set before saveUserInfo, which writes it to preferences.
                    HttpsContext.isLogin = true;
                    HttpsContext.userToken = login.getUserToken();

                    saveUserInfo(login.getUser());
                    //拉取用户信息
                    fetchUserInfo();
                    EventBus.getDefault().post(new BusMsg("login"));
                    ContactSyncManager.getInstance().refreshContacts();
                    // imToken is whatever saveUserInfo just stored from the login user; if that
                    // user was null, it is the value left from earlier.
                    RongImManager.getInstance().connect(AppConfig.imToken);
                    ContactSyncManager.getInstance().syncContacts();
                }
            }
        });
    }

    /**
     * Can also be called alone to refresh the global values from the server. A null user in the
     * response is ignored by saveUserInfo but is still reported as onSuccess.
     */
    public void fetchUserInfo() {
        BeanRequest<User> request = new BeanRequest<>("/a/u/user/getUserInfo",
                RequestMethod.GET, User.class);
        HttpQueue.getInstance().request(request, new HttpListener() {
            @Override
            public void onFailed(String errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorMsg);
                }
            }

            @Override
            public void onSucceed(Object result) {
                handleResponse((BaseResp<User>) result);
            }

            public void handleResponse(BaseResp<User> resp) {
                User user = resp.getData();
                saveUserInfo(user);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 保存用户信息
     * @param user 待保存的用户数据
     */
    private void saveUserInfo(User user) {
        if (user == null) {
            return;
        }
        HttpsContext.isLogin = true;
        HttpsContext.account = user.getLoginName();

        AppConfig.userId = user.getId();//用户id
        AppConfig.userNickname = user.getName();//姓名

        HttpsContext.userName = user.getName();
        AppConfig.mobile = user.getMobile();//电话
        AppConfig.userPhoto = user.getPhoto();//头像
        AppConfig.imNo = user.getImNo();//聊天账号
        AppConfig.imToken = user.getImToken();
        AppConfig.allowRecruit = user.getAllowRecruit();

        SysUserExtendInfo userExtendInfo = user.getUserExtendInfo();
        if (userExtendInfo != null) {
            AppConfig.walletBalance = userExtendInfo.getBalance();//钱包余额
            AppConfig.nickName = userExtendInfo.getNickName();//昵称
            AppConfig.userPoint = userExtendInfo.getUserPoint();//用户积分
            AppConfig.sex = userExtendInfo.getSex();//性别
            // When the user has no name, the nickname from the extended info becomes the display
            // name.
            if(TextUtils.isEmpty(HttpsContext.userName)){
                HttpsContext.userName = userExtendInfo.getNickName();
            }
        }

        SysOrg sysOrg = user.getCurrentOrg();
        if(sysOrg != null){
            AppConfig.orgId = sysOrg.getId();
            AppConfig.orgShortName = sysOrg.getShortName();
            AppConfig.orgCode = sysOrg.getSysOrgExtendInfo().getOrgCode();
            AppConfig.withdrawAble = sysOrg.getWithdrawAble();
        }
        // Without an account nothing is persisted, not even the tokens.
        if (TextUtils.isEmpty(HttpsContext.account)) {//如果用户账号为空
            return;
        }
        SpHelper sp = new SpHelper();
        // Example: an 11-character phone number is stored under "account" and a 16-character name
        // is not; both tokens are stored either way.
        if (HttpsContext.account.length() <= 15) {//不超过15个字符时才保存
            sp.put(context, "account", HttpsContext.account);
        }
        sp.put(context, "userToken", HttpsContext.userToken);
        sp.put(context, "imToken", AppConfig.imToken);
    }

}
