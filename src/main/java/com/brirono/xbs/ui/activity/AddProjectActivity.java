/*
 * Lets the user view, edit, save or delete one project-experience entry of a résumé. When the
 * intent carries a project id, the entry is fetched and fillProjectForm copies its non-empty
 * fields into the form and into the fields that hold the description, achievement and dates.
 * Description and achievement are edited in WorkContentActivity and come back through
 * onActivityResult under request codes 200 and 210, while the dates come from wheel pickers.
 * saveProject checks every field and the date order before posting the entry to the résumé named
 * by the RECRUITRESUME_ID extra. Save and delete both post a MessageEvent on EventBus and close
 * the screen on success, and server failures go to handleError.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.http.LoginState;
import com.brirono.provider.file.picker.WheelDatePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.MessageEvent;
import com.brirono.xbs.data.bean.RecruitProjectExperience;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: 项目经历
 */
public class AddProjectActivity extends BaseActivity implements View.OnClickListener {
    private EditText etProjectName, etProjectUrl, etProjectRole;
    private TextView tvProjectDescribe, tvProjectAchievement;
    private TextView tvStartDate, tvEndDate, tvDeleteProject;

    /**
     * Read from the PROJECT_ID extra. When it is empty or absent, loadProjectExperience fetches
     * nothing and the form starts blank; its value is also sent as the entry id on save and
     * appended to the delete URL.
     */
    private String projectId;//项目id
    /**
     * Upper year bound for both date pickers. It is read once in initViews, so the range ends at
     * December of the year the screen was opened.
     */
    private int currentYear;
    /**
     * Held as year + "." + month, e.g. "2018.6". The pickers split on the dot and read both parts,
     * so a stored value without a dot is not preselected.
     */
    private String startDate, endDate;
    /**
     * These hold the values that saveProject checks and sends, kept apart from the text views;
     * fillProjectForm or onActivityResult sets them.
     */
    private String projectDescribe, projectAchievement; //项目描述 成就

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        // initViews must run first, because initData and the asynchronous load both write into the
        // views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = findView(R.id.tv_center);
        tvTitle.setText("项目经历");

