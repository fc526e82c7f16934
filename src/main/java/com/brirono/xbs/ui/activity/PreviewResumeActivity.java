/*
 * Displays a full resume: the one named by the RESUME_ID extra or, when that extra is missing or
 * empty, the current user's own. onCreate binds the views and gives each RecyclerView a vertical
 * LinearLayoutManager before loadResume fires the request. Its success callback parses the body
 * into a RecruitResume and passes it to bindResume. bindResume fills the header, the job-intention
 * block and three experience sections, and it hides each section whose list is empty. The only
 * interaction is the back button.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.RecruitEducation;
import com.brirono.xbs.data.bean.RecruitProjectExperience;
import com.brirono.xbs.data.bean.RecruitResume;
import com.brirono.xbs.data.bean.RecruitWorkExperience;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.EducationAdapter;
import com.brirono.xbs.ui.adapter.ProjectExperienceAdapter2;
import com.brirono.xbs.ui.adapter.WorkExperienceAdapter2;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 简历预览
 */

public class PreviewResumeActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView sexView;
    private TextView nameView;
    private TextView ageView;
    private TextView orgNameView;
    private TextView workTimeView;
    private TextView workEducationView;
    private TextView workSalaryView;
    private TextView workStateView;
    private TextView intentionPositionView;
    private TextView intentionSalaryView;
    private TextView intentionCityView;
    private TextView intentionIndustryView;
    private TextView phoneView;

    /**
     * Section containers that bindResume hides when the matching list is null or empty, so that
     * section's block is not shown at all.
     */
    private RelativeLayout workLayout;
    private RelativeLayout projectLayout;
    private RelativeLayout educationLayout;

    private RecyclerView workList;
    private RecyclerView projectList;
    private RecyclerView educationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_resume);
        initViews();
        loadResume();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView textView = (TextView) findView(R.id.tv_center);
        textView.setText("简历详情");

        avatarView = (CircleImageView) findView(R.id.resume_user_avatar);
        sexView = (TextView) findView(R.id.tv_user_sex);
        nameView = (TextView) findView(R.id.tv_user_name);
        ageView = (TextView) findView(R.id.tv_user_age);
        orgNameView = (TextView) findView(R.id.tv_org_name);
        workTimeView = (TextView) findView(R.id.tv_work_time);
        workEducationView = (TextView) findView(R.id.tv_work_education);
        workSalaryView = (TextView) findView(R.id.tv_work_salary);
        workStateView = (TextView) findView(R.id.tv_work_state);
        phoneView = (TextView) findView(R.id.tv_user_phone);


        intentionPositionView = (TextView) findView(R.id.tv_intention_position);
        intentionSalaryView = (TextView) findView(R.id.tv_intention_salary);
        intentionCityView = (TextView) findView(R.id.tv_intention_city);
        intentionIndustryView = (TextView) findView(R.id.tv_intention_industry);


        workList = (RecyclerView) findView(R.id.rv_work);
        // Each list gets its layout manager here, once, so bindResume only has to attach an
        // adapter.
        workList.setLayoutManager(new LinearLayoutManager(this));
        projectList = (RecyclerView) findView(R.id.rv_project);
        projectList.setLayoutManager(new LinearLayoutManager(this));
        educationList = (RecyclerView) findView(R.id.rv_education);
        educationList.setLayoutManager(new LinearLayoutManager(this));

        workLayout = (RelativeLayout) findView(R.id.rl_work);
        projectLayout = (RelativeLayout) findView(R.id.rl_project);
        educationLayout = (RelativeLayout) findView(R.id.rl_education);
    }


    /**
     * 加载简历：未传入简历 id 时加载我的简历
     */
    private void loadResume() {
        String intentResumeId = getIntent().getStringExtra("RESUME_ID");
        String url;
        // An empty or missing id picks the myResume endpoint. Otherwise the id is appended to the
        // getResume path.
        if (TextUtils.isEmpty(intentResumeId)) {
            url = "a/u/recruit/resume/myResume";
        } else {
            url = "a/u/recruit/resume/getResume/" + intentResumeId;
        }
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                // The parse result may be null. In that case bindResume returns at once and the
                // layout's texts stay in place.
                RecruitResume resume = JsonUtils.fromJson(responseBody, RecruitResume.class);
                bindResume(resume);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }


    /**
     * 填充简历数据
     */
    private void bindResume(RecruitResume resume) {
        if (resume == null) {
            return;
        }
        User user = resume.getUser();
        String hopePosition = resume.getHopePosition();

        // Avatar, name, phone and sex are set only when the resume carries a user. Glide shows the
        // placeholder drawable while the photo loads.
        if (user != null) {
            Glide.with(this)
                    .load(user.getPhoto())
                    .dontAnimate()
                    .centerCrop()
                    .placeholder(R.drawable.ic_user_avatar)
                    .into(avatarView);
            nameView.setText(orEmpty(user.getName()));
            phoneView.setText(orEmpty(user.getMobile()));
            SysUserExtendInfo userExtendInfo = user.getUserExtendInfo();
            if (userExtendInfo != null) {
                Boolean sex = userExtendInfo.getSex();
                // A null sex leaves the view unchanged. true maps to the text for male and false
                // to the text for female.
                if (sex != null) {
                    sexView.setText(sex ? "男" : "女");
                }
            }
        }
        String latestWork = resume.getLatestWork();
        orgNameView.setText(orEmpty(latestWork));

        // Age and work age are printed as ints with unit suffixes, e.g. 28 gives "28岁" and 5 gives
        // "5年".
        int age = resume.getAge();
        ageView.setText(String.valueOf(age) + "岁");
        int workAge = resume.getWorkAge();
        workTimeView.setText(String.valueOf(workAge) + "年");
        String highestSchooling = resume.getHighestSchoolingLabel();
        workEducationView.setText(orEmpty(highestSchooling));

        // Missing salary bounds fall back to 0 instead of hiding the text, e.g. a lower bound of
        // 10 with no upper bound gives "10k-0k".
        Integer hopeMonthlyPayDowm = resume.getHopeMonthlyPayDown();
        int downSalary = 0;
        if (hopeMonthlyPayDowm != null) {
            downSalary = hopeMonthlyPayDowm;
        }
        Integer hopeMonthlyPayUp = resume.getHopeMonthlyPayUp();
        int upSalary = 0;
        if (hopeMonthlyPayUp != null) {
            upSalary = hopeMonthlyPayUp;
        }

        String salary = String.valueOf(downSalary) + "k-" + String.valueOf(upSalary) + "k";
        workSalaryView.setText(salary);
        String applyJobStatusLabel = resume.getApplyJobStatusLabel();
        workStateView.setText(orEmpty(applyJobStatusLabel));

        intentionPositionView.setText(orEmpty(hopePosition));
        // The same salary string is reused in the intention section, so both places always show
        // the same range.
        intentionSalaryView.setText(salary);

        Area city = resume.getHopeCity();
        // Without a hope city the city view keeps its layout text. With one, the city's name is
        // shown after a label meaning expected city.
        if (city != null) {
            intentionCityView.setText("期望城市：" + orEmpty(city.getName()));
        }
        String hopeIndustry = resume.getHopeIndustry();
        intentionIndustryView.setText("期望行业：" + orEmpty(hopeIndustry));

        //工作经历
        List<RecruitWorkExperience> workExperienceList = resume.getRecruitWorkExperienceList();
        // All three sections follow the same rule. A null or empty list hides the container;
        // otherwise the container is shown and a new adapter wraps the list.
        if (workExperienceList == null || workExperienceList.size() == 0) {
            workLayout.setVisibility(View.GONE);
        } else {
            workLayout.setVisibility(View.VISIBLE);
            workList.setAdapter(new WorkExperienceAdapter2(workExperienceList));
        }

        //项目经历
        List<RecruitProjectExperience> recruitProjectExperienceList = resume.getRecruitProjectExperienceList();
        if (recruitProjectExperienceList == null || recruitProjectExperienceList.size() == 0) {
            projectLayout.setVisibility(View.GONE);
        } else {
            projectLayout.setVisibility(View.VISIBLE);
            projectList.setAdapter(new ProjectExperienceAdapter2(recruitProjectExperienceList));
        }

        //教育经历
        List<RecruitEducation> recruitEducationList = resume.getRecruitEducationList();
        if (recruitEducationList == null || recruitEducationList.size() == 0) {
            educationLayout.setVisibility(View.GONE);
        } else {
            educationLayout.setVisibility(View.VISIBLE);
            educationList.setAdapter(new EducationAdapter(recruitEducationList));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }
}
