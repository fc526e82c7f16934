/*
 * Profile area screen: on creation it requests the user's community summary and fills the
 * counters, name, avatar and signature from the response. Five of its rows open
 * UserZoneDetailActivity, differing only in the DATA_TYPE ("1" to "5") and ZONE_TITLE extras. The
 * recruit row opens its own activity, and the back control finishes.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.callback.StringCallback;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.bean.UserExtend;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.UserExtendResp;
import com.brirono.xbs.tool.utils.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

public class UserZoneActivity extends BaseActivity implements View.OnClickListener {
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
        avatarView = (CircleImageView) findView(R.id.zone_user_logo);
        nameView = (TextView) findView(R.id.tv_user_name);
        focusCountView = (TextView) findView(R.id.tv_focus_counts);
        fansCountView = (TextView) findView(R.id.tv_fans_counts);
        signView = (TextView) findView(R.id.tv_user_sign);
        circleCountView = (TextView) findView(R.id.tv_circle_count);
        questionCountView = (TextView) findView(R.id.tv_question_count);
        libraryCountView = (TextView) findView(R.id.tv_library_count);

        findView(R.id.circle_back).setOnClickListener(this);
        findView(R.id.rl_circle).setOnClickListener(this);
        findView(R.id.rl_library).setOnClickListener(this);
        findView(R.id.rl_question).setOnClickListener(this);
        findView(R.id.rl_answer).setOnClickListener(this);
        findView(R.id.rl_collect).setOnClickListener(this);
        findView(R.id.rl_recruit).setOnClickListener(this);
    }

    private void loadUserInfo() {
        httpHelper.request(this, "a/u/communityLogin/getMyCommunityInfo", new StringCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                UserExtendResp resp = JsonUtils.fromJson(data, UserExtendResp.class);
                // A null parse result leaves every view at its layout defaults.
                if (resp != null) {
                    bindUserExtend(resp.getData());
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // If there is no response, no message appears. With an error body, the body is
                // parsed as BaseResp and its return message is toasted. Any exception while
                // reading or parsing is caught and printed, so no toast is shown then.
                hideLoading();
                if (response != null) {
                    try {
                        BaseResp resp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(resp.getReturnMsg());
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        });
    }

    private void bindUserExtend(UserExtend userExtend) {
        if (userExtend != null) {
            // Follow and fan counts are formatted into labels with a text prefix; the other three
            // counters show bare numbers.
            focusCountView.setText(String.format("\u5173\u6ce8 %s", userExtend.getMyFollow()));
            // The library, circle and question count getters must return non-null values, since
            // toString is called on them directly.
            libraryCountView.setText(String.valueOf(userExtend.getLibraryCount().toString()));
            fansCountView.setText(String.format("\u7c89\u4e1d %s", userExtend.getFollowMe()));
            circleCountView.setText(String.valueOf(userExtend.getMilieuCount().toString()));
            questionCountView.setText(String.valueOf(userExtend.getQuestionCount().toString()));
            User user = userExtend.getUser();
            if (user != null) {
                nameView.setText(user.getName());
                String logo = user.getPhoto();
                // The avatar loads only when a photo URL is present; the placeholder shows while
                // it loads, and without a URL the layout image stays.
                if (!isEmptyString(logo)) {
                    Glide.with(context).load(logo).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(avatarView);
                }
                // The signature comes from the extended info when it exists. A missing or empty
                // signature hides the view so it takes no space.
                String mSign = user.getUserExtendInfo() != null ? user.getUserExtendInfo().getSign() : null;
                if (!isEmptyString(mSign)) {
                    signView.setVisibility(View.VISIBLE);
                    signView.setText(mSign);
                } else {
                    signView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each detail row builds the same kind of intent; the two extras are the only difference
        // between them.
        switch (v.getId()) {
            case R.id.circle_back:
                finish();
                break;

            case R.id.rl_recruit:
                startActivity(new Intent(this, UserRecruitActivity.class));
                break;

            case R.id.rl_circle:
                // DATA_TYPE is passed as a string, not an int, so the receiver must read it as a
                // string extra.
                Intent mile = new Intent(this, UserZoneDetailActivity.class);
                mile.putExtra("DATA_TYPE", "1");
                mile.putExtra("ZONE_TITLE", "\u6211\u7684\u5708\u5b50");
                startActivity(mile);
                break;

            case R.id.rl_library:
                Intent lib = new Intent(this, UserZoneDetailActivity.class);
                lib.putExtra("DATA_TYPE", "2");
                lib.putExtra("ZONE_TITLE", "\u6211\u7684\u6587\u5e93");
                startActivity(lib);
                break;

            case R.id.rl_question:
                Intent que = new Intent(this, UserZoneDetailActivity.class);
                que.putExtra("DATA_TYPE", "3");
                que.putExtra("ZONE_TITLE", "\u6211\u7684\u77e5\u9053");
                startActivity(que);
                break;

            case R.id.rl_answer:
                Intent ans = new Intent(this, UserZoneDetailActivity.class);
                ans.putExtra("DATA_TYPE", "4");
                ans.putExtra("ZONE_TITLE", "\u6211\u7684\u56de\u7b54");
                startActivity(ans);
                break;

            case R.id.rl_collect:
                Intent col = new Intent(this, UserZoneDetailActivity.class);
                col.putExtra("DATA_TYPE", "5");
                col.putExtra("ZONE_TITLE", "\u6211\u7684\u6536\u85cf");
                startActivity(col);
                break;
        }
    }
}