        etProjectName = findView(R.id.edit_project_name);
        etProjectUrl = findView(R.id.edit_project_url);
        etProjectRole = findView(R.id.edit_project_role);
        tvProjectDescribe = findView(R.id.tv_project_describe);
        tvProjectAchievement = findView(R.id.tv_project_achievement);
        tvStartDate = findView(R.id.tv_start);
        tvEndDate = findView(R.id.tv_end);
        tvDeleteProject = findView(R.id.tv_delete_project);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        tvDeleteProject.setOnClickListener(this);
        findView(R.id.rl_project_describe).setOnClickListener(this);
        findView(R.id.rl_project_achievement).setOnClickListener(this);
        findView(R.id.tv_save_project).setOnClickListener(this);
    }

    private void initData() {
        projectId = getIntent().getStringExtra("PROJECT_ID");
        int size = getIntent().getIntExtra("PROJECT_SIZE", 0);
        // The delete button is made visible only when PROJECT_SIZE is above 1; with no extra the
        // count is 0 and the button keeps the visibility set in the layout.
        if (size > 1) {
            tvDeleteProject.setVisibility(View.VISIBLE);
        }
        loadProjectExperience();
    }

    /**
     * 加载项目经历信息
     */
    private void loadProjectExperience() {
        // Without an id there is nothing to fetch, so a new entry starts with an empty form.
        if (!TextUtils.isEmpty(projectId)) {
            String url = "a/u/recruit/resume/getProjectExp/" + projectId;
            ApiClient.get(this, url, new HttpCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                    RecruitProjectExperience projectExperience = JsonUtils.fromJson(json,RecruitProjectExperience.class);
                    // fillProjectForm ignores a null object, so a body that yields null leaves the
                    // form unchanged.
                    fillProjectForm(projectExperience);
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    /**
     * 给项目经历表单填充数据
     */
    private void fillProjectForm(RecruitProjectExperience projectExperience) {
        // Each field is copied only when non-empty, so blank server values keep whatever the view
        // already shows. Description, achievement and dates also go into the fields that
        // saveProject checks, while name, URL and role live only in the EditTexts.
        if (projectExperience != null) {
            String projectName = projectExperience.getProjectName();
            if (!TextUtils.isEmpty(projectName)) {
                etProjectName.setText(projectName);
            }
            String projectUrl = projectExperience.getProjectUrl();
            if (!TextUtils.isEmpty(projectUrl)) {
                etProjectUrl.setText(projectUrl);
            }
            String projectRole = projectExperience.getProjectRole();
            if (!TextUtils.isEmpty(projectRole)) {
                etProjectRole.setText(projectRole);
            }
            String describe = projectExperience.getProjectDescription();
            if (!TextUtils.isEmpty(describe)) {
                projectDescribe = describe;
                tvProjectDescribe.setText(projectDescribe);
            }
            String achieve = projectExperience.getProjectAchieve();
            if (!TextUtils.isEmpty(achieve)) {
                projectAchievement = achieve;
                tvProjectAchievement.setText(projectAchievement);
            }
            String start = projectExperience.getStartDate();
            String end = projectExperience.getEndDate();
            if (!TextUtils.isEmpty(start)) {
                startDate = start;
                tvStartDate.setText(startDate);
            }
            if (!TextUtils.isEmpty(end)) {
                endDate = end;
                tvEndDate.setText(endDate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_project_describe:
                // Opens the shared text editor with FLAG 4 and the current description; the edited
                // text returns in onActivityResult under request code 200.
                if (LoginState.loggedIn) {
                    Intent i2 = new Intent(AddProjectActivity.this, WorkContentActivity.class);
                    i2.putExtra("FLAG", "4");
                    i2.putExtra("PROJECT_DESCRIBE", projectDescribe);
                    startActivityForResult(i2, 200);
                } else {
                    showLoginTip();
                }
                break;
            case R.id.rl_project_achievement:
                // Same editor with FLAG 5 and the current achievement; the result returns under
                // request code 210.
                if (LoginState.loggedIn) {
                    Intent i3 = new Intent(AddProjectActivity.this, WorkContentActivity.class);
                    i3.putExtra("FLAG", "5");
                    i3.putExtra("PROJECT_ACHIEVEMENT", projectAchievement);
                    startActivityForResult(i3, 210);
                } else {
                    showLoginTip();
                }
                break;
            case R.id.tv_start:
                showStartDatePicker();
                break;
            case R.id.tv_end:
                showEndDatePicker();
                break;
            case R.id.tv_save_project:
                if (LoginState.loggedIn) {
                    saveProject();
                } else {
                    showLoginTip();
                }
                break;
            case R.id.tv_delete_project:
                if (LoginState.loggedIn) {
                    deleteProject();
                } else {
                    showLoginTip();
                }
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 弹出起始时间选择框
     */
    private void showStartDatePicker() {
        WheelDatePicker picker = new WheelDatePicker(this, 1);

        picker.setGravity(Gravity.BOTTOM);
        picker.setBackgroundColor(Color.WHITE);
        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setDividerColor(Color.parseColor("#cccccc"));
        picker.setCycleDisable(false);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setRangeStart(1970, 1);
        picker.setRangeEnd(currentYear, 12);
        // A stored "2018.6" preselects year 2018 and month 6. Integer.valueOf throws if either
        // part is not a number.
        if (!TextUtils.isEmpty(startDate) && startDate.split("\\.").length > 1) {
            String[] split = startDate.split("\\.");
            String year = split[0];
            String month = split[1];
            picker.setSelectedDate(Integer.valueOf(year), Integer.valueOf(month));
        }
        picker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                // Whatever strings the picker gives are joined with a dot, so the stored form
                // follows the picker's formatting ("6" or "06"). compareYearMonth parses the
                // numbers, so both forms compare the same way.
                startDate = year + "." + month;
                tvStartDate.setText(startDate);
            }
        });
        picker.show();
    }

    /**
     * 弹出结束时间选择框
     */
    private void showEndDatePicker() {
        WheelDatePicker picker = new WheelDatePicker(this, 1);

        picker.setGravity(Gravity.BOTTOM);
        picker.setBackgroundColor(Color.WHITE);
        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setDividerColor(Color.parseColor("#cccccc"));
        picker.setCycleDisable(false);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setRangeStart(1970, 1);
        picker.setRangeEnd(currentYear, 12);
        // Same preselection rule as the start picker, applied to endDate.
        if (!TextUtils.isEmpty(endDate) && endDate.split("\\.").length > 1) {
            String[] split = endDate.split("\\.");
            String year = split[0];
            String month = split[1];
            picker.setSelectedDate(Integer.valueOf(year), Integer.valueOf(month));
        }
        picker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                endDate = year + "." + month;
                tvEndDate.setText(endDate);
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves the current values untouched. resultCode is not checked, so any
        // returned Intent is applied, and a missing extra sets the field to null.
        if (data != null) {
            switch (requestCode) {
                case 200:
                    projectDescribe = data.getStringExtra("PROJECT_DESCRIBE");
                    // The raw text is kept for saving while the view shows getDisplayText's
                    // version of it.
                    tvProjectDescribe.setText(getDisplayText(projectDescribe));
                    break;
                case 210:
                    projectAchievement = data.getStringExtra("PROJECT_ACHIEVEMENT");
                    tvProjectAchievement.setText(getDisplayText(projectAchievement));
                    break;
            }
        }
    }

    /**
     * 保存项目经历
     */
    private void saveProject() {
        String projectName = etProjectName.getText().toString().trim();
        String projectUrl = etProjectUrl.getText().toString().trim();
        String projectRole = etProjectRole.getText().toString().trim();
        // Checks run in order and only the first failing one is shown. The request is sent only
        // when all seven values are filled and the start is not after the end.
        if (TextUtils.isEmpty(projectName)) {
            showToast("请填写项目名称");
        } else if (TextUtils.isEmpty(projectUrl)) {
            showToast("请填写项目Url");
        }else if(TextUtils.isEmpty(projectRole)){
            showToast("请填写项目角色");
        } else if (TextUtils.isEmpty(projectDescribe)) {
            showToast("请填写项目描述");
        } else if (TextUtils.isEmpty(projectAchievement)) {
            showToast("请填写项目成就");
        } else if (TextUtils.isEmpty(startDate)) {
            showToast("请选择项目起始时间");
        } else if (TextUtils.isEmpty(endDate)) {
            showToast("请选择项目结束时间");
        } else if (compareYearMonth(startDate, endDate) > 0) {
            showToast("开始时间不能大于结束时间");
        }else{
            // The URL targets the résumé id passed in by the caller, while the entry's own id
            // travels in the JSON body through setId.
            String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");
            RecruitProjectExperience projectExperience = new RecruitProjectExperience();
            projectExperience.setId(projectId);
            projectExperience.setProjectName(projectName);
            projectExperience.setProjectUrl(projectUrl);
            projectExperience.setProjectRole(projectRole);
            projectExperience.setProjectDescription(projectDescribe);
            projectExperience.setStartDate(startDate);
            projectExperience.setEndDate(endDate);
            projectExperience.setProjectAchieve(projectAchievement);

            String json = JsonUtils.toJson(projectExperience);
            String url = "a/u/recruit/resume/saveProjectExp/" + resumeId;
            ApiClient.post(this, url, json, new HttpCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                    // Posts the same "delete_project" text as deleteProject, so any subscriber
                    // keyed on that text is notified after a save as well.
                    EventBus.getDefault().post(new MessageEvent("delete_project"));
                    finish();
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    /**
     * Compares two "year.month" values by number. Falls back to text order if either cannot be read.
     */
    private static int compareYearMonth(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            // The year difference decides first. For "2018.6" against "2018.10" the years give 0,
            // then 6 - 10 = -4, whereas plain string order would put "2018.6" after "2018.10".
            int cmp = Integer.parseInt(x[0].trim()) - Integer.parseInt(y[0].trim());
            if (cmp != 0) {
                return cmp;
            }
            return Integer.parseInt(x[1].trim()) - Integer.parseInt(y[1].trim());
        } catch (NumberFormatException e) {
            // Reached when a part is not a number or a month part is absent. For example, "2018"
            // against "2018.5" has equal years, then fails on x[1] and falls back to text order.
            return a.compareTo(b);
        } catch (ArrayIndexOutOfBoundsException e) {
            return a.compareTo(b);
        }
    }

    /**
     * 删除项目经历
     */
    private void deleteProject() {
        // A GET to the remove endpoint with the id from the intent. On success it notifies
        // subscribers and closes the screen, the same as a save.
        String url = "a/u/recruit/resume/removeProjectExp/" + projectId;
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                EventBus.getDefault().post(new MessageEvent("delete_project"));
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }
}
