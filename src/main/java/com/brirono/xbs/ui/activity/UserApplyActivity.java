/*
 * Edits a resume's job preferences: position, industry, city and monthly salary range. Current
 * values arrive as intent extras and prefill the form. The city comes back from
 * SelectProvinceActivity through onActivityResult. Salary options are fetched from the server and
 * chosen in a two-column picker. Submitting validates the fields and posts them for the resume id
 * in the RECRUITRESUME_ID extra, then posts a "refresh_resume" event on EventBus and closes. City,
 * salary and submit each need login and send a logged-out user to toLogin instead.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.DualOptionPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.MessageEvent;
import com.brirono.xbs.data.bean.RecruitResume;
import com.brirono.xbs.tool.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description: 编辑求职意向（期望职位、行业、城市、薪资）
 */
public class UserApplyActivity extends BaseActivity implements View.OnClickListener {
    private EditText placeEdit, industryEdit;
    private TextView cityView, salaryView;
    /**
     * minSalary and maxSalary hold numbers as strings without the "k" suffix, such as "5" and "8";
     * submitResume parses them.
     */
    private String cityId, cityName, minSalary, maxSalary;
    /**
     * Initial picker selections taken from the intent. Picking does not update them, so reopening
     * the picker starts at the same rows.
     */
    private int minSalaryPosition, maxSalaryPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_intension);
        initViews();
        readIntentExtras();
    }

    private void initViews() {
        placeEdit = (EditText) findView(R.id.edit_place);
        industryEdit = (EditText) findView(R.id.edit_industry);
        cityView = (TextView) findView(R.id.tv_city);
        salaryView = (TextView) findView(R.id.tv_salary);
        findView(R.id.rl_city).setOnClickListener(this);
        findView(R.id.rl_salary).setOnClickListener(this);
        findView(R.id.rl_intention).setOnClickListener(this);
        findView(R.id.intention_back).setOnClickListener(this);
    }

    private void readIntentExtras() {
        // Missing salary extras default to 0, so a form opened without them shows "0k-0k".
        int hopeMonthlyPayDown = getIntent().getIntExtra("HOPE_MONTHLY_PAYDOWN", 0);
        int hopeMonthlyPayUp = getIntent().getIntExtra("HOPE_MONTHLY_PAYUP", 0);
        minSalaryPosition = getIntent().getIntExtra("PAY_DOWN_POSITION", 0);
        maxSalaryPosition = getIntent().getIntExtra("PAY_UP_POSITION", 0);
        String hopePosition = getIntent().getStringExtra("HOPE_POSITION");
        String hopeIndustry = getIntent().getStringExtra("HOPE_INDUSTRY");
        // These locals shadow the fields of the same names; the fields are assigned only through
        // this. below.
        String cityName = getIntent().getStringExtra("CITY_NAME");
        String cityId = getIntent().getStringExtra("CITY_ID");
        if (!TextUtils.isEmpty(hopePosition)) {
            placeEdit.setText(hopePosition);
        }
        if (!TextUtils.isEmpty(hopeIndustry)) {
            industryEdit.setText(hopeIndustry);
        }
        if (!TextUtils.isEmpty(cityName)) {
            this.cityName = cityName;
            cityView.setText(this.cityName);
        }
        // Without a CITY_ID extra, the id falls back to AppConfig.cityId, while the cityName field
        // stays unset.
        if (!TextUtils.isEmpty(cityId)) {
            this.cityId = cityId;
        } else {
            this.cityId = AppConfig.cityId;
        }
        minSalary = String.valueOf(hopeMonthlyPayDown);
        maxSalary = String.valueOf(hopeMonthlyPayUp);
        salaryView.setText(minSalary + "k-" + maxSalary + "k");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_city:
                if (LoginState.isLogin) {
                    intent = new Intent(UserApplyActivity.this, SelectProvinceActivity.class);
                    intent.putExtra("CITY_ID", cityId);
                    intent.putExtra("URL_FLAG", "1");
                    // Request code 130 routes the result to the city branch of onActivityResult.
                    startActivityForResult(intent, 130);
                } else {
                    toLogin();
                }
                break;
            case R.id.intention_back:
                finish();
                break;
            case R.id.rl_salary:
                if (LoginState.isLogin) {
                    requestSalaryOptions();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_intention:
                if (LoginState.isLogin) {
                    submitResume();
                } else {
                    toLogin();
                }
                break;
            default:
                break;
        }
    }

    private void requestSalaryOptions() {
        // The salary options are fetched again each time the salary row is tapped.
        httpClient.get(this, "a/recruit/findKList", new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                showSalaryPicker(responseBody);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void showSalaryPicker(String json) {
        ArrayList<String> minSalary = new ArrayList<>();
        ArrayList<String> maxSalary = new ArrayList<>();
        // The response is a JSON list of salary strings. Fewer than two entries leave nothing to
        // pick, since each column loses one entry.
        List<String> salaries = JsonUtils.parseList(json, String.class);
        if (salaries == null || salaries.size() < 2) return;
        for (int i = 0; i < salaries.size(); i++) {
            String salary = salaries.get(i);
            minSalary.add(salary + "k");
            maxSalary.add(salary + "k");
        }
        // The lower list drops the last option and the upper list drops the first. With
        // ["3","5","8"], lower offers 3k and 5k, upper 5k and 8k.
        minSalary.remove(minSalary.get(minSalary.size() - 1));
        maxSalary.remove(minSalary.get(0));

        // The columns show the lists by index, so the picked indices map straight back into
        // minSalary and maxSalary.
        DualOptionPicker picker = new DualOptionPicker(this, minSalary, maxSalary);
        picker.setTitleText("薪资要求(月薪，单位:千元)");
        picker.setTitleTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setLineColor(Color.parseColor("#cccccc"));
        picker.setTextColor(Color.parseColor("#fe8600"), Color.parseColor("#999999"));
        picker.setCycleDisable(true);
        picker.setDividerVisible(true);
        // Positions from the intent choose the starting rows; they index the trimmed lists.
        picker.setSelectedIndex(minSalaryPosition, maxSalaryPosition);
        picker.setCycleDisable(false);
        picker.setTextSize(14);
        picker.setContentPadding(15, 10);
        picker.setOnPickListener(new DualOptionPicker.OnDualItemSelectedListener() {
            @Override
            public void onPicked(int minIndex, int maxIndex) {
                // With lower ["3k","5k"] and upper ["5k","8k"], picking (1, 1) shows "5k-8k" and
                // stores "5" and "8".
                String text1 = minSalary.get(minIndex);
                String text2 = maxSalary.get(maxIndex);
                // The "k" suffix is stripped so submitResume can parse the stored values as
                // integers.
                UserApplyActivity.this.minSalary = text1.replace("k", "");
                UserApplyActivity.this.maxSalary = text2.replace("k", "");
                salaryView.setText(text1 + "-" + text2);
            }
        });
        picker.show();
    }

    private void submitResume() {
        String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");
        String hopePosition = placeEdit.getText().toString();
        String hopeIndustry = industryEdit.getText().toString();
        // Checks run in order and stop at the first failure with a toast.
        if (TextUtils.isEmpty(hopePosition)) {
            showToast("请填写期望职位");
            return;
        }
        if (TextUtils.isEmpty(hopeIndustry)) {
            showToast("请填写期望行业");
            return;
        }
        // The comparison is numeric, so "10" against "8" is rejected as 10 > 8, and equal bounds
        // pass.
        if (Integer.valueOf(minSalary) > Integer.valueOf(maxSalary)) {
            showToast("最低薪资不能大于最高薪资");
            return;
        }
        RecruitResume recruitResume = new RecruitResume();
        recruitResume.setHopePosition(hopePosition);
        recruitResume.setHopeIndustry(hopeIndustry);
        // Only the city id is sent; cityName is used for display only.
        recruitResume.setHopeCity(new Area(cityId));
        recruitResume.setHopeMonthlyPayDown(Integer.valueOf(minSalary));
        recruitResume.setHopeMonthlyPayUp(Integer.valueOf(maxSalary));
        String json = JsonUtils.toJson(recruitResume);
        httpClient.post(this, "a/u/recruit/resume/submitResumeExtendInfo/" + resumeId, json, new HttpCallback() {
            @Override
            public void onSuccess(String responseBody, Call call, Response response) {
                // The event goes to EventBus subscribers before this screen closes.
                EventBus.getDefault().post(new MessageEvent("refresh_resume"));
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no data intent comes back, the city stays as it was.
        if (data != null) {
            switch (requestCode) {
                case 130:
                    data.getStringExtra("PROVINCE_NAME");
                    // Name and id are replaced together, so the displayed city matches the id that
                    // is submitted.
                    cityName = data.getStringExtra("CITY_NAME");
                    cityId = data.getStringExtra("CITY_ID");
                    cityView.setText(cityName);
                    break;
            }
        }
    }

}
