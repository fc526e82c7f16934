/*
 * Lets a logged-in user edit and submit the company profile for the organization id in the ORG_ID
 * intent extra. After the views are bound, two independent requests go out: one prefills the form
 * and records the office id, company id, summary, person-count value and founding time; the other
 * fetches the organization's offices to feed the company picker. Picker dialogs and a child editor
 * screen update those same fields. saveCompany then validates the form, posts everything in one
 * SysOfficeExtendInfo and returns the company name and office id to the caller; without a login it
 * goes to login instead.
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
import com.brirono.xbs.bean.Dict;
import com.brirono.xbs.bean.user.Office;
import com.brirono.xbs.bean.user.SysOfficeExtendInfo;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class CompanyInfoActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText companyNameEdit;
    private EditText corporateNameEdit;
    private EditText capitalEdit;
    private EditText websiteEdit;
    private EditText addressEdit;
    private TextView introductionView;
    private TextView peopleCountView;
    private TextView buildTimeView;

    /**
     * Parallel lists filled by showOffices: the id at index i belongs to the name at index i,
     * which is how a picked position maps back to an office id.
     */
    private List<String> officeIds;
    private List<String> officeNames;

    private String orgId;
    private String officeId;  // 所属机构id
    private String companyId;  // 公司id
    private String companyName;  // 公司名字或机构名字
    private String officeName;
    private String foundingTime; // 成立日期
    private String personCountScope;  // 人员规模
    /**
     * Also parallel: the picker shows the labels, and the value at the same index is what gets
     * stored in personCountScope and sent on save.
     */
    private List<String> personCountLabels;  // 人员规模文字说明
    private List<String> personCountValues;  // 人员规模值
    private String companySummary;  // 公司简介

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);

        initViews();
        loadData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);

        TextView textView = findViewById(R.id.tv_center);
        textView.setText("公司信息");

        companyNameEdit = findViewById(R.id.edit_company_name);
        corporateNameEdit = findViewById(R.id.edit_corporation_name);
        capitalEdit = findViewById(R.id.edit_register_capital);
        websiteEdit = findViewById(R.id.edit_official_website);
        addressEdit = findViewById(R.id.edit_company_address);

        introductionView = findViewById(R.id.tv_company_introduction);
        peopleCountView = findViewById(R.id.tv_people_count);
        buildTimeView = findViewById(R.id.tv_build_time);

        personCountLabels = new ArrayList<>();
        personCountValues = new ArrayList<>();
        officeIds = new ArrayList<>();
        officeNames = new ArrayList<>();

        orgId = getIntent().getStringExtra("ORG_ID");
        // The company name field also works as a button that opens the office picker once offices
        // are available.
        companyNameEdit.setOnClickListener(this);
        findViewById(R.id.rl_company).setOnClickListener(this);
        findViewById(R.id.rl_people_count).setOnClickListener(this);
        findViewById(R.id.rl_build_time).setOnClickListener(this);
        findViewById(R.id.rl_save_company).setOnClickListener(this);
        findViewById(R.id.rl_company_introduction).setOnClickListener(this);
    }

    private void loadData() {
        orgId = getIntent().getStringExtra("ORG_ID");

        // The two requests are independent and may complete in either order. The profile response
        // sets the office id and name, and the office list only fills the picker lists.
        loadCompanyInfo();
        loadOffices();
    }

    private void loadCompanyInfo() {
        // Same choice as on the detail screen: the public findCompany path by default, the /a/u/
        // getCompany path when logged in.
        String path = "/a/sysOffice/findCompany/" + orgId;
        if (HttpsContext.isLogin) {
            path = "/a/u/sysOffice/getCompany/" + orgId;
        }

        BeanRequest request = new BeanRequest<>(path, RequestMethod.GET, SysOfficeExtendInfo.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleCompany((BaseResp<SysOfficeExtendInfo>) response);
            }

            private void handleCompany(BaseResp<SysOfficeExtendInfo> response) {
                showCompanyInfo(response.getData());
            }
        });
    }

    private void loadOffices() {
        // Without an org id the office list is never fetched, so officeNames stays empty and the
        // company picker never opens.
        if (TextUtils.isEmpty(orgId)) {
            return;
        }

        BeanListRequest request = new BeanListRequest<>("/a/u/sysOffice/findListByOrg/" + orgId,
                RequestMethod.GET, Office.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleOffices((BaseResp<List<Office>>) response);
            }

            private void handleOffices(BaseResp<List<Office>> response) {
                showOffices(response.getData());
            }
        });
    }

    private void showOffices(List<Office> offices) {
        if (offices == null) {
            return;
        }

        // Cleared first so a repeated call replaces the lists instead of appending to them, which
        // keeps ids and names index-aligned.
        officeIds.clear();
        officeNames.clear();

        // When offices exist, the hint asks the user to pick one. When the list is empty, the
        // field is made focusable so a name can be typed instead.
        if (offices.size() > 0) {
            for (Office office : offices) {
                officeIds.add(office.getId());
                officeNames.add(office.getName());
            }
            companyNameEdit.setHint("请选择公司");

        }else {
            companyNameEdit.setFocusable(true);
        }
    }

    private void showCompanyInfo(SysOfficeExtendInfo info) {
        if (info != null) {
            // Kept for the save request, which sends it back as the profile id.
            companyId = info.getId();

            Office office = info.getOffice();
            if (office != null) {
                officeName = office.getName();
                officeId = office.getId();

                companyNameEdit.setText(officeName);
            }

            String introduction = info.getCompanySummary();
            // Each optional field is copied only when it is non-empty, so blank server values
            // leave both the layout text and the held field unchanged.
            if (!TextUtils.isEmpty(introduction)) {
                companySummary = introduction;
                introductionView.setText(companySummary);
            }

            String personCountScope = info.getPersonCountScopeLabel();
            if (!TextUtils.isEmpty(personCountScope)) {
                // The view shows the label, but the field stores the underlying scope value,
                // because that value is what save sends.
                this.personCountScope = info.getPersonCountScope();
                peopleCountView.setText(personCountScope);
            }

            String address = info.getCompanyAddress();
            if (!TextUtils.isEmpty(address)) {
                addressEdit.setText(address);
            }

            String foundingTime = info.getFoundingTime();
            if (!TextUtils.isEmpty(foundingTime)) {
                // Held in the field because showDatePicker parses it to preselect a year and
                // month, and save sends it back.
                this.foundingTime = foundingTime;
                buildTimeView.setText(this.foundingTime);
            }

            String corporateName = info.getCorporateRepresentative();
            if (!TextUtils.isEmpty(corporateName)) {
                corporateNameEdit.setText(corporateName);
            }

            String capital = info.getRegisteredCapital();
            if (!TextUtils.isEmpty(capital)) {
                capitalEdit.setText(capital);
            }

            String website = info.getCompanyOfficialWebsite();
            if (!TextUtils.isEmpty(website)) {
                websiteEdit.setText(website);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.rl_build_time:  // 公司成立日期
                showDatePicker();
                break;

            case R.id.rl_people_count:  // 选择人员规模
                loadPersonCountScopes();
                break;

            case R.id.rl_company_introduction: // 编辑公司简介
                Intent intent = new Intent(this, WorkContentActivity.class);
                intent.putExtra("COMPANY_DESCRIBE", companySummary);
                intent.putExtra("FLAG", "7");
                // Request code 105 is matched in onActivityResult to read the edited summary back;
                // COMPANY_DESCRIBE carries the current summary in and the edited one out.
                startActivityForResult(intent, 105);
                break;

            case R.id.rl_company:  // 选择公司
                // The picker opens only when the office list has entries, so taps before the list
                // response arrives do nothing.
                if (officeNames != null && officeNames.size() > 0) {
                    showOfficePicker();
                }
                break;

            case R.id.rl_save_company:  // 保存公司信息
                // Saving depends on the shared login flag; without a login, toLogin is called and
                // nothing is sent.
                if (HttpsContext.isLogin) {
                    saveCompany();

                }else {
                    toLogin();
                }
                break;

            case R.id.edit_company_name:  // 选择机构
                if (officeNames != null && officeNames.size() > 0) {
                    showOfficePicker();
                }
                break;
        }
    }

    private void showOfficePicker() {
        AddressPicker picker = new AddressPicker(this, officeNames);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);
        picker.setTitleText("公司名称");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xFFFE880E, 0xFF999999);
        picker.setTextSize(16);

        // Preselects the office name currently held, so reopening the picker starts at the current
        // choice.
        if (!TextUtils.isEmpty(officeName)) {
            picker.setSelectedItem(officeName);
        }

        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onPicked(int position, String value) {
                companyNameEdit.setText(value);
                // The picked position indexes officeIds, which relies on officeIds and officeNames
                // having been filled in the same order.
                officeId = officeIds.get(position);
            }
        });
        picker.show();
    }

    private void showDatePicker() {
        // 只选择年月
        DateTimeWheelPicker picker = new DateTimeWheelPicker(this, DateTimePicker.YEAR_MONTH);
        picker.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        picker.setWidth(picker.getScreenWidthPixels());
        picker.setTextColor(Color.parseColor("#fe8600"), Color.parseColor("#999999"));
        picker.setSubmitTextColor(Color.parseColor("#333333"));
        picker.setCancelTextColor(Color.parseColor("#333333"));
        picker.setTopLineColor(Color.parseColor("#cccccc"));
        picker.setCycleDisable(false);
        picker.setTitleText("成立时间");
        // Selectable range runs from January 1970 to December 2050.
        picker.setRangeStart(1970, 1);
        picker.setRangeEnd(2050, 12);

        if (!TextUtils.isEmpty(foundingTime)) {
            // Expects the year.month form that setFoundingTime writes. The dot is escaped because
            // split takes a regex: "2010.06" gives ["2010", "06"] and preselects 2010 and 6.
            String[] times = foundingTime.split("\\.");
            String year = times[0];
            String month = times[1];

            picker.setSelectedItem(Integer.valueOf(year), Integer.valueOf(month));
        }

        picker.setOnDatePickListener((selectYear, selectMonth) -> setFoundingTime(selectYear, selectMonth));
        picker.show();
    }

    private void setFoundingTime(String year, String month) {
        // Joins the picker's strings with a dot, e.g. year "2010" and month "06" give "2010.06";
        // showDatePicker parses the same form back.
        foundingTime = year + "." + month;
        buildTimeView.setText(foundingTime);
    }

    private void loadPersonCountScopes() {
        // The scope options are fetched again on every tap rather than cached, and the picker
        // opens only after the response arrives.
        BeanListRequest request = new BeanListRequest<>("/a/dict/getDictList/person_count_scope",
                RequestMethod.GET, Dict.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleDicts((BaseResp<List<Dict>>) response);
            }

            private void handleDicts(BaseResp<List<Dict>> response) {
                List<Dict> dicts = response.getData();
                // A null list keeps the previous options and shows no picker.
                if (dicts == null) {
                    return;
                }

                fillPersonCountLists(dicts);
            }
        });
    }

    private void fillPersonCountLists(List<Dict> dicts) {
        // Cleared first so each fetch replaces the options and labels stay index-aligned with
        // values.
        personCountLabels.clear();
        personCountValues.clear();

        for (Dict dict : dicts) {
            personCountLabels.add(dict.getLabel());
            personCountValues.add(dict.getValue());
        }

        showPersonCountPicker();
    }

    private void showPersonCountPicker() {
        AddressPicker picker = new AddressPicker(this, personCountLabels);
        picker.setTopBackgroundColor(Color.WHITE);
        picker.setCanceledOnTouchOutside(false);
        picker.setTopLineColor(0xFF333333);
        picker.setTopHeight(44);
        picker.setTitleText("人数规模");
        picker.setTitleTextColor(0xFF333333);
        picker.setTitleTextSize(16);
        picker.setCancelTextColor(0xFF666666);
        picker.setCancelTextSize(17);
        picker.setSubmitTextColor(0xFF666666);
        picker.setSubmitTextSize(17);
        picker.setTextColor(0xFFFE880E, 0xFF999999);
        picker.setTextSize(16);

        if (!TextUtils.isEmpty(personCountScope)) {
            picker.setSelectedItem(personCountScope);
        }

        picker.setOnAddressSelectListener(new AddressPicker.OnAddressSelectListener() {
            @Override
            public void onPicked(int position, String value) {
                peopleCountView.setText(value);
                // The view shows the label while the field stores the value at the same position,
                // e.g. picking position 2 stores personCountValues.get(2).
                personCountScope = personCountValues.get(position);
            }
        });
        picker.show();
    }

    private void saveCompany() {
        // Stored in a field rather than a local because the success callback returns it to the
        // caller.
        companyName = companyNameEdit.getText().toString();
        String companyAddress = addressEdit.getText().toString();
        String corporateName = corporateNameEdit.getText().toString();
        String capital = capitalEdit.getText().toString();
        // Lower-cased before validation, so a typed WWW prefix passes the prefix check below and
        // is sent in lower case.
        String website = websiteEdit.getText().toString().toLowerCase();

        if (TextUtils.isEmpty(companyName)) {
            showToast("请填写公司名称");
            return;
        }

        if (TextUtils.isEmpty(companyAddress)) {
            showToast("请填写公司地址");
            return;
        }

        if (TextUtils.isEmpty(corporateName)) {
            showToast("请填写公司法人代表");
            return;
        }

        if (TextUtils.isEmpty(capital)) {
            showToast("请填写公司注册资本");
            return;
        }

        if (TextUtils.isEmpty(website)) {
            showToast("请填写公司官网");
            return;
        }
        if (!website.startsWith("www")) {
            showToast("请填写正确格式的网址");
            return;
        }

        // Fields not on the form come from earlier steps. The office id comes from the profile or
        // the picker, the company id from the profile, the summary from the editor screen, the
        // scope value from the picker, and the founding time from the profile or the date picker.
        // Any of these that were never set are sent as null.
        SysOfficeExtendInfo info = new SysOfficeExtendInfo();
        Office office = new Office();
        office.setId(officeId);
        office.setName(companyName);
        info.setOffice(office);
        info.setId(companyId);
        info.setCompanySummary(companySummary);
        info.setPersonCountScope(personCountScope);
        info.setCompanyAddress(companyAddress);
        info.setCorporateRepresentative(corporateName);
        info.setRegisteredCapital(capital);
        info.setCompanyOfficialWebsite(website);
        info.setFoundingTime(foundingTime);
        // The organization is sent only by its id, wrapped in a SysOrg.
        SysOrg org = new SysOrg();
        org.setId(orgId);
        info.setOrg(org);

        BeanRequest request = new BeanRequest<>("/a/u/sysOffice/improveCompanyInfo",
                RequestMethod.POST, Void.class);
        request.setRequestBody(info);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleSaved((BaseResp<Void>) response);
            }

            private void handleSaved(BaseResp<Void> response) {
                Intent intent = new Intent();
                intent.putExtra("COMPANY_NAME", companyName);
                intent.putExtra("OFFICE_ID", officeId);
                // The caller receives the name as typed and the office id, which came from either
                // the profile or the picker.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen can finish without a result intent; this check keeps extras from being
        // read off null.
        if (data == null) {
            return;
        }

        switch (requestCode) {

            // 选择公司简介
            case 105:
                // The edited summary is held for save and shown at once.
                companySummary = data.getStringExtra("COMPANY_DESCRIBE");
                introductionView.setText(companySummary);
                break;
        }
    }
}
