/*
 * Edits a job seeker's intention (desired position, industry, city and monthly salary range) and
 * posts it for the resume id passed in the intent. loadIntention fills the form from intent
 * extras. City selection goes through SelectProvinceActivity and comes back in onActivityResult.
 * The salary range comes from a server list shown in a two-column picker. The chosen values live
 * in the city and salary fields until submitIntention checks them and sends them. A successful
 * submit posts a refresh message on the EventBus and then closes the screen.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.DoublePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class UserApplyActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText placeEditText;
    private EditText industryEditText;
    private TextView cityText;
    private TextView salaryText;

    /**
     * cityId falls back to AppConfig.cityId when the intent has none. The salary bounds are kept
     * as number strings without the "k" suffix.
     */
    private String cityId;
    private String cityName;
    private String minSalary;
    private String maxSalary;

    /**
     * These are the starting indexes for the two picker columns, read from the intent; picking a
     * range does not update them.
     */
    private int minSalaryPosition;
    private int maxSalaryPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_intension);

        initViews();
        loadIntention();
    }

    private void initViews(){
        placeEditText = (EditText) findViewById(R.id.edit_place);
        industryEditText = (EditText) findViewById(R.id.edit_industry);
        cityText = (TextView) findViewById(R.id.tv_city);
        salaryText = (TextView) findViewById(R.id.tv_salary);

        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_salary).setOnClickListener(this);
        findViewById(R.id.rl_intention).setOnClickListener(this);
        findViewById(R.id.intention_back).setOnClickListener(this);
    }

    private void loadIntention() {
        // Missing salary extras default to 0, so a fresh form shows "0k-0k" and passes the check
        // that the minimum is not above the maximum; values 5 and 8 show "5k-8k".
        int pay_down = getIntent().getIntExtra("HOPE_MONTHLY_PAYDOWN", 0);
        int pay_up = getIntent().getIntExtra("HOPE_MONTHLY_PAYUP", 0);
        minSalaryPosition = getIntent().getIntExtra("PAY_DOWN_POSITION", 0);
        maxSalaryPosition = getIntent().getIntExtra("PAY_UP_POSITION", 0);

        String place = getIntent().getStringExtra("HOPE_POSITION");
        String industry = getIntent().getStringExtra("HOPE_INDUSTRY");
        String city_name = getIntent().getStringExtra("CITY_NAME");
        String city_id = getIntent().getStringExtra("CITY_ID");

        if (!TextUtils.isEmpty(place)) {
            placeEditText.setText(place);
        }
        if (!TextUtils.isEmpty(industry)) {
            industryEditText.setText(industry);
        }
        if (!TextUtils.isEmpty(city_name)) {
            cityName = city_name;
            cityText.setText(cityName);
        }
        if (!TextUtils.isEmpty(city_id)) {
            cityId = city_id;
        } else {
            cityId = AppConfig.cityId;
        }
        minSalary = String.valueOf(pay_down);
        maxSalary = String.valueOf(pay_up);
        salaryText.setText(minSalary + "k-" + maxSalary + "k");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_city:
                // City, salary and submit all require a logged-in session; without one the user is
                // sent to log in and nothing else happens.
                if (HttpsContext.isLogin) {
                    Intent cityIntent = new Intent(UserApplyActivity.this, SelectProvinceActivity.class);
                    cityIntent.putExtra("CITY_ID", cityId);
                    cityIntent.putExtra("URL_FLAG", "1");
                    // Request code 130 is matched in onActivityResult to take in the chosen city.
                    startActivityForResult(cityIntent, 130);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_salary:
                if (HttpsContext.isLogin) {
                    loadSalaryOptions();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_intention:
                if (HttpsContext.isLogin) {
                    submitIntention();
                } else {
                    toLogin();
                }
                break;
            case R.id.intention_back:
                finish();
                break;
        }
    }

    private void loadSalaryOptions() {
        BeanListRequest<String> request = new BeanListRequest<>("/a/recruit/findKList", RequestMethod.GET, String.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                handleSalaryOptions((BaseResp<List<String>>)obj);
            }

            public void handleSalaryOptions(BaseResp<List<String>> resp) {
                List<String> salaryOptions = resp.getData();
                // With fewer than two options from the server, the picker is not shown.
                if (salaryOptions != null && salaryOptions.size() > 1) {
                    showSalaryPicker(salaryOptions);
                }
            }
        });
    }

    /**
     * Both columns come from the same server list with "k" appended. The minimum column drops the
     * highest option and the maximum column drops the lowest, so with distinct options 3, 5, 8, 10
     * the columns are 3k 5k 8k and 5k 8k 10k, and the picked indexes refer to different lists.
     */
    private void showSalaryPicker(List<String> list ) {
        final List<String> minOptions = new ArrayList<>();
        final List<String> maxOptions = new ArrayList<>();

        for (int i=0; i<list.size(); i++) {
            String option = list.get(i);
            minOptions.add(option + "k");
            maxOptions.add(option + "k");
        }
        // remove(Object) drops the first entry equal to the last one, which is the last entry only
        // when the options are distinct.
        minOptions.remove(minOptions.get(minOptions.size()-1));
        // remove(Object) matches by equals, so this drops the first entry of maxOptions, which
        // equals minOptions' first.
        maxOptions.remove(minOptions.get(0));

        DoublePicker picker = new DoublePicker(this, minOptions, maxOptions);
        picker.setTitleText("薪资要求(月薪，单位:千元)");
        picker.setTitleTextColor(Color.parseColor("#333333"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setDividerColor(Color.parseColor("#cccccc"));
        picker.setTextColor(Color.parseColor("#fe8600"), Color.parseColor("#999999"));

        picker.setCycleDisable(true);
        picker.setTopLineVisible(true);
        // The stored positions are applied as indexes into the trimmed columns, not into the
        // server list.
        picker.setSelectedIndex(minSalaryPosition, maxSalaryPosition);
        picker.setCycleDisable(false);
        picker.setTextSize(14);
        picker.setContentPadding(15, 10);
        picker.setOnPickListener(new DoublePicker.OnPickListener() {
            @Override
            public void onPicked(int in1, int in2) {
                String min = minOptions.get(in1);
                String max = maxOptions.get(in2);
                // Stripping "k" turns "5k" back into "5", the form submitIntention parses. replace
                // removes every k in the string, not only the suffix.
                minSalary = min.replace("k", "");
                maxSalary = max.replace("k", "");
                salaryText.setText(min + "-" + max);
            }
        });

        picker.show();
    }

    private void submitIntention() {
        String id = getIntent().getStringExtra("RECRUITRESUME_ID");
        String intension = placeEditText.getText().toString();
        String industry = industryEditText.getText().toString();

        if (TextUtils.isEmpty(intension)) {
            showToast("请填写期望职位");
            return;
        }
        if (TextUtils.isEmpty(industry)) {
            showToast("请填写期望行业");
            return;
        }
        // Both bounds must be integer text, because Integer.valueOf throws on anything else. Equal
        // bounds pass, and only a minimum above the maximum, such as 8 and 5, is rejected.
        int minSalaryInt = Integer.valueOf(minSalary);
        int maxSalaryInt = Integer.valueOf(maxSalary);
        if (minSalaryInt > maxSalaryInt) {
            showToast("最低薪资不能大于最高薪资");
            return;
        }

        RecruitResume extend = new RecruitResume();
        extend.setHopePosition(intension);
        extend.setHopeIndustry(industry);
        // The city is sent as an Area built from its id alone.
        extend.setHopeCity(new Area(cityId));
        extend.setHopeMonthlyPayDown(Integer.valueOf(minSalary));
        extend.setHopeMonthlyPayUp(Integer.valueOf(maxSalary));

        // The id from RECRUITRESUME_ID becomes the last path segment of the POST URL.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/recruit/resume/submitResumeExtendInfo/" + id,
                RequestMethod.POST, Void.class);
        request.setRequestBody(extend);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object obj) {
                handleSubmitted((BaseResp<Void>) obj);
            }

            public void handleSubmitted(BaseResp<Void> resp) {
                // Posting "refresh_resume" before finishing lets subscribers reload the resume.
                // This listener does not override onFailed, so a failed request does not close the
                // screen here.
                org.greenrobot.eventbus.EventBus.getDefault().post(new BusMsg("refresh_resume"));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, as when the city screen returns without setting one, changes nothing;
        // resultCode is not checked.
        if (data == null) {
            return;
        }
        if (requestCode == 130) {
            // The province name is read but not kept; only the city name and id replace the
            // current selection.
            data.getStringExtra("PROVINCE_NAME");
            cityName = data.getStringExtra("CITY_NAME");
            cityId = data.getStringExtra("CITY_ID");
            cityText.setText(cityName);
        }
    }

}
