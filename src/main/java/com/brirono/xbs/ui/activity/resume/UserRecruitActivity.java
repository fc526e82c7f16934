/*
 * Shows a small menu screen with the title set in code and a back control that closes the screen;
 * each of its three entries opens one other screen: MyResumeAuthActivity, MyResumeActivity or
 * MyPublishActivity.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;

public class UserRecruitActivity extends AppBaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recruit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The back control and all three entries share this activity as their listener, so every
        // click is handled in onClick below.
        findViewById(R.id.tv_left).setOnClickListener(this);
        //设置标题
        TextView tvCenter = (TextView) findViewById(R.id.tv_center);
        tvCenter.setText("我的招聘");

        findViewById(R.id.tv_recruit_auth).setOnClickListener(this);
        findViewById(R.id.tv_recruit_me).setOnClickListener(this);
        findViewById(R.id.tv_recruit_release).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; a view id not listed falls through and does nothing.
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_recruit_auth:
                // 认证招聘
                startActivity(new Intent(this,MyResumeAuthActivity.class));
                break;

            case R.id.tv_recruit_me:
                // 我的招聘
                startActivity(new Intent(this,MyResumeActivity.class));
                break;

            case R.id.tv_recruit_release:
                // 我的发布
                startActivity(new Intent(this,MyPublishActivity.class));
                break;
        }
    }
}
