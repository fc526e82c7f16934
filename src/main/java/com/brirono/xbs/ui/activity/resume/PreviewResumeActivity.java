/*
 * Loads a recruitment resume and shows it read-only: the applicant's personal details, the desired
 * job, salary, city and industry, and lists of work, project and education entries. The resume is
 * either the one named by the RESUME_ID extra or the user's own. initViews must run before
 * loadResume, because the success callback passes the response to bindResume, which writes into
 * the views and attaches one adapter per list. Sections whose list is null or empty are hidden.
 */
package com.brirono.xbs.ui.activity.resume;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitEducation;
import com.brirono.xbs.bean.resume.RecruitProjectExperience;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.bean.resume.RecruitWorkExperience;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.adapter.ReviewWorkAdapter;
import com.brirono.xbs.ui.adapter.EducationAdapter;
import com.brirono.xbs.ui.adapter.WorkExperienceAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

/**
 * <pre>
 * desc   : 预览简历
 * </pre>
 */
public class PreviewResumeActivity extends AppBaseActivity implements View.OnClickListener {
  
  private CircleImageView avatarView;
  private TextView sexView, nameView, ageView, orgNameView, workTimeView;
  private TextView educationView, salaryView, workStateView, phoneView;
  private TextView intentionPositionView, intentionSalaryView, intentionCityView, intentionIndustryView;
  
  private RelativeLayout workLayout, projectLayout, educationLayout;
  
