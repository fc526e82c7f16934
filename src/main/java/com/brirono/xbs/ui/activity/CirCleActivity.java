/*
 * Shows the community screen: a tab strip over a pager of content fragments, plus a publish menu
 * reached from the add button. The work runs in order: initViews reads the FLAG extra and wires
 * the buttons, then initData builds the tabs, selects the starting page and sets up the Weibo
 * share handler. Tapping add checks the login flag first. If no nickname is stored, a nickname
 * popup comes up, and a successful submit saves the nickname and then opens the publish menu.
 * Every click, including those from the popups and the album dialog, goes through one onClick
 * switch, which reads the popup and dialog fields that the show methods assign.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.tab.XTabLayout;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.ZonePagerAdapter;
import com.brirono.xbs.ui.fragment.CirCle1Fragment;
import com.brirono.xbs.ui.fragment.Documents1Fragment;
import com.brirono.xbs.ui.fragment.Know1Fragment;
import com.brirono.xbs.ui.fragment.PositionFragment;
import com.brirono.xbs.ui.fragment.RecruitFragment;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 圈子
 */

public class CirCleActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {

    private ViewPager viewPager;
    private XTabLayout tabLayout;
    /**
     * Value of the FLAG extra: 1 to 4 pick pager pages 0 to 3, and the default 0 leaves the pager
     * on its first page.
     */
    private int tabFlag;

    private EditText searchEdit;

    /**
     * Built again each time showAlbumDialog runs; onClick dismisses whichever instance was created
     * last.
     */
    private AlertDialog albumDialog;

    /**
     * Both popups are created again on each show, so onClick always acts on the most recent
     * instance.
     */
    private PopupWindow zonePopup, nickPopup;

    /**
     * Text taken from the nickname popup; it is copied to AppConfig.nickName only after the server
     * accepts it.
     */
    private String nickName;
    private EditText nickEdit;

