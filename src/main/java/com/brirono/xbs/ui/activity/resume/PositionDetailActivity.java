/*
 * Shows one job posting fetched by the POSITION_ID extra, lets a logged-in user deliver a resume
 * to it, and links to the posting's received resumes and its company. onCreate wires the views
 * first, then loadPosition sends the request, and its success callback hands the data to
 * bindPosition. bindPosition fills the text views and stores positionId and orgId, which the click
 * handlers later pass to the next screens or to the deliver request. Until that response arrives,
 * both ids are still null.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitCompany;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * <pre>
 * desc   : 职位详情
 * </pre>
 */
public class PositionDetailActivity extends AppBaseActivity implements View.OnClickListener {
  
  private TextView tvPositionName, tvPositionSalary, tvWorkCity, tvWorkTime, tvEducationRecord;
  private TextView tvPositionDuty, tvPositionRequire;
  private TextView tvCompanyName, tvCompanyTime, tvCompanyNumber, tvCompanyCapital;
  
  private RelativeLayout postRecruitLayout, lookRecruitLayout;
  
  /**
   * Set only from the server response in bindPosition, never from the intent, so a click before
   * the load succeeds passes null; orgId also stays null when the position has no org.
   */
  private String positionId, orgId;
  
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_position_detail);
    
    initViews();
    loadPosition();
  }
  
  private void initViews() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    
    findViewById(R.id.tv_left).setOnClickListener(this);
    TextView tvCenter = findViewById(R.id.tv_center);
    tvCenter.setText("职位详情");
    
    // 职位信息
    tvPositionName = findViewById(R.id.tv_position_name);
    tvPositionSalary = findViewById(R.id.tv_position_salary);
    tvWorkCity = findViewById(R.id.tv_work_city);
    tvWorkTime = findViewById(R.id.tv_work_time);
    tvEducationRecord = findViewById(R.id.tv_education_record);
    tvPositionDuty = findViewById(R.id.tv_position_duty);
    tvPositionRequire = findViewById(R.id.tv_position_require);
    // 企业信息
    tvCompanyName = findViewById(R.id.tv_company_name);
    tvCompanyTime = findViewById(R.id.tv_company_time);
    tvCompanyNumber = findViewById(R.id.tv_company_number);
    tvCompanyCapital = findViewById(R.id.tv_company_capital);
    
    postRecruitLayout = findViewById(R.id.rl_post_recruit);
    lookRecruitLayout = findViewById(R.id.rl_look_recruit);
    
    // Any non-empty POSITION_FLAG extra shows the view-received-resumes footer instead of the
    // apply footer; an absent or empty extra shows the apply footer.
    String flag = getIntent().getStringExtra("POSITION_FLAG");
    if (!TextUtils.isEmpty(flag)) {
      // 有标记，显示查看招聘布局
      lookRecruitLayout.setVisibility(View.VISIBLE);
      postRecruitLayout.setVisibility(View.GONE);
    } else {
      // 无标记，显示申请职位布局
      lookRecruitLayout.setVisibility(View.GONE);
      postRecruitLayout.setVisibility(View.VISIBLE);
    }
    postRecruitLayout.setOnClickListener(this);
    lookRecruitLayout.setOnClickListener(this);
    // 企业 layout
    findViewById(R.id.rl_company_info).setOnClickListener(this);
  }
  
  private void loadPosition() {
    // This local hides the field of the same name; the field is filled later from the returned
    // position, not from this extra.
    String positionId = getIntent().getStringExtra("POSITION_ID");
    BeanRequest request = new BeanRequest(
        "/a/recruit/getRecruitPosition/" + positionId,
        RequestMethod.GET, RecruitPosition.class);
    sendRequest(request, new HttpListener() {
      
      @Override public void onSucceed(Object o) {
        handleResponse((BaseResp) o);
      }
      
      public void handleResponse(BaseResp<RecruitPosition> baseResp) {
        RecruitPosition position = baseResp.getData();
        // A response with no data leaves every view showing its layout defaults.
        if (position != null) {
          bindPosition(position);
        }
      }
    });
  }
  
  private void bindPosition(RecruitPosition position) {
    positionId = position.getId();
    String positionName = position.getPositionName();
    SysOrg org = position.getOrg();
    if (org != null) {
      orgId = org.getId();
    }
    tvPositionName.setText(positionName);
    
    Integer payDown = position.getMonthlyPayDown();
    Integer payUp = position.getMonthlyPayUp();
    // The salary is written only when both bounds exist, for example 8 and 15 give "8k-15k"; if
    // either is null the view keeps its layout text.
    if (null != payDown && null != payUp) {
      String salary = payDown.toString() + "k-" + payUp.toString() + "k";
      tvPositionSalary.setText(salary);
    }
    
    Area city = position.getCity();
    if (city != null) {
      tvWorkCity.setText(city.getName());
    }
    String workYearsLabel = position.getWorkYearsLabel();
    tvWorkTime.setText(workYearsLabel);
    String schoolingLabel = position.getLowestSchoolingLabel();
    tvEducationRecord.setText(schoolingLabel);
    
    String duty = position.getPositionResponsibility();
    tvPositionDuty.setText(String.format("岗位职责：%s", duty));
    String require = position.getPositionRequirements();
    tvPositionRequire.setText(String.format("岗位要求：%s", require));
    
    RecruitCompany company = position.getRecruitCompany();
    if (company != null) {
      tvCompanyName.setText(company.getCompanyName());
      tvCompanyTime.setText(company.getFoundingTime());
      tvCompanyNumber.setText(company.getPersonCountScopeLabel());
      String registeredCapital = company.getRegisteredCapital();
      // The capital string gets the 万 unit appended, so "500" becomes "500万"; a null or empty
      // value leaves the view unchanged.
      if (!TextUtils.isEmpty(registeredCapital)) {
        tvCompanyCapital.setText(registeredCapital + "万");
      }
    }
  }
  
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_left:
        finish();
        break;
      case R.id.rl_post_recruit:
        // 没登录，先登录
        if (HttpsContext.isLogin) {
          deliverResume();
        }else {
          toLogin();
        }
        break;
      case R.id.rl_look_recruit:
        Intent intent = new Intent(this, ReceiveResumeActivity.class);
        intent.putExtra("POSITION_ID", positionId);
        startActivity(intent);
        break;
      case R.id.rl_company_info:
        Intent intent2 = new Intent(this, CompanyDetailActivity.class);
        intent2.putExtra("ORG_ID", orgId);
        startActivity(intent2);
        break;
    }
  }
  
  // 投递简历，结束activity
  private void deliverResume() {
    // The delivery uses the id taken from the loaded position and expects no data back; any
    // successful reply closes this screen.
    BeanRequest request = new BeanRequest(
        "/a/u/recruit/resume/deliverResume/" + positionId,
        RequestMethod.GET, Void.class);
    sendRequest(request, new HttpListener() {
      @Override public void onSucceed(Object o) {
        handleResponse((BaseResp) o);
      }
      
      public void handleResponse(BaseResp<Void> baseResp) {
        finish();
      }
    });
  }
}
