/*
 * Shows the logged-in user's community profile. onCreate wires the header views and the row click
 * targets, then loadUserInfo GETs the user's community summary and showUserInfo fills in the
 * counts, name, avatar and signature. Each row opens a list screen. Five of them go to
 * UserZoneDetailActivity with a string DATA_TYPE code and a title, and the recruit row goes to
 * UserRecruitActivity.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.user.UserExtend;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.resume.UserRecruitActivity;
import com.yanzhenjie.nohttp.RequestMethod;

public class UserZoneActivity extends AppBaseActivity implements View.OnClickListener{
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView focusCountView;
    private TextView fansCountView;
    private TextView signView;
    private TextView circleCountView;
    private TextView questionCountView;
    private TextView libraryCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_zone);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        avatarView = findViewById(R.id.zone_user_logo);
        nameView = findViewById(R.id.tv_user_name);
        focusCountView = findViewById(R.id.tv_focus_counts);
        fansCountView = findViewById(R.id.tv_fans_counts);
        signView = findViewById(R.id.tv_user_sign);
        circleCountView = findViewById(R.id.tv_circle_count);
        questionCountView = findViewById(R.id.tv_question_count);
        libraryCountView = findViewById(R.id.tv_library_count);
        findViewById(R.id.circle_back).setOnClickListener(this);
        findViewById(R.id.rl_circle).setOnClickListener(this);
        findViewById(R.id.rl_library).setOnClickListener(this);
        findViewById(R.id.rl_question).setOnClickListener(this);
        findViewById(R.id.rl_answer).setOnClickListener(this);
        findViewById(R.id.rl_collect).setOnClickListener(this);
        findViewById(R.id.rl_recruit).setOnClickListener(this);
    }

    private void loadUserInfo() {
        // GET request with no body. The response's data is parsed as UserExtend and passed to
        // showUserInfo.
        BeanRequest<UserExtend> request = new BeanRequest<>("/a/u/communityLogin/getMyCommunityInfo", RequestMethod.GET, UserExtend.class);
        sendRequest(request, new HttpListener<BaseResp<UserExtend>>() {
            @Override
            public void onSucceed(BaseResp<UserExtend> result) {
                UserExtend extend = result.getData();
                showUserInfo(extend);
            }
        });
    }

    private void showUserInfo(UserExtend extend) {
        // A missing payload leaves every view at its layout default.
        if(extend == null)
            return;

        // The follow and fan counts are formatted into labelled strings; the other three counts
        // are shown as bare numbers from their objects' toString.
        focusCountView.setText(String.format("关注 %s", extend.getMyFollow()));
        libraryCountView.setText(String.valueOf(extend.getLibraryCount().toString()));
        fansCountView.setText(String.format("粉丝 %s", extend.getFollowMe()));
        circleCountView.setText(String.valueOf(extend.getMilieuCount().toString()));
        questionCountView.setText(String.valueOf(extend.getQuestionCount().toString()));
        User user = extend.getUser();
        // The user block is optional. Without it, the name, avatar and signature keep their layout
        // defaults while the counts are still shown.
        if(user != null){
            nameView.setText(user.getName());
            String imgUrl =user.getPhoto();
            // The avatar is loaded only for a non-empty URL. The placeholder shows while it loads,
            // and centerCrop fills the circular view.
            if (!TextUtils.isEmpty(imgUrl)) {
                Glide.with(this).load(imgUrl).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(avatarView);
            }
            String sign = user.getUserExtendInfo().getSign();
            // The signature line is hidden when the text is empty, so the layout collapses instead
            // of showing a blank row.
            if (!TextUtils.isEmpty(sign)) {
                signView.setVisibility(View.VISIBLE);
                signView.setText(sign);
            } else {
                signView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The codes sent by the rows are circle "1", library "2", question "3", answer "4" and
        // collect "5". They are strings, so UserZoneDetailActivity must read them with
        // getStringExtra.
        switch (view.getId()){
            case R.id.circle_back:
                /** 返回键监听*/
                finish();
                break;
            case R.id.rl_answer:
                //我的回答
                intent = new Intent(this,UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","4");
                intent.putExtra("ZONE_TITLE","我的回答");
                startActivity(intent);
                break;
            case R.id.rl_circle:
                //我的圈子
                intent = new Intent(this,UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","1");
                intent.putExtra("ZONE_TITLE","我的圈子");
                startActivity(intent);
                break;
            case R.id.rl_collect:
                //我的收藏
                intent = new Intent(this,UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","5");
                intent.putExtra("ZONE_TITLE","我的收藏");
                startActivity(intent);
                break;
            case R.id.rl_library:
                //我的文库
                intent = new Intent(this,UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","2");
                intent.putExtra("ZONE_TITLE","我的文库");
                startActivity(intent);
                break;
            case R.id.rl_question:
                //我的知道
                intent = new Intent(this,UserZoneDetailActivity.class);
                intent.putExtra("DATA_TYPE","3");
                intent.putExtra("ZONE_TITLE","我的知道");
                startActivity(intent);
                break;
            case R.id.rl_recruit:
                //我的招聘
                Intent i = new Intent(this, UserRecruitActivity.class);
                startActivity(i);
                break;
        }
    }
}
