/*
 * Shows a community user's profile page: a collapsible header with avatar, counts and signature
 * sits above a ViewPager of three per-user fragments, and the pager is kept in step with a
 * RadioGroup of tabs. onCreate wires the views first, then loadUserInfo fetches the profile and
 * bindUserExtend fills the header. A follow request reloads the same profile, so the follow button
 * and the counts refresh from the server. When the AppBarLayout scrolls past the header's height,
 * the header is hidden and frozen and a tab icon appears; tapping the icon restores the header.
 * Chat and follow send a logged-out user to login first.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.user.UserExtend;
import com.brirono.xbs.ui.adapter.FragmentPagerAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.fragment.answer.Know2Fragment;
import com.brirono.xbs.ui.fragment.doc.Documents2Fragment;
import com.brirono.xbs.ui.fragment.zone.CirCle2Fragment;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.yanzhenjie.nohttp.RequestMethod;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * tips: 圈子-用户信息
 */
public class CirCleUserInfoActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {
    /**
     * requestUrl is rebuilt on each load. userId comes from the USER_ID extra and feeds the
     * profile URL, the fragments, follow and chat. userNickname is filled from the profile and
     * passed to the chat. isAnonymous is read from the IS_ANONYMIT extra.
     */
    private String requestUrl,userId,userNickname,isAnonymous;
    private CircleImageView userLogo;
    private TextView userName, focusCount, fansCount,userSign,
            focusButton, chatButton;
    private RadioButton circleCount, libraryCount, questionCount;
    private LinearLayout userHeadLayout,chatLayout;
    private RadioGroup radioGroup;
    /**
     * Holds the RadioGroup children in layout order, so tab index k stands for ViewPager page k.
     */
    private RadioButton[] tabButtons;
    private ViewPager viewPager;
    private ImageView tabIcon;
    /**
     * Created and registered in initViews; onNewIntent hands intents that come back to it.
     */
    public WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_cle_user_info);
        // initViews must run first: it sets userId, which the URL needs, and it finds the views
        // that bindUserExtend writes into.
        initViews();
        loadUserInfo();//加载用户信息
    }

    /**
     * 初始化所有需要的View
     */
    private void initViews() {
        //1. 初始化TabIcon及用户头部布局
        tabIcon = findViewById(R.id.iv_tab);
        userHeadLayout = findViewById(R.id.rl_user_head);

        //2. 初始化用户VIewPage以及tabView
        radioGroup = findViewById(R.id.radios);
        viewPager = findViewById(R.id.viewpager);

        //3. 初始化用户头像
        userLogo = findViewById(R.id.circle_user_logo);

        //4. 用户信息初始化
        userName = findViewById(R.id.tv_user_name);
        focusCount = findViewById(R.id.tv_focus_counts);
        fansCount = findViewById(R.id.tv_fans_counts);
        userSign = findViewById(R.id.tv_user_sign);
        circleCount = findViewById(R.id.tv_circle_count);
        libraryCount = findViewById(R.id.tv_library_count);
        questionCount = findViewById(R.id.tv_question_count);
        chatLayout = findViewById(R.id.rl_chat);

        //5. 初始化关注及聊天按钮
        focusButton = findViewById(R.id.tv_user_focus);
        chatButton = findViewById(R.id.tv_user_chat);

        //6.如果是本人就让聊天按钮隐藏-隐藏聊天按钮
        userId = getIntent().getStringExtra("USER_ID");
        isAnonymous=getIntent().getStringExtra("IS_ANONYMIT");
        // A user viewing their own profile gets no chat row.
        if (userId.equals(AppConfig.userId)) {
            chatLayout.setVisibility(View.GONE);
        }

        // The SDK must be installed with the app key, redirect URL and scope list before the
        // WbShareHandler below is created and registered.
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        //7. 初始化其他
        initFragments(); //初始化Fragment
        initTabs();     //初始化TabLayout
        initAppBarListener();//初始化AppBarLayout监听事件
        tabIcon.setOnClickListener(this);//设置TabIcon点击事件
        chatButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        findViewById(R.id.circle_back).setOnClickListener(this);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(){
        // A logged-out viewer sends 0 in place of their own id. For example, profile 42 gives
        // /a/communityNoLogin/getCommunityUserInfo/42/0, and a viewer logged in as 7 gives
        // .../42/7.
        if (TextUtils.isEmpty(AppConfig.userId))
            requestUrl = "/a/communityNoLogin/getCommunityUserInfo/" + userId+ "/" + 0;
        else
            requestUrl = "/a/communityNoLogin/getCommunityUserInfo/" + userId + "/" + AppConfig.userId;
        BeanRequest<UserExtend> request = new BeanRequest<>(requestUrl, RequestMethod.GET, UserExtend.class);
        sendRequest(request, new HttpListener<BaseResp<UserExtend>>() {
            @Override
            public void onSucceed(BaseResp<UserExtend> userExtend) {
                onUserInfoResult(userExtend);
            }
            // A plain method, not an override; only onSucceed calls it.
            public void onUserInfoResult(BaseResp<UserExtend> userExtend) {
                bindUserExtend(userExtend.getData());
            }
        });
    }

    /**
     * 绑定用户信息
     */
    private void bindUserExtend(UserExtend extend) {
        // Null data leaves every view as it was.
        if (extend == null) return;
        Boolean followStatus = extend.getFollowStatus();
        // A null follow status is handled the same as false: not followed yet.
        if (followStatus == null || !followStatus) {
            focusButton.setText("关注");
            focusButton.setTextColor(Color.parseColor("#34b6ff"));
            focusButton.setBackgroundResource(R.drawable.circle_focus_shape);
        } else {
            focusButton.setTextColor(Color.parseColor("#cccccc"));
            focusButton.setText("已关注");
            focusButton.setBackgroundResource(R.drawable.circle_sel_shape);
        }
        // Each count is written only when it is not null, so a missing field keeps the previous
        // text. Following and fans get a label prefix: myFollow 12 shows "关注 12".
        if (extend.getMyFollow() != null) focusCount.setText("关注 " + extend.getMyFollow().toString());
        if (extend.getLibraryCount() != null) libraryCount.setText(String.valueOf(extend.getLibraryCount().toString()));
        if (extend.getFollowMe() != null) fansCount.setText("粉丝 " + extend.getFollowMe().toString());
        if (extend.getMilieuCount() != null) circleCount.setText(String.valueOf(extend.getMilieuCount().toString()));
        if (extend.getQuestionCount() != null) questionCount.setText(String.valueOf(extend.getQuestionCount().toString()));

        //用户基本信息
        User user = extend.getUser();
        if (user != null) {
            // startChat uses this as the conversation title, so it stays null until a profile with
            // a user has loaded.
            userNickname = user.getName();
            userName.setText(userNickname);
            String photo = user.getPhoto();
            // An empty photo URL skips Glide and leaves the current image. Otherwise the
            // placeholder shows while the image loads, center-cropped and without a fade.
            if (!TextUtils.isEmpty(photo)) {
                Glide.with(this)
                        .load(photo)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_user_avatar)
                        .into(userLogo);
            }
            SysUserExtendInfo userExtendInfo = user.getUserExtendInfo();
            // With no extend info, the signature view keeps its layout visibility; an empty
            // signature hides it.
            if (userExtendInfo != null) {
                String sign = userExtendInfo.getSign();
                if (!TextUtils.isEmpty(sign)) {
                    userSign.setVisibility(View.VISIBLE);
                    userSign.setText(sign);
                } else {
                    userSign.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 初始化用户主页Fragment
     */
    private void initFragments() {
        // The page order (circle, documents, know) must match the order of the RadioButtons in the
        // radios group, because both sides map by index.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CirCle2Fragment.newInstance(userId));
        fragments.add(Documents2Fragment.newInstance(userId));
        fragments.add(Know2Fragment.newInstance(userId));
        FragmentPagerAdapter2 adapter2 = new FragmentPagerAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the tab fires onTabChecked, which calls setCurrentItem with the page
                // that is already current.
                tabButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化tabs
     */
    private void initTabs() {
        // Every child of radioGroup is cast to RadioButton, so any other child type throws here.
        tabButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            tabButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(this::onTabChecked);
    }

    /**
     * tabView点击事件
     */
    private void onTabChecked(RadioGroup radioGroup, @IdRes int checkedId) {
        // Finds the index of the checked id and shows that page. An id that matches no tab, such
        // as -1 after a clear, leaves the page unchanged.
        for (int k = 0; k < tabButtons.length; k++) {
            if (tabButtons[k].getId() == checkedId) {
                viewPager.setCurrentItem(k);
            }
        }
    }

    /**
     * 设置AppBarLayout监听
     */
    private void initAppBarListener() {
        // Captured once; every offset callback compares against this value.
        int height = userHeadLayout.getLayoutParams().height;
        AppBarLayout appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener((appBarLayout, vOffset) -> {
            CirCleUserInfoActivity.this.onAppBarOffsetChanged(height,appBarLayout, vOffset);
        });
    }

    /**
     * AppBarLayout滑动监听
     */
    private void onAppBarOffsetChanged(int height,AppBarLayout appBarLayout, int vOffset) {
        // vOffset is 0 when the bar is fully expanded and grows negative as it scrolls up. With a
        // 600 px header, an offset of -600 or beyond schedules the collapse, and each such
        // callback posts another one.
        if (Math.abs(vOffset) >= height) {//折叠头部
            // The callback runs on the UI thread, so the Handler posts there, and the collapse
            // runs 500 ms later.
            new Handler().postDelayed(() -> collapseHeader(), 500);
        }
    }

    /**
     * 折叠头部
     */
    private void collapseHeader() {
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) userHeadLayout.getLayoutParams();
        // Clearing the scroll flags stops the header from scrolling with the content before it is
        // hidden and the icon shown; expandHeader undoes these steps in reverse.
        layoutParams.setScrollFlags(0);
        userHeadLayout.setLayoutParams(layoutParams);
        userHeadLayout.setVisibility(View.GONE);
        tabIcon.setVisibility(View.VISIBLE);
    }

    /** 分享后成功执行的操作一:平台返回数据数据处理 */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo SDK reads the returned intent and reports the result to the onWbShare
        // callbacks of this activity.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tab://显示图标
                showHeaderDelayed();
                break;
            case R.id.tv_user_chat:
                // Both chat and follow need a login; otherwise the tap opens login instead.
                if (!HttpsContext.isLogin) goLogin();
                else startChat();
                break;
            case R.id.tv_user_focus:
                if (!HttpsContext.isLogin) goLogin();
                else followUser();
                break;
            case R.id.circle_back:
                finish();
                break;
        }
    }

    /**
     * 显示header头部
     */
    private void showHeaderDelayed() {
        // A delayed expand is scheduled only while the header is hidden; it runs after 1000 ms.
        if (userHeadLayout.getVisibility() == View.GONE) {
            new Handler().postDelayed(() -> expandHeader(), 1000);
        }
    }

    /**
     * 展开图标
     */
    private void expandHeader() {
        userHeadLayout.setVisibility(View.VISIBLE);
        tabIcon.setVisibility(View.GONE);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) userHeadLayout.getLayoutParams();
        // Restores the scroll and exit-until-collapsed flags, so the header scrolls away with the
        // content again and can reach the collapse threshold once more.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        userHeadLayout.setLayoutParams(layoutParams);
    }

    /**
     * 开始聊天
     */
    private void startChat() {
        // Any exception from starting the chat is printed and otherwise ignored, so the tap shows
        // nothing.
        try {
            RongIM.getInstance().startPrivateChat(this, userId, userNickname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注或取消关注
     */
    private void followUser() {
        // The Boolean in the response is not read. On success the whole profile is reloaded, so
        // the button text, colours and counts come from the server's current state.
        String url = "/a/u/communityLogin/submitCommunityFollow/" + userId;
        BeanRequest<Boolean> request = new BeanRequest<>(url, RequestMethod.GET, Boolean.class);
        sendRequest(request, new HttpListener<BaseResp<Boolean>>() {
            @Override
            public void onSucceed(BaseResp<Boolean> booleanBaseResp) {
                onFollowResult(booleanBaseResp);
            }

            public void onFollowResult(BaseResp<Boolean> booleanBaseResp) {
                loadUserInfo();
            }
        });
    }

    /**
     * The three share callbacks take no action.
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
}
