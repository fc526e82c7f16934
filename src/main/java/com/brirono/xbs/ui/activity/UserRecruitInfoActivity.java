/*
 * Shows and edits a job seeker's basic resume details, loading them from the server when the
 * screen opens and posting them back on save. onCreate binds the views, then loadResume fetches
 * the stored record and fillResume copies it into both the views and the string fields that later
 * form the request body. Each dictionary row (job status, political status, marital status,
 * schooling) first fetches its option list, stores labels and value codes in parallel lists, then
 * opens a picker whose chosen index maps back to the stored code. Dates come from year-month
 * pickers, and the residence city comes from a separate activity whose result arrives in
 * onActivityResult. submitResume checks that every field is set, then picks a URL with or without
 * the SMS code, depending on whether the loaded user already had a mobile number.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.provider.file.picker.WheelDatePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.MessageEvent;
import com.brirono.xbs.data.bean.PoliticalStatus;
import com.brirono.xbs.data.bean.RecruitResume;
import com.brirono.xbs.data.bean.SysUserExtendInfo;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * @function: 基本信息
 */

public class UserRecruitInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Input and display views, bound once in initViews; every handler and callback below assumes
     * initViews has already run.
     */
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private RelativeLayout authLayout;
    private Button authCodeButton;
    private CheckBox boyCheck;
    private CheckBox girlCheck;
    private TextView birthDateView;
    private TextView jobStateView;
    private TextView jobDateView;
    private TextView domicileView;
    private TextView politicalView;
    private TextView maritalView;
    private TextView educationView;

    /**
     * Form state that submitResume sends: the Number fields hold dictionary codes, while the Label
     * fields only feed what is displayed and the picker titles.
     */
    private boolean isMale;
    /**
     * Mobile number as loaded from the server, not what the user types. Its emptiness decides both
     * whether the code row is shown and whether submitResume appends the SMS code to the URL.
     */
    private String mobile;
    /**
     * Both dates are kept as the year, a dot and the month, the form the pickers write. The
     * pickers split on the dot to preselect the stored year and month.
     */
    private String bornDate;
    private String joinWorkTime;
    /**
     * City id from the loaded resume or from the city chooser. It is sent back to the chooser as
     * CITY_ID and is required before submitting.
     */
    private String cityId;
    private String politicalStatusNumber;
    private String maritalStatusNumber;
    private String highestSchoolingNumber;
    private String applyJobStatusNumber;
    private String politicalStatusLabel;
    private String maritalStatusLabel;
    private String highestSchoolingLabel;
    private String applyJobStatusLabel;

    /**
     * Parallel lists: entry i of a labels list is shown in a picker, and entry i of the matching
     * values list is the code saved when index i is picked. The set...List methods rebuild each
     * pair together so the indexes stay aligned.
     */
    private List<String> politicalLabels;
    private List<String> politicalValues;
    private List<String> maritalLabels;
    private List<String> maritalValues;
    private List<String> schoolingLabels;
    private List<String> schoolingValues;
    private List<String> jobStatusLabels;
    private List<String> jobStatusValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recruit_info);
        // initViews must come first, because the loadResume callback writes into the views it
        // binds.
        initViews();
        loadResume();
    }

    private void initViews(){
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView)findView(R.id.tv_center)).setText("个人信息");

        // The option lists start empty and are filled only when the matching dictionary request
        // returns.
        politicalLabels = new ArrayList<>();
        politicalValues = new ArrayList<>();
        jobStatusLabels = new ArrayList<>();
        jobStatusValues = new ArrayList<>();
        maritalLabels = new ArrayList<>();
        maritalValues = new ArrayList<>();
        schoolingLabels = new ArrayList<>();
        schoolingValues = new ArrayList<>();

        nameEdit = findView(R.id.edit_user_name);
        phoneEdit = findView(R.id.edit_user_phone);
        authCodeEdit = findView(R.id.et_auth_code);
        authLayout = findView(R.id.rl_auth);
        authCodeButton = findView(R.id.btn_auth_code);
        boyCheck = findView(R.id.cb_boy);
        girlCheck = findView(R.id.cb_girl);
        birthDateView = findView(R.id.tv_date_birth);
        jobStateView = findView(R.id.tv_job_state);
        jobDateView = findView(R.id.tv_job_date);
        domicileView = findView(R.id.tv_domicile);
        politicalView = findView(R.id.tv_political_status);
        maritalView = findView(R.id.tv_marital_status);
        educationView = findView(R.id.tv_educational_status);

        // Only afterTextChanged acts. The code button is enabled exactly when the phone text is 11
        // characters long: typing the 11th digit enables it, and deleting one disables it again.
        // Every later edit re-runs this check, so a button disabled after a code is sent becomes
        // enabled again once the text is back at 11 characters.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length() == 11){
                    authCodeButton.setEnabled(true);
                }else{
                    authCodeButton.setEnabled(false);
                }
            }
        });

        // Every clickable row and button shares this activity as its listener; onClick dispatches
        // on the view id.
        boyCheck.setOnClickListener(this);
        girlCheck.setOnClickListener(this);
        authCodeButton.setOnClickListener(this);
        findView(R.id.rl_birth).setOnClickListener(this);
        findView(R.id.rl_job_status).setOnClickListener(this);
        findView(R.id.rl_job_date).setOnClickListener(this);
        findView(R.id.rl_domicile).setOnClickListener(this);
        findView(R.id.rl_political_status).setOnClickListener(this);
        findView(R.id.rl_marital_status).setOnClickListener(this);
        findView(R.id.rl_educational_status).setOnClickListener(this);
        findView(R.id.rl_recruit_save).setOnClickListener(this);
    }

    /**
     * 读取求职基本信息
     */
    private void loadResume() {
        // Only the success path is handled here. fillResume does nothing when the parsed result is
        // null, which leaves the form empty.
        httpClient.get(this, "a/u/recruit/resume/myResumeBaseInfo", new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                RecruitResume temp = JsonUtils.parseObject(responseInfo,RecruitResume.class);
                fillResume(temp);
            }
        });
    }

    /**
     * 填充获取到的求职基本信息
     * @param resume
     */
    private void fillResume(RecruitResume resume) {
        // The user block, dates, city and the three dictionary codes are each copied separately,
        // so a partial record fills only what it contains.
        if (resume != null) {
            User user = resume.getUser();
            if(user != null){
                String name = user.getName();
                // A stored name is shown and made non-focusable so it cannot be retyped. An empty
                // name leaves the field editable.
                if (!TextUtils.isEmpty(name)) {
                    nameEdit.setText(name);
                    nameEdit.setFocusable(false);
                } else {
                    nameEdit.setFocusable(true);
                }

                mobile = user.getMobile();
                // A stored mobile is shown, locked, and the code row is hidden, because submission
                // then needs no code. Without one, the code row is shown and the field stays
                // editable.
                if (!TextUtils.isEmpty(mobile)) {
                    phoneEdit.setText(mobile);
                    phoneEdit.setFocusable(false);
                    authLayout.setVisibility(View.GONE);
                } else {
                    authLayout.setVisibility(View.VISIBLE);
                    phoneEdit.setFocusable(true);
                }

                SysUserExtendInfo sysUserExtendInfo = user.getUserExtendInfo();
                // A sex of true checks the male box. False or null checks the female box and sets
                // isMale false. If the extend info is missing, neither box is checked and isMale
                // keeps its default of false.
                if(sysUserExtendInfo != null){
                    Boolean sex = sysUserExtendInfo.getSex();
                    if(sex != null && sex){
                        isMale = true;
                        boyCheck.setChecked(true);
                        girlCheck.setChecked(false);
                    }else{
                        isMale = false;
                        boyCheck.setChecked(false);
                        girlCheck.setChecked(true);
                    }
                }
            }

            // Values are kept in the fields as well as the views, so an untouched form submits
            // exactly what was loaded.
            bornDate = resume.getBornDate();
            birthDateView.setText(displayText(bornDate));

            applyJobStatusNumber = resume.getApplyJobStatusNumber();
            applyJobStatusLabel = resume.getApplyJobStatusLabel();
            jobStateView.setText(displayText(applyJobStatusLabel));

            joinWorkTime = resume.getJoinWorkTime();
            jobDateView.setText(displayText(joinWorkTime));

            Area liveCity = resume.getLiveCity();
            // With no live city, cityId stays as it was (null on first load), so submitResume will
            // ask for a residence.
            if(liveCity != null){
                domicileView.setText(liveCity.getName());
                cityId = liveCity.getId();
            }

            politicalStatusNumber = resume.getPoliticalStatusNumber();
            // Only the political code arrives, so the label is derived locally from the fixed
            // codes "1" to "5"; for example "3" yields the third label. Any other non-empty code
            // leaves the label empty and the view blank, but the code is still stored.
            if(!TextUtils.isEmpty(politicalStatusNumber)){
                politicalStatusLabel = "";
                switch (politicalStatusNumber){
                    case "1":
                        politicalStatusLabel = "党员";
                        break;
                    case "2":
                        politicalStatusLabel = "团员";
                        break;
                    case "3":
                        politicalStatusLabel = "群众";
                        break;
                    case "4":
                        politicalStatusLabel = "民主党派";
                        break;
                    case "5":
                        politicalStatusLabel = "无党派人士";
                        break;
                }
                politicalView.setText(politicalStatusLabel);
            }

            maritalStatusNumber = resume.getMaritalStatusNumber();
            // Same local mapping for marital status, with the codes "1" to "3". An unknown code
            // shows an empty label while the code is kept.
            if(!TextUtils.isEmpty(maritalStatusNumber)){
                maritalStatusLabel = "";
                switch (maritalStatusNumber){
                    case "1":
                        maritalStatusLabel = "未婚";
                        break;
                    case "2":
                        maritalStatusLabel = "已婚";
                        break;
                    case "3":
                        maritalStatusLabel = "离异";
                        break;
                }
                maritalView.setText(maritalStatusLabel);
            }

            // Unlike political and marital status, the schooling label comes straight from the
            // server record.
            highestSchoolingNumber = resume.getHighestSchoolingNumber();
            highestSchoolingLabel = resume.getHighestSchoolingLabel();
            educationView.setText(highestSchoolingLabel);
        }
    }

    @Override
    public void onClick(View view) {
        // Each view id maps to one action. The option rows start a network fetch, and their picker
        // appears only after the response arrives.
        switch (view.getId()){
            case R.id.rl_recruit_save:
                submitResume();
                break;

            case R.id.tv_left:
                finish();
                break;

            case R.id.btn_auth_code:
                sendAuthCode();
                break;

            case R.id.cb_boy:
                selectMale();
                break;

            case R.id.cb_girl:
                selectFemale();
                break;

            case R.id.rl_birth:
                showBirthDatePicker();
                break;

            // Each tap on a dictionary row re-requests the list, so the picker always reflects the
            // latest server options.
            case R.id.rl_job_status:
                loadJobStatusOptions();
                break;

            case R.id.rl_job_date:
                showJobDatePicker();
                break;

            case R.id.rl_domicile:
                // The current cityId is passed so the chooser can start from it. The reply is
                // matched by request code 130 in onActivityResult.
                Intent intent = new Intent(UserRecruitInfoActivity.this,SelectProvinceActivity.class);
                intent.putExtra("CITY_ID",cityId);
                intent.putExtra("URL_FLAG","1");
                startActivityForResult(intent, 130);
                break;

            case R.id.rl_political_status:
                loadPoliticalOptions();
                break;

            case R.id.rl_marital_status:
                loadMaritalOptions();
                break;

            case R.id.rl_educational_status:
                loadSchoolingOptions();
                break;
        }
    }

    /**
     * 发送手机验证码
     */
    private void sendAuthCode() {
        // Reads the typed number into a local that shadows the field, so the loaded-mobile field
        // used to choose the submit URL is not changed here.
        String mobile = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号码不能为空");
        } else {
            // The number goes into the URL path. On success the button shows a sent label and is
            // disabled until the phone text changes again; on failure the response goes to
            // showError.
            httpClient.get(this, "a/u/user/getMsgVerificationCode/" + mobile, new HttpCallback() {
                @Override
                public void onSuccess(String responseInfo, Call call, Response response) {
                    authCodeButton.setText("已发送");
                    authCodeButton.setEnabled(false);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    showError(response);
                }
            });
        }
    }

    /**
     * 获取学历
     */
    private void loadSchoolingOptions() {
        httpClient.get(this, "a/dict/getDictList/highest_schooling_number", new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                // Every dictionary endpoint is parsed into PoliticalStatus items, each with a
                // label and a value, whatever the dictionary is.
                List<PoliticalStatus> statuses = JsonUtils.parseArray(responseInfo,PoliticalStatus.class);
                setSchoolingList(statuses);
            }
        });
    }

    /**
     * Clearing both lists before refilling keeps them equal in length and aligned, and stops
     * repeated taps from adding duplicates. The picker opens only after the lists are rebuilt.
     */
    private void setSchoolingList(List<PoliticalStatus> statuses){
        schoolingLabels.clear();
        schoolingValues.clear();
        for(PoliticalStatus status : statuses){
            schoolingLabels.add(status.getLabel());
            schoolingValues.add(status.getValue());
        }
        showSchoolingPicker();
    }

    /**
     * 获取婚姻状态
     */
    private void loadMaritalOptions() {
        httpClient.get(this, "a/dict/getDictList/marital_status_number", new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                List<PoliticalStatus> statuses = JsonUtils.parseArray(responseInfo,PoliticalStatus.class);
                setMaritalList(statuses);
            }
        });
    }

    /**
     * Same rebuild-then-show pattern for marital status, feeding showMaritalPicker.
     */
    private void setMaritalList(List<PoliticalStatus> statuses){
        maritalLabels.clear();
        maritalValues.clear();
        for(PoliticalStatus status : statuses){
            maritalLabels.add(status.getLabel());
            maritalValues.add(status.getValue());
        }
        showMaritalPicker();
    }

    /**
     * 获取求职状态
     */
    private void loadJobStatusOptions() {
        httpClient.get(this, "a/dict/getDictList/apply_job_status_number", new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                List<PoliticalStatus> statuses = JsonUtils.parseArray(responseInfo,PoliticalStatus.class);
                setJobStatusList(statuses);
            }
        });
    }

    /**
     * Same rebuild-then-show pattern for job status, feeding showJobStatusPicker.
     */
    private void setJobStatusList(List<PoliticalStatus> statuses){
        jobStatusLabels.clear();
        jobStatusValues.clear();
        for(PoliticalStatus status : statuses){
            jobStatusLabels.add(status.getLabel());
            jobStatusValues.add(status.getValue());
        }
        showJobStatusPicker();
    }

    /**
     * 获取政治面貌
     */
    private void loadPoliticalOptions() {
        httpClient.get(this, "a/dict/getDictList/political_status_number", new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                List<PoliticalStatus> statuses = JsonUtils.parseArray(responseInfo,PoliticalStatus.class);
                setPoliticalList(statuses);
            }
        });
    }

    /**
     * Same rebuild-then-show pattern for political status, feeding showPoliticalPicker.
     */
    private void setPoliticalList(List<PoliticalStatus> statuses){
        politicalLabels.clear();
        politicalValues.clear();
        for(PoliticalStatus status : statuses){
            politicalLabels.add(status.getLabel());
            politicalValues.add(status.getValue());
        }
        showPoliticalPicker();
    }

    /**
     * A new picker is built on every call over the current labels. When a label is already set, it
     * replaces the fixed title.
     */
    private void showJobStatusPicker() {
        OptionPicker picker = new OptionPicker(this, jobStatusLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("求职状态");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF333333);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF333333);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0XFF34B6FF, 0XFF999999);
        picker.setTextSize(16);
        if(!TextUtils.isEmpty(applyJobStatusLabel)){
            picker.setTitleText(applyJobStatusLabel);
        }
        picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                // The chosen index picks both the shown label and the stored code. For example,
                // index 2 shows jobStatusLabels[2] and stores jobStatusValues[2].
                applyJobStatusLabel  = item;
                jobStateView.setText(applyJobStatusLabel);

                applyJobStatusNumber = jobStatusValues.get(index);
            }
        });
        picker.show();
    }

    private void showBirthDatePicker() {
        // The selectable range runs from January 1970 to December 2050.
        WheelDatePicker picker = new WheelDatePicker(this, 1);
        picker.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        picker.setWidth(picker.getScreenWidth());
        picker.setTextColor(Color.parseColor("#3486ff"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setTopLineColor(Color.parseColor("#cccccc"));
        picker.setCanceledOnTouchOutside(false);
        picker.setTitleText("出生日期");
        picker.setRangeStart(1970, 1);
        picker.setRangeEnd(2050, 12);
        // A stored date is split on the dot to preselect the picker. For example, "1990.5" becomes
        // setSelectedItem(1990, 5), so the value needs a dot between a numeric year and month.
        if(!TextUtils.isEmpty(bornDate)){
            String[] dateString = bornDate.split("\\.");
            String year = dateString[0];
            String month = dateString[1];
            picker.setSelectedItem(Integer.valueOf(year),Integer.valueOf(month));
        }
        picker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                // The picker's year and month strings are joined with a dot, the same form the
                // preselect step splits.
                bornDate = year + "." + month;
                birthDateView.setText(bornDate);
            }
        });
        picker.show();
    }

    /**
     * Built like the birth picker with the same range and dot format, but it is anchored only to
     * the bottom and has cycling disabled.
     */
    private void showJobDatePicker() {
        WheelDatePicker picker = new WheelDatePicker(this,
                1);
        picker.setGravity(Gravity.BOTTOM);
        picker.setWidth(picker.getScreenWidth());
        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setTopLineColor(Color.parseColor("#cccccc"));
        picker.setCycleDisable(true);
        picker.setCanceledOnTouchOutside(false);
        picker.setTitleText("开始工作年月");
        picker.setRangeStart(1970, 1);
        picker.setRangeEnd(2050, 12);
        if(!TextUtils.isEmpty(joinWorkTime)){
            String[] timeString = joinWorkTime.split("\\.");
            String year = timeString[0];
            String month = timeString[1];
            picker.setSelectedItem(Integer.valueOf(year),Integer.valueOf(month));
        }
        picker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
            @Override
            public void onDateSelected(String year, String month) {
                joinWorkTime = year + "." + month;
                jobDateView.setText(joinWorkTime);
            }
        });
        picker.show();
    }

    private void showPoliticalPicker() {
        // Same layout as the job status picker, built fresh over politicalLabels each time.
        OptionPicker picker = new OptionPicker(this, politicalLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("政治面貌");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0XFF34B6FF, 0XFF999999);
        picker.setTextSize(16);
        if(!TextUtils.isEmpty(politicalStatusLabel)){
            picker.setTitleText(politicalStatusLabel);
        }
        picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                // The view shows the chosen label, and the code at the same index in
                // politicalValues becomes the value to submit.
                politicalView.setText(item);
                politicalStatusNumber = politicalValues.get(index);
            }
        });
        picker.show();
    }

    private void showMaritalPicker() {
        // Same layout, built over maritalLabels.
        OptionPicker picker = new OptionPicker(this, maritalLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("婚姻状况");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0XFF34B6FF, 0XFF999999);
        picker.setTextSize(16);
        if(!TextUtils.isEmpty(maritalStatusLabel)){
            picker.setTitleText(maritalStatusLabel);
        }
        picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                // The view shows the chosen label, and the code at the same index in maritalValues
                // becomes the value to submit.
                maritalView.setText(item);
                maritalStatusNumber = maritalValues.get(index);
            }
        });
        picker.show();
    }

    private void showSchoolingPicker() {
        // Same layout, built over schoolingLabels.
        OptionPicker picker = new OptionPicker(this, schoolingLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("学历");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0XFF34B6FF, 0XFF999999);
        picker.setTextSize(16);
        if(!TextUtils.isEmpty(highestSchoolingLabel)){
            picker.setTitleText(highestSchoolingLabel);
        }
        picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                // The view shows the chosen label, and the code at the same index in
                // schoolingValues becomes the value to submit.
                educationView.setText(item);
                highestSchoolingNumber = schoolingValues.get(index);
            }
        });
        picker.show();
    }

    /**
     * 选择男性
     */
    private void selectMale(){
        // The two checkboxes act as a pair. Clicking either one checks it and clears the other,
        // and isMale follows, so after any click exactly one box is checked.
        isMale = true;
        boyCheck.setChecked(true);
        girlCheck.setChecked(false);
    }

    /**
     * 选择女性
     */
    private void selectFemale(){
        isMale = false;
        boyCheck.setChecked(false);
        girlCheck.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying data under request code 130 replaces the shown city name and cityId,
        // which submitResume then requires.
        if (data != null) {
            if (requestCode == 130) {
                data.getStringExtra("PROVINCE_NAME");
                String cityName = data.getStringExtra("CITY_NAME");
                cityId = data.getStringExtra("CITY_ID");
                domicileView.setText(cityName);
            }
        }
    }

    /**
     * 提交求职简历
     */
    private void submitResume() {
        // Checks run in a fixed order, and the first empty value shows its toast and stops. For
        // example, if both the name and the birth date are empty, only the name message appears.
        // The picked values are checked through their fields, while the name and phone are read
        // from the views.
        if(TextUtils.isEmpty(nameEdit.getText().toString())){
            showToast("用户姓名不能为空");
            return;
        }
        if(TextUtils.isEmpty(bornDate)){
            showToast("出生日期不能为空");
            return;
        }
        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
            showToast("用户手机号码不能为空");
            return;
        }
        if(TextUtils.isEmpty(applyJobStatusNumber)){
            showToast("求职状态不能为空");
            return;
        }
        if(TextUtils.isEmpty(joinWorkTime)){
            showToast("参见工作时间不能为空");
            return;
        }
        if(TextUtils.isEmpty(cityId)){
            showToast("居住地不能为空");
            return;
        }
        if(TextUtils.isEmpty(politicalStatusNumber)){
            showToast("政治面貌不能为空");
            return;
        }
        if(TextUtils.isEmpty(maritalStatusNumber)){
            showToast("婚姻状况不能为空");
            return;
        }
        if(TextUtils.isEmpty(highestSchoolingNumber)){
            showToast("学历不能为空");
            return;
        }

        // The area sent carries only the city id.
        Area area = new Area();
        area.setId(cityId);

        // The user part carries only the name and mobile. Sex is set on the resume itself,
        // although loading read it from the user's extend info.
        User user = new User();
        user.setName(nameEdit.getText().toString().trim());
        user.setMobile(phoneEdit.getText().toString().trim());

        RecruitResume recruitResume = new RecruitResume();
        recruitResume.setSex(isMale);
        recruitResume.setLiveCity(area);
        recruitResume.setBornDate(bornDate);
        recruitResume.setJoinWorkTime(joinWorkTime);
        recruitResume.setApplyJobStatusNumber(applyJobStatusNumber);
        recruitResume.setPoliticalStatusNumber(politicalStatusNumber);
        recruitResume.setMaritalStatusNumber(maritalStatusNumber);
        recruitResume.setHighestSchoolingNumber(highestSchoolingNumber);
        recruitResume.setUser(user);

        String json = JsonUtils.toJson(recruitResume);
        // The resume id comes from the launching intent and goes into the URL path.
        String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");

        String submitUrl = "";
        // The branch follows the loaded mobile, not the typed one. A user who had no stored mobile
        // must supply the code as an extra path segment: for a resume id "7" and code "1234", the
        // URL ends in submitResumeBaseInfo/7/1234.
        if(!TextUtils.isEmpty(mobile)){//不需要验证码
            submitUrl = "a/u/recruit/resume/submitResumeBaseInfo/" + resumeId;
        }else{//需要验证码
            submitUrl = "a/u/recruit/resume/submitResumeBaseInfo/" + resumeId +
                        "/" + authCodeEdit.getText().toString().trim();
        }
        httpClient.post(this, submitUrl, json, new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo, Call call, Response response) {
                // After a successful save, a refresh_user event is posted on the default EventBus
                // so subscribers can reload, and then the screen closes. Errors go to showError
                // and the form stays open.
                EventBus.getDefault().post(new MessageEvent("refresh_user"));
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showError(response);
            }
        });
    }
}
