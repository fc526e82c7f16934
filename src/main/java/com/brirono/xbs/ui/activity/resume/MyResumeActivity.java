/*
 * Shows the signed-in user's own resume. It fetches the resume from the server on create and fills
 * the header (name, avatar, sex), the hide toggle and three lists: work, project and education. It
 * keeps the resume id and the job-intention values in fields so the click handlers can pass them
 * to the edit screens. Every button except back first checks HttpsContext.isLogin and calls
 * toLogin when it is false. Event-bus messages drive reloads: a delete message refetches one list
 * by resume id, and a refresh message refetches the whole resume. The resume id is known only
 * after the first successful load, so list reloads and the private toggle depend on that order.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitEducation;
import com.brirono.xbs.bean.resume.RecruitProjectExperience;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.bean.resume.RecruitWorkExperience;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.adapter.ProjectExperienceAdapter;
import com.brirono.xbs.ui.adapter.WorkExperienceAdapter;
import com.brirono.xbs.ui.adapter.EducationAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 本人简历信息
 */
public class MyResumeActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Only bindResume and the load* reloads fill these lists, and each fill replaces the list's
     * adapter with a new one instead of updating the old one.
     */
    private RecyclerView workRecyclerView;
    private RecyclerView projectRecyclerView;
    private RecyclerView educationRecyclerView;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView sexView;

    /**
     * Server id of the loaded resume; it is null until bindResume sets it. It is then added to
     * each list-reload URL and passed as RECRUITRESUME_ID to the edit screens.
     */
    private String resumeId;
    private String evaluation;

    /**
     * Acts as a checkbox by swapping its image: ic_cb when isPrivate is "1", text_rb_orange
     * otherwise.
     */
    private ImageView privateCheckBox;

    /**
     * The salary range and the two positions are copied from the resume and passed on to
     * UserApplyActivity; each stays 0 when the server leaves it null.
     */
    private int hopeMonthlyPayDown;
    private int hopeMonthlyPayUp;
    private int payDownPosition;
    private int payUpPosition;

    private String hopePosition;

    /**
     * Id and name of the hoped-for city, taken from the resume's Area; both stay as they were when
     * the resume has no hope city.
     */
    private String cityId;
    private String cityName;

    private String hopeIndustry;

    /**
     * Privacy flag as the server sends it. Only "1" shows as checked; any other value, null
     * included, shows as unchecked. togglePrivate switches it between "1" and "2".
     */
    private String isPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume);
        initViews();
        // Runs after initViews because bindResume writes into the views that initViews looks up.
        loadResume();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        avatarView = findViewById(R.id.user_avatar);
        userNameView = findViewById(R.id.tv_user_name);
        sexView = findViewById(R.id.tv_user_sex);
        workRecyclerView = findViewById(R.id.rv_work);
        projectRecyclerView = findViewById(R.id.rv_project);
        privateCheckBox = findViewById(R.id.cb_private);
        educationRecyclerView = findViewById(R.id.rv_education);
        // Each list needs a layout manager before an adapter is set, or the RecyclerView shows no
        // rows.
        workRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        projectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        educationRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by view id.
        privateCheckBox.setOnClickListener(this);
        findViewById(R.id.rl_apply).setOnClickListener(this);
        findViewById(R.id.rl_user_info).setOnClickListener(this);
        findViewById(R.id.rl_comment).setOnClickListener(this);
        findViewById(R.id.recruit_back).setOnClickListener(this);
        findViewById(R.id.tv_preview_resume).setOnClickListener(this);
        findViewById(R.id.tv_work_experience).setOnClickListener(this);
        findViewById(R.id.tv_project_experience).setOnClickListener(this);
        findViewById(R.id.tv_education_experience).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_private:
                //点击简历是否隐藏
                if (HttpsContext.isLogin) {
                    // togglePrivate itself ignores the click until a resume id has been loaded.
                    togglePrivate();
                } else {
                    toLogin();
                }
                break;
            case R.id.recruit_back:
                finish();
                break;
            case R.id.rl_apply:
                //点击求职意向
                if (HttpsContext.isLogin) {
                    // Passes the current intention values so the next screen can prefill them;
                    // cityId and cityName are null if the resume had no hope city.
                    Intent intent = new Intent(this, UserApplyActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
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
                //点击工作内容评价
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(this, WorkContentActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    intent.putExtra("EVALUATION", evaluation);
                    intent.putExtra("FLAG", "1");
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_user_info:
                //点击个人简历详情
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(this, UserRecruitInfoActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_education_experience:
                //点击添加教育经历
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(this, AddEducationActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_preview_resume:
                if (HttpsContext.isLogin) {
                    //点击预览简历
                    Intent intent = new Intent(this, PreviewResumeActivity.class);
                    // Unlike the other entries, the preview gets no resume id extra.
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_project_experience:
                //点击添加项目经验
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(this, AddProjectActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_work_experience:
                //点击添加工作经验
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(this, AddWorkActivity.class);
                    intent.putExtra("RECRUITRESUME_ID", resumeId);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载个人用户简历信息
     */
    private void loadResume() {
        // Fetches the whole resume with a GET; the response data, which may be null, goes straight
        // to bindResume.
        BeanRequest<RecruitResume> request = new BeanRequest<>("/a/u/recruit/resume/myResume",
                RequestMethod.GET, RecruitResume.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                // onSucceed gets an untyped object, and the raw BaseResp cast hands it to the
                // typed onResult, which reads getData as a RecruitResume.
                onResult((BaseResp) o);
            }

            public void onResult(BaseResp<RecruitResume> resp) {
                RecruitResume resume = resp.getData();
                bindResume(resume);
            }
        });
    }

    //绑定信息
    private void bindResume(RecruitResume resume) {
        // A null resume leaves every view and field as it was.
        if (resume != null) {
            resumeId = resume.getId();
            User user = resume.getUser();
            if (user != null) {
                userNameView.setText(user.getName());
                Glide.with(this).load(user.getPhoto())
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.ic_user_avatar)
                        .into(avatarView);
                SysUserExtendInfo userExtendInfo = user.getUserExtendInfo();
                if (userExtendInfo!=null){
                    Boolean sex = userExtendInfo.getSex();
                    if (sex != null) {
                        // true shows 男 and false shows 女. A null sex or missing extend info leaves
                        // the earlier text in place.
                        sexView.setText(sex ? "男" : "女");
                    }
                }

            }
            isPrivate = resume.getIsPrivate();
            // Same rule as togglePrivate: only "1" counts as private.
            if (!TextUtils.isEmpty(isPrivate) && "1".equals(isPrivate)) {
                privateCheckBox.setImageResource(R.drawable.ic_cb);
            } else {
                privateCheckBox.setImageResource(R.drawable.text_rb_orange);
            }
            // Each boxed value is unboxed only when it is non-null. A missing value keeps the
            // earlier number (0 on the first load) and does not throw on unboxing.
            Integer hopeMonthlyPayDown = resume.getHopeMonthlyPayDown();
            if (hopeMonthlyPayDown != null) {
                this.hopeMonthlyPayDown = hopeMonthlyPayDown;
            }
            Integer hopeMonthlyPayUp = resume.getHopeMonthlyPayUp();
            if (hopeMonthlyPayUp != null) {
                this.hopeMonthlyPayUp = hopeMonthlyPayUp;
            }
            Integer payDownPostion = resume.getPayDownPostion();
            if (payDownPostion != null) {
                this.payDownPosition = payDownPostion;
            }
            Integer payUpPostion = resume.getPayUpPostion();
            if (payUpPostion != null) {
                this.payUpPosition = payUpPostion;
            }
            // Unlike the numbers above, these three are overwritten even when the server sends
            // null.
            evaluation = resume.getEvaluation();
            hopePosition = resume.getHopePosition();
            hopeIndustry = resume.getHopeIndustry();
            Area hopeCity = resume.getHopeCity();
            if (hopeCity != null) {
                cityId = hopeCity.getId();
                cityName = hopeCity.getName();
            }
            List<RecruitWorkExperience> workList = resume.getRecruitWorkExperienceList();
            // An adapter is set only for a non-empty list; with null or an empty list the
            // RecyclerView keeps its earlier adapter.
            if (workList != null && workList.size() > 0) {
                workRecyclerView.setAdapter(new WorkExperienceAdapter(this, workList, workList.size(), resumeId));
            }
            List<RecruitProjectExperience> projectList = resume.getRecruitProjectExperienceList();
            if (projectList != null && projectList.size() > 0) {
                int size = projectList.size();
                projectRecyclerView.setAdapter(new ProjectExperienceAdapter(this, projectList, size, resumeId));
            }
            List<RecruitEducation> educationList = resume.getRecruitEducationList();
            if (educationList != null && educationList.size() > 0) {
                educationRecyclerView.setAdapter(new EducationAdapter2(this, educationList, educationList.size(), resumeId));
            }
        }
    }

    /**
     * 加载教育经历的信息
     */
    private void loadEducations() {
        // Refetches only the education list of the current resume; onBusMsg calls it for
        // delete_education.
        BeanListRequest<RecruitEducation> request = new BeanListRequest<>
                ("/a/u/recruit/resume/findEducations/" + resumeId,
                        RequestMethod.GET, RecruitEducation.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onResult((BaseResp) o);
            }

            // Same rule as bindResume: an adapter is set only for a non-empty list.
            public void onResult(BaseResp<List<RecruitEducation>> resp) {
                List<RecruitEducation> educationList = resp.getData();
                if (educationList != null && educationList.size() > 0) {
                    educationRecyclerView.setAdapter(new EducationAdapter2(MyResumeActivity.this, educationList, educationList.size(), resumeId));
                }
            }
        });
    }

    /**
     * 加载工作经历的信息
     */
    private void loadWorkExperiences() {
        // Refetches only the work list of the current resume; onBusMsg calls it for delete_work.
        BeanListRequest<RecruitWorkExperience> request = new BeanListRequest<>
                ("/a/u/recruit/resume/findWorkExps/" + resumeId,
                        RequestMethod.GET, RecruitWorkExperience.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onResult((BaseResp) o);
            }

            public void onResult(BaseResp<List<RecruitWorkExperience>> resp) {
                List<RecruitWorkExperience> workList = resp.getData();
                if (workList != null && workList.size() > 0) {
                    int size = workList.size();
                    workRecyclerView.setAdapter(new WorkExperienceAdapter(MyResumeActivity.this, workList, size, resumeId));
                }
            }
        });
    }

    /**
     * 加载项目经历的信息
     */
    private void loadProjectExperiences() {
        // Refetches only the project list of the current resume; onBusMsg calls it for
        // delete_project.
        BeanListRequest<RecruitProjectExperience> request = new BeanListRequest<>
                ("/a/u/recruit/resume/findProjectExps/" + resumeId,
                        RequestMethod.GET, RecruitProjectExperience.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onResult((BaseResp) o);
            }

            public void onResult(BaseResp<List<RecruitProjectExperience>> resp) {
                List<RecruitProjectExperience> projectList = resp.getData();
                if (projectList != null && projectList.size() > 0) {
                    projectRecyclerView.setAdapter(new ProjectExperienceAdapter(MyResumeActivity.this, projectList, projectList.size(), resumeId));
                }
            }
        });
    }

    /**
     * 简历是否隐藏
     */
    private void togglePrivate() {
        // Without a resume id there is nothing to update on the server, so the click is ignored.
        if (TextUtils.isEmpty(resumeId)) {
            return;
        }
        // Flips the flag and the image before the request is sent, so the screen changes at once.
        // "1" becomes "2", and any other value, null included, becomes "1".
        if (!TextUtils.isEmpty(isPrivate) && isPrivate.equals("1")) {
            isPrivate = "2";
            privateCheckBox.setImageResource(R.drawable.text_rb_orange);
        } else {
            isPrivate = "1";
            privateCheckBox.setImageResource(R.drawable.ic_cb);
        }
        // A new RecruitResume that carries only isPrivate is posted as the body to this resume's
        // submitResumeExtendInfo endpoint.
        RecruitResume resume = new RecruitResume();
        resume.setIsPrivate(isPrivate);
        BeanRequest<Void> request = new BeanRequest<>
                ("/a/u/recruit/resume/submitResumeExtendInfo/" + resumeId,
                        RequestMethod.POST, Void.class);
        request.setRequestBody(resume);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onResult((BaseResp) o);
            }

            // The response is not read; the local flag already holds the new value.
            public void onResult(BaseResp<Void> resp) {

            }
        });
    }

    /**
     * EventBus calls this for each posted BusMsg while the activity is registered. The three
     * delete types reload one list each, and both refresh types reload the whole resume.
     */
    @Subscribe
    public void onBusMsg(BusMsg msg) {
        String busType = msg.getBusType();
        if ("delete_work".equals(busType)) {
            loadWorkExperiences();
        } else if ("delete_project".equals(busType)) {
            loadProjectExperiences();
        } else if ("delete_education".equals(busType)) {
            loadEducations();
        } else if ("refresh_resume".equals(busType)) {
            //刷新信息
            loadResume();
        } else if ("refresh_user".equals(busType)) {
            //刷新用户信息
            loadResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back, so the isRegistered check keeps register
        // from being called twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, so no messages reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
