/*
 * Edits one education entry of a resume. When the intent carries EDUCATION_ID, the entry is
 * fetched and its values are copied into the views and into the fields startYear, endYear,
 * schoolingNumber and schoolExperience. The pickers update those fields and saveEducation later
 * reads them. The degree picker is built from a server dictionary, and the year picker runs from
 * 1980 to the current year. The school-experience text comes back from WorkContentActivity under
 * request code 104. Save and delete each post a "delete_education" MessageEvent and close the
 * screen on success.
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
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.provider.file.picker.WheelDatePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.MessageEvent;
import com.brirono.xbs.data.bean.PoliticalStatus;
import com.brirono.xbs.data.bean.RecruitEducation;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class AddEducationActivity extends BaseActivity implements View.OnClickListener {

    private EditText etSchool, etMajor;
    private TextView tvDelete, tvRecord, tvTime, tvUndergo;

    /**
     * Parallel lists filled by showRecordOptions: the picker shows recordLabels, and the chosen
     * index selects the code at the same position in recordValues.
     */
    private List<String> recordLabels, recordValues;

    /**
     * Current form state that saveEducation sends; each field stays null until it is loaded or
     * picked. recordName holds the degree label derived from the loaded code and is used only to
     * preselect the degree picker.
     */
    private String recordName, startYear, endYear, schoolingNumber, schoolExperience;
    /**
     * Id of the entry being edited. When it is empty or null nothing is loaded; the same value is
     * sent as the entry id on save and is used in the delete request.
     */
    private String educationId;
    /**
     * Upper bound of the year picker, read once in initViews.
     */
    private int currentYear;

    /**
     * initViews must run first, because loadIntentData changes tvDelete's visibility and the load
     * callback writes into the views that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_education);

        initViews();

        loadIntentData();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("教育经历");

        etSchool = findView(R.id.edit_school);
        etMajor = findView(R.id.edit_major);
        tvDelete = findView(R.id.tv_delete_education);
        tvRecord = findView(R.id.tv_record);
        tvTime = findView(R.id.tv_time);
        tvUndergo = findView(R.id.tv_undergo);

        recordLabels = new ArrayList<>();
        recordValues = new ArrayList<>();

        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        tvDelete.setOnClickListener(this);
        findView(R.id.tv_save_education).setOnClickListener(this);
        findView(R.id.rl_record).setOnClickListener(this);
        findView(R.id.rl_time).setOnClickListener(this);
        findView(R.id.rl_undergo).setOnClickListener(this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        int size = intent.getIntExtra("EDUCATION_SIZE", 0);
        educationId = intent.getStringExtra("EDUCATION_ID");
        // The delete button is made visible only when EDUCATION_SIZE exceeds 1. With the default 0
        // or a single entry, the layout's own visibility is left alone.
        if (size > 1) {
            tvDelete.setVisibility(View.VISIBLE);
        }

        loadEducation();
    }

    private void loadEducation() {
        // Without an id, the form stays blank for a new entry and no request is made.
        if (!TextUtils.isEmpty(educationId)) {
            ApiClient.get(this, "a/u/recruit/resume/getEducation/" + educationId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    RecruitEducation education = JsonUtils.parseData(data, RecruitEducation.class);
                    showEducation(education);
                }
                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    private void showEducation(RecruitEducation education) {
        // A null parse result leaves the form untouched.
        if (education != null) {

            //学校名称
            String school = education.getSchoolName();
            if (!TextUtils.isEmpty(school)) {
                etSchool.setText(school);
            }

            //专业名称
            String major = education.getProfessionName();
            if (!TextUtils.isEmpty(major)) {
                etMajor.setText(major);
            }

            //学历
            schoolingNumber = education.getSchoolingNumber();
            // The code is stored in the field before showSchoolingLevel runs, because that method
            // switches on the field rather than on its argument. A save without changes resends
            // the stored code.
            showSchoolingLevel(schoolingNumber);

            //时间
            String startYear = education.getStartYear();
            String endYear = education.getEndYear();
            // The locals shadow the fields, so this. is needed to keep the loaded years for the
            // picker and for saving.
            this.startYear = startYear;
            this.endYear = endYear;
            tvTime.setText(startYear+"-"+endYear);

            //在校经历
            String schoolExperience = education.getSchoolExperience();
            // Kept even when empty, so WorkContentActivity is opened with whatever text was
            // loaded.
            this.schoolExperience = schoolExperience;
            if (!TextUtils.isEmpty(schoolExperience)) {
                tvUndergo.setText(schoolExperience);
            }
        }
    }

    /**
     * Maps the numeric degree code to a label; for example, "3" sets recordName to 本科 and the text
     * view shows it. A code outside 1 to 6 leaves recordName empty and clears the view's text,
     * while an empty code changes nothing.
     */
    private void showSchoolingLevel(String number) {
        if (!TextUtils.isEmpty(number)) {
            recordName = "";
            switch (schoolingNumber) {
                case "1":
                    recordName = "博士";
                    break;
                case "2":
                    recordName = "硕士";
                    break;
                case "3":
                    recordName = "本科";
                    break;
                case "4":
                    recordName = "大专";
                    break;
                case "5":
                    recordName = "高中";
                    break;
                case "6":
                    recordName = "中专以下";
                    break;
            }
            tvRecord.setText(recordName);
        }
    }

    /**
     * Back and both pickers work without login. Editing the experience, saving and deleting first
     * check LoginState.isLoggedIn and otherwise call requireLogin.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_record:
                loadRecordDict();
                break;
            case R.id.rl_time:
                showTimePicker();
                break;
            case R.id.rl_undergo:
                if (LoginState.isLoggedIn) {
                    Intent intent = new Intent(this, WorkContentActivity.class);
                    // FLAG "6" and the current text are passed to WorkContentActivity; the edited
                    // text returns in onActivityResult under request code 104.
                    intent.putExtra("FLAG", "6");
                    intent.putExtra("SCHOOL_UNDERGO", schoolExperience);
                    startActivityForResult(intent, 104);

                } else {
                    requireLogin();
                }
                break;
            case R.id.tv_save_education:
                if (LoginState.isLoggedIn) {
                    saveEducation();
                } else {
                    requireLogin();
                }
                break;
            case R.id.tv_delete_education:
                if (LoginState.isLoggedIn) {
                    deleteEducation();
                } else {
                    requireLogin();
                }
                break;
        }
    }

    private void deleteEducation() {
        // Removes the entry named by educationId. It posts the same event string as a successful
        // save, so one subscriber path handles both.
        ApiClient.get(this, "a/u/recruit/resume/removeEducation/" + educationId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                //删除教育经历成功
                EventBus.getDefault().post(new MessageEvent("delete_education"));
                finish();
            }
            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void loadRecordDict() {
        // The dictionary is fetched on every tap of the degree row. Only success is handled here,
        // so the picker opens only after a successful response.
        ApiClient.get(this, "a/dict/getDictList/highest_schooling_number", new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // Dictionary entries are read as PoliticalStatus objects for their label and value
                // pairs.
                List<PoliticalStatus> recordList = JsonUtils.fromJsonList(data, PoliticalStatus.class);
                showRecordOptions(recordList);
            }
        });
    }

    private void showRecordOptions(List<PoliticalStatus> recordList) {
        // Both lists are cleared before refilling, so repeated taps do not append duplicates and
        // label i still pairs with value i.
        recordLabels.clear();
        recordValues.clear();
        for (PoliticalStatus record : recordList) {
            recordLabels.add(record.getLabel());
            recordValues.add(record.getValue());
        }
        showRecordPicker();
    }

    private void showTimePicker() {
        WheelDatePicker picker = new WheelDatePicker(this, 5);
        picker.setTextSize(80);
        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#333333"));
        picker.setCyclic(false);
        picker.setTopLineColor(Color.parseColor("#333333"));
        picker.setBottomLineColor(Color.parseColor("#333333"));
        picker.setDividerColor(Color.parseColor("#cccccc"));
        picker.setTitle("时间段");
        // Defaults to the picker's current year; setSelectedYears below overrides this when both
        // saved years exist.
        picker.setSelectedYear(picker.getCurrentYear());
        // The years offered run from 1980 up to currentYear, which is computed in initViews.
        picker.setYearRange(1980, currentYear);
        //如果保存的开始、结束时间不是空的，则选中对应时间
        if (!TextUtils.isEmpty(startYear) && !TextUtils.isEmpty(endYear)) {
            // Both saved years must be numeric strings, since Integer.valueOf parses them.
            picker.setSelectedYears(Integer.valueOf(startYear), Integer.valueOf(endYear));
        }
        // The chosen years replace the fields that saveEducation reads and are shown as start-end.
        picker.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String start, String end) {
                startYear = start;
                endYear = end;
                tvTime.setText(startYear+"-"+endYear);
            }
        });
        picker.show();
    }

    private void showRecordPicker() {
        // Labels come from the last dictionary load; the selected index is later used to look up
        // recordValues.
        OptionPicker picker = new OptionPicker(this, recordLabels);
        picker.setBackgroundColor(Color.WHITE);
        picker.setCancelable(false);
        picker.setTextColor(0xFF333333);
        picker.setTopHeight(44);
        picker.setTitle("学历");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xFF34b6ff, 0xFF999999);
        picker.setTextSize(16);
        // Preselects by label. recordName is set only from the loaded entry, not by this picker.
        if (!TextUtils.isEmpty(recordName)) {
            picker.setSelectedItem(recordName);
        }
        picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String name) {
                tvRecord.setText(name);

                // Index-aligned lookup: choosing the third label stores recordValues.get(2) as the
                // code to save.
                schoolingNumber = recordValues.get(index);
            }
        });
        picker.show();
    }

    /**
     * Builds a RecruitEducation from the text fields and the stored state, then posts it as JSON
     * to the resume named by the RECRUITRESUME_ID extra. Nothing is validated or trimmed, and
     * fields that were never picked stay null on the object.
     */
    private void saveEducation() {
        String recruitId = getIntent().getStringExtra("RECRUITRESUME_ID");

        String school = etSchool.getText().toString();
        String major = etMajor.getText().toString();

        RecruitEducation education = new RecruitEducation();
        education.setId(educationId);
        education.setStartYear(startYear);
        education.setEndYear(endYear);
        education.setSchoolName(school);
        education.setProfessionName(major);
        education.setSchoolingNumber(schoolingNumber);
        education.setSchoolExperience(schoolExperience);

        String json = JsonUtils.toJson(education);
        ApiClient.post(this, "a/u/recruit/resume/saveEducation/" + recruitId, json, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // Success posts the same "delete_education" event as deletion, then closes the
                // form.
                EventBus.getDefault().post(new MessageEvent("delete_education"));
                finish();
            }
            @Override
            public void onFailure(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null returned intent is used, and resultCode is not checked. Any intent
        // returned for 104 therefore replaces schoolExperience with its WORK_CONTENT extra.
        if (data != null) {
            switch (requestCode) {
                case 104:
                    schoolExperience = data.getStringExtra("WORK_CONTENT");
                    tvUndergo.setText(schoolExperience);
                    break;
            }
        }
    }
}
