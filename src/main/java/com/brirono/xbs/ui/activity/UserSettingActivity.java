/*
 * Settings screen that shows the current organisation and cache size and sends taps to
 * organisation switching, the address and password screens, cache clearing, the about screen, and
 * login or logout. Switching organisations takes two requests: loadOrgList fills the parallel
 * orgIds and orgShortNames lists, showOrgPicker offers the names, and changeCurrentOrg posts the
 * id at the picked index, so the two lists must stay index-aligned. Cache clearing deletes the
 * folder on a worker thread and posts message 1 to the handler, which resets the size label on the
 * main thread. Logout wipes the static AppData fields, the session and the saved preferences
 * whether or not the server call succeeds, then closes the screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.HttpSession;
import com.brirono.http.callback.StringCallback;
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppData;
import com.brirono.xbs.base.SessionManager;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.data.resp.OrgListResp;
import com.brirono.xbs.helper.UserInfoRefresher;
import com.brirono.xbs.tool.utils.FileUtils;
import com.brirono.xbs.tool.utils.JsonUtils;
import com.brirono.xbs.tool.utils.PrefsUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView orgNameView;
    private TextView cacheSizeView;
    /**
     * Taken from AppData.orgName when logged in and replaced after a confirmed switch; when
     * non-empty it becomes the picker title.
     */
    private String currentOrgName;
    /**
     * Parallel to orgShortNames: index i in both lists describes the same organisation. Both stay
     * null until loadOrgList receives more than one organisation.
     */
    private ArrayList<String> orgIds;
    private ArrayList<String> orgShortNames;
    /**
     * Set in initCacheSize and reused by clearCache as the folder to delete.
     */
    private String cacheDir;
    // Message 1 is sent once the cache directory has been cleared
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the loading dialog opened by the cache row click and shows zero instead of
            // measuring the folder again.
            if (msg.what==1) {
                hideLoading();
                cacheSizeView.setText("0KB");
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initViews();
        // Must run after initViews, because it writes to cacheSizeView, which initViews looks up.
        initCacheSize();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText(R.string.user_set_title);

        orgNameView = (TextView) findView(R.id.tv_org_name);
        cacheSizeView = (TextView) findView(R.id.tv_app_cache);

        findView(R.id.rl_org).setOnClickListener(this);
        findView(R.id.rl_account).setOnClickListener(this);
        findView(R.id.rl_address).setOnClickListener(this);
        findView(R.id.rl_cache).setOnClickListener(this);
        findView(R.id.rl_us).setOnClickListener(this);

        TextView loginStateView = (TextView) findView(R.id.tv_login_state);
        loginStateView.setOnClickListener(this);
        // The login flag is read only here in onCreate, so the label and organisation name reflect
        // the state at creation.
        if (HttpSession.isLogin) {
            loginStateView.setText(R.string.user_set_login_out);
            currentOrgName = AppData.orgName;
            orgNameView.setText(safeText(currentOrgName));
        } else {
            loginStateView.setText(R.string.user_set_login_in);
        }
    }

    @Override
    public void onClick(View v) {
        // The organisation, address and account rows need a login and otherwise show a login tip.
        // The cache, about and back controls work for anyone.
        switch (v.getId()) {
            case R.id.rl_org:
                if (HttpSession.isLogin) {
                    loadOrgList();
                } else {
                    showLoginTip();
                }
                break;

            case R.id.rl_address:
                if (HttpSession.isLogin) {
                    startActivity(new Intent(this, AddressManagerActivity.class));
                } else {
                    showLoginTip();
                }
                break;

            case R.id.tv_left:
                finish();
                break;

            case R.id.rl_account:
                if (HttpSession.isLogin) {
                    startActivity(new Intent(this, PwdManagerActivity.class));
                } else {
                    showLoginTip();
                }
                break;

            case R.id.rl_cache:
                // The dialog is shown before clearCache starts, because the handler hides it only
                // when the worker thread reports completion.
                showLoading("\u6e05\u7406\u7f13\u5b58\u4e2d...");
                clearCache();
                break;

            case R.id.rl_us:
                startActivity(new Intent(this, AboutAppActivity.class));
                // The about screen replaces this one instead of stacking on top of it.
                finish();
                break;

            // One label serves both actions: it logs out when logged in and opens the login screen
            // otherwise.
            case R.id.tv_login_state:
                if (HttpSession.isLogin) {
                    loginOut();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    private void initCacheSize() {
        cacheDir = FileUtils.getCachePath(this);
        // With no cache path the label keeps its layout text. Otherwise the folder size in bytes
        // is passed to formatSize as a double.
        if (!TextUtils.isEmpty(cacheDir)) {
            long cacheSize=FileUtils.getFolderSize(new File(cacheDir));
            cacheSizeView.setText(FileUtils.formatSize((double) cacheSize));
        }
    }

    private void clearCache() {
        // Deletion runs off the main thread. The result returns through the handler because views
        // may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFolder(cacheDir, true);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void loginOut() {
        // Both callbacks clear the local session, so the user is logged out on the device even
        // when the server request fails.
        httpHelper.request(this, "a/u/user/loginOut", new StringCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                clearUserSession();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                clearUserSession();
            }
        });
    }

    private void clearUserSession() {
        PrefsUtils prefsUtils=new PrefsUtils();
        HttpSession.isLogin = false;
        SessionManager.getInstance().clearSession();
        AppData.userId = "";
        AppData.userName = "";
        AppData.userPhone = "";
        AppData.userPhoto = "";
        AppData.orgId = "";
        AppData.orgName = "";
        AppData.officeId = "";
        AppData.officeName = "";
        // Balance resets to zero with two decimals, matching balanceText below.
        AppData.balance = new BigDecimal("0.00");
        AppData.loginName = "";
        AppData.account = "";
        AppData.password = "";
        AppData.token = "";
        AppData.messageCount=0;
        AppData.roleType=0;
        AppData.isAdmin=false;
        AppData.currentUser=null;
        AppData.balanceText="0.00";
        // Blanks the saved password, token and account, then closes the screen.
        prefsUtils.putString(context, "password", "");
        prefsUtils.putString(context, "userToken", "");
        prefsUtils.putString(context, "account", "");
        finish();
    }

    public void loadOrgList() {
        // Login is checked again here because the method is public and can be reached without
        // going through onClick.
        if (HttpSession.isLogin) {
            httpHelper.request(this, "a/u/org/getOrgListChangeAble", new StringCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    OrgListResp resp= JsonUtils.fromJson(data,OrgListResp.class);
                    if (resp!=null) {
                        List<SysOrg> list=resp.getData();
                        // The picker appears only with two or more organisations. For example, a
                        // list of one goes to the toast branch, since there is nothing to switch
                        // to. A null response shows nothing.
                        if (list!=null&&list.size()>1) {
                            // New lists on each load, so entries from an earlier load never mix
                            // with the current ones.
                            orgIds=new ArrayList<>();
                            orgShortNames=new ArrayList<>();
                            for (SysOrg org:list) {
                                orgIds.add(org.getId());
                                orgShortNames.add(org.getShortName());
                            }
                            showOrgPicker();
                        } else {
                            showToast("\u60a8\u5f53\u524d\u6ca1\u6709\u66f4\u591a\u7ec4\u7ec7\uff01");
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    private void showOrgPicker() {
        // The picker shows orgShortNames, so the index it reports also indexes orgIds.
        OptionPicker picker = new OptionPicker(this, orgShortNames);
        picker.setHeight(800);
        picker.setBackgroundColor(Color.WHITE);
        picker.setCycleDisable(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);
        picker.setTitleText("\u9009\u62e9\u5f53\u524d\u7ec4\u7ec7");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFFFE880E);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xFFFE880E, 0xFF999999);
        picker.setTextSize(16);
        // When the current organisation is known, its name replaces the default title set above.
        if (!TextUtils.isEmpty(currentOrgName)) {
            picker.setTitleText(currentOrgName);
        }
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(final int index, String item) {
                // An empty item is ignored, so an organisation with an empty short name cannot be
                // selected.
                if (!TextUtils.isEmpty(item)) {
                    changeCurrentOrg(index);
                }
            }
        });
        picker.show();
    }

    public void changeCurrentOrg(final int position) {
        if (HttpSession.isLogin) {
            // The request body is the JSON of a SysOrg built only from the id at the picked
            // position.
            httpHelper.request(this, "a/u/org/changeCurrentOrg", JsonUtils.toJson(new SysOrg(orgIds.get(position))), new StringCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // The label changes only after the server accepts the switch.
                    // UserInfoRefresher then reloads the user data for the new organisation.
                    currentOrgName=orgShortNames.get(position);
                    orgNameView.setText(currentOrgName);
                    new UserInfoRefresher(UserSettingActivity.this).refresh();
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

}
