/*
 * Shows a tabbed pager of content fragments and a publish menu opened from the add icon. onCreate
 * wires the views and reads FLAG, then initShare builds the tabs, picks the starting page and
 * registers the Weibo share handler. Tapping add while logged in either opens a nickname popup,
 * whose successful submit leads into the publish menu, or opens the publish menu directly. The
 * activity is the one click listener for its own views, both popups and the album dialog, so each
 * popup or dialog field is set when its buttons are created. While either popup is showing, the
 * window is dimmed, and the popup's dismiss listener restores full opacity.
 */
package com.brirono.xbs.ui.activity.zone;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.tab.XTabLayout;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.ui.adapter.FragmentTabAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.QuestionActivity;
import com.brirono.xbs.ui.activity.WordActivity;
import com.brirono.xbs.ui.activity.AlbumActivity;
import com.brirono.xbs.ui.activity.doc.DocumentActivity;
import com.brirono.xbs.ui.activity.resume.ReleaseResumeActivity;
import com.brirono.xbs.ui.activity.resume.ResumeAuthInfoUpActivity;
import com.brirono.xbs.ui.fragment.answer.Know1Fragment;
import com.brirono.xbs.ui.fragment.doc.Documents1Fragment;
import com.brirono.xbs.ui.fragment.resume.PositionFragment;
import com.brirono.xbs.ui.fragment.resume.RecruitFragment;
import com.brirono.xbs.ui.fragment.zone.CirCle1Fragment;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class CirCleActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {

    /**
     * The handler is registered in initShare, and onNewIntent passes share results to it so they
     * reach this activity's WbShareCallback methods.
     */
    public WbShareHandler shareHandler;
    private ViewPager viewPager;
    private XTabLayout tabLayout;

    /**
     * The value comes from the FLAG extra and defaults to 0, which matches no case in selectTab,
     * so the pager stays on its first page.
     */
    private int flag;
    private String nickName;
    private EditText nickEdit;
    private EditText searchEdit;
    /**
     * Both popups are created anew each time they are shown and are null until then. onClick
     * reaches them only through buttons inside them, and onDestroy dismisses them and clears the
     * fields.
     */
    private PopupWindow nickPopup;
    private PopupWindow zonePopup;

    /**
     * This dialog is set up only by showAlbumDialog, and the rl_ click cases come only from its
     * buttons.
     */
    private AlertDialog albumDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_cle);
        // initViews must run first, because initTabs and selectTab use the pager, the tab layout
        // and flag that it sets.
        initViews();
        initShare();
    }

    private void initViews() {
        Intent intent = getIntent();
        flag = intent.getIntExtra("FLAG", 0);

        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.zone_pager);
        searchEdit = findViewById(R.id.circle_search);

        searchEdit.setOnClickListener(this);
        findViewById(R.id.icon_nav_back).setOnClickListener(this);
        findViewById(R.id.icon_add).setOnClickListener(this);
    }

    private void initShare() {
        initTabs();
        // The page is picked after initTabs because setCurrentItem needs the adapter already
        // attached to the pager.
        selectTab(flag);

        // The Weibo SDK is installed with the app key, redirect URL and scope list before the
        // share handler is created and registered.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
    }

    /**
     * FLAG 1 to 4 maps to pages 0 to 3, and any other value keeps the current page. When
     * allowRecruit adds the resume tab, page 3 is the resume tab and the position tab moves to
     * page 4, which no FLAG reaches.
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
        // Weibo delivers a share result as a new intent, and doResultIntent sends it to the
        // onWbShare callbacks below.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onClick(View v) {
        // IDs from the popups and the album dialog arrive here only while those windows are
        // showing, so their fields are set when these cases run.
        switch (v.getId()) {
            case R.id.icon_nav_back:
                finish();
                break;
            case R.id.circle_search:
                startActivity(new Intent(this, CirCleSearchActivity.class));
                break;
            case R.id.icon_add:
                // A user who is not logged in gets the requireLogin path, and no menu is built.
                if (HttpsContext.isLogin) {
                    showAddMenu();
                } else {
                    requireLogin();
                }
                break;
            case R.id.icon_reset:
                // Both the stored value and the visible text are cleared, so a later submit reads
                // an empty field and shows the toast instead of sending.
                nickName = "";
                nickEdit.setText("");
                break;
            case R.id.tv_nick_cancel:
                nickPopup.dismiss();
                break;
            case R.id.tv_nick_sure:
                submitNickName();
                break;
            case R.id.tv_note:
                // Each menu entry dismisses the popup before it starts the next screen, and this
                // also restores the window alpha through the popup's dismiss listener.
                zonePopup.dismiss();
                startActivity(new Intent(this, WordActivity.class));
                break;
            case R.id.tv_photo:
                zonePopup.dismiss();
                startActivity(new Intent(this, PictureActivity.class));
                break;
            case R.id.tv_video:
                zonePopup.dismiss();
                startActivity(new Intent(this, Video1Activity.class));
                break;
            case R.id.tv_question:
                zonePopup.dismiss();
                startActivity(new Intent(this, QuestionActivity.class));
                break;
            case R.id.tv_document:
                zonePopup.dismiss();
                startActivity(new Intent(this, DocumentActivity.class));
                break;
            case R.id.tv_album:
                zonePopup.dismiss();
                showAlbumDialog();
                break;
            case R.id.tv_cancel:
                zonePopup.dismiss();
                break;
            case R.id.tv_personal:
                zonePopup.dismiss();
                openResumePage();
                break;
            case R.id.rl_photo:
                albumDialog.dismiss();
                startActivity(new Intent(this, AlbumActivity.class));
                break;
            case R.id.rl_video:
                albumDialog.dismiss();
                startActivity(new Intent(this, Video2Activity.class));
                break;
            case R.id.rl_cancel:
                albumDialog.dismiss();
                break;
        }
    }

    private void showAddMenu() {
        // A nickname has to be set before the publish menu is shown
        if (TextUtils.isEmpty(AppConfig.nickName)) showNickDialog();
        else showZoneMenu();
    }

    private void showNickDialog() {
        // A new view and popup are built on every call, replacing the previous nickPopup and
        // nickEdit references.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_nick1_dialog, null);
        nickPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        nickEdit = view.findViewById(R.id.edit_nick);

        view.findViewById(R.id.icon_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_nick_sure).setOnClickListener(this);

        // A background drawable is set together with outside-touchable and focusable, so a tap
        // outside the popup dismisses it.
        nickPopup.setBackgroundDrawable(new BitmapDrawable());
        nickPopup.setOutsideTouchable(true);
        nickPopup.setFocusable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_cir_cle, null);
        nickPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed to 0.6 while the popup shows, and restoreWindowAlpha sets it back
        // to 1 on any dismissal.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        nickPopup.setOnDismissListener(this::restoreWindowAlpha);
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void submitNickName() {
        // Empty input shows a toast and leaves the popup open. Otherwise the popup closes and the
        // nickname is posted, and only the success path opens the publish menu.
        nickName = nickEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            showToast("请填写昵称");
            return;
        }
        // The popup is dismissed before the request is sent, so the window is already back to full
        // opacity whether or not the request succeeds.
        nickPopup.dismiss();
        SysUserExtendInfo extendInfo = new SysUserExtendInfo();
        extendInfo.setNickName(nickName);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/setNickName", RequestMethod.POST, Void.class);
        request.setRequestBody(extendInfo);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> baseResp) {
                // Storing the nickname in AppConfig.nickName makes showAddMenu skip this dialog
                // from then on.
                AppConfig.nickName = nickName;
                showZoneMenu();
            }
        });
    }

    private void showAlbumDialog() {
        // The dialog is shown first and its window content is replaced afterwards, so findViewById
        // on the dialog finds the item_album buttons.
        albumDialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        albumDialog.show();
        albumDialog.setCancelable(true);
        Window window = albumDialog.getWindow();
        window.setContentView(R.layout.item_album);
        window.setGravity(Gravity.BOTTOM);
        albumDialog.findViewById(R.id.rl_photo).setOnClickListener(this);
        albumDialog.findViewById(R.id.rl_video).setOnClickListener(this);
        albumDialog.findViewById(R.id.rl_cancel).setOnClickListener(this);

        // Zero decor padding and a MATCH_PARENT width make the bottom-anchored dialog span the
        // full screen width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void openResumePage() {
        // A null or false authentication result counts as not authenticated, and it sends the user
        // to the auth upload screen after a toast.
        BeanRequest<Boolean> request = new BeanRequest<>("/a/u/recruit/position/authentication", RequestMethod.GET, Boolean.class);
        sendRequest(request, new HttpListener<BaseResp<Boolean>>() {
            @Override
            public void onSucceed(BaseResp<Boolean> baseResp) {
                Boolean authentication = baseResp.getData();
                if (authentication != null && authentication) {
                    startActivity(new Intent(CirCleActivity.this, ReleaseResumeActivity.class));
                } else {
                    showToast("请先认证企业信息！");
                    startActivity(new Intent(CirCleActivity.this, ResumeAuthInfoUpActivity.class));
                }
            }
        });
    }

    private void showZoneMenu() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_zone_dialog, null);
        // A fresh popup is built on each call. Constructing it with focusable true lets it take
        // back presses and outside touches.
        zonePopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        view.findViewById(R.id.tv_note).setOnClickListener(this);
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_video).setOnClickListener(this);
        view.findViewById(R.id.tv_question).setOnClickListener(this);
        view.findViewById(R.id.tv_document).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView tvPersonal = view.findViewById(R.id.tv_personal);
        tvPersonal.setOnClickListener(this);

        // The personal entry depends on the same allowRecruit flag that adds the resume tab in
        // initTabs. INVISIBLE keeps its space in the menu, and clicks are turned off while it is
        // hidden.
        if (AppConfig.allowRecruit) {
            tvPersonal.setClickable(true);
            tvPersonal.setVisibility(View.VISIBLE);
        } else {
            tvPersonal.setClickable(false);
            tvPersonal.setVisibility(View.INVISIBLE);
        }

        zonePopup.setBackgroundDrawable(new BitmapDrawable());
        zonePopup.setOutsideTouchable(true);
        zonePopup.setFocusable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_cir_cle, null);
        zonePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed more strongly here, to 0.3, than for the nickname popup, and the
        // dismiss listener below resets it to 1 in the same way restoreWindowAlpha does.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

        zonePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The titles and fragments are matched by index. Both lists must keep the same order and the
     * same allowRecruit condition, or tab labels will point at the wrong pages.
     */
    private void initTabs() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabs = new ArrayList<>();
        tabs.add("圈子");
        tabs.add("文库");
        tabs.add("知道");
        if (AppConfig.allowRecruit) tabs.add("简历");
        tabs.add("职位");

        fragments.add(new CirCle1Fragment());
        fragments.add(new Documents1Fragment());
        fragments.add(new Know1Fragment());
        if (AppConfig.allowRecruit) fragments.add(new RecruitFragment());
        fragments.add(new PositionFragment());

        // A limit of 5 covers both the 4-page and the 5-page layouts, so no tab's fragment is torn
        // down while the user swipes.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments, tabs));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Weibo share outcomes are accepted but not acted on.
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
    public void onBackPressed() {
        // Let the video player consume the back press first
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Popups that are still showing are dismissed before super.onDestroy, so none of them
        // outlives the activity window, and the references are dropped.
        if (zonePopup != null) {
            if (zonePopup.isShowing()) zonePopup.dismiss();
            zonePopup = null;
        }
        if (nickPopup != null) {
            if (nickPopup.isShowing()) nickPopup.dismiss();
            nickPopup = null;
        }
        super.onDestroy();
    }
}
