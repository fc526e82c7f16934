/*
 * Shows a form for creating or editing a job posting, fills it from the server when a position id
 * arrives in the intent, and posts the finished form back. Each selectable field follows the same
 * path: a click checks the login flag, a GET fetches dictionary entries, parallel label and value
 * lists are refilled, and a wheel picker writes the chosen label to the screen and the matching
 * value to a field. Company, city and description come from other screens whose results return
 * through onActivityResult under request codes 120, 130 and 200. publishPosition reads all these
 * fields, validates them in a fixed order and, on success, opens a completion screen.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.file.picker.AddressPicker;
import com.brirono.provider.file.picker.RangePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.Dict;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.resume.RecruitAuthentication;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.bean.user.Office;
import com.brirono.xbs.bean.user.SysOfficeExtendInfo;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every clickable row, so all row clicks are handled by the single
 * switch in onClick.
 */
public class ReleaseResumeActivity extends AppBaseActivity implements View.OnClickListener {
    private EditText placeEdit, recruitCountEdit;
    private TextView orgNameView, workPlaceView, workNatureView, salaryView, experienceView, schoolRecordView, companyStatusView;
    /**
     * Each label list is paired with the value list of the same prefix, filled in the same loop,
     * so index i of a label list always matches index i of its value list; pickers report an index
     * and the value is looked up by it.
     */
    private List<String> schoolingLabels, schoolingValues, workTypeLabels, workTypeValues, workYearsLabels, workYearsValues, orgIds, orgNames;
    /**
     * The number and id fields hold the codes sent to the server, while the label fields hold
     * display text used to preselect picker entries; publishPosition validates most of these
     * strings before sending.
     */
    private String orgName, positionId, workTypeNumber, workYearsNumber, workYearsLabel, schoolingNumber, schoolingLabel, workTypeLabel, orgId,
            officeId, minSalary, maxSalary, cityId, positionDuty, positionRequirements;
    /**
     * Wheel indexes for the lower and upper salary bounds, taken from a loaded posting and used
     * only to preselect the range picker.
     */
    private Integer payDownPosition, payUpPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_resume);
        // Views and lists must exist before loadPosition, because its response handler writes into
        // them.
        initViews();
        loadPosition();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("发布职位");
        orgNameView = (TextView) findViewById(R.id.tv_org_name);
        companyStatusView = (TextView) findViewById(R.id.tv_company_status);
        workPlaceView = (TextView) findViewById(R.id.tv_work_place);
        workNatureView = (TextView) findViewById(R.id.tv_work_nature);
        salaryView = (TextView) findViewById(R.id.tv_salary_range);
        experienceView = (TextView) findViewById(R.id.tv_experience);
        schoolRecordView = (TextView) findViewById(R.id.tv_school_record);
        placeEdit = (EditText) findViewById(R.id.edit_place);
        recruitCountEdit = (EditText) findViewById(R.id.edit_recruit_count);
        // Starts from the app-wide city so a new posting has a work place without the user picking
        // one.
        cityId = AppConfig.cityId;
        // The lists are created once and reused; each load method clears and refills its pair
        // rather than replacing it.
        schoolingLabels = new ArrayList<>();
        schoolingValues = new ArrayList<>();
        workTypeLabels = new ArrayList<>();
        workTypeValues = new ArrayList<>();
        workYearsLabels = new ArrayList<>();
        workYearsValues = new ArrayList<>();
        orgIds = new ArrayList<>();
        orgNames = new ArrayList<>();
        findViewById(R.id.rl_org).setOnClickListener(this);
        findViewById(R.id.rl_company_info).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_work_nature).setOnClickListener(this);
        findViewById(R.id.rl_salary_range).setOnClickListener(this);
        findViewById(R.id.rl_experience).setOnClickListener(this);
        findViewById(R.id.rl_school_record).setOnClickListener(this);
        findViewById(R.id.rl_place_describe).setOnClickListener(this);
        findViewById(R.id.rl_recruit_save).setOnClickListener(this);
    }

    private void loadPosition() {
        positionId = getIntent().getStringExtra("POSITION_ID");
        // With no id the activity is creating a new posting, so nothing is fetched and the form
        // starts empty apart from the default city.
        if (TextUtils.isEmpty(positionId)) return;
        sendRequest(new BeanRequest<>("/a/u/recruit/position/getPosition/" + positionId, RequestMethod.GET, RecruitPosition.class), new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                // The listener hands back an untyped object, which is cast to the response wrapper
                // before the typed handler reads it; a null payload leaves the form untouched.
                handleResponse((BaseResp) o);
            }

            public void handleResponse(BaseResp<RecruitPosition> response) {
                RecruitPosition entity = response.getData();
                if (entity != null) {
                    showPosition(entity);
                }
            }
        });
    }

    /**
     * Copies each present part of the loaded posting into views and fields; most codes keep their
     * earlier value when the server sends an empty string, while duty, requirements and the labels
     * are assigned directly.
     */
    private void showPosition(RecruitPosition entity) {
        SysOrg sysOrg = entity.getOrg();
        if (sysOrg != null) {
            orgId = sysOrg.getId();
            orgName = sysOrg.getOrgName();
            orgNameView.setText(orgName);
        }
        String positionName = entity.getPositionName();
        if (!TextUtils.isEmpty(positionName)) {
            placeEdit.setText(positionName);
        }
        SysOfficeExtendInfo sysOfficeExtendInfo = entity.getSysOfficeExtendInfo();
        if (sysOfficeExtendInfo != null) {
            Office office = sysOfficeExtendInfo.getOffice();
            if (office != null) {
                companyStatusView.setText(office.getName());
                officeId = office.getId();
            }
        }
        positionDuty = entity.getPositionResponsibility();
        positionRequirements = entity.getPositionRequirements();
        Area city = entity.getCity();
        if (city != null){
            cityId = city.getId();
            workPlaceView.setText(city.getName());
        }else {
            // A posting without a city falls back to the app-wide city, keeping cityId filled for
            // validation.
            cityId = AppConfig.cityId;
        }
        workTypeLabel = entity.getWorkTypeLabel();
        if (!TextUtils.isEmpty(workTypeLabel)) {
            workNatureView.setText(workTypeLabel);
        }
        // The local shadows the field of the same name, so the field is only replaced when the
        // server value is non-empty.
        String workTypeNumber = entity.getWorkTypeNumber();
        if (!TextUtils.isEmpty(workTypeNumber)) {
            this.workTypeNumber = workTypeNumber;
        }
        // Salaries arrive as Integers and are stored as strings; the range text appears only when
        // both exist, for example 5 and 8 give "5k-8k".
        Integer monthlyPayDown = entity.getMonthlyPayDown();
        Integer monthlyPayUp = entity.getMonthlyPayUp();
        if (monthlyPayDown != null) {
            minSalary = monthlyPayDown.toString();
        }
        if (monthlyPayUp != null) {
            maxSalary = monthlyPayUp.toString();
        }
        if (!TextUtils.isEmpty(minSalary) && !TextUtils.isEmpty(maxSalary)){
            salaryView.setText(minSalary + "k" + "-" + maxSalary+"k");
        }
        // Stored so showSalaryDialog can reopen the range picker on the saved bounds.
        payDownPosition = entity.getPayDownPostion();
        payUpPosition = entity.getPayUpPostion();
        workYearsLabel = entity.getWorkYearsLabel();
        if (!TextUtils.isEmpty(workYearsLabel)) {
            experienceView.setText(workYearsLabel);
        }
        String workYearsNumber = entity.getWorkYearsNumber();
        if (!TextUtils.isEmpty(workYearsNumber)) {
            this.workYearsNumber = workYearsNumber;
        }
        schoolingLabel = entity.getLowestSchoolingLabel();
        if (!TextUtils.isEmpty(schoolingLabel)) {
            schoolRecordView.setText(schoolingLabel);
        }
        String schoolingNumber = entity.getLowestSchoolingNumber();
        if (!TextUtils.isEmpty(schoolingNumber)) {
            this.schoolingNumber = schoolingNumber;
        }
        String advertisePersonCount = entity.getAdvertisePersonCount();
        if (!TextUtils.isEmpty(advertisePersonCount)) {
            recruitCountEdit.setText(advertisePersonCount);
        }
    }

    @Override
    public void onClick(View v) {
        // Most rows require login and send the user to log in otherwise; the back arrow, the
        // description row and the company row skip that check.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_experience:
                if (HttpsContext.isLogin) {
                    loadWorkYears();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_school_record:
                if (HttpsContext.isLogin) {
                    loadEducation();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_salary_range:
                if (HttpsContext.isLogin) {
                    loadSalaryRange();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_org:
                if (HttpsContext.isLogin) {
                    loadOrgs();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_work_nature:
                if (HttpsContext.isLogin) {
                    loadWorkTypes();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_place_describe:
                // Passes the current texts so the description screen can prefill them; both come
                // back under request code 200.
                Intent intent = new Intent(ReleaseResumeActivity.this, PositionDesActivity.class);
                intent.putExtra("POSITION_REQUIRE", positionRequirements);
                intent.putExtra("POSITION_DUTY", positionDuty);
                startActivityForResult(intent, 200);
                break;
            case R.id.rl_company_info:
                // The company screen needs an organization id, so an organization must be chosen
                // before this row does anything.
                if (TextUtils.isEmpty(orgId)) {
                    showToast("请选择组织");
                    return;
                }
                Intent intent1 = new Intent(ReleaseResumeActivity.this, CompanyInfoActivity.class);
                intent1.putExtra("ORG_ID", orgId);
                startActivityForResult(intent1, 120);
                break;
            case R.id.rl_recruit_save:
                if (HttpsContext.isLogin) {
                    publishPosition();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_city:
                if (HttpsContext.isLogin) {
                    Intent intent2 = new Intent(ReleaseResumeActivity.this, SelectProvinceActivity.class);
                    // The current city is passed along so the province screen can mark it; the
                    // choice returns under request code 130.
                    intent2.putExtra("CITY_ID", cityId);
                    startActivityForResult(intent2, 130);
                } else {
                    toLogin();
                }
                break;
        }
    }

    private void loadWorkYears() {
        // Requests the dictionary of experience options; each Dict supplies a display label and
        // the code that is sent to the server.
        sendRequest(new BeanListRequest("/a/dict/getDictList/work_years_number", RequestMethod.GET, Dict.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object o) {
                        handleResponse((BaseResp) o);
                    }

                    public void handleResponse(BaseResp<List<Dict>> response) {
                        List<Dict> list = response.getData();
                        // A null list leaves the previous options unchanged and shows no dialog.
                        if (list != null) {
                            onWorkYearsLoaded(list);
                        }
                    }
                });
    }

    private void onWorkYearsLoaded(List<Dict> list) {
        // Clearing first keeps repeated taps from appending duplicate entries and keeps labels and
        // values aligned by index.
        workYearsLabels.clear();
        workYearsValues.clear();
        for (Dict dict : list) {
            workYearsLabels.add(dict.getLabel());
            workYearsValues.add(dict.getValue());
        }
        showWorkYearsDialog();
    }

    private void showWorkYearsDialog() {
        AddressPicker picker = new AddressPicker(this, workYearsLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setTopLineVisible(false);
        picker.setLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("经验要求");
        picker.setTitleTextColor(0xff333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xff666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xff666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xff34B6FF, 0xff999999);
        picker.setTextSize(16);
        // Preselects the current choice so reopening the picker starts where the user left off.
        if (!TextUtils.isEmpty(workYearsLabel)) {
            picker.setSelectedItem(workYearsLabel);
        }
        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int index, String label) {
                workYearsLabel = label;
                experienceView.setText(workYearsLabel);
                // The picker index points into the label list, and the same index in the value
                // list gives the code to submit.
                workYearsNumber = workYearsValues.get(index);
            }
        });
        picker.show();
    }

    private void loadWorkTypes() {
        // Same pattern as the experience row, for the work type dictionary.
        sendRequest(new BeanListRequest("/a/dict/getDictList/work_type_number", RequestMethod.GET, Dict.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object o) {
                        handleResponse((BaseResp) o);
                    }

                    public void handleResponse(BaseResp<List<Dict>> response) {
                        List<Dict> list = response.getData();
                        if (list != null) {
                            onWorkTypesLoaded(list);
                        }
                    }
                });
    }

    /**
     * Rebuilds the work type pair in step so a picked index maps to its code.
     */
    private void onWorkTypesLoaded(List<Dict> list) {
        workTypeLabels.clear();
        workTypeValues.clear();
        for (Dict dict : list) {
            workTypeLabels.add(dict.getLabel());
            workTypeValues.add(dict.getValue());
        }
        showWorkTypeDialog();
    }

    private void showWorkTypeDialog() {
        AddressPicker picker = new AddressPicker(this, workTypeLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setTopLineVisible(false);
        picker.setLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("工作性质");
        picker.setTitleTextColor(0xff333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xff666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xff666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xff34B6FF, 0xff999999);
        picker.setTextSize(16);
        if (!TextUtils.isEmpty(workTypeLabel)) {
            picker.setSelectedItem(workTypeLabel);
        }
        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int index, String label) {
                workTypeLabel = label;
                workNatureView.setText(workTypeLabel);
                // Index-based lookup relies on workTypeValues having been filled in the same order
                // as workTypeLabels.
                workTypeNumber = workTypeValues.get(index);
            }
        });
        picker.show();
    }

    private void loadOrgs() {
        // Fetches the organizations the user may post for; each entry carries an org with an id
        // and names.
        sendRequest(new BeanListRequest("/a/u/recruit/position/chooseOrg", RequestMethod.GET, RecruitAuthentication.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object o) {
                        handleResponse((BaseResp) o);
                    }

                    public void handleResponse(BaseResp<List<RecruitAuthentication>> response) {
                        List<RecruitAuthentication> list = response.getData();
                        if (list != null) {
                            orgIds.clear();
                            orgNames.clear();
                            // An empty list shows a toast instead of a picker; a null list does
                            // nothing.
                            if (list.size() > 0) {
                                for (RecruitAuthentication i : list) {
                                    orgIds.add(i.getOrg().getId());
                                    // Falling back to the short name keeps exactly one name per
                                    // id, so orgNames stays aligned with orgIds.
                                    if (!TextUtils.isEmpty(i.getOrg().getOrgName())){
                                        orgNames.add(i.getOrg().getOrgName());
                                    }else {
                                        orgNames.add(i.getOrg().getShortName());
                                    }
                                }
                                showOrgDialog();
                            } else {
                                showToast("您当前没有更多组织！");
                            }
                        }
                    }
                });
    }

    private void showOrgDialog() {
        final AddressPicker picker = new AddressPicker(this, orgNames);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setTopLineVisible(false);
        picker.setLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("选择当前组织");
        picker.setTitleTextColor(0xff333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xff333333);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xff333333);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xff34B6FF, 0xff999999);
        picker.setTextSize(16);
        // Preselects the organization already chosen or loaded from the posting.
        if (!TextUtils.isEmpty(orgName)) {
            picker.setSelectedItem(orgName);
        }
        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int index, String label) {
                orgName = label;
                orgNameView.setText(orgName);
                // The chosen index selects the id from orgIds, which is what publishPosition
                // checks and sends.
                orgId = orgIds.get(index);
            }
        });
        picker.show();
    }

    private void loadSalaryRange() {
        // Fetches the salary steps as plain strings in thousands, without unit.
        sendRequest(new BeanListRequest("/a/recruit/findKList", RequestMethod.GET, String.class), new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(BaseResp<List<String>> response) {
                List<String> list = response.getData();
                // At least two steps are needed because the dialog drops one entry from each bound
                // list.
                if (list != null && list.size() > 1) {
                    showSalaryDialog(list);
                }
            }
        });
    }

    /**
     * Builds two lists from the same steps with a "k" suffix: labels feed the lower-bound wheel
     * and values the upper-bound wheel.
     */
    private void showSalaryDialog(List<String> list) {
        final List<String> labels = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String salary = list.get(i);
            labels.add(salary + "k");
            values.add(salary + "k");
        }
        // the lower bound cannot be the last value and the upper bound cannot be the first
        labels.remove(labels.get(labels.size() - 1));
        // Removing by object works because both lists hold equal strings at index 0; with steps
        // "3","5","8" the lower wheel gets "3k","5k" and the upper wheel "5k","8k".
        values.remove(labels.get(0));
        RangePicker picker = new RangePicker(this, labels, values);
        picker.setTitleText("薪资要求(月薪，单位:千元)");
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setLineColor(Color.parseColor("#cccccc"));
        picker.setTextColor(Color.parseColor("#34b6ff"), Color.parseColor("#999999"));
        picker.setCanLoop(true);
        picker.setWeightEnable(true);
        // Preselection happens only when a loaded posting supplied both saved indexes.
        if (payDownPosition != null && payUpPosition != null) {
            picker.setSelectedIndex(payDownPosition, payUpPosition);
        }
        picker.setCanLoop(false);
        picker.setTextSize(14);
        picker.setContentPadding(15, 10);
        picker.setOnRangeSelectListener(new RangePicker.OnRangeSelectListener() {
            @Override
            public void onSelected(int startIndex, int endIndex) {
                String min = labels.get(startIndex);
                String max = values.get(endIndex);
                // Stripping the suffix stores plain numbers, for example "8k" becomes "8", which
                // publishPosition later parses as an integer.
                minSalary = min.replace("k", "");
                maxSalary = max.replace("k", "");
                salaryView.setText(min + "-" + max);
            }
        });
        picker.show();
    }

    private void loadEducation() {
        // Loads the schooling dictionary; the chosen code is sent as the lowest schooling
        // requirement.
        sendRequest(new BeanListRequest("/a/dict/getDictList/highest_schooling_number", RequestMethod.GET, Dict.class),
                new HttpListener() {
                    @Override
                    public void onSucceed(Object o) {
                        handleResponse((BaseResp) o);
                    }

                    public void handleResponse(BaseResp<List<Dict>> response) {
                        List<Dict> list = response.getData();
                        if (list != null) {
                            onEducationLoaded(list);
                        }
                    }
                });
    }

    /**
     * Refills the schooling pair in step so the picker index maps to its code.
     */
    private void onEducationLoaded(List<Dict> list) {
        schoolingLabels.clear();
        schoolingValues.clear();
        for (Dict dict : list) {
            schoolingLabels.add(dict.getLabel());
            schoolingValues.add(dict.getValue());
        }
        showEducationDialog();
    }

    private void showEducationDialog() {
        AddressPicker picker = new AddressPicker(this, schoolingLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setTopLineVisible(false);
        picker.setLineColor(0xff333333);
        picker.setTopHeight(44);
        picker.setTitleText("学历");
        picker.setTitleTextColor(0xff333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xff666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xff666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xff34B6FF, 0xff999999);
        picker.setTextSize(16);
        if (!TextUtils.isEmpty(schoolingLabel)) {
            picker.setSelectedItem(schoolingLabel);
        }
        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onSelected(int index, String label) {
                schoolingLabel = label;
                schoolRecordView.setText(schoolingLabel);
                // The label is shown and kept for preselection, while the matching value is what
                // the request carries.
                schoolingNumber = schoolingValues.get(index);
            }
        });
        picker.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first missing one with its own toast, so
     * only one message appears per tap.
     */
    private void publishPosition() {
        String positionName = placeEdit.getText().toString();
        String advertisePersonCount = recruitCountEdit.getText().toString();
        if (TextUtils.isEmpty(positionName)) {
            showToast("请填写职位名称");
            return;
        }
        if (TextUtils.isEmpty(advertisePersonCount)) {
            showToast("请填写招聘人数");
            return;
        }
        if (TextUtils.isEmpty(orgId)) {
            showToast("请选择组织");
            return;
        }
        if (TextUtils.isEmpty(workTypeNumber)) {
            showToast("请选择工作性质");
            return;
        }
        if (TextUtils.isEmpty(minSalary) || TextUtils.isEmpty(maxSalary)) {
            showToast("请选择薪资范围");
            return;
        }
        if (TextUtils.isEmpty(cityId)) {
            showToast("请选择工作地点");
            return;
        }
        if (TextUtils.isEmpty(workYearsNumber)) {
            showToast("请选择经验要求");
            return;
        }
        if (TextUtils.isEmpty(schoolingNumber)) {
            showToast("请选择最低学历");
            return;
        }
        if (TextUtils.isEmpty(positionDuty)) {
            showToast("请填写岗位职责");
            return;
        }
        if (TextUtils.isEmpty(positionRequirements)) {
            showToast("请填写岗位要求");
            return;
        }

        // Runs after the emptiness checks so both strings are non-empty before parsing; a minimum
        // of 8 with a maximum of 5 is rejected here.
        if (Integer.parseInt(minSalary) > Integer.parseInt(maxSalary)) {
            showToast("最低工资不能大于最高工资");
            return;
        }
        RecruitPosition position = new RecruitPosition();
        // Carries the id from the intent extra, which is empty or null when creating a new
        // posting.
        position.setId(positionId);
        position.setPositionName(positionName);
        SysOrg sysOrg = new SysOrg();
        sysOrg.setId(orgId);
        position.setOrg(sysOrg);
        Area area = new Area();
        area.setId(cityId);
        SysOfficeExtendInfo sysOfficeExtendInfo = new SysOfficeExtendInfo();
        // The office id comes from the company screen result or from the loaded posting.
        sysOfficeExtendInfo.setOffice(new Office(officeId));
        position.setSysOfficeExtendInfo(sysOfficeExtendInfo);
        position.setCity(area);
        position.setWorkTypeNumber(workTypeNumber);
        position.setMonthlyPayDown(Integer.valueOf(minSalary));
        position.setMonthlyPayUp(Integer.valueOf(maxSalary));
        position.setWorkYearsNumber(workYearsNumber);
        position.setLowestSchoolingNumber(schoolingNumber);
        position.setAdvertisePersonCount(advertisePersonCount);
        position.setPositionResponsibility(positionDuty);
        position.setPositionRequirements(positionRequirements);

        // The response body is typed Void, so the success handler only reacts to success and reads
        // no data.
        BeanRequest<Void> request = new BeanRequest<>("/a/u/recruit/position/productPosition", RequestMethod.POST, Void.class);
        request.setRequestBody(position);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(BaseResp<Void> response) {
                Intent intent = new Intent(ReleaseResumeActivity.this, CommitOverActivity.class);
                // Finishing after starting the completion screen means back does not return to the
                // submitted form.
                intent.putExtra("DATA_TYPE", 4);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled screen, changes nothing; the result code
        // itself is not checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 120:
                // Request code 120 is the company screen, which returns the company name to show
                // and the office id to submit.
                String companyName = data.getStringExtra("COMPANY_NAME");
                officeId = data.getStringExtra("OFFICE_ID");
                companyStatusView.setText(companyName);
                break;
            case 130:
                String cityName = data.getStringExtra("CITY_NAME");
                // Request code 130 is the province screen, which returns the city name to show and
                // the id to submit.
                cityId = data.getStringExtra("CITY_ID");
                workPlaceView.setText(cityName);
                break;
            case 200:
                // Request code 200 replaces both texts; getStringExtra returns null for a missing
                // extra, which publishPosition then reports as unfilled.
                positionDuty = data.getStringExtra("POSITION_DUTY");
                positionRequirements = data.getStringExtra("POSITION_REQUIRE");
                break;
            default:
                break;
        }
    }
}
