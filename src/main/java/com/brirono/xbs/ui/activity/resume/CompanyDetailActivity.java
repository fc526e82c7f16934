/*
 * Shows a read-only company profile for the organization id passed in the launching intent's
 * ORG_ID extra. onCreate binds the text views first and then fetches the profile, so the response
 * handler writes into view fields that are already set. The request path depends on the shared
 * login flag. When the response arrives, showCompany fills each view and puts empty text in place
 * of missing values, and the back arrow closes the screen.
 */
package com.brirono.xbs.ui.activity.resume;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.Office;
import com.brirono.xbs.bean.user.SysOfficeExtendInfo;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

public class CompanyDetailActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView companyNameView;
    private TextView foundingTimeView;
    private TextView personCountView;
    private TextView capitalView;
    private TextView corporateNameView;
    private TextView websiteView;
    private TextView addressView;
    private TextView introductionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);

        initViews();
        // Must run after initViews, because the success callback writes into the view fields,
        // which stay null until initViews has bound them.
        loadCompany();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);

        TextView textView = findViewById(R.id.tv_center);
        textView.setText("公司信息");

        companyNameView = findViewById(R.id.tv_company_name);
        foundingTimeView = findViewById(R.id.tv_company_time);
        personCountView = findViewById(R.id.tv_company_number);
        capitalView = findViewById(R.id.tv_company_capital);
        corporateNameView = findViewById(R.id.tv_corporate_name);
        websiteView = findViewById(R.id.tv_company_website);
        addressView = findViewById(R.id.tv_company_address);
        introductionView = findViewById(R.id.tv_company_introduction);
    }

    private void loadCompany() {
        String orgId = getIntent().getStringExtra("ORG_ID");
        // The public findCompany endpoint is the default; a logged-in session switches to the
        // /a/u/ getCompany endpoint for the same org id.
        String path = "/a/sysOffice/findCompany/" + orgId;
        if (HttpsContext.isLogin) {
            path = "/a/u/sysOffice/getCompany/" + orgId;
        }

        BeanRequest request = new BeanRequest<>(path, RequestMethod.GET, SysOfficeExtendInfo.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                // The unchecked cast relies on the request having been built for
                // SysOfficeExtendInfo, so the response data is of that type.
                handleCompany((BaseResp<SysOfficeExtendInfo>) response);
            }

            private void handleCompany(BaseResp<SysOfficeExtendInfo> response) {
                showCompany(response.getData());
            }
        });
    }

    private void showCompany(SysOfficeExtendInfo info) {
        // A null payload leaves every view with its layout text; a null office skips only the
        // company name.
        if (info != null) {
            Office office = info.getOffice();
            if (office != null) {
                String companyName = emptyIfNull(office.getName());
                companyNameView.setText(companyName);
            }

            String foundingTime = emptyIfNull(info.getFoundingTime());
            foundingTimeView.setText(foundingTime);

            String personCountScope = emptyIfNull(info.getPersonCountScopeLabel());
            personCountView.setText(personCountScope);

            // Capital is the one field not passed through emptyIfNull. When it is null or empty,
            // the view keeps its layout text instead of showing a bare unit; otherwise the unit
            // suffix is appended, so "500" is shown as "500万".
            String capital = info.getRegisteredCapital();
            if (!TextUtils.isEmpty(capital)) {
                capital += "万";
                capitalView.setText(capital);
            }

            // The three labelled lines always show their prefix, even when the value is missing,
            // because emptyIfNull turns null into empty text.
            String corporateName = "法人代表：" + emptyIfNull(info.getCorporateRepresentative());
            corporateNameView.setText(corporateName);

            String website = "公司官网：" + emptyIfNull(info.getCompanyOfficialWebsite());
            websiteView.setText(website);

            String address = "公司地址：" + emptyIfNull(info.getCompanyAddress());
            addressView.setText(address);

            String introduction = emptyIfNull(info.getCompanySummary());
            introductionView.setText(introduction);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * Returns the value unchanged, or empty text for null, so setText never receives null and the
     * prefixed strings never contain the word null from string concatenation.
     */
    private String emptyIfNull(String value) {
        if (value == null) {
            value = "";
        }
        return value;
    }
}
