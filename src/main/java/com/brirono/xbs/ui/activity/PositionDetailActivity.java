/*
 * Shows one recruitment position, fetched by the id in the POSITION_ID extra, and lets the user
 * act on it. onCreate binds the views first and then starts the request. The success callback
 * passes the parsed RecruitPosition to bindPosition, which fills the text views and stores the
 * position and organisation ids in fields. onClick later reads those fields to open the company
 * page or the received-resume list, or to deliver a resume, so they stay null until a load has
 * succeeded. The POSITION_FLAG extra decides which of the two action bars is shown.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.RecruitCompany;
import com.brirono.xbs.data.bean.RecruitPosition;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 职位详情（招聘）
 */
public class PositionDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView positionNameView;
    private TextView salaryView;
    private TextView workCityView;
    private TextView workTimeView;
    private TextView educationRecordView;
    private TextView dutyView;
    private TextView requirementView;
    private TextView companyNameView;
    private TextView companyTimeView;
    private TextView companyNumberView;
    private TextView companyCapitalView;

    private RelativeLayout postRecruitLayout;
    private RelativeLayout lookRecruitLayout;
    /**
     * Set only in bindPosition, from the loaded position. onClick and deliverResume read it, so it
     * is null until a load has succeeded.
     */
    private String positionId;
    /**
     * Id of the position's organisation, passed as ORG_ID to the company page. It stays null if
     * the load fails or the position has no org.
     */
    private String orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_detail);
        // Views must be bound before loadPosition, because its callback writes straight into them.
        initViews();
        loadPosition();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView textView = (TextView) findView(R.id.tv_center);
        textView.setText("职位详情");

        positionNameView = (TextView) findView(R.id.tv_position_name);
        salaryView = (TextView) findView(R.id.tv_position_salary);
        workCityView = (TextView) findView(R.id.tv_work_city);
        workTimeView = (TextView) findView(R.id.tv_work_time);
        educationRecordView = (TextView) findView(R.id.tv_education_record);
        dutyView = (TextView) findView(R.id.tv_position_duty);
        requirementView = (TextView) findView(R.id.tv_position_require);
        companyNameView = (TextView) findView(R.id.tv_company_name);
        companyTimeView = (TextView) findView(R.id.tv_company_time);
        companyNumberView = (TextView) findView(R.id.tv_company_number);
        companyCapitalView = (TextView) findView(R.id.tv_company_capital);
        postRecruitLayout = (RelativeLayout) findView(R.id.rl_post_recruit);
        lookRecruitLayout = (RelativeLayout) findView(R.id.rl_look_recruit);

        // Any non-empty POSITION_FLAG shows the look-at-resumes bar and hides the deliver bar. A
        // missing or empty flag does the reverse, so exactly one of the two bars is visible.
        String flag = getIntent().getStringExtra("POSITION_FLAG");

        if (!TextUtils.isEmpty(flag)) {
            lookRecruitLayout.setVisibility(View.VISIBLE);
            postRecruitLayout.setVisibility(View.GONE);
        } else {
            lookRecruitLayout.setVisibility(View.GONE);
            postRecruitLayout.setVisibility(View.VISIBLE);
        }

        //点击事件
        postRecruitLayout.setOnClickListener(this);
        // Both bars get listeners whatever the flag is; the hidden one is GONE and so takes no
        // clicks.
        lookRecruitLayout.setOnClickListener(this);
        findView(R.id.rl_company_info).setOnClickListener(this);
    }

    /**
     * 加载职位
     */
    private void loadPosition() {
        // This local shadows the positionId field; the field is filled from the response in
        // bindPosition, not from this extra. With an empty extra no request is made and the views
        // keep their layout text.
        String positionId = getIntent().getStringExtra("POSITION_ID");
        if (!TextUtils.isEmpty(positionId)) {
            ApiClient.get(this, "a/recruit/getRecruitPosition/" + positionId, new HttpCallback() {
                @Override
                public void onSuccess(String responseBody, Call call, Response response) {
                    // A null parse result is skipped, which leaves the screen as laid out.
                    RecruitPosition position = JsonUtils.fromJson(responseBody, RecruitPosition.class);
                    if (position != null) {
                        bindPosition(position);
                    }
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    /**
     * 填充职位数据
     */
    private void bindPosition(RecruitPosition position) {
        positionId = position.getId();
        String positionName = position.getPositionName();

        SysOrg org = position.getOrg();
        // A position without an org leaves orgId unchanged, which is null on a first load.
        if (org != null) {
            orgId = org.getId();
        }
        positionNameView.setText(orEmpty(positionName));

        Integer downSalary = position.getMonthlyPayDown();
        Integer upSalary = position.getMonthlyPayUp();
        // Salary is shown only when both bounds are present, e.g. 8 and 15 give "8k-15k". If
        // either bound is missing, the view keeps its layout text.
        if (downSalary != null && upSalary != null) {
            String salary = downSalary.toString() + "k-" + upSalary.toString() + "k";
            salaryView.setText(salary);
        }

        Area city = position.getCity();
        if (city != null) {
            workCityView.setText(city.getName());
        }

        String workYearsLabel = position.getWorkYearsLabel();
        workTimeView.setText(orEmpty(workYearsLabel));

        String lowestSchoolingLabel = position.getLowestSchoolingLabel();
        educationRecordView.setText(orEmpty(lowestSchoolingLabel));

        String positionResponsibility = position.getPositionResponsibility();
        // Duty and requirement texts are prefixed with labels meaning position duties and position
        // requirements; null values go through orEmpty.
        dutyView.setText(String.format("岗位职责：%s", orEmpty(positionResponsibility)));

        String positionRequirements = position.getPositionRequirements();
        requirementView.setText(String.format("岗位要求：%s", orEmpty(positionRequirements)));

        RecruitCompany recruitCompany = position.getRecruitCompany();
        if (recruitCompany != null) {
            companyNameView.setText(orEmpty(recruitCompany.getCompanyName()));
            companyTimeView.setText(orEmpty(recruitCompany.getFoundingTime()));
            companyNumberView.setText(orEmpty(recruitCompany.getPersonCountScopeLabel()));
            String registeredCapital = recruitCompany.getRegisteredCapital();
            // Capital gets the 万 (ten-thousand) unit suffix, e.g. "500" becomes "500万". An empty
            // value leaves the view untouched.
            if (!TextUtils.isEmpty(registeredCapital)) {
                companyCapitalView.setText(registeredCapital + "万");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            // Opens the company page with whatever orgId currently holds; before a successful load
            // that is null.
            case R.id.rl_company_info:
                //跳转到公司详情
                Intent intent1 = new Intent(PositionDetailActivity.this, CompanyDetailActivity.class);
                intent1.putExtra("ORG_ID", orgId);
                startActivity(intent1);
                break;
            // Delivery needs LoginState.isLoggedIn. Otherwise goToLogin is called and no request
            // is sent.
            case R.id.rl_post_recruit:
                //投递简历
                if (LoginState.isLoggedIn) {
                    deliverResume();
                } else {
                    goToLogin();
                }
                break;
            // Passes the loaded position's id on as POSITION_ID so the next screen can list
            // resumes received for it.
            case R.id.rl_look_recruit:
                //查看简历
                Intent intent2 = new Intent(PositionDetailActivity.this, ReceiveResumeActivity.class);
                intent2.putExtra("POSITION_ID", positionId);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 投递简历
     */
    private void deliverResume() {
        // Uses the positionId field set by bindPosition. A successful response closes this screen;
        // a failure goes to handleError and the screen stays open.
        ApiClient.get(this, "a/u/recruit/resume/deliverResume/" + positionId, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }
}
