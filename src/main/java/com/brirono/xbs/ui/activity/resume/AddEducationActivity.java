/*
 * Edits one entry in a resume's education history: school, major, schooling level, start and end
 * years, and school experience. When EDUCATION_ID is given, the entry is fetched and fills both
 * the form and the fields startYear, endYear, schoolingNumber and schoolExperience. The pickers
 * and the WorkContentActivity result then overwrite those fields, and saveEducation sends them
 * along with the two edit texts in one POST. Level names come from a server dictionary on each
 * tap, and the picked index selects the code from a parallel list. Delete and save both need a
 * logged-in user, and each posts a BusMsg before closing.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.AddressPicker;
import com.brirono.provider.file.picker.DateTimePicker;
import com.brirono.provider.file.picker.DateTimeWheelPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.Dict;
import com.brirono.xbs.bean.resume.RecruitEducation;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddEducationActivity extends AppBaseActivity implements View.OnClickListener {//添加教育经历

    /**
     * Parallel to recordValues: index i in both lists comes from the same Dict, so a picked index
     * maps a label to its code. Both are refilled on each dictionary load.
     */
    private List<String> recordLabels;//学历（名称）
    private List<String> recordValues;//学历（号码）
    private EditText schoolInput;
    private EditText majorInput;
    private TextView deleteText;
    private TextView recordText;
    private TextView timeText;
    private TextView undergoText;
    /**
     * Upper bound for the year picker, read from the device clock when the views are built.
     */
    private int currentYear;
    /**
     * Null when the caller passes no id. In that case nothing is loaded and saveEducation sets a
     * null id on the entry.
     */
    private String educationId;
    /**
     * Year strings from the loaded entry or from the picker. showTimeRangePicker parses them with
     * Integer.valueOf, so they must be numeric whenever both are set.
     */
    private String startYear;
    private String endYear;
    /**
     * The dictionary value of the schooling level, which is what gets sent on save; recordText
     * shows the matching label.
     */
    private String schoolingNumber;
    private String schoolExperience;
    /**
     * Set only by showRecord from a loaded code; showRecordPicker uses it as the picker title.
     */
    private String recordName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_education);
        initViews();
        // Runs after initViews, because fillForm writes into the views looked up there.
        readArguments();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_center);
        titleText.setText("教育经历");
        schoolInput = (EditText) findViewById(R.id.edit_school);
        majorInput = (EditText) findViewById(R.id.edit_major);
        deleteText = (TextView) findViewById(R.id.tv_delete_education);
        recordText = (TextView) findViewById(R.id.tv_record);
        timeText = (TextView) findViewById(R.id.tv_time);
        undergoText = (TextView) findViewById(R.id.tv_undergo);
        recordLabels = new ArrayList<>();
        recordValues = new ArrayList<>();
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        deleteText.setOnClickListener(this);
        findViewById(R.id.tv_save_education).setOnClickListener(this);
        findViewById(R.id.rl_record).setOnClickListener(this);
        findViewById(R.id.rl_time).setOnClickListener(this);
        findViewById(R.id.rl_undergo).setOnClickListener(this);
    }

    private void readArguments() {
        // Defaults to 0 when the caller passes no size, which keeps the delete button hidden.
        int educationSize = getIntent().getIntExtra("EDUCATION_SIZE", 0);
        educationId = getIntent().getStringExtra("EDUCATION_ID");
        //大于1才显示删除按钮
        if (educationSize > 1) {
            deleteText.setVisibility(View.VISIBLE);
        }
        loadEducationDetail();
    }

    //获取教育经历详情
    private void loadEducationDetail() {
        // No id means a new entry, so the form stays blank.
        if (TextUtils.isEmpty(educationId)) {
            return;
        }
        BeanRequest<RecruitEducation> request = new BeanRequest<>("/a/u/recruit/resume/getEducation/" + educationId, RequestMethod.GET, RecruitEducation.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                BaseResp<RecruitEducation> resp = (BaseResp<RecruitEducation>) result;
                RecruitEducation education = resp.getData();
                // A null body reaches fillForm, which then returns without touching the form.
                fillForm(education);
            }
        });
    }

    //显示教育经历详情
    private void fillForm(RecruitEducation edu) {
        if (edu == null) {
            return;
        }
        //毕业院校
        String schoolName = edu.getSchoolName();
        if (!TextUtils.isEmpty(schoolName)) {
            schoolInput.setText(schoolName);
        }
        //专业名称
        String majorName = edu.getProfessionName();
        if (!TextUtils.isEmpty(majorName)) {
            majorInput.setText(majorName);
        }
        //学历（号码）
        this.schoolingNumber = edu.getSchoolingNumber();
        showRecord(schoolingNumber);
        //开始时间和结束时间
        String start = edu.getStartYear();
        String end = edu.getEndYear();
        this.startYear = start;
        this.endYear = end;
        // Shows both years joined by a dash; for example, 2012 and 2016 display as 2012-2016.
        timeText.setText(startYear + "-" + endYear);
        //学校经历
        this.schoolExperience = edu.getSchoolExperience();
        if (!TextUtils.isEmpty(schoolExperience)) {
            undergoText.setText(schoolExperience);
        }
    }

    //显示学历（名称）
    private void showRecord(String schoolingNumber) {
        if (TextUtils.isEmpty(schoolingNumber)) {
            return;
        }
        // Cleared first so that an unknown code gives an empty label rather than an old one. For
        // example, "3" gives 本科 and "9" gives empty text.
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
        recordText.setText(recordName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            //学历选择
            case R.id.rl_record:
                loadRecordDict();
                break;
            //在校时间
            case R.id.rl_time:
                showTimeRangePicker();
                break;
            //在校经历
            case R.id.rl_undergo:
                // Experience is edited in WorkContentActivity with FLAG 6 and the current text.
                // The reply comes back in onActivityResult under request code 0x0068.
                if (HttpsContext.isLogin) {
                    Intent it = new Intent(this, WorkContentActivity.class);
                    it.putExtra("FLAG", "6");
                    it.putExtra("SCHOOL_UNDERGO", schoolExperience);
                    startActivityForResult(it, 0x0068);
                } else {
                    toLogin();
                }
                break;
            //删除教育经历
            case R.id.tv_delete_education:
                if (HttpsContext.isLogin) {
                    deleteEducation();
                } else {
                    toLogin();
                }
                break;
            //保存
            case R.id.tv_save_education:
                if (HttpsContext.isLogin) {
                    saveEducation();
                } else {
                    toLogin();
                }
                break;
        }
    }

    //删除教育经历
    private void deleteEducation() {
        // Uses the stored educationId. The delete button is shown only when the caller reports
        // more than one entry.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/recruit/resume/removeEducation/" + educationId, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                // Posts the "delete_education" message to EventBus subscribers, then closes the
                // screen.
                EventBus.getDefault().post(new BusMsg("delete_education"));
                finish();
            }
        });
    }

    //学历（名称）
    private void loadRecordDict() {
        // Fetched again on every tap of the level row. The picker opens only after the list
        // arrives, and a null list opens nothing.
        BeanListRequest request = new BeanListRequest("/a/dict/getDictList/highest_schooling_number", RequestMethod.GET, Dict.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                BaseResp<List<Dict>> resp = (BaseResp<List<Dict>>) result;
                List<Dict> dicts = resp.getData();
                if (dicts == null) {
                    return;
                }
                setRecordOptions(dicts);
            }
        });
    }

    private void setRecordOptions(List<Dict> dicts) {
        // Both lists are cleared together so their indices stay aligned with the new dictionary.
        recordLabels.clear();
        recordValues.clear();
        for (Dict dict : dicts) {
            recordLabels.add(dict.getLabel());
            recordValues.add(dict.getValue());
        }
        showRecordPicker();
    }

    //时间选择器
    private void showTimeRangePicker() {
        DateTimeWheelPicker picker = new DateTimeWheelPicker(this, DateTimePicker.YEAR_RANGE);
        picker.setGravity(Gravity.BOTTOM);
        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#333333"));
        picker.setCycleDisable(false);
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setDividerColor(Color.parseColor("#cccccc"));
        picker.setTitleText("时间段");
        picker.setLabelTextColor(picker.getTitleTextColor());
        // Limits selectable years to the range 1980 through the current year.
        picker.setMonthDay(1980, currentYear);
        // Preselects the stored range only when both years are set; a single year on its own is
        // ignored.
        if (!TextUtils.isEmpty(startYear) && !TextUtils.isEmpty(endYear)) {
            picker.applyTimeSimple(Integer.valueOf(startYear), Integer.valueOf(endYear));
        }
        picker.setOnTimePickListener((start, end) -> onTimeRangeSelected(start, end));
        picker.show();
    }

    private void onTimeRangeSelected(String start, String end) {
        this.startYear = start;
        this.endYear = end;
        timeText.setText(startYear + "-" + endYear);
    }

    //学历选择器
    private void showRecordPicker() {
        AddressPicker picker = new AddressPicker(this, recordLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setLineVisible(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);
        picker.setTitleText("学历");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xFF34b6ff, 0xFF999999);
        picker.setTextSize(16);
        // When a level name is known from the loaded entry, it replaces the title 学历 set above.
        if (!TextUtils.isEmpty(recordName)) {
            picker.setTitleText(recordName);
        }
        picker.setOnItemPickListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onItemPicked(int index, String text) {
                // The index addresses recordValues, which was filled in the same order as
                // recordLabels, so the stored code matches the shown label. recordName is left
                // unchanged here.
                recordText.setText(text);
                //学历（号码）
                schoolingNumber = recordValues.get(index);
            }
        });
        picker.show();
    }

    //保存教育经历
    private void saveEducation() {
        // The resume id goes into the request path and the entry goes into the request body. For a
        // new entry, the body carries a null id.
        String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");//简历ID
        String schoolName = schoolInput.getText().toString();//毕业院校
        String majorName = majorInput.getText().toString();//专业名称
        RecruitEducation education = new RecruitEducation();
        education.setId(educationId);//主键id
        education.setStartYear(startYear);//开始时间（年）
        education.setEndYear(endYear);//结束时间（年）
        education.setSchoolName(schoolName);//毕业院校
        education.setProfessionName(majorName);//专业名称
        education.setSchoolingNumber(schoolingNumber);//学历（号码）
        education.setSchoolExperience(schoolExperience);//学校经历
        BeanRequest<Void> request = new BeanRequest<>("/a/u/recruit/resume/saveEducation/" + resumeId, RequestMethod.POST, Void.class);
        request.setRequestBody(education);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                // Posts the same "delete_education" message as deleteEducation, then closes the
                // screen.
                EventBus.getDefault().post(new BusMsg("delete_education"));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child activity can finish without returning an intent, and in that case nothing
        // changes.
        if (data == null) {
            return;
        }
        // Only the experience editor started with 0x0068 is handled. Its WORK_CONTENT extra
        // replaces both the stored field and the displayed text.
        if (requestCode == 0x0068) {
            schoolExperience = data.getStringExtra("WORK_CONTENT");
            undergoText.setText(schoolExperience);
        }
    }
}
