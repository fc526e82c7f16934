/*
 * Shows another user's profile for chat, given USER_ID and an optional ACTION_ID in the starting
 * Intent. It fetches that user's login record, fills the views, and labels one action button by
 * relation. The label is "返回" for oneself or when ACTION_ID is 1, "添加为好友" when adding is allowed,
 * and "发起会话" otherwise. A click reads that label back to choose between opening the add-friend
 * screen, starting a RongIM private chat, or nothing, and the screen closes afterwards in every
 * case.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.Login;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.data.resp.LoginResp;
import com.brirono.xbs.tool.util.JsonUtils;

import io.rong.imkit.RongIM;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户信息
 */

public class UserInfoImActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView imView;
    private TextView sexView;
    private TextView locationView;
    private TextView signView;
    private Button actionButton;
    private String userId;
    /**
     * Taken from the loaded user and passed as the chat title; null until loading succeeds.
     */
    private String userName;
    /**
     * A value of 1 forces the button to "返回"; it is 0 when the Intent does not carry it.
     */
    private int actionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_im);

        initViews();
        loadData();
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView)findView(R.id.tv_center)).setText("详细资料");

        avatarView = (CircleImageView)findView(R.id.iv_user_logo);
        nameView = (TextView)findView(R.id.tv_user_name);
        imView = (TextView)findView(R.id.tv_user_im);
        sexView = (TextView)findView(R.id.tv_user_sexy);
        locationView = (TextView)findView(R.id.tv_location);
        signView = (TextView)findView(R.id.tv_sign);
        actionButton = (Button)findView(R.id.btn_action);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;

            case R.id.btn_action:
                // The button text is the only record of which action applies, so these strings
                // must match the ones set in showLoginInfo.
                String title = actionButton.getText().toString();
                if("添加为好友".equals(title)){
                    //添加好友
                    if(TextUtils.isEmpty(userId)){
                        showToast("用户数据丢失！");
                    }else {
                        Intent i = new Intent(this, AuthAddFriendActivity.class);
                        i.putExtra("USER_ID", userId);
                        startActivity(i);
                    }
                }else if("发起会话".equals(title)){
                    //IM发起会话
                    if(isEmpty(userId)){
                        showToast("用户数据丢失！");
                    }else {
                        RongIM.getInstance().startPrivateChat(this, userId, userName);
                    }
                }
                // Runs for every label, so "返回", or a missing user id, simply closes the screen.
                finish();
                break;
        }
    }

    private void loadData(){
        actionId = getIntent().getIntExtra("ACTION_ID", 0);
        userId = getIntent().getStringExtra("USER_ID");
        if(TextUtils.isEmpty(userId)){
            showToast("数据异常！");
            finish();
        }

        // The user id is appended to the path, and the parsed result goes straight to
        // showLoginInfo, which handles a null parse.
        ApiClient.get(this, "a/u/im/user/getImUser/" + userId, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                LoginResp loginResp = JsonUtils.fromJson(json, LoginResp.class);
                showLoginInfo(loginResp);
            }
        });
    }

    private void showLoginInfo(LoginResp loginResp){
        if(loginResp == null){
            showToast("数据异常！");
            finish();
            return;
        }
        Login login = loginResp.getData();
        // A response without data leaves the layout as is and keeps the screen open, unlike the
        // null-response and null-user cases.
        if(login == null){
            return;
        }

        //用户可操作的内容
        if(login.isMe() || actionId == 1) {
            actionButton.setText("返回");
        }else {
            if(login.isAddAble()){
                actionButton.setText("添加为好友");
            }else {
                actionButton.setText("发起会话");
            }
        }

        User user = login.getUser();
        if(user == null){
            showToast("数据异常！");
            finish();
            return;
        }

        //用户名
        userName = user.getName();
        nameView.setText(userName);

        //im号
        imView.setText(user.getImNo());

        //头像
        Glide.with(this).load(user.getPhoto()).centerCrop().placeholder(R.drawable.ic_user_avatar).into(avatarView);

        //用户扩展信息
        SysUserExtendInfo userInfo = user.getUserExtendInfo();
        // Unlike the own-profile screen, missing values here clear the views: a null sex shows
        // empty text, and nullToEmpty turns a missing city or signature into an empty string.
        if(userInfo != null){
            //用户性别
            Boolean sex = userInfo.getSex();
            if(sex == null){
                sexView.setText("");
            }else if(sex.booleanValue()){
                sexView.setText("男");
            }else {
                sexView.setText("女");
            }

            //用户地址
            locationView.setText(nullToEmpty(userInfo.getCityStr()));

            //用户签名
            signView.setText(nullToEmpty(userInfo.getSign()));
        }
    }
}
