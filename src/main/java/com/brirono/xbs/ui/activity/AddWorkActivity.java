/*
 * Edits one work-experience entry of a resume. When a WORK_ID extra is present, it loads that
 * entry from the server into the form. Start and end dates are picked as "year.month" strings.
 * Work content and achievement text come back from WorkContentActivity through onActivityResult.
 * Saving first validates the four text fields and checks that the start date is not after the end
 * date, then posts the entry as JSON. Both save and delete post the same "delete_work" EventBus
 * message and close the screen once the server answers with success.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.WheelDatePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.MessageEvent;
import com.brirono.xbs.data.bean.RecruitWorkExperience;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class AddWorkActivity extends BaseActivity implements View.OnClickListener{

    private EditText positionEdit;
    private EditText companyEdit;
    private EditText industryEdit;
    private EditText departmentEdit;
    private TextView startDateView;
    private TextView endDateView;
    private TextView workContentView;
    private TextView achievementView;
    private TextView deleteView;

    /**
     * Null or empty for a new entry; it decides whether fetchWorkExperience loads anything and is
     * sent as the entry id on save.
     */
    private String workId;
    /**
     * Dates are held as "year.month" text, such as "2019.7", because the pickers parse them by
     * splitting on the dot.
     */
    private String startDate;
    private String endDate;
    private String workContent;
    private String achievement;

    /**
     * Read once when the views are built and used as the latest year both date pickers allow.
     */
    private int currentYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work);
        // Views must be bound before initData, because the fetch callback and the delete-button
        // visibility write into them.
        initViews();
        initData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("工作经历");
        startDateView = (TextView) findView(R.id.tv_start);
        endDateView = (TextView) findView(R.id.tv_end);
        workContentView = (TextView) findView(R.id.tv_work_content);
        achievementView = (TextView) findView(R.id.tv_work_achievement);
        deleteView = (TextView) findView(R.id.tv_delete_work);
        positionEdit = (EditText) findView(R.id.edit_job);
        companyEdit = (EditText) findView(R.id.edit_company);
        industryEdit = (EditText) findView(R.id.edit_industry);
        departmentEdit = (EditText) findView(R.id.edit_department);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        findView(R.id.tv_save_work).setOnClickListener(this);
        findView(R.id.rl_work_content).setOnClickListener(this);
        findView(R.id.rl_achievement).setOnClickListener(this);
    }

    private void initData() {
        int workSize = getIntent().getIntExtra("WORK_SIZE", 0);
        workId = getIntent().getStringExtra("WORK_ID");
        // The delete button is shown only when the resume has more than one entry; with WORK_SIZE
        // 1 or missing (0) it keeps its layout visibility.
        if (workSize > 1) {
            deleteView.setVisibility(View.VISIBLE);
        }

        fetchWorkExperience();
    }

    /**
     * Runs only for an existing entry; without a WORK_ID the form keeps its layout contents and
     * nothing is requested.
     */
    private void fetchWorkExperience() {
        if (!TextUtils.isEmpty(workId)) {
            String url = "a/u/recruit/resume/getWorkExp/" + workId;
            ApiClient.get(this, url, new HttpCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    // The response body is parsed straight into the bean, and fillWorkExperience
                    // tolerates a null result.
                    RecruitWorkExperience workExperienceItem = JsonUtils.fromJson(body, RecruitWorkExperience.class);
                    fillWorkExperience(workExperienceItem);
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    showError(response);
                }
            });
        }
    }

    /**
     * Copies each non-empty server field into the form, so empty values never overwrite what is
     * already shown. Dates go into both the fields and the date labels, because the pickers and
     * saveWork read the fields rather than the labels.
     */
    private void fillWorkExperience(RecruitWorkExperience workExperienceItem) {
        if (workExperienceItem != null) {
            String positionName = workExperienceItem.getPositionName();
            if (!TextUtils.isEmpty(positionName)) {
                positionEdit.setText(positionName);
            }

            String companyName = workExperienceItem.getCompanyName();
            if (!TextUtils.isEmpty(companyName)) {
                companyEdit.setText(companyName);
            }

            String companyIndustry = workExperienceItem.getCompanyIndustry();
            if (!TextUtils.isEmpty(companyIndustry)) {
                industryEdit.setText(companyIndustry);
            }

            String start = workExperienceItem.getStartDate();
            if (!TextUtils.isEmpty(start)) {
                startDate = start;
            }

            String end = workExperienceItem.getEndDate();
            if (!TextUtils.isEmpty(end)) {
                endDate = end;
            }

            String department = workExperienceItem.getDeptName();
            if (!TextUtils.isEmpty(department)) {
                departmentEdit.setText(department);
            }

            String workContent = workExperienceItem.getWorkContent();
            if (!TextUtils.isEmpty(workContent)) {
                this.workContent = workContent;
                workContentView.setText(this.workContent);
            }

            String getAchievement = workExperienceItem.getGetAchievement();
            if (!TextUtils.isEmpty(getAchievement)) {
                achievement = getAchievement;
                achievementView.setText(achievement);
            }

            String startDate = workExperienceItem.getStartDate();
            String endDate = workExperienceItem.getEndDate();
            if (!TextUtils.isEmpty(startDate)) {
                this.startDate = startDate;
                startDateView.setText(startDate);
            }
            if (!TextUtils.isEmpty(endDate)) {
                this.endDate = endDate;
                endDateView.setText(endDate);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The two text editors share one activity and are told apart by FLAG and the request code
        // (101 content, 102 achievement). onActivityResult matches those codes.
        switch (view.getId()) {
            case R.id.tv_start:
                showStartDatePicker();
                break;
            case R.id.tv_end:
                showEndDatePicker();
                break;
            case R.id.rl_work_content:
                Intent intent = new Intent(this, WorkContentActivity.class);
                intent.putExtra("FLAG", "2");
                intent.putExtra("WORK_CONTENT", workContent);
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_achievement:
                Intent achievementIntent = new Intent(this, WorkContentActivity.class);
                achievementIntent.putExtra("FLAG", "3");
                achievementIntent.putExtra("ACHIEVEMENT_CONTENT", achievement);
                startActivityForResult(achievementIntent, 102);
                break;
            case R.id.tv_save_work:
                // Save and delete both require the static login flag; otherwise the login screen
                // opens and nothing is sent.
                if (LoginState.isLoggedIn) {
                    saveWork();
                } else {
                    startLogin();
                }
                break;
            case R.id.tv_delete_work:
                if (LoginState.isLoggedIn) {
                    deleteWork();
                } else {
                    startLogin();
                }
                break;
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void showStartDatePicker() {
        final WheelDatePicker startDatePicker = new WheelDatePicker(this, 1);
        startDatePicker.setPadding(80);
        startDatePicker.setBackgroundColor(Color.WHITE);
        startDatePicker.setTextColors(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        startDatePicker.setTitleTextColor(Color.parseColor("#333333"));
        startDatePicker.setCancelTextColor(Color.parseColor("#333333"));
        startDatePicker.setLineColor(Color.parseColor("#cccccc"));
        startDatePicker.setCyclic(false);
        // The later setMinDate(1970, 1) call sets the lower bound, so the range is January 1970 to
        // December of the current year.
        startDatePicker.setMinDate(startDatePicker.getNowDate());
        startDatePicker.setMinDate(1970, 1);
        startDatePicker.setMaxDate(currentYear, 12);
        // Preselects the wheel only when the stored date has at least a year and a month part, for
        // example "2018.11" gives year 2018, month 11.
        if (!TextUtils.isEmpty(startDate) && startDate.split("\\.").length > 1) {
            String[] split = startDate.split("\\.");
            String year = split[0];
            String month = split[1];
            startDatePicker.setSelectedDate(Integer.valueOf(year), Integer.valueOf(month));
        }
        startDatePicker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                // The picker hands back year and month as strings, and they are joined with a dot
                // into the same format the server returns.
                startDate = year + "." + month;
                startDateView.setText(startDate);
            }
        });
        startDatePicker.show();
    }

    private void showEndDatePicker() {
        final WheelDatePicker endDatePicker = new WheelDatePicker(this, 1);
        endDatePicker.setPadding(80);
        endDatePicker.setBackgroundColor(Color.WHITE);
        endDatePicker.setTextColors(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        endDatePicker.setTitleTextColor(Color.parseColor("#333333"));
        endDatePicker.setCancelTextColor(Color.parseColor("#333333"));
        endDatePicker.setLineColor(Color.parseColor("#cccccc"));
        endDatePicker.setCyclic(false);
        endDatePicker.setMinDate(endDatePicker.getNowDate());
        endDatePicker.setMinDate(1970, 1);
        endDatePicker.setMaxDate(currentYear, 12);
        // Same preselection as the start picker, applied to the end date.
        if (!TextUtils.isEmpty(endDate) && endDate.split("\\.").length > 1) {
            String[] split = endDate.split("\\.");
            String year = split[0];
            String month = split[1];
            endDatePicker.setSelectedDate(Integer.valueOf(year), Integer.valueOf(month));
        }
        endDatePicker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                endDate = year + "." + month;
                endDateView.setText(endDate);
            }
        });
        endDatePicker.show();
    }

    /**
     * Compares two "year.month" strings numerically when both split into numeric parts, which
     * fixes month order. For example, "2019.3" against "2019.12" gives 3 < 12, so the result is
     * negative. Plain text comparison would rank "2019.3" higher because '3' > '1'. Any other
     * input falls back to String.compareTo.
     */
    private static int compareYearMonth(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        if (x.length > 1 && y.length > 1) {
            try {
                int yearCmp = Integer.valueOf(x[0]).compareTo(Integer.valueOf(y[0]));
                return yearCmp != 0 ? yearCmp : Integer.valueOf(x[1]).compareTo(Integer.valueOf(y[1]));
            } catch (NumberFormatException e) {
                // Not numeric, compared as text below.
            }
        }
        return a.compareTo(b);
    }

    private void saveWork() {
        // The local named companyName holds the position text and positionName holds the company
        // text. They are set back onto setPositionName and setCompanyName in that crossed order,
        // so each value reaches its matching bean field.
        String companyName = positionEdit.getText().toString().trim();
        String positionName = companyEdit.getText().toString().trim();
        String industryName = industryEdit.getText().toString().trim();
        String departmentName = departmentEdit.getText().toString().trim();
        // Checks run in form order, and only the first empty field gets a toast.
        if (TextUtils.isEmpty(companyName)) {
            showToast("请填写职位名称");
        } else if (TextUtils.isEmpty(positionName)) {
            showToast("请填写公司名称");
        } else if (TextUtils.isEmpty(industryName)) {
            showToast("请填写公司行业");
        } else if (TextUtils.isEmpty(departmentName)) {
            showToast("请填写所属部门");
        } else {
            // The order check runs only when both dates are set, so an entry with a missing date
            // is still saved.
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)
                    && compareYearMonth(startDate, endDate) > 0) {
                showToast("开始时间不能大于结束时间");
                return;
            }

            // The resume id comes from the launching intent and goes into the URL, while the
            // entry's own id goes into the JSON body.
            String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");
            RecruitWorkExperience bean = new RecruitWorkExperience();
            bean.setId(workId);
            bean.setPositionName(companyName);
            bean.setCompanyName(positionName);
            bean.setCompanyIndustry(industryName);
            bean.setStartDate(startDate);
            bean.setEndDate(endDate);
            bean.setDeptName(departmentName);
            bean.setWorkContent(workContent);
            bean.setGetAchievement(achievement);
            String info = JsonUtils.toJson(bean);

            String url = "a/u/recruit/resume/saveWorkExp/" + resumeId;
            ApiClient.post(this, url, info, new HttpCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    // Saving posts the same "delete_work" message as deleteWork before the screen
                    // closes.
                    EventBus.getDefault().post(new MessageEvent("delete_work"));
                    finish();
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    showError(response);
                }
            });
        }
    }

    private void deleteWork() {
        // Uses workId as it stands; the delete button is reachable only after initData has read
        // it.
        String url = "a/u/recruit/resume/removeWorkExp/" + workId;
        ApiClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                EventBus.getDefault().post(new MessageEvent("delete_work"));
                finish();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                showError(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned intent replaces the stored text, while a
        // return without an intent leaves it unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 101:
                workContent = data.getStringExtra("WORK_CONTENT");
                workContentView.setText(workContent);
                break;
            case 102:
                // The reply key here is WORK_ACHIEVEMENT, while the request sent the text under
                // ACHIEVEMENT_CONTENT.
                achievement = data.getStringExtra("WORK_ACHIEVEMENT");
                achievementView.setText(achievement);
                break;
            default:
                break;
        }
    }
}