    public WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_cle);
        initViews();
        initData();
    }

    private void initViews() {
        // A missing extra gives 0, which selectTab ignores.
        tabFlag = getIntent().getIntExtra("FLAG", 0);
        tabLayout = findView(R.id.tab);
        viewPager = findView(R.id.zone_pager);

        searchEdit = findView(R.id.circle_search);
        searchEdit.setOnClickListener(this);
        findView(R.id.icon_nav_back).setOnClickListener(this);
        findView(R.id.icon_add).setOnClickListener(this);
    }

    private void initData() {
        // setupTabs must run before selectTab, because the pager needs its adapter before
        // setCurrentItem can move to another page.
        setupTabs();
        selectTab(tabFlag);
        //微博sdk
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The SDK is installed with the auth info before the share handler is created and
        // registered.
        WbSdk.install(this, authInfo);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
    }

    /**
     * Maps the 1-based flag to a 0-based page, and any other value leaves the page unchanged. For
     * example, FLAG=4 selects index 3, which is the resume tab for enterprise users and the
     * position tab for everyone else.
     */
    private void selectTab(int flag) {
        switch (flag) {
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                viewPager.setCurrentItem(1);
                break;
            case 3:
                viewPager.setCurrentItem(2);
                break;
            case 4:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the result intent from the Weibo client to the share handler, which then calls
        // one of the onWbShare callbacks on this activity.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onClick(View v) {
        // Views from the activity layout, both popups and the album dialog all register this
        // listener, so their ids share this switch.
        switch (v.getId()) {
            case R.id.circle_search: //搜索圈子
                startActivity(new Intent(this, CirCleSearchActivity.class));
                break;
            case R.id.icon_add: //发布圈子
                // Publishing needs a logged-in user; otherwise goLogin is called and no menu
                // opens.
                if (LoginState.loggedIn) {
                    showAddMenu();
                } else {
                    goLogin();
                }
                break;
            case R.id.icon_nav_back: //返回
                finish();
                break;
            case R.id.tv_cancel: //菜单-取消
                // Each menu entry dismisses the popup first, so its dismiss listener restores the
                // window alpha before the next screen opens.
                zonePopup.dismiss();
                break;
            case R.id.tv_document: //菜单-文档
                zonePopup.dismiss();
                startActivity(new Intent(this, DocumentActivity.class));
                break;
            case R.id.tv_personal: //菜单-个人简历
                zonePopup.dismiss();
                startActivity(new Intent(this, ReleaseResumeActivity.class));
                break;
            case R.id.tv_question: //菜单-提问
                zonePopup.dismiss();
                startActivity(new Intent(this, QuestionActivity.class));
                break;
            case R.id.tv_album: //菜单-相册
                zonePopup.dismiss();
                showAlbumDialog();
                break;
            case R.id.tv_photo: //菜单-拍照
                zonePopup.dismiss();
                startActivity(new Intent(this, PictureActivity.class));
                break;
            case R.id.tv_video: //菜单-拍摄
                zonePopup.dismiss();
                startActivity(new Intent(this, Video1Activity.class));
                break;
            case R.id.tv_note: //菜单-写字
                zonePopup.dismiss();
                startActivity(new Intent(this, WordActivity.class));
                break;
            case R.id.tv_nick_sure: //昵称-确定
                submitNick();
                break;
            case R.id.tv_nick_cancel: //昵称-取消
                nickPopup.dismiss();
                break;
            case R.id.icon_reset: //昵称-清空
                // Clears the field and the edit text together; submitNick reads the edit text
                // again anyway.
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.rl_video: //视频
                albumDialog.dismiss();
                startActivity(new Intent(this, Video2Activity.class));
                break;
            case R.id.rl_photo: //图片
                albumDialog.dismiss();
                startActivity(new Intent(this, AlbumActivity.class));
                break;
            case R.id.rl_cancel: //取消
                albumDialog.dismiss();
                break;
        }
    }

    /**
     * 发布
     */
    private void showAddMenu() {
        // A nickname is required before publishing. An empty or null AppConfig.nickName routes
        // through the nickname popup, which opens the publish menu after a successful submit.
        if (TextUtils.isEmpty(AppConfig.nickName)) {//未设置过昵称
            showNickPopup();
        } else {
            showZonePopup();
        }
    }

    /**
     * 昵称对话框
     */
    private void showNickPopup() {
        View nickView = LayoutInflater.from(this).inflate(R.layout.item_nick, null);
        // The last argument makes the popup focusable, so the edit text can receive keyboard
        // input.
        nickPopup = new PopupWindow(nickView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nickEdit = (EditText) nickView.findViewById(R.id.edit_nick);
        nickView.findViewById(R.id.icon_reset).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        nickView.findViewById(R.id.tv_nick_sure).setOnClickListener(this);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);
        // A freshly inflated copy of the activity layout acts as the anchor view; Gravity.CENTER
        // with zero offsets centers the popup.
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_cir_cle, null);
        nickPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        //设置背景
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 60% opacity while the popup is open; the dismiss listener below
        // sets it back to 1.0.
        lp.alpha = 0.60f;
        getWindow().setAttributes(lp);
        nickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 提交昵称
     */
    private void submitNick() {
        nickName = nickEdit.getText().toString();
        // An empty entry shows a toast and leaves the popup open for another try.
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
            return;
        }
        // The popup closes before the request is sent; after a failure the user has to tap add
        // again to reopen it.
        nickPopup.dismiss();
        SysUserExtendInfo nickInfo = new SysUserExtendInfo();
        nickInfo.setNickName(nickName);
        String json = JsonUtils.toJson(nickInfo);
        ApiClient.post(this, "a/u/user/setNickName", json, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                // Storing the nickname only on success means the next add tap skips the nickname
                // popup and goes straight to the menu.
                AppConfig.nickName = nickName;
                showZonePopup();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                showError(response);
            }
        });
    }

    /**
     * 显示相册对话框
     */
    private void showAlbumDialog() {
        // The content view is set after show(), so the custom layout replaces the dialog's
        // installed content; the findViewById calls below depend on that order.
        albumDialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        albumDialog.show();
        albumDialog.setCancelable(true);
        Window window = albumDialog.getWindow();
        window.setContentView(R.layout.item_album);//设置弹出框加载的布局
        window.setGravity(Gravity.BOTTOM);//弹出位置
        albumDialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        albumDialog.findViewById(R.id.rl_video).setOnClickListener(this);
        albumDialog.findViewById(R.id.rl_cancel).setOnClickListener(this);
        //消除左右上下边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * 发布对话框
     */
    private void showZonePopup() {
        View zoneView = LayoutInflater.from(this).inflate(R.layout.item_zone2, null);
        zonePopup = new PopupWindow(zoneView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        zoneView.findViewById(R.id.tv_note).setOnClickListener(this);
        zoneView.findViewById(R.id.tv_photo).setOnClickListener(this);
        zoneView.findViewById(R.id.tv_video).setOnClickListener(this);
        zoneView.findViewById(R.id.tv_question).setOnClickListener(this);
        zoneView.findViewById(R.id.tv_document).setOnClickListener(this);
        zoneView.findViewById(R.id.tv_album).setOnClickListener(this);
        zoneView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tvPersonal = (TextView) zoneView.findViewById(R.id.tv_personal);
        tvPersonal.setOnClickListener(this);
        // The resume entry is offered only to enterprise users. For everyone else it stays
        // INVISIBLE, so it keeps its space in the layout, and is non-clickable.
        if (AppConfig.isEnterprise) {
            tvPersonal.setClickable(true);
            tvPersonal.setVisibility(View.VISIBLE);
        } else {
            tvPersonal.setClickable(false);
            tvPersonal.setVisibility(View.INVISIBLE);
        }
        zonePopup.setBackgroundDrawable(new BitmapDrawable());
        zonePopup.setOutsideTouchable(true);
        zonePopup.setFocusable(true);

        View parent = LayoutInflater.from(this).inflate(R.layout.activity_cir_cle, null);
        zonePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        //设置背景
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims more strongly than the nickname popup, to 30% opacity; the dismiss listener
        // restores full opacity.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        zonePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void setupTabs() {
        // Titles and fragments are built as parallel lists, so they must be added in the same
        // order. Enterprise users get five tabs, with resume at index 3; everyone else gets four.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("圈子");
        titles.add("文库");
        titles.add("知道");
        if (AppConfig.isEnterprise)
            titles.add("简历");
        titles.add("职位");

        fragments.add(new CirCle1Fragment());
        fragments.add(new Documents1Fragment());
        fragments.add(new Know1Fragment());
        if (AppConfig.isEnterprise)
            fragments.add(new RecruitFragment());
        fragments.add(new PositionFragment());

        ZonePagerAdapter adapter1 = new ZonePagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter1);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the activity only when JCVideoPlayer.backPress() returns false.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Weibo share results are received but not acted on.
     */
    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }

    @Override
    protected void onDestroy() {
        // Drops the popup references before the activity is destroyed.
        if (zonePopup != null) {
            zonePopup = null;
        }
        if (nickPopup != null) {
            nickPopup = null;
        }
        super.onDestroy();
    }
}
