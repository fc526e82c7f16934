/*
 * Shows one community user's profile, with a three-page list of that user's content underneath.
 * onCreate binds the views, reads the target user id from the intent, registers a Weibo share
 * handler and links a ViewPager to a RadioGroup in both directions. It also installs an AppBar
 * listener that hides the header once it has scrolled out, and then fetches the profile. The
 * profile request sends the viewer's id, or "0" when nobody is logged in, and its response fills
 * the follow button, counts, name, avatar and sign. Follow and chat clicks need login, and a
 * successful follow re-runs loadUserInfo so the screen shows the server's new state.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.bean.UserExtend;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.UserExtendResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.PageFragmentAdapter;
import com.brirono.xbs.ui.fragment.CirCle2Fragment;
import com.brirono.xbs.ui.fragment.Documents2Fragment;
import com.brirono.xbs.ui.fragment.Know2Fragment;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 圈子用户信息详情
 */
public class CirCleUserInfoActivity extends BaseActivity implements WbShareCallback, View.OnClickListener {

    private RadioGroup radioGroup;
    private ViewPager viewPager;
    /**
     * Filled by setupRadioGroup from the group's children in order; index i stands for ViewPager
     * page i, and both sync listeners rely on that mapping.
     */
    private RadioButton[] radioButtons;
    private ImageView tabIcon;
    private LinearLayout userHeadLayout;
    //用户信息
    private CircleImageView userLogo;
    private TextView userNameView, focusCountView, fansCountView,
            signView, focusButton, chatButton;

