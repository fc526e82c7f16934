/*
 * Edits one work-experience entry of a résumé. The entry is fetched from the server first when the
 * launching Intent carries a work id. Position, company, industry and department are typed
 * directly. Work content and achievement come back from WorkContentActivity through
 * onActivityResult. Start and end months are chosen on wheel pickers and stored as "year.month"
 * strings. The fields are the working copy: fillForm, the pickers and the result handler write it,
 * and saveWork reads it. Saving and deleting need a login, send one request, post the same
 * EventBus message on success and finish the screen.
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
import com.brirono.xbs.bean.resume.RecruitWorkExperience;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class AddWorkActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText positionInput, companyInput, industryInput, deptInput;
    /**
     * Dates are "year.month" strings from the pickers or the server. saveWork does not require
     * them, so either may be sent as null. workId stays null for a new entry.
     */
    private String startDate, endDate, workId;
    private TextView startDateText, endDateText;
    private TextView workContentText, achievementText;
    private TextView deleteButton;
    /**
     * Text returned from the editor screen or loaded from the server. saveWork sends both
     * unchecked, so either may go out as null.
     */
    private String workContent, workAchievement;
    /**
     * Calendar year read once in initViews and passed to both pickers.
     */
    private int currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work);
        initViews();
        // initData runs after initViews, because it changes the delete button's visibility and its
        // fetch ends in fillForm writing to the views.
        initData();
    }

    private void initViews() {
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("工作经历");
        startDateText = findViewById(R.id.tv_start);
        endDateText = findViewById(R.id.tv_end);
        workContentText = findViewById(R.id.tv_work_content);
        achievementText = findViewById(R.id.tv_work_achievement);
        deleteButton = findViewById(R.id.tv_delete_work);
        positionInput = findViewById(R.id.edit_job);
        companyInput = findViewById(R.id.edit_company);
        industryInput = findViewById(R.id.edit_industry);
        deptInput = findViewById(R.id.edit_department);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.tv_save_work).setOnClickListener(this);
        findViewById(R.id.rl_work_content).setOnClickListener(this);
        findViewById(R.id.rl_achievement).setOnClickListener(this);
    }

    private void initData() {
        // A WORK_SIZE above 1 reveals the delete button, and a missing extra defaults to 0. A
        // missing WORK_ID leaves workId null, and loadWork then skips the fetch.
        int size = getIntent().getIntExtra("WORK_SIZE", 0);
        workId = getIntent().getStringExtra("WORK_ID");
        if (size > 1) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        loadWork();
    }

    private void loadWork() {
        if (TextUtils.isEmpty(workId)) {
            return;
        }
        // Only the success callback is handled. It casts the untyped response to the BaseResp
        // matching the bean class given to the request.
        sendRequest(new BeanRequest<>("/a/u/recruit/resume/getWorkExp/" + workId, RequestMethod.GET, RecruitWorkExperience.class), new HttpListener() {

            @Override
            public void onSucceed(Object response) {
                onWorkLoaded((BaseResp<RecruitWorkExperience>) response);
            }

            public void onWorkLoaded(BaseResp<RecruitWorkExperience> resp) {
                RecruitWorkExperience data = resp.getData();
                fillForm(data);
            }
        });
    }

    /**
     * Only non-empty server values reach the form, so blank server fields leave the views as they
     * are.
     */
    private void fillForm(RecruitWorkExperience data) {
        if (data != null) {
            String position = data.getPositionName();
            if (!TextUtils.isEmpty(position)) {
                positionInput.setText(position);
            }
            String company = data.getCompanyName();
            if (!TextUtils.isEmpty(company)) {
                companyInput.setText(company);
            }
            String industry = data.getCompanyIndustry();
            if (!TextUtils.isEmpty(industry)) {
                industryInput.setText(industry);
            }
            String start = data.getStartDate();
            if (!TextUtils.isEmpty(start)) {
                startDate = start;
            }
            String end = data.getEndDate();
            if (!TextUtils.isEmpty(end)) {
                endDate = end;
            }

            String dept = data.getDeptName();
            if (!TextUtils.isEmpty(dept)) {
                deptInput.setText(dept);
            }
            String content = data.getWorkContent();
            if (!TextUtils.isEmpty(content)) {
                this.workContent = content;
                workContentText.setText(this.workContent);
            }
            String achievement = data.getGetAchievement();
            if (!TextUtils.isEmpty(achievement)) {
                this.workAchievement = achievement;
                achievementText.setText(this.workAchievement);
            }

            // Shows the loaded dates on screen. The fields already hold them from the assignments
            // above, so this only adds the text display.
            String startDate = data.getStartDate();
            String endDate = data.getEndDate();
            if (!TextUtils.isEmpty(startDate)) {
                this.startDate = startDate;
                startDateText.setText(this.startDate);
            }
            if (!TextUtils.isEmpty(endDate)) {
                this.endDate = endDate;
                endDateText.setText(endDate);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only save and delete check HttpsContext.isLogin. The content and achievement editors,
        // the pickers and the back button open without a login.
        switch (v.getId()) {
            case R.id.rl_achievement:
                // The current text goes out under ACHIEVEMENT_CONTENT. The reply arrives under
                // request code 102 and is read from WORK_ACHIEVEMENT in onActivityResult.
                Intent achievementIntent = new Intent(AddWorkActivity.this, WorkContentActivity.class);
                achievementIntent.putExtra("FLAG", "3");
                achievementIntent.putExtra("ACHIEVEMENT_CONTENT", workAchievement);
                startActivityForResult(achievementIntent, 102);
                break;
            case R.id.rl_work_content:
                // Request code 101 routes the reply to the content branch, and WORK_CONTENT is the
                // key in both directions.
                Intent workIntent = new Intent(AddWorkActivity.this, WorkContentActivity.class);
                workIntent.putExtra("FLAG", "2");
                workIntent.putExtra("WORK_CONTENT", workContent);
                startActivityForResult(workIntent, 101);
                break;
            case R.id.tv_save_work:
                if (HttpsContext.isLogin) {
                    saveWork();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_left:
                AddWorkActivity.this.finish();
                break;
            case R.id.tv_start:
                showStartDatePicker();
                break;
            case R.id.tv_end:
                showEndDatePicker();
                break;
            case R.id.tv_delete_work:
                if (HttpsContext.isLogin) {
                    deleteWork();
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
        // A stored "2016.11" splits into "2016" and "11", which preselect year 2016 and month 11.
        // A value with no dot is skipped, and a non-numeric part makes Integer.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(startDate) && startDate.split("\\.").length > 1) {
            String[] split = startDate.split("\\.");
            String yearStr = split[0];
            String monthStr = split[1];
            picker.applyYearMonthSimple(Integer.valueOf(yearStr), Integer.valueOf(monthStr));
        }
        picker.setOnDatePickedListener(new DateTimeWheelPicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String year, String month) {
                // Year "2020" and month "3" become "2020.3", which is the form the split above
                // parses back.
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
        // The same preselection as the start picker, read from endDate.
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

    private void saveWork() {
        // Trimming makes whitespace-only input count as empty. Only these four typed fields are
        // required, checked in order, and the first empty one shows its toast and stops the save.
        String position = positionInput.getText().toString().trim();
        String company = companyInput.getText().toString().trim();
        String industry = industryInput.getText().toString().trim();
        String dept = deptInput.getText().toString().trim();
        if (TextUtils.isEmpty(position)) {
            showToast("请填写职位名称");
            return;
        }
        if (TextUtils.isEmpty(company)) {
            showToast("请填写公司名称");
            return;
        }
        if (TextUtils.isEmpty(industry)) {
            showToast("请填写公司行业");
            return;
        }
        if (TextUtils.isEmpty(dept)) {
            showToast("请填写所属部门");
            return;
        }
        // Dates are optional, so the order check runs only when both are set. It compares the
        // strings: "2017.3" against "2016.9" first differs at '7' against '6', so the start counts
        // as later and the toast shows.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate) && startDate.compareTo(endDate) > 0) {
            showToast("开始时间不能大于结束时间");
            return;
        }
        // The résumé id is read from the launching Intent at save time and appended to the save
        // path. The body carries workId, which is null for a new entry.
        String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");
        final RecruitWorkExperience we = new RecruitWorkExperience();
        we.setId(workId);
        we.setPositionName(position);
        we.setCompanyName(company);
        we.setCompanyIndustry(industry);
        we.setStartDate(startDate);
        we.setEndDate(endDate);
        we.setDeptName(dept);
        we.setWorkContent(workContent);
        we.setGetAchievement(workAchievement);
        BeanRequest<Void> request = new BeanRequest<>("/a/u/recruit/resume/saveWorkExp/" + resumeId, RequestMethod.POST, Void.class);
        request.setRequestBody(we);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                onWorkSaved((BaseResp<Void>) response);
            }

            public void onWorkSaved(BaseResp<Void> resp) {
                // Save posts the same "delete_work" message as delete, so a subscriber refreshes
                // after either. The screen then closes.
                EventBus.getDefault().post((new BusMsg("delete_work")));
                AddWorkActivity.this.finish();
            }
        });
    }

    private void deleteWork() {
        // Uses workId from the Intent. The delete button's visibility comes only from WORK_SIZE.
        sendRequest(new BeanRequest<>("/a/u/recruit/resume/removeWorkExp/" + workId, RequestMethod.GET, Void.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                onWorkDeleted((BaseResp<Void>) response);
            }

            public void onWorkDeleted(BaseResp<Void> resp) {
                EventBus.getDefault().post((new BusMsg("delete_work")));
                AddWorkActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves the texts unchanged. Otherwise the request code alone picks which
        // field is replaced, and a missing extra sets it to null.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 101:
                workContent = data.getStringExtra("WORK_CONTENT");
                workContentText.setText(workContent);
                break;
            case 102:
                workAchievement = data.getStringExtra("WORK_ACHIEVEMENT");
                achievementText.setText(workAchievement);
                break;

        }
    }
}
