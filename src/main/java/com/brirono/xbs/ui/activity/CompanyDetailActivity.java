/*
 * Shows a read-only company profile for the organisation id passed in the launching intent's
 * "ORG_ID" extra. onCreate binds the text views and then starts the fetch. loadCompany picks the
 * endpoint by login state and parses the reply into a RecruitCompany. It hands that to
 * showCompany, which fills the views, while errors go to the base activity's handleError. The
 * toolbar's left item closes the screen.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RecruitCompany;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 公司信息
 */

public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {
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
		// initViews must run before loadCompany, because the asynchronous callback writes into the
		// views that initViews binds.
		initViews();
		loadCompany();
	}

	private void initViews() {
		setSupportActionBar((Toolbar) findView(R.id.toolbar));
		findView(R.id.tv_left).setOnClickListener(this);
		((TextView) findView(R.id.tv_center)).setText("公司信息");
		companyNameView = (TextView) findView(R.id.tv_company_name);
		foundingTimeView = (TextView) findView(R.id.tv_company_time);
		personCountView = (TextView) findView(R.id.tv_company_number);
		capitalView = (TextView) findView(R.id.tv_company_capital);
		corporateNameView = (TextView) findView(R.id.tv_corporate_name);
		websiteView = (TextView) findView(R.id.tv_company_website);
		addressView = (TextView) findView(R.id.tv_company_address);
		introductionView = (TextView) findView(R.id.tv_company_introduction);
	}

	private void loadCompany() {
		// The id becomes the last path segment of whichever endpoint is chosen below.
		String orgId = getIntent().getStringExtra("ORG_ID");
		String url;
		// logged-in users use the authenticated endpoint
		if (LoginState.loggedIn) {
			url = "a/u/recruit/position/getRecruitCompany/" + orgId;
		} else {
			url = "a/recruit/findRecruitCompany/" + orgId;
		}
		ApiClient.get(this, url, new HttpCallback() {
			@Override
			public void onSuccess(String string, Call call, Response response) {
				RecruitCompany recruitCompany = JsonUtils.parseData(string, RecruitCompany.class);
				// showCompany checks for null itself, so a null parse result needs no handling
				// here.
				showCompany(recruitCompany);
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				CompanyDetailActivity.this.handleError(response);
			}
		});
	}

	private void showCompany(RecruitCompany recruitCompany) {
		// With a null company nothing is written, and every view keeps its layout text.
		if (recruitCompany != null) {
			companyNameView.setText(safeText(recruitCompany.getCompanyName()));
			foundingTimeView.setText(safeText(recruitCompany.getFoundingTime()));
			personCountView.setText(safeText(recruitCompany.getPersonCountScopeLabel()));
			String registeredCapital = recruitCompany.getRegisteredCapital();
			// The unit suffix is added only to a non-empty value, so "500" shows as "500万"; an
			// empty capital leaves the view as laid out rather than showing the unit alone.
			if(!TextUtils.isEmpty(registeredCapital))
			capitalView.setText(registeredCapital+"万");
			// The next three fields get a label prefix in front of the value, while name, time,
			// count and summary are shown bare.
			corporateNameView.setText("法人代表："+safeText(recruitCompany.getCorporateRepresentative()));
			websiteView.setText("公司官网："+safeText(recruitCompany.getCompanyOfficialWebsite()));
			addressView.setText("公司地址："+safeText(recruitCompany.getCompanyAddress()));
			introductionView.setText(safeText(recruitCompany.getCompanySummary()));
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			// tv_left is the only id handled; clicks on any other view do nothing.
			case R.id.tv_left:
				finish();
				break;
		}
	}
}
