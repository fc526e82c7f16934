/*
 * Shows the signed-in user's own resume. One GET to the my-resume endpoint fills in the name,
 * avatar, sex, a privacy icon and three lists (work, project, education), and it caches the resume
 * id and the job-expectation values in instance fields. Click handlers read those cached fields to
 * open editor screens, so they pass whatever the last successful load stored. Messages posted on
 * EventBus by other screens trigger a reload of one list or of the whole resume. The privacy
 * toggle flips a local "1"/"2" flag, swaps the icon and posts only that flag to the server.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.MessageEvent;
import com.brirono.xbs.data.bean.RecruitEducation;
import com.brirono.xbs.data.bean.RecruitProjectExperience;
import com.brirono.xbs.data.bean.RecruitResume;
import com.brirono.xbs.data.bean.RecruitWorkExperience;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ProjectExperienceAdapter;
import com.brirono.xbs.ui.adapter.WorkExperienceAdapter;
import com.brirono.xbs.ui.adapter.EducationAdapter2;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyResumeActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView workRecycler;
    private RecyclerView projectRecycler;
    private RecyclerView educationRecycler;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sexView;
    private ImageView privateCheckBox;
    /**
     * Privacy flag as sent by the server: "1" shows the ic_cb icon, and any other value, including
     * null or "2", shows text_rb_orange. togglePrivate only ever writes "1" or "2".
     */
    private String isPrivate;
    /**
     * Set from each loaded resume and appended to every reload and save URL. It stays null until
     * the first load succeeds, which togglePrivate checks before doing anything.
     */
    private String resumeId;
    private String hopePosition;
    private String hopeIndustry;
    private String cityName;
    private String cityId;
    /**
     * These four start at 0 and keep their previous value whenever the server sends null for the
     * matching field. onClick hands them unchanged to UserApplyActivity.
     */
    private int hopeMonthlyPayDown;
    private int hopeMonthlyPayUp;
    private int payDownPosition;
    private int payUpPosition;
    private String evaluation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume);

        initViews();
        // initViews must run first because the load callback writes straight into the bound views
        // and RecyclerViews.
        loadResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back to the foreground, and EventBus rejects
        // registering the same subscriber twice, so the check stops a second register call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only here keeps the subscriber live while the screen is stopped, so events
        // posted by editor screens opened from here are still received.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        avatarView = (CircleImageView) findView(R.id.user_avatar);
        nameView = (TextView) findView(R.id.tv_user_name);
        sexView = (TextView) findView(R.id.tv_user_sex);
        workRecycler = (RecyclerView) findView(R.id.rv_work);
        projectRecycler = (RecyclerView) findView(R.id.rv_project);
        privateCheckBox = (ImageView) findView(R.id.cb_private);
        educationRecycler = (RecyclerView) findView(R.id.rv_education);
        //管理器
        LinearLayoutManager m1 = new LinearLayoutManager(this);
        workRecycler.setLayoutManager(m1);

        // Each list gets its own manager because a LinearLayoutManager can be attached to only one
        // RecyclerView at a time.
        LinearLayoutManager m2 = new LinearLayoutManager(this);
        projectRecycler.setLayoutManager(m2);

        LinearLayoutManager m3 = new LinearLayoutManager(this);
        educationRecycler.setLayoutManager(m3);

        // Every clickable view routes into onClick, which switches on the view id.
        privateCheckBox.setOnClickListener(this);
        findView(R.id.rl_apply).setOnClickListener(this);
        findView(R.id.rl_user_info).setOnClickListener(this);
        findView(R.id.rl_comment).setOnClickListener(this);
        findView(R.id.recruit_back).setOnClickListener(this);
        findView(R.id.tv_preview_resume).setOnClickListener(this);

        findView(R.id.tv_work_experience).setOnClickListener(this);
        findView(R.id.tv_project_experience).setOnClickListener(this);
        findView(R.id.tv_education_experience).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Apart from the back button, every case checks LoginState.isLogin and sends the user to
        // toLogin when it is false.
        switch (v.getId()) {
            case R.id.recruit_back:
                finish();
                break;

            case R.id.rl_user_info:
                if (LoginState.isLogin) {
                    intent = new Intent(this, UserRecruitInfoActivity.class);
                    // Passes the cached resumeId, which holds whatever the last resume load
                    // stored.
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.rl_apply:
                if (LoginState.isLogin) {
                    intent = new Intent(this, UserApplyActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    // The values come from the fields that showResume fills, so they reflect the
                    // last loaded resume.
                    intent.putExtra("PAY_DOWN_POSITION", payDownPosition);
                    intent.putExtra("HOPE_MONTHLY_PAYDOWN", hopeMonthlyPayDown);
                    intent.putExtra("HOPE_MONTHLY_PAYUP", hopeMonthlyPayUp);
                    intent.putExtra("HOPE_POSITION", hopePosition);
                    intent.putExtra("HOPE_INDUSTRY", hopeIndustry);
                    intent.putExtra("PAY_UP_POSITION", payUpPosition);
                    intent.putExtra("CITY_NAME", cityName);
                    intent.putExtra("CITY_ID", cityId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.rl_comment:
                if (LoginState.isLogin) {
                    intent = new Intent(this, WorkContentActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    intent.putExtra("EVALUATION", evaluation);
                    intent.putExtra("FLAG", "1");
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.cb_private:
                if (LoginState.isLogin) {
                    togglePrivate();
                } else {
                    toLogin();
                }
                break;

            case R.id.tv_work_experience:
                if (LoginState.isLogin) {
                    intent = new Intent(this, AddWorkActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.tv_project_experience:
                if (LoginState.isLogin) {
                    intent = new Intent(this, AddProjectActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.tv_education_experience:
                if (LoginState.isLogin) {
                    intent = new Intent(this, AddEducationActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;

            case R.id.tv_preview_resume:
                if (LoginState.isLogin) {
                    // Unlike the other editor screens, the preview is opened without the resume
                    // id.
                    intent = new Intent(this, PreviewResumeActivity.class);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
        }
    }

    private void loadResume() {
        // The response is parsed in the callback, and showResume does nothing if parsing yields
        // null.
        httpClient.get(this, "a/u/recruit/resume/myResume", new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                RecruitResume r = JsonUtils.fromJson(json, RecruitResume.class);
                showResume(r);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyResumeActivity.this.onRequestFailed(response);
            }
        });
    }

    private void showResume(RecruitResume r) {
        if (r != null) {
            // resumeId is stored before the adapters below are built, because each adapter
            // receives it.
            resumeId = r.getId();
            User user = r.getUser();
            if (user != null) {
                nameView.setText(user.getName());
                Glide.with(this).load(user.getPhoto())
                        .dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar)
                        .into(avatarView);

                SysUserExtendInfo extendInfo = user.getUserExtendInfo();
                if (extendInfo != null) {
                    Boolean isSex = extendInfo.getSex();
                    if (isSex != null) {
                        // A true value shows "男" and a false value shows "女". A null value leaves
                        // the previous text unchanged.
                        sexView.setText(isSex ? "男" : "女");
                    }
                }
            }

            isPrivate = r.getIsPrivate();
            // Example: isPrivate "1" gives ic_cb, while null, "" or "2" gives text_rb_orange. This
            // matches the mapping togglePrivate uses.
            if (TextUtils.isEmpty(isPrivate) || !"1".equals(isPrivate)) {
                privateCheckBox.setImageResource(R.drawable.text_rb_orange);
            } else {
                privateCheckBox.setImageResource(R.drawable.ic_cb);
            }

            // Each pay value is copied only when non-null, so a reload that lacks a field keeps
            // the last known number.
            Integer monthlyPayDown = r.getHopeMonthlyPayDown();
            if (monthlyPayDown != null) {
                hopeMonthlyPayDown = monthlyPayDown;
            }
            Integer monthlyPayUp = r.getHopeMonthlyPayUp();
            if (monthlyPayUp != null) {
                hopeMonthlyPayUp = monthlyPayUp;
            }

            Integer payDown = r.getPayDownPostion();
            if (payDown != null) {
                payDownPosition = payDown;
            }

            Integer payUp = r.getPayUpPostion();
            if (payUp != null) {
                payUpPosition = payUp;
            }

            // Unlike the pay fields, these are overwritten even when the server sends null.
            evaluation = r.getEvaluation();

            hopePosition = r.getHopePosition();
            hopeIndustry = r.getHopeIndustry();

            Area city = r.getHopeCity();
            // With no hope city, cityId and cityName keep their earlier values.
            if (city != null) {
                cityId = city.getId();
                cityName = city.getName();
            }

            List<RecruitWorkExperience> works = r.getRecruitWorkExperienceList();
            // A null or empty list leaves the RecyclerView's current adapter as it is. Otherwise a
            // new adapter is built with the list, its size and the resume id.
            if (works != null && works.size() > 0) {
                int count = works.size();
                workRecycler.setAdapter(new WorkExperienceAdapter(this, works, count, resumeId));
            }

            List<RecruitProjectExperience> projects = r.getRecruitProjectExperienceList();
            if (projects != null && projects.size() > 0) {
                int count = projects.size();
                projectRecycler.setAdapter(new ProjectExperienceAdapter(this, projects, count, resumeId));
            }

            List<RecruitEducation> educations = r.getRecruitEducationList();
            if (educations != null && educations.size() > 0) {
                int count = educations.size();
                educationRecycler.setAdapter(new EducationAdapter2(this, educations, count, resumeId));
            }
        }
    }

    private void loadEducations() {
        // Refreshes only the education list for the cached resume id and replaces its adapter when
        // the result is non-empty.
        httpClient.get(this, "a/u/recruit/resume/findEducations/" + resumeId, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                List<RecruitEducation> rs = JsonUtils.fromJsonList(json, RecruitEducation.class);
                if (rs != null && rs.size() > 0) {
                    int count = rs.size();
                    educationRecycler.setAdapter(new EducationAdapter2(MyResumeActivity.this, rs, count, resumeId));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyResumeActivity.this.onRequestFailed(response);
            }
        });
    }

    private void loadWorkExperiences() {
        // Refreshes only the work list. Only onSuccess is defined here, so a failure is handled by
        // HttpCallback's default onError.
        httpClient.get(this, "a/u/recruit/resume/findWorkExps/" + resumeId, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                List<RecruitWorkExperience> rs = JsonUtils.fromJsonList(json, RecruitWorkExperience.class);
                if (rs != null && rs.size() > 0) {
                    int count = rs.size();
                    workRecycler.setAdapter(new WorkExperienceAdapter(MyResumeActivity.this, rs, count, resumeId));
                }
            }
        });
    }

    private void loadProjectExperiences() {
        // Refreshes only the project list, using the same pattern as the education reload.
        httpClient.get(this, "a/u/recruit/resume/findProjectExps/" + resumeId, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                List<RecruitProjectExperience> rs = JsonUtils.fromJsonList(json, RecruitProjectExperience.class);
                if (rs != null && rs.size() > 0) {
                    int count = rs.size();
                    projectRecycler.setAdapter(new ProjectExperienceAdapter(MyResumeActivity.this, rs, count, resumeId));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                MyResumeActivity.this.onRequestFailed(response);
            }
        });
    }

    private void togglePrivate() {
        // With no resume id the click has no effect, since there is no URL to post to.
        if (!TextUtils.isEmpty(resumeId)) {
            // Example: "1" becomes "2" with the orange icon, and null or "2" becomes "1" with
            // ic_cb.
            if (!TextUtils.isEmpty(isPrivate) && isPrivate.equals("1")) {
                isPrivate = "2";
                privateCheckBox.setImageResource(R.drawable.text_rb_orange);
            } else {
                isPrivate = "1";
                privateCheckBox.setImageResource(R.drawable.ic_cb);
            }

            // A fresh RecruitResume carrying only the new flag is serialized as the request body.
            RecruitResume b = new RecruitResume();
            b.setIsPrivate(isPrivate);

            String json = JsonUtils.toJson(b);

            // The icon and the flag are changed before this request. The success callback is
            // empty, and the error callback only reports through onRequestFailed.
            httpClient.post(this, "a/u/recruit/resume/submitResumeExtendInfo/" + resumeId, json, new HttpCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    MyResumeActivity.this.onRequestFailed(response);
                }
            });
        }
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. Messages are matched
     * against fixed strings, and any other message is ignored.
     */
    @Subscribe
    public void onEvent(MessageEvent user) {
        String message = user.getMessage();
        if ("delete_work".equals(message)) {
            loadWorkExperiences();
        } else if ("delete_project".equals(message)) {
            loadProjectExperiences();
        } else if ("delete_education".equals(message)) {
            loadEducations();
        } else if ("refresh_resume".equals(message)) {
            // Both "refresh_resume" and "refresh_user" reload the whole resume, since the name,
            // avatar and sex come from the same response.
            loadResume();
        } else if ("refresh_user".equals(message)) {
            loadResume();
        }
    }
}