  private RecyclerView workList, projectList, educationList;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview_resume);
    initViews();
    loadResume();
  }
  
  private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    
    findViewById(R.id.tv_left).setOnClickListener(this);
    TextView tvCenter = findViewById(R.id.tv_center);
    tvCenter.setText("简历详情");
    
    avatarView = findViewById(R.id.resume_user_avatar);
    sexView = findViewById(R.id.tv_user_sex);
    nameView = findViewById(R.id.tv_user_name);
    ageView = findViewById(R.id.tv_user_age);
    orgNameView = findViewById(R.id.tv_org_name);
    workTimeView = findViewById(R.id.tv_work_time);
    educationView = findViewById(R.id.tv_work_education);
    salaryView = findViewById(R.id.tv_work_salary);
    workStateView = findViewById(R.id.tv_work_state);
    phoneView = findViewById(R.id.tv_user_phone);
    
    intentionPositionView = findViewById(R.id.tv_intention_position);
    intentionSalaryView = findViewById(R.id.tv_intention_salary);
    intentionCityView = findViewById(R.id.tv_intention_city);
    intentionIndustryView = findViewById(R.id.tv_intention_industry);
    
    workList = findViewById(R.id.rv_work);
    workList.setLayoutManager(new LinearLayoutManager(this));
    projectList = findViewById(R.id.rv_project);
    projectList.setLayoutManager(new LinearLayoutManager(this));
    educationList = findViewById(R.id.rv_education);
    educationList.setLayoutManager(new LinearLayoutManager(this));
    
    workLayout = findViewById(R.id.rl_work);
    projectLayout = findViewById(R.id.rl_project);
    educationLayout = findViewById(R.id.rl_education);
  }
  
  private void loadResume() {
    String resumeId = getIntent().getStringExtra("RESUME_ID");
    // 没有简历 id 时加载自己的简历
    String url = TextUtils.isEmpty(resumeId) ?
        "/a/u/recruit/resume/myResume" : "/a/u/recruit/resume/getResume/" + resumeId;
    BeanRequest request = new BeanRequest(
        url, RequestMethod.GET, RecruitResume.class);
    sendRequest(request, new HttpListener() {
      
      @Override public void onSucceed(Object o) {
        handleResponse((BaseResp) o);
      }
      
      public void handleResponse(BaseResp<RecruitResume> baseResp) {
        RecruitResume resume = baseResp.getData();
        // bindResume accepts a null result and then does nothing, so the screen keeps its layout
        // defaults.
        bindResume(resume);
      }
    });
  }
  
  private void bindResume(RecruitResume resume) {
    if (resume != null) {
      User user = resume.getUser();
      String latestWork = null;
      String position = null;
      if (user != null) {
        String photo = user.getPhoto();
        // Glide centre-crops the photo into the round avatar and shows the bundled avatar drawable
        // until the image is loaded.
        Glide.with(this).load(photo).centerCrop().dontAnimate()
            .placeholder(R.drawable.ic_user_avatar)
            .into(avatarView);
        
        String name = user.getName();
        nameView.setText(name);
        
        String mobile = user.getMobile();
        phoneView.setText(mobile);

        SysUserExtendInfo info = user.getUserExtendInfo();
        if (info != null) {
          Boolean sex = info.getSex();
          // The sex flag maps true to 男 and false to 女; a null flag or missing extend info leaves
          // the view unchanged.
          if (sex != null) {
            sexView.setText(sex ? "男" : "女");
          }
        }
      }
      String str;
      latestWork = resume.getLatestWork();
      orgNameView.setText(latestWork);
      position = resume.getHopePosition();
      int age = resume.getAge();
      // Age and work age are plain ints with units appended, so 25 and 3 become "25岁" and "3年".
      ageView.setText(String.valueOf(age) + "岁");
      int workTime = resume.getWorkAge();
      workTimeView.setText(String.valueOf(workTime) + "年");
      str = resume.getHighestSchoolingLabel();
      // nonEmpty turns a null label into an empty string, so the view is blanked instead of
      // keeping its layout text.
      educationView.setText(nonEmpty(str));
      
      Integer hopePayDown = resume.getHopeMonthlyPayDown();
      // A missing salary bound counts as 0, so a null lower bound with an upper bound of 20 shows
      // as "0k-20k".
      int h_min = hopePayDown != null ? hopePayDown : 0;
      Integer hopePayUp = resume.getHopeMonthlyPayUp();
      int h_max = hopePayUp != null ? hopePayUp : 0;
      String hopeSalary = String.valueOf(h_min) + "k-" + String.valueOf(h_max) + "k";
      salaryView.setText(hopeSalary);
      str = resume.getApplyJobStatusLabel();
      workStateView.setText(nonEmpty(str));
      
      intentionPositionView.setText(nonEmpty(position));
      // The same salary string fills both the header summary and the intention section.
      intentionSalaryView.setText(hopeSalary);
      Area city = resume.getHopeCity();
      if (city != null) {
        // The city line is written only when a city object exists, but the industry line is always
        // written, with an empty value after its label when the industry is absent.
        intentionCityView.setText("期望城市：" + nonEmpty(city.getName()));
      }
      str = resume.getHopeIndustry();
      intentionIndustryView.setText("期望行业：" + nonEmpty(str));
      
      List<RecruitWorkExperience> works = resume.getRecruitWorkExperienceList();
      // Each section appears only when its list has entries; a new adapter wraps the returned list
      // on every bind.
      if (works != null && works.size() != 0) {
        workLayout.setVisibility(View.VISIBLE);
        WorkExperienceAdapter2 workAdapter = new WorkExperienceAdapter2(works);
        workList.setAdapter(workAdapter);
      } else {
        workLayout.setVisibility(View.GONE);
      }
      
      List<RecruitProjectExperience> projects =
          resume.getRecruitProjectExperienceList();
      if (projects != null && projects.size() != 0) {
        projectLayout.setVisibility(View.VISIBLE);
        ReviewWorkAdapter projectAdapter = new ReviewWorkAdapter(projects);
        projectList.setAdapter(projectAdapter);
      } else {
        projectLayout.setVisibility(View.GONE);
      }
      
      List<RecruitEducation> educations = resume.getRecruitEducationList();
      if (educations != null && educations.size() != 0) {
        educationLayout.setVisibility(View.VISIBLE);
        EducationAdapter educationAdapter = new EducationAdapter(educations);
        educationList.setAdapter(educationAdapter);
      } else {
        educationLayout.setVisibility(View.GONE);
      }
    }
  }
  
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_left:
        finish();
        break;
    }
  }
  
  /**
   * Maps null or empty text to "" so that callers can concatenate it with labels or pass it to
   * setText without producing the word null.
   */
  public String nonEmpty(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    }
    return str;
  }
}
