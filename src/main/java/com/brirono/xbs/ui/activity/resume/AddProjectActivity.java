/*
 * Edits one project-experience entry of a résumé. The entry is either new or loaded from the
 * server when the launching Intent carries a project id. Name, URL and role are typed directly.
 * Description and achievement are edited in WorkContentActivity and come back through
 * onActivityResult. Start and end months are chosen on a wheel picker and kept as "year.month"
 * strings. The fields hold the working copy: fillForm, the pickers and the result handler write
 * it, and saveProject reads it. Saving and deleting each need a login, send one request, post the
 * same EventBus message on success and close the screen.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.DateTimePicker;
import com.brirono.provider.file.picker.DateTimeWheelPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.resume.RecruitProjectExperience;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class AddProjectActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText projectNameInput, projectUrlInput, projectRoleInput;
    /**
     * Description and achievement text last returned from the editor screen or loaded from the
     * server. saveProject reads these fields, not the TextViews, and rejects the form while either
     * is empty.
     */
    private String describeValue, projectAchievement;
    /**
     * Dates are "year.month" strings built by the pickers or copied from the server. projectId
     * stays null for a new entry, and saveProject then sends a null id.
     */
    private String startDate, endDate, projectId;
    private TextView startDateText, endDateText;
    private TextView describeText, achievementText, deleteButton;
    /**
     * Calendar year read once in initViews and passed to both pickers.
     */
    private int currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        // initViews must run before initData, because initData changes the delete button's
        // visibility and loadProject ends in fillForm, and both touch views found in initViews.
        initViews();
        initData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("项目经历");
        projectNameInput = findViewById(R.id.edit_project_name);
        projectUrlInput = findViewById(R.id.edit_project_url);
        projectRoleInput = findViewById(R.id.edit_project_role);
        describeText = findViewById(R.id.tv_project_describe);
        achievementText = findViewById(R.id.tv_project_achievement);
        startDateText = findViewById(R.id.tv_start);
        endDateText = findViewById(R.id.tv_end);
        deleteButton = findViewById(R.id.tv_delete_project);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.rl_project_describe).setOnClickListener(this);
        findViewById(R.id.rl_project_achievement).setOnClickListener(this);
        findViewById(R.id.tv_save_project).setOnClickListener(this);
    }

    private void initData() {
        // A missing PROJECT_ID leaves projectId null, which loadProject treats as a new entry and
        // so skips the fetch.
        projectId = getIntent().getStringExtra("PROJECT_ID");
        int size = getIntent().getIntExtra("PROJECT_SIZE", 0);
        // The button is shown only when the caller reports more than one project. PROJECT_SIZE 2
        // shows it, while 1 or an absent extra (default 0) leaves the visibility the layout gave
        // it.
        if (size > 1) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        loadProject();
    }

    private void loadProject() {
        // A new entry has nothing to fetch, so the form keeps whatever the layout shows.
        if (TextUtils.isEmpty(projectId)) {
            return;
        }
        // Only the success callback is handled here. It casts the untyped response to the BaseResp
        // matching the bean class given to the request.
        sendRequest(new BeanRequest<>("/a/u/recruit/resume/getProjectExp/" + projectId, RequestMethod.GET, RecruitProjectExperience.class), new HttpListener() {

            @Override
            public void onSucceed(Object response) {
                onProjectLoaded((BaseResp<RecruitProjectExperience>) response);
            }

            public void onProjectLoaded(BaseResp<RecruitProjectExperience> resp) {
                RecruitProjectExperience data = resp.getData();
                fillForm(data);
            }
        });
    }

    /**
     * Copies only non-empty server values into the form, so a blank server field leaves the view's
     * current text. Description, achievement and dates also update the backing fields that
     * saveProject checks.
     */
    private void fillForm(RecruitProjectExperience data) {
        if (data != null) {
            String projectName = data.getProjectName();
            if (!TextUtils.isEmpty(projectName)) {
                projectNameInput.setText(projectName);
            }
            String projectUrl = data.getProjectUrl();
            if (!TextUtils.isEmpty(projectUrl)) {
                projectUrlInput.setText(projectUrl);
            }
            String projectRole = data.getProjectRole();
            if (!TextUtils.isEmpty(projectRole)) {
                projectRoleInput.setText(projectRole);
            }
            // The local shares the field's name, hence the explicit this. on the assignment.
            String describeValue = data.getProjectDescription();
            if (!TextUtils.isEmpty(describeValue)) {
                this.describeValue = describeValue;
                describeText.setText(this.describeValue);
            }
            String achieve = data.getProjectAchieve();
            if (!TextUtils.isEmpty(achieve)) {
                this.projectAchievement = achieve;
                achievementText.setText(achieve);
            }
            String startDate = data.getStartDate();
            String endDate = data.getEndDate();
            if (!TextUtils.isEmpty(startDate)) {
                this.startDate = startDate;
                startDateText.setText(this.startDate);
            }
            if (!TextUtils.isEmpty(endDate)) {
                this.endDate = endDate;
                endDateText.setText(this.endDate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Editor, save and delete actions check HttpsContext.isLogin first and call toLogin
        // otherwise. The date pickers and the back button work without a login.
        switch (v.getId()) {
            case R.id.rl_project_achievement:
                if (HttpsContext.isLogin) {
                    // FLAG is the value WorkContentActivity receives for this editor. Request code
                    // 210 routes the reply to the achievement branch of onActivityResult, and the
                    // current text is passed along.
                    Intent achievementIntent = new Intent(AddProjectActivity.this, WorkContentActivity.class);
                    achievementIntent.putExtra("FLAG", "5");
                    achievementIntent.putExtra("PROJECT_ACHIEVEMENT", projectAchievement);
                    startActivityForResult(achievementIntent, 210);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_project_describe:
                if (HttpsContext.isLogin) {
                    // Request code 200 pairs with the description branch of onActivityResult, and
                    // the same PROJECT_DESCRIBE key is used in both directions.
                    Intent describeIntent = new Intent(AddProjectActivity.this, WorkContentActivity.class);
                    describeIntent.putExtra("FLAG", "4");
                    describeIntent.putExtra("PROJECT_DESCRIBE", describeValue);
                    startActivityForResult(describeIntent, 200);
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_start:
                showStartDatePicker();
                break;
            case R.id.tv_end:
                showEndDatePicker();
                break;
            case R.id.tv_save_project:
                if (HttpsContext.isLogin) {
                    saveProject();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_left:
                AddProjectActivity.this.finish();
                break;
            case R.id.tv_delete_project:
                if (HttpsContext.isLogin) {
                    deleteProject();
                } else {
                    toLogin();
                }
                break;
        }
    }

    private void showStartDatePicker() {
        // A fresh picker is built on every tap. Its styling and range calls match
        // showEndDatePicker's.
        DateTimeWheelPicker picker = new DateTimeWheelPicker(this, DateTimePicker.YEAR_MONTH);
        picker.setHeight(80);
        picker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        picker.setTextColors(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setTextColor(Color.parseColor("#333333"));
        picker.setLineColor(Color.parseColor("#cccccc"));
        picker.setCyclic(false);
        picker.setDefaultYear(picker.getCurrentYear());
        picker.applyYearMonth(1970, 1);
        picker.applyHourMinute(currentYear, 12);
        // A stored date such as "2018.5" splits on the escaped dot into "2018" and "5", which
        // parse to 2018 and 5 for the preselection. A value with no dot is skipped, and a
        // non-numeric part makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(startDate) && startDate.split("\\.").length > 1) {
            String[] split = startDate.split("\\.");
            String yearStr = split[0];
            String monthStr = split[1];
            picker.applyYearMonthSimple(Integer.valueOf(yearStr), Integer.valueOf(monthStr));
        }
        picker.setOnDatePickedListener(new DateTimeWheelPicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // The picked parts are joined with a dot, for example year "2019" and month "7"
                // give "2019.7". That is the format the split above reads back.
                startDate = year + "." + month;
                startDateText.setText(startDate);
            }
        });
        picker.show();
    }

    private void showEndDatePicker() {
        DateTimeWheelPicker picker = new DateTimeWheelPicker(this, DateTimePicker.YEAR_MONTH);
        picker.setHeight(80);
        picker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        picker.setTextColors(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setSelectedTextColor(Color.parseColor("#333333"));
        picker.setTextColor(Color.parseColor("#333333"));
        picker.setLineColor(Color.parseColor("#cccccc"));
        picker.setCyclic(false);
        picker.setDefaultYear(picker.getCurrentYear());
        picker.applyYearMonth(1970, 1);
        picker.applyHourMinute(currentYear, 12);
        // The same preselection as the start picker, driven by endDate instead.
        if (!TextUtils.isEmpty(endDate) && endDate.split("\\.").length > 1) {
            String[] split = endDate.split("\\.");
            String yearStr = split[0];
            String monthStr = split[1];
            picker.applyYearMonthSimple(Integer.valueOf(yearStr), Integer.valueOf(monthStr));
        }
        picker.setOnDatePickedListener(new DateTimeWheelPicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String year, String month) {
                endDate = year + "." + month;
                endDateText.setText(endDate);
            }
        });
        picker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves both texts untouched, as when the editor closes without setting a
        // result. Otherwise the request code alone picks the field that the returned extra
        // replaces, and a missing extra sets it to null.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 200:
                describeValue = data.getStringExtra("PROJECT_DESCRIBE");
                describeText.setText(describeValue);
                break;
            case 210:
                projectAchievement = data.getStringExtra("PROJECT_ACHIEVEMENT");
                achievementText.setText(projectAchievement);
                break;

        }
    }

    private void saveProject() {
        // Inputs are trimmed first, so whitespace-only text counts as empty. The checks run in
        // form order, and the first empty value shows its toast and stops the save.
        String projectName = projectNameInput.getText().toString().trim();
        String projectUrl = projectUrlInput.getText().toString().trim();
        String projectRole = projectRoleInput.getText().toString().trim();
        if (TextUtils.isEmpty(projectName)) {
            showToast("请填写项目名称");
            return;
        }
        if (TextUtils.isEmpty(projectUrl)) {
            showToast("请填写项目Url");
            return;
        }
        if (TextUtils.isEmpty(projectRole)) {
            showToast("请填写项目角色");
            return;
        }
        if (TextUtils.isEmpty(describeValue)) {
            showToast("请填写项目描述");
            return;
        }
        if (TextUtils.isEmpty(projectAchievement)) {
            showToast("请填写项目成就");
            return;
        }
        if (TextUtils.isEmpty(startDate)) {
            showToast("请选择项目起始时间");
            return;
        }
        if (TextUtils.isEmpty(endDate)) {
            showToast("请选择项目结束时间");
            return;
        }
        // This is plain String.compareTo on the "year.month" texts, one character at a time. For
        // "2018.5" against "2019.1", the first difference is '8' against '9', so the result is
        // negative and the save goes on.
        if (startDate.compareTo(endDate) > 0) {
            showToast("开始时间不能大于结束时间");
            return;
        }
        // The résumé id is read from the launching Intent at save time and appended to the save
        // path. The body carries projectId, so an existing entry is sent with its id and a new one
        // with null.
        String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");
        final RecruitProjectExperience project = new RecruitProjectExperience();
        project.setId(projectId);
        project.setProjectName(projectName);
        project.setProjectUrl(projectUrl);
        project.setProjectRole(projectRole);
        project.setProjectDescription(describeValue);
        project.setStartDate(startDate);
        project.setEndDate(endDate);
        project.setProjectAchieve(projectAchievement);
        BeanRequest request = new BeanRequest<>("/a/u/recruit/resume/saveProjectExp/" + resumeId, RequestMethod.POST, Void.class);
        request.setRequestBody(project);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                onProjectSaved((BaseResp<Void>) response);
            }

            public void onProjectSaved(BaseResp<Void> response) {
                // The same "delete_project" message follows both save and delete, so one
                // subscriber can refresh on either. finish then returns to the caller.
                EventBus.getDefault().post(new BusMsg("delete_project"));
                AddProjectActivity.this.finish();
            }
        });
    }

    private void deleteProject() {
        // Uses the projectId taken from the Intent. The button's visibility depends only on
        // PROJECT_SIZE, not on whether an id is present.
        sendRequest(new BeanRequest<>("/a/u/recruit/resume/removeProjectExp/" + projectId, RequestMethod.GET, Void.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                onProjectDeleted((BaseResp<Void>) response);
            }

            public void onProjectDeleted(BaseResp<Void> resp) {
                EventBus.getDefault().post(new BusMsg("delete_project"));
                AddProjectActivity.this.finish();
            }
        });
    }
}
