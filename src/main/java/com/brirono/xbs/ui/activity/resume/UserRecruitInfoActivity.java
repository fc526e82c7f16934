/*
 * Lets the user view, edit and submit the base information of a recruitment resume. onCreate binds
 * the views, then loadResume fetches the saved resume and showResume copies it into the widgets
 * and into fields holding the chosen codes, labels and dates. Each choice row opens a wheel picker
 * fed by a dictionary fetched from the server, a year-month date picker, or the province selection
 * screen, and each pick updates the shown text and the stored value. submitResume checks those
 * fields in order, builds a RecruitResume and posts it, adding the SMS code to the path only when
 * no bound mobile was loaded.
 */
package com.brirono.xbs.ui.activity.resume;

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

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.provider.file.picker.AddressPicker;
import com.brirono.provider.file.picker.DateTimePicker;
import com.brirono.provider.file.picker.DateTimeWheelPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.Dict;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitResume;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserRecruitInfoActivity extends AppBaseActivity implements View.OnClickListener{
    private EditText etUserName;
    private EditText etUserPhone;
    private EditText etAuthCode;
    private CheckBox cbBoy;
    private CheckBox cbGirl;
    private TextView tvDateBirth;
    private TextView tvJobState;
    private TextView tvJobDate;
    private TextView tvDomicile;
    private TextView tvPoliticalStatus;
    private TextView tvMaritalStatus;
    private TextView tvEducationalStatus;
    private RelativeLayout rlAuth;
    private Button btnAuthCode;

    /**
     * Starts false; showResume sets it from the loaded sex and selectBoy or selectGirl change it
     * later, and submitResume always sends it as the sex.
     */
    private boolean isBoy;  // 记录男性或女性

    /**
     * Filled from the loaded live city or from the province screen's result; submitResume requires
     * it to be non-empty and sends only this id as the city.
     */
    private String cityId;  // 记录居住地城市ID

    /**
     * Each label list runs in step with its value list: index i of one matches index i of the
     * other, so a picker position taken from the label list is used to read the value list.
     */
    private List<String> politicalLabels;  // 存储政治面貌label
    private List<String> politicalValues;  // 存储政治面貌value

    private List<String> jobStatusLabels;  // 存储求职状态label
    private List<String> jobStatusValues;  // 存储求职状态value

    private List<String> maritalLabels;  // 存储婚姻状况label
    private List<String> maritalValues;  // 存储婚姻状况value

    private List<String> educationLabels;  // 存储最高学历label
    private List<String> educationValues;  // 存储最高学历value

    /**
     * Holds the bound mobile as loaded from the server, not the edited text; submitResume reads it
     * through this.mobile to decide whether a verification code must go into the path.
     */
    private String mobile;  // 手机

    /**
     * These codes are what submitResume checks and sends; the label fields below only drive the
     * shown text and the item a picker preselects.
     */
    private String jobStatusNumber;  // 记录求职状态集合ID
    private String politicalStatusNumber;  // 记录政治面貌集合ID
    private String maritalStatusNumber;  // 记录婚姻状况集合ID
    private String schoolingNumber;  // 记录最高学历集合ID

    private String jobStatusLabel;  // 记录求职状态名称
    private String politicalStatusLabel;  // 记录政治面貌名称
    private String maritalStatusLabel;  // 记录婚姻状况名称
    private String schoolingLabel;  // 记录最高学历名称

    /**
     * Both dates are kept as year and month joined by a dot, the form the date pickers split when
     * reopened and write back after a pick.
     */
    private String joinWorkTime;  // 开始工作日期
    private String bornDate;  // 出生日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_recruit_info);
        initViews();
        // initViews must run first, because the response handler writes into the views and fields
        // it binds.
        loadResume();
    }

    /**
     * 加载招聘简历信息
     */
    private void loadResume() {
        // GET request with no parameters; on success the response data, which may be null, goes
        // straight to showResume.
        BeanRequest<RecruitResume> request = new BeanRequest<>("/a/u/recruit/resume/myResumeBaseInfo", RequestMethod.GET, RecruitResume.class);

        sendRequest(request, new HttpListener<BaseResp<RecruitResume>>() {
            @Override
            public void onSucceed(BaseResp<RecruitResume> response) {
                RecruitResume recruitResume = response.getData();
                showResume(recruitResume);
            }
        });
    }

    /**
     * 显示招聘简历信息
     */
    private void showResume(RecruitResume recruitResume) {
        // A null resume leaves every view and field as initViews left them; a null user, extend
        // info or live city skips only its own block.
        if (recruitResume != null) {
            User user = recruitResume.getUser();
            if (user != null) {
                String name = user.getName();
                if (!TextUtils.isEmpty(name)) {
                    etUserName.setText(name);
                    // A loaded non-empty name is made non-focusable so it can't be edited here; an
                    // empty one stays editable.
                    etUserName.setFocusable(false);
                } else {
                    etUserName.setFocusable(true);
                }

                mobile = user.getMobile();
                if (!TextUtils.isEmpty(mobile)) {
                    etUserPhone.setText(mobile);
                    etUserPhone.setFocusable(false);
                    // With a bound mobile the phone is locked and the verification row hidden;
                    // without one the row shows so a code can be requested and sent along on
                    // submit.
                    rlAuth.setVisibility(View.GONE);
                } else {
                    rlAuth.setVisibility(View.VISIBLE);
                    etUserPhone.setFocusable(true);
                }

                SysUserExtendInfo userExtendInfo = user.getUserExtendInfo();
                if (userExtendInfo != null) {
                    Boolean sex = userExtendInfo.getSex();
                    // A null sex counts as not male: isBoy becomes false and the female box is
                    // checked. When the extend info itself is null, neither box is touched and
                    // isBoy keeps its value.
                    isBoy = sex != null && sex;
                    if (sex != null && sex==true) {
                        // 是男性
                        cbBoy.setChecked(true);
                        cbGirl.setChecked(false);
                    } else {
                        cbBoy.setChecked(false);
                        cbGirl.setChecked(true);
                    }
                }
            }

            bornDate = recruitResume.getBornDate();  // 出生日期
            tvDateBirth.setText(bornDate);

            // Job status and schooling arrive with both code and label; political and marital
            // status arrive only as a code and are turned into a label locally below.
            jobStatusNumber = recruitResume.getApplyJobStatusNumber();  // 求职状态
            jobStatusLabel = recruitResume.getApplyJobStatusLabel();
            tvJobState.setText(jobStatusLabel);

            joinWorkTime = recruitResume.getJoinWorkTime();  // 参见工作时间
            tvJobDate.setText(joinWorkTime);

            Area liveCity = recruitResume.getLiveCity();
            if (liveCity != null) {
                tvDomicile.setText(liveCity.getName());  // 居住地名称
                cityId = liveCity.getId();  // 居住地ID
            }

            politicalStatusNumber = recruitResume.getPoliticalStatusNumber();  // 政治面貌
            if (!TextUtils.isEmpty(politicalStatusNumber)) {
                // The label is reset first, so a code outside 1 to 5 shows empty text while the
                // code itself is still kept for submit.
                politicalStatusLabel = "";
                switch (politicalStatusNumber) {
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

                tvPoliticalStatus.setText(politicalStatusLabel);
            }

            maritalStatusNumber = recruitResume.getMaritalStatusNumber();  // 婚姻状况
            if (!TextUtils.isEmpty(maritalStatusNumber)) {
                // Same local mapping as for political status, with labels only for codes 1 to 3.
                maritalStatusLabel = "";
                switch (maritalStatusNumber) {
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

                tvMaritalStatus.setText(maritalStatusLabel);
            }

            schoolingNumber = recruitResume.getHighestSchoolingNumber();  // 最高学历
            schoolingLabel = recruitResume.getHighestSchoolingLabel();
            tvEducationalStatus.setText(schoolingLabel);
        }

    }

    /**
     * The label and value lists are created here, before any dictionary request can fire, because
     * the set*Dicts methods clear and refill them in place.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        //设置标题
        TextView tvCenter = (TextView) findViewById(R.id.tv_center);
        tvCenter.setText("个人信息");

        politicalLabels = new ArrayList<>();
        politicalValues = new ArrayList<>();
        jobStatusLabels = new ArrayList<>();
        jobStatusValues = new ArrayList<>();
        maritalLabels = new ArrayList<>();
        maritalValues = new ArrayList<>();
        educationLabels = new ArrayList<>();
        educationValues = new ArrayList<>();

        etUserName = (EditText) findViewById(R.id.edit_user_name);
        etUserPhone = (EditText) findViewById(R.id.edit_user_phone);
        etAuthCode = (EditText) findViewById(R.id.et_auth_code);

        rlAuth = (RelativeLayout) findViewById(R.id.rl_auth);  // 验证码整个布局
        btnAuthCode = (Button) findViewById(R.id.btn_auth_code);  // 获取验证码
        cbBoy = (CheckBox) findViewById(R.id.cb_boy);  // 男
        cbGirl = (CheckBox) findViewById(R.id.cb_girl);  // 女

        tvDateBirth = (TextView) findViewById(R.id.tv_date_birth);  // 出生日期
        tvJobState = (TextView) findViewById(R.id.tv_job_state);  // 求职状态
        tvJobDate = (TextView) findViewById(R.id.tv_job_date);  // 参加工作时间
        tvDomicile = (TextView) findViewById(R.id.tv_domicile);  // 居住地
        tvPoliticalStatus = (TextView) findViewById(R.id.tv_political_status);  // 政治面貌
        tvMaritalStatus = (TextView) findViewById(R.id.tv_marital_status);  // 婚姻状况
        tvEducationalStatus = (TextView) findViewById(R.id.tv_educational_status);  // 最高学历

        // 手机号码输入框实时监听
        etUserPhone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start,int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters, counted untrimmed, enables the code button and any other
                // length disables it; this also lets an edit re-enable the button after a code was
                // sent.
                if(s.toString().length() == 11) {
                    btnAuthCode.setEnabled(true);
                } else {
                    btnAuthCode.setEnabled(false);
                }
            }
        });

        cbBoy.setOnClickListener(this);
        cbGirl.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        findViewById(R.id.rl_birth).setOnClickListener(this);
        findViewById(R.id.rl_job_status).setOnClickListener(this);
        findViewById(R.id.rl_job_date).setOnClickListener(this);
        findViewById(R.id.rl_domicile).setOnClickListener(this);
        findViewById(R.id.rl_political_status).setOnClickListener(this);
        findViewById(R.id.rl_marital_status).setOnClickListener(this);
        findViewById(R.id.rl_educational_status).setOnClickListener(this);
        findViewById(R.id.rl_recruit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four dictionary rows fetch their list from the server on every tap, so the picker
        // appears only after the response arrives.
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;

            case R.id.cb_boy:
                // 选择男
                selectBoy();
                break;

            case R.id.cb_girl:
                // 选择女
                selectGirl();
                break;

            case R.id.btn_auth_code:
                // 请求验证码
                requestAuthCode();
                break;

            case R.id.rl_birth:
                // 选择出生日期
                showBirthDatePicker();
                break;

            case R.id.rl_job_status:
                // 选择求职状态
                loadJobStatusDicts();
                break;

            case R.id.rl_job_date:
                // 选择参加工作时间
                showJobDatePicker();
                break;

            case R.id.rl_domicile:
                // 居住地
                Intent intent = new Intent(this, SelectProvinceActivity.class);
                intent.putExtra("CITY_ID", cityId); // 传递之前的城市ID
                intent.putExtra("URL_FLAG", "1");
                startActivityForResult(intent, 130);
                break;

            case R.id.rl_political_status:
                // 政治面貌
                loadPoliticalDicts();
                break;

            case R.id.rl_marital_status:
                // 婚姻状况
                loadMaritalDicts();
                break;

            case R.id.rl_educational_status:
                // 最高学历
                loadEducationDicts();
                break;

            case R.id.rl_recruit_save:
                // 点击保存按钮
                submitResume();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestAuthCode() {
        // Reads the trimmed current text, not the loaded mobile field; only emptiness is checked
        // here, the 11-character rule lives in the text watcher.
        String mobile = etUserPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号码不能为空");
            return;
        }

        // The number is sent as the last segment of the GET path.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/user/getMsgVerificationCode/" + mobile, RequestMethod.GET, Void.class);

        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // After a send the button is disabled until the phone text changes and is again 11
                // characters long.
                btnAuthCode.setText("已发送");
                btnAuthCode.setEnabled(false);
            }
        });
    }

    /**
     * 从服务器端获取所有的教育数据项
     */
    private void loadEducationDicts() {
        BeanListRequest<Dict> request = new BeanListRequest<>("/a/dict/getDictList/highest_schooling_number", RequestMethod.GET, Dict.class);
        sendRequest(request, new HttpListener<BaseResp<List<Dict>>>() {
            @Override
            public void onSucceed(BaseResp<List<Dict>> response) {
                List<Dict> dicts = response.getData();
                // A null list opens no picker; an empty list still opens one, just with no items.
                if (dicts != null) {
                    setEducationDicts(dicts);
                }
            }
        });
    }

    private void setEducationDicts(List<Dict> dicts) {
        // Clearing first keeps the lists from growing across repeated taps, and each label and
        // value is appended in the same pass so their indexes stay aligned.
        educationLabels.clear();
        educationValues.clear();

        for (Dict dict: dicts) {
            educationLabels.add(dict.getLabel());
            educationValues.add(dict.getValue());
        }

        // 显示选择器
        showEducationPicker();
    }

    /**
     * 从服务器端获取所有的婚姻数据项
     */
    private void loadMaritalDicts() {
        BeanListRequest<Dict> request = new BeanListRequest<>("/a/dict/getDictList/marital_status_number", RequestMethod.GET, Dict.class);
        sendRequest(request, new HttpListener<BaseResp<List<Dict>>>() {
            @Override
            public void onSucceed(BaseResp<List<Dict>> response) {
                List<Dict> dicts = response.getData();
                if (dicts != null) {
                    setMaritalDicts(dicts);
                }
            }
        });
    }

    private void setMaritalDicts(List<Dict> dicts) {
        // Same refill as for education, keeping maritalLabels and maritalValues aligned before the
        // picker opens.
        maritalLabels.clear();
        maritalValues.clear();

        for (Dict dict: dicts) {
            maritalLabels.add(dict.getLabel());
            maritalValues.add(dict.getValue());
        }

        // 显示选择器
        showMaritalPicker();
    }

    /**
     * 从服务器端获取所有求职状态数据项
     */
    private void loadJobStatusDicts() {
        BeanListRequest<Dict> request = new BeanListRequest<>("/a/dict/getDictList/apply_job_status_number", RequestMethod.GET, Dict.class);
        sendRequest(request, new HttpListener<BaseResp<List<Dict>>>() {
            @Override
            public void onSucceed(BaseResp<List<Dict>> response) {
                List<Dict> dicts = response.getData();
                if (dicts != null) {
                    setJobStatusDicts(dicts);
                }
            }
        });
    }

    private void setJobStatusDicts(List<Dict> dicts) {
        // Same refill, keeping jobStatusLabels and jobStatusValues aligned before the picker
        // opens.
        jobStatusLabels.clear();
        jobStatusValues.clear();

        for (Dict dict: dicts) {
            jobStatusLabels.add(dict.getLabel());
            jobStatusValues.add(dict.getValue());
        }

        // 显示选择器
        showJobStatusPicker();
    }

    /**
     * 从服务器端获取所有政治面貌数据项
     */
    private void loadPoliticalDicts() {
        BeanListRequest<Dict> request = new BeanListRequest<>("/a/dict/getDictList/political_status_number", RequestMethod.GET, Dict.class);
        sendRequest(request, new HttpListener<BaseResp<List<Dict>>>() {
            @Override
            public void onSucceed(BaseResp<List<Dict>> response) {
                List<Dict> dicts = response.getData();
                if (dicts != null) {
                    setPoliticalDicts(dicts);
                }
            }
        });
    }

    private void setPoliticalDicts(List<Dict> dicts) {
        // Same refill, keeping politicalLabels and politicalValues aligned before the picker
        // opens.
        politicalLabels.clear();
        politicalValues.clear();

        for (Dict dict: dicts) {
            politicalLabels.add(dict.getLabel());
            politicalValues.add(dict.getValue());
        }

        // 显示选择器
        showPoliticalPicker();
    }

    /**
     * 显示求职状态选择器
     */
    private void showJobStatusPicker() {
        // The wheel shows only the labels; the position chosen by the user is then used to read
        // jobStatusValues.
        AddressPicker picker = new AddressPicker(this, jobStatusLabels);
        picker.setTopBackgroundColor(Color.WHITE);  // 设置顶部背景为白色
        picker.setCycleDisable(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);

        // 设置中间标题
        picker.setTitleText("求职状态");

        // 设置标题文字颜色和大小
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);

        // 设置取消按钮文字颜色和大小
        picker.setCancelTextColor(0xFF333333);
        picker.setCancelTextSize(17);

        // 设置确认按钮文字颜色和大小
        picker.setSubmitTextColor(0xFF333333);
        picker.setSubmitTextSize(17);

        picker.setTextColor(0xFF34B6FF, 0xFF999999);

        // 设置滚轮文字大小
        picker.setTextSize(16);

        // Preselects the current label, which comes from the loaded resume or from the last pick
        // in this picker.
        if (!TextUtils.isEmpty(jobStatusLabel)) {
            picker.setSelectedItem(jobStatusLabel);
        }

        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int position, String label) {
                // Label, shown text and code are all updated, so submit sends the code for the
                // chosen row and a reopened picker starts on it.
                jobStatusLabel = label;
                tvJobState.setText(jobStatusLabel);
                jobStatusNumber = jobStatusValues.get(position);
            }
        });

        picker.show();
    }

    /**
     * 出生日期
     */
    private void showBirthDatePicker() {
        // Year-month picker anchored to the bottom and stretched to the full screen width.
        DateTimeWheelPicker picker = new DateTimeWheelPicker(this, DateTimePicker.YEAR_MONTH);
        picker.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        picker.setWidth(picker.getScreenWidthPixels());

        picker.setTextColor(Color.parseColor("#3486ff"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setTopLineColor(Color.parseColor("#cccccc"));
        picker.setUseWeight(false);
        picker.setTitleText("出生日期");
        picker.applyYearMonth(1970, 1);
        picker.applyHourMinute(2050, 12);

        // A stored date is split on a literal dot, escaped because split takes a regex; for
        // example 1990.5 gives year 1990 and month 5, which are then preselected.
        if (!TextUtils.isEmpty(bornDate)) {
            String[] arrs = bornDate.split("\\.");
            String year = arrs[0];
            String month = arrs[1];

            picker.applyYearMonthSimple(Integer.valueOf(year), Integer.valueOf(month));
        }

        // The picked year and month arrive as strings and are passed on unchanged.
        picker.setOnYearMonthPickListener((year, month) -> onBirthDateSet(year, month));
        picker.show();
    }

    private void onBirthDateSet(String year, String month) {
        // Joined with a dot so the split above can read the value back when the picker is
        // reopened.
        bornDate = year + "." + month;
        tvDateBirth.setText(bornDate);
    }

    /**
     * 参加工作时间
     */
    private void showJobDatePicker() {
        // Same setup as the birth date picker, but for joinWorkTime and with its own title.
        DateTimeWheelPicker picker = new DateTimeWheelPicker(this, DateTimePicker.YEAR_MONTH);
        picker.setGravity(Gravity.BOTTOM);
        picker.setWidth(picker.getScreenWidthPixels());

        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setTopLineColor(Color.parseColor("#cccccc"));
        picker.setResetWhileWheel(true);
        picker.setUseWeight(false);
        picker.setTitleText("开始工作年月");
        picker.applyYearMonth(1970, 1);
        picker.applyHourMinute(2050, 12);

        // Parses joinWorkTime the same way as bornDate, so the saved work start is preselected.
        if (!TextUtils.isEmpty(joinWorkTime)) {
            String[] arrs = joinWorkTime.split("\\.");
            String year = arrs[0];
            String month = arrs[1];

            picker.applyYearMonthSimple(Integer.valueOf(year), Integer.valueOf(month));
        }

        picker.setOnYearMonthPickListener((year, month) -> onJobDateSet(year, month));
        picker.show();
    }

    private void onJobDateSet(String year, String month) {
        // Stored in the same dotted form that the picker above splits.
        joinWorkTime = year + "." + month;
        tvJobDate.setText(joinWorkTime);
    }

    /**
     * 显示政治面貌选择器
     */
    private void showPoliticalPicker() {
        // Built like the job status picker, but over politicalLabels.
        AddressPicker picker = new AddressPicker(this, politicalLabels);
        picker.setTopBackgroundColor(Color.WHITE);  // 设置顶部背景为白色
        picker.setCycleDisable(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);

        // 设置中间标题
        picker.setTitleText("政治面貌");

        // 设置标题文字颜色和大小
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);

        // 设置取消按钮文字颜色和大小
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);

        // 设置确认按钮文字颜色和大小
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);

        picker.setTextColor(0xFF34B6FF, 0xFF999999);

        // 设置滚轮文字大小
        picker.setTextSize(16);

        if (!TextUtils.isEmpty(politicalStatusLabel)) {
            picker.setSelectedItem(politicalStatusLabel);
        }

        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int position, String label) {
                tvPoliticalStatus.setText(label);
                // The position indexes politicalValues, which setPoliticalDicts filled in step
                // with politicalLabels.
                politicalStatusNumber = politicalValues.get(position);
            }
        });

        picker.show();
    }

    /**
     * 显示婚姻资料选择器
     */
    private void showMaritalPicker() {
        // Built like the job status picker, but over maritalLabels.
        AddressPicker picker = new AddressPicker(this, maritalLabels);
        picker.setTopBackgroundColor(Color.WHITE);  // 设置顶部背景为白色
        picker.setCycleDisable(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);

        // 设置中间标题
        picker.setTitleText("婚姻状况");

        // 设置标题文字颜色和大小
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);

        // 设置取消按钮文字颜色和大小
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);

        // 设置确认按钮文字颜色和大小
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);

        picker.setTextColor(0xFF34B6FF, 0xFF999999);

        // 设置滚轮文字大小
        picker.setTextSize(16);

        if (!TextUtils.isEmpty(maritalStatusLabel)) {
            picker.setSelectedItem(maritalStatusLabel);
        }

        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int position, String label) {
                tvMaritalStatus.setText(label);
                // The position indexes maritalValues, kept aligned by setMaritalDicts.
                maritalStatusNumber = maritalValues.get(position);
            }
        });

        picker.show();
    }

    /**
     * 显示学历选择器
     */
    private void showEducationPicker() {
        // Built like the job status picker, but over educationLabels.
        AddressPicker picker = new AddressPicker(this, educationLabels);
        picker.setTopBackgroundColor(Color.WHITE);  // 设置顶部背景为白色
        picker.setCycleDisable(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);

        // 设置中间标题
        picker.setTitleText("学历");

        // 设置标题文字颜色和大小
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);

        // 设置取消按钮文字颜色和大小
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);

        // 设置确认按钮文字颜色和大小
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);

        picker.setTextColor(0xFF34B6FF, 0xFF999999);

        // 设置滚轮文字大小
        picker.setTextSize(16);

        if (!TextUtils.isEmpty(schoolingLabel)) {
            picker.setSelectedItem(schoolingLabel);
        }

        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int position, String label) {
                tvEducationalStatus.setText(label);
                // The position indexes educationValues, kept aligned by setEducationDicts.
                schoolingNumber = educationValues.get(position);
            }
        });

        picker.show();
    }

    /**
     * 选择男性
     */
    private void selectBoy() {
        // Both boxes are set explicitly so exactly one stays checked, making the pair behave like
        // a radio group, and isBoy follows the choice.
        isBoy = true;
        cbBoy.setChecked(true);
        cbGirl.setChecked(false);
    }

    /**
     * 选择女性
     */
    private void selectGirl() {
        // Mirror of selectBoy: clears the male box, checks the female one and sets isBoy to false.
        isBoy = false;
        cbBoy.setChecked(false);
        cbGirl.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves the domicile unchanged; resultCode is not inspected, so any result
        // that carries data is applied.
        if(data == null) {
            return;
        }

        switch (requestCode) {
            case 130:
                // 居住地选择回调
                String provinceName = data.getStringExtra("PROVINCE_NAME");  // 省份名称
                String cityName = data.getStringExtra("CITY_NAME");   // 城市名称
                // Only the city name is shown and only the city id is kept for submit.
                cityId = data.getStringExtra("CITY_ID");   // 城市ID
                tvDomicile.setText(cityName);
                break;
        }
    }

    /**
     * 提交个人信息
     */
    private void submitResume() {
        // 姓名不能为空
        String name = etUserName.getText().toString();
        // Checks run in a fixed order and the first failure shows its toast and returns, so one
        // tap shows at most one message.
        if (TextUtils.isEmpty(name)) {
            showToast("用户姓名不能为空");
            return;
        }

        // 出生日期不能为空
        if (TextUtils.isEmpty(bornDate)) {
            showToast("出生日期不能为空");
            return;
        }

        // 手机号码不能为空
        String mobile = etUserPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("用户手机号码不能为空");
            return;
        }

        // 求职状态不能为空
        if (TextUtils.isEmpty(jobStatusNumber)) {
            showToast("求职状态不能为空");
            return;
        }

        // 参见工作时间不能为空
        if (TextUtils.isEmpty(joinWorkTime)) {
            showToast("参见工作时间不能为空");
            return;
        }

        // 居住地不能为空
        if (TextUtils.isEmpty(cityId)) {
            showToast("居住地不能为空");
            return;
        }

        // 政治面貌不能为空
        if (TextUtils.isEmpty(politicalStatusNumber)) {
            showToast("政治面貌不能为空");
            return;
        }

        // 婚姻状况不能为空
        if (TextUtils.isEmpty(maritalStatusNumber)) {
            showToast("婚姻状况不能为空");
            return;
        }

        // 学历不能为空
        if (TextUtils.isEmpty(schoolingNumber)) {
            showToast("学历不能为空");
            return;
        }

        Area city = new Area();
        city.setId(cityId);  // 居住地ID

        // Name and mobile are read again and trimmed from the fields, so edits made after loading
        // are the ones sent.
        User user = new User();
        user.setName(etUserName.getText().toString().trim());  // 用户姓名
        user.setMobile(etUserPhone.getText().toString().trim());  // 用户手机号码

        RecruitResume recruitResume = new RecruitResume();
        // Sex is always sent; it stays false if it was never set by the loaded data or by a tap.
        recruitResume.setSex(isBoy);  // 性别
        recruitResume.setLiveCity(city);  // 居住地
        recruitResume.setBornDate(bornDate);  // 出生日期
        recruitResume.setJoinWorkTime(joinWorkTime);  // 参见工作时间
        recruitResume.setApplyJobStatusNumber(jobStatusNumber);  // 求职状态
        recruitResume.setPoliticalStatusNumber(politicalStatusNumber);  // 政治面貌
        recruitResume.setMaritalStatusNumber(maritalStatusNumber);  // 婚姻状况
        recruitResume.setHighestSchoolingNumber(schoolingNumber);  // 最高学历

        recruitResume.setUser(user);  // 用户信息

        // The resume id comes from the intent that launched this screen and becomes a path
        // segment.
        String resumeId = getIntent().getStringExtra("RECRUITRESUME_ID");

        // 没有已绑定的手机号时需带上验证码
        String route = null;
        // this.mobile is the loaded bound number, hidden by the local mobile above. With it the
        // path ends in the resume id; without it the trimmed verification code is added as one
        // more segment after the id.
        if (!TextUtils.isEmpty(this.mobile)) {
            route = "/a/u/recruit/resume/submitResumeBaseInfo/" + resumeId;
        } else {
            route = "/a/u/recruit/resume/submitResumeBaseInfo/" + resumeId + "/" + etAuthCode.getText().toString().trim();
        }

        BeanRequest<Void> request = new BeanRequest<>(route, RequestMethod.POST, Void.class);
        // The assembled resume is sent as the POST body.
        request.setRequestBody(recruitResume);

        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                // Posts a refresh_user message on the default EventBus for any subscriber, then
                // closes this screen.
                EventBus.getDefault().post(new BusMsg("refresh_user"));
                finish();
            }
        });
    }
}