    private RadioButton circleCountButton, libraryCountButton, questionCountButton;
    private LinearLayout chatLayout;
    /**
     * Id of the profile being shown, taken from the "USER_ID" extra; it is used by the three page
     * fragments, the profile and follow URLs, and the private chat.
     */
    private String userId;
    /**
     * Created in initViews; onNewIntent passes every returning intent to it.
     */
    public WbShareHandler shareHandler;
    private String requestUrl,chatTitle;
    private String isAnonymous;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_cle_user_info);
        // initViews must run first, because bindUserInfo writes into the views it finds and the
        // request URL needs userId.
        initViews();
        loadUserInfo();
    }

    private void initViews() {

        tabIcon = findView(R.id.iv_tab);
        userHeadLayout = findView(R.id.rl_user_head);
        radioGroup = findView(R.id.radios);
        viewPager = findView(R.id.viewpager);
        userLogo = findView(R.id.circle_user_logo);
        userNameView = findView(R.id.tv_user_name);
        focusCountView = findView(R.id.tv_focus_counts);
        fansCountView = findView(R.id.tv_fans_counts);
        signView = findView(R.id.tv_user_sign);

        circleCountButton = findView(R.id.tv_circle_count);
        libraryCountButton = findView(R.id.tv_library_count);
        questionCountButton = findView(R.id.tv_question_count);

        chatLayout = findView(R.id.rl_chat);//聊天按钮
        focusButton = findView(R.id.tv_user_focus);//关注
        chatButton = findView(R.id.tv_user_chat);//聊天

        isAnonymous = getIntent().getStringExtra("IS_ANONYMIT");
        // Callers must put USER_ID in the intent, because the check below calls equals on it.
        userId = getIntent().getStringExtra("USER_ID");
        //是自己的信息就隐藏聊天
        if (userId.equals(AppConfig.userId)) {
            chatLayout.setVisibility(View.GONE);
        }

        //获取默认的微博分享信息
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        //初始化SDK
        WbSdk.install(this, authInfo);
        //创建微博分享接口对象
        shareHandler = new WbShareHandler(this);
        // 3. 注册到微博, 建议放置在 Activity 的 onCreate() 方法中
        shareHandler.registerApp();

        // setupViewPager's page listener indexes radioButtons, which setupRadioGroup fills right
        // after; both finish before any page change can fire.
        setupViewPager();
        setupRadioGroup();
        setupAppBarListener();

        //事件绑定
        tabIcon.setOnClickListener(this);//隐藏显示
        chatButton.setOnClickListener(this);//聊天
        focusButton.setOnClickListener(this);//关注
        findView(R.id.circle_back).setOnClickListener(this);//返回

    }

    /**
     * 获取信息
     */
    private void loadUserInfo() {

        //判断userId是否为空 ,有设置0
        if (TextUtils.isEmpty(AppConfig.userId)) {
            // Example: for userId "42" the URL is ".../getCommunityUserInfo/42/0" with no login,
            // and ".../42/7" when the viewer's id is "7".
            requestUrl = "a/communityNoLogin/getCommunityUserInfo/" + userId + "/0";
        } else {//有按照自己传递过去的格式
            requestUrl = "a/communityNoLogin/getCommunityUserInfo/" + userId + "/" + AppConfig.userId;
        }
        ApiClient.request(this, requestUrl, new HttpCallback() {

            @Override
            public void onSuccess(String response, Call call, okhttp3.Response response2) {
                // The parsed data may be null; bindUserInfo then changes nothing.
                UserExtendResp userExtendResp = JsonUtils.fromJson(response, UserExtendResp.class);
                UserExtend userExtend = userExtendResp.getData();
                bindUserInfo(userExtend);
            }


            @Override
            public void onError(Call call, okhttp3.Response response, Exception exception) {
                // On failure the loading indicator is hidden and the response is passed to
                // handleError; the header keeps its current content.
                dismissLoading();
                handleError(response);
            }
        });
    }

    /**
     * Also runs again after each successful follow, so every field is written only when the server
     * sent it; absent fields keep their earlier text.
     */
    private void bindUserInfo(UserExtend userExtend) {
        if (null != userExtend) {
            //是否关注
            Boolean followStatus = userExtend.getFollowStatus();
            // A null follow status takes the same branch as false: not followed yet.
            if (followStatus == null || !followStatus) {
                focusButton.setText("关注");
                focusButton.setTextColor(Color.parseColor("#34b6ff"));
                focusButton.setBackgroundResource(R.drawable.circle_focus_shape);
            } else {
                focusButton.setTextColor(Color.parseColor("#cccccc"));
                focusButton.setText("已关注");
                focusButton.setBackgroundResource(R.drawable.circle_sel_shape);
            }
            if (userExtend.getMyFollow() != null) {
                // The follow and fan counts get a text label, while the three tab counts show the
                // bare number.
                focusCountView.setText("关注 " + userExtend.getMyFollow().toString());
            }
            if (userExtend.getLibraryCount() != null) {
                libraryCountButton.setText(String.valueOf(userExtend.getLibraryCount().toString()));
            }
            if (userExtend.getFollowMe() != null) {
                fansCountView.setText("粉丝 " + userExtend.getFollowMe().toString());
            }
            if (userExtend.getMilieuCount() != null) {
                circleCountButton.setText(String.valueOf(userExtend.getMilieuCount().toString()));
            }
            if (userExtend.getQuestionCount() != null) {
                questionCountButton.setText(String.valueOf(userExtend.getQuestionCount().toString()));
            }
            //用户信息
            User user = userExtend.getUser();
            if (user != null) {
                userNameView.setText(user.getName());
                String photoString = user.getPhoto();
                if (!isEmpty(photoString)) {
                    Glide.with(context).load(photoString).centerCrop().dontAnimate()
                            .placeholder(R.drawable.ic_user_avatar)
                            .into(userLogo);
                }
                SysUserExtendInfo sysUserExtendInfo = user.getUserExtendInfo();
                // When the extend info is null, the sign view keeps its earlier visibility and
                // text.
                if (sysUserExtendInfo != null) {
                    String signString = sysUserExtendInfo.getSign();
                    if (!isEmpty(signString)) {
                        signView.setVisibility(View.VISIBLE);
                        signView.setText(signString);
                    }else {
                        signView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 设置viewPager
     */
    private void setupViewPager() {
        // Page order 0, 1, 2 must match the order of the RadioButtons in the group layout, because
        // both listeners map by index.
        List<Fragment> fragmentList = new ArrayList<>();

        fragmentList.add(CirCle2Fragment.newInstance(userId));
        fragmentList.add(Documents2Fragment.newInstance(userId));
        fragmentList.add(Know2Fragment.newInstance(userId));

        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the button fires the group listener, which asks for the page that is
                // already current, so the two listeners do not loop.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置RadioGroup
     */
    private void setupRadioGroup() {
        // Sized to the child count; the cast expects every child of the group to be a RadioButton.
        radioButtons = new RadioButton[radioGroup.getChildCount()];
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button's index by id; for example, checking the second button
                // selects page 1.
                for (int i = 0; i < radioButtons.length; i++) {
                    if (radioButtons[i].getId() == checkedId) {
                        viewPager.setCurrentItem(i);
                    }
                }
            }
        });
    }

    /**
     * 设置 appbar Listener
     */
    private void setupAppBarListener() {
        // The header height is read once from its layout params, and the collapse distance is
        // compared against this fixed value.
        final int f_h = userHeadLayout.getLayoutParams().height;
        AppBarLayout appbar = findView(R.id.appbar);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is 0 when the bar is expanded and goes negative as it collapses;
                // for example, with a 300 px header an offset of -300 gives o = 300 and schedules
                // the hide.
                int o = Math.abs(verticalOffset);

                if (o >= f_h) {//隐藏头部
                    // After 500 ms the scroll flags are cleared so the header stops taking part in
                    // scrolling, then it is hidden and the tab icon is shown so the user can
                    // restore it. A runnable is posted on every callback that meets the condition.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppBarLayout.LayoutParams componentPresenter = (AppBarLayout.LayoutParams) userHeadLayout.getLayoutParams();
                            componentPresenter.setScrollFlags(0);
                            // The flag change only takes effect once the params are set back on
                            // the view.
                            userHeadLayout.setLayoutParams(componentPresenter);

                            userHeadLayout.setVisibility(View.GONE);
                            tabIcon.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，回调 onWbShareSuccess()方法，
        // 否则，回调 onWbShareFail() 方法。
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * 微博分享回调接口实现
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tab:
                // The tab icon is visible only while the header is hidden, so this click restores
                // the header.
                showHeaderDelayed();
                break;
            case R.id.circle_back:
                finish();
                break;
            case R.id.tv_user_focus://关注
                // Users who are not logged in go to the login screen instead of sending the follow
                // request.
                if (!LoginState.isLogin) {
                    toLogin();
                } else {
                    submitFollow();
                }
                break;
            case R.id.tv_user_chat: //聊天
                if (!LoginState.isLogin) {
                    toLogin();
                } else {
                    startPrivateChat2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示头部
     */
    private void showHeaderDelayed() {
        //隐藏显示头部
        if (userHeadLayout.getVisibility() == View.GONE) {
            // Acts only while the header is GONE. After one second it shows the header, hides the
            // icon and restores the scroll and exit-until-collapsed flags, so collapsing the bar
            // again can trigger the hide in onOffsetChanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    userHeadLayout.setVisibility(View.VISIBLE);
                    tabIcon.setVisibility(View.GONE);

                    AppBarLayout.LayoutParams componentPresenter = (AppBarLayout.LayoutParams) userHeadLayout.getLayoutParams();
                    componentPresenter.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                    userHeadLayout.setLayoutParams(componentPresenter);
                }
            }, 1000);
        }
    }

    /**
     * 聊天
     */
    private void startPrivateChat2() {
        //开启私聊(userId,userName)
        try {
            // Any exception from the chat library is caught and printed, so a failed start leaves
            // the user on this screen.
            RongIM.getInstance().startPrivateChat(this, userId, chatTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注
     */
    private void submitFollow() {
        // Success reloads the whole profile instead of toggling the button locally, so the button
        // and counts follow the server.
        ApiClient.request(this, "a/u/communityLogin/submitCommunityFollow/" + userId, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, okhttp3.Response response2) {
                loadUserInfo();
            }

            @Override
            public void onError(Call call, okhttp3.Response response, Exception exception) {
                // A null response shows nothing; otherwise the body is parsed as BaseResp and its
                // return message is toasted, and a read or parse failure is only printed.
                if (response != null) {
                    try {
                        String msg = response.body().string();
                        BaseResp baseResp = JsonUtils.fromJson(msg, BaseResp.class);
                        Toast.makeText(CirCleUserInfoActivity.this, baseResp.getReturnMsg(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }
}
