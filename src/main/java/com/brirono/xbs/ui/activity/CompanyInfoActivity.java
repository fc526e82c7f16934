/*
 * Lets the user edit a company profile and save it back as JSON. It loads from the same two
 * endpoints as the detail screen and fills edit texts for the plain fields. Values with no edit
 * text (company id, summary, founding time, person-count scope) are held in fields so saveCompany
 * can send them. The summary is edited in WorkContentActivity under request code 105, the founding
 * time in a wheel date picker, and the person count in an option picker filled from a dictionary
 * request on each tap. Saving needs login and five non-empty text fields, posts to
 * improveCompanyInfo, and finishes the activity on success.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.provider.file.picker.WheelDatePicker;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.PoliticalStatus;
import com.brirono.xbs.data.bean.RecruitCompany;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText companyNameEdit;
	private EditText corporationEdit;
	private EditText capitalEdit;
	private EditText websiteEdit;
	private EditText addressEdit;
	private TextView introductionView;
	private TextView peopleCountView;
	private TextView buildTimeView;
	/**
	 * Read from the intent in loadCompany and reused by saveCompany as the id of the company's
	 * SysOrg.
	 */
	private String orgId;
	/**
	 * Taken from the loaded record so the save targets it; it stays null if the load has not
	 * returned a company.
	 */
	private String companyId;
	/**
	 * Kept as "year.month" whether it comes from the server or the date picker, and sent in that
	 * form on save.
	 */
	private String foundingTime;
	private String companySummary;
	/**
	 * Parallel lists: the label at index i belongs to the value at index i. Both are rebuilt
	 * together, so a picker index maps straight to a value.
	 */
	private List<String> personCountLabels;
	private List<String> personCountValues;
	/**
	 * Holds the dictionary value, both after a load and once the user picks from the picker.
	 * saveCompany sends whichever it holds at that moment.
	 */
	private String personCountScope;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info);
		initViews();
		loadCompany();
	}

	private void loadCompany() {
		orgId = getIntent().getStringExtra("ORG_ID");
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
				showCompany(recruitCompany);
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				CompanyInfoActivity.this.handleError(response);
			}
		});
	}

	private void showCompany(RecruitCompany recruitCompany) {
		if (recruitCompany != null) {
			// companyId is copied before any field checks, so any non-null company sets it.
			companyId = recruitCompany.getId();
			companyNameEdit.setText(recruitCompany.getCompanyName());
			// The local shadows the field; the field changes only for a non-empty summary, so an
			// empty one keeps the earlier value.
			String companySummary = recruitCompany.getCompanySummary();
			if (!TextUtils.isEmpty(companySummary)) {
				this.companySummary = companySummary;
				introductionView.setText(safeText(this.companySummary));
			}
			String personCountScopeLabel = recruitCompany.getPersonCountScopeLabel();
			// The scope value is stored only when its label is present, so the stored value and
			// the shown label stay in step.
			if (!TextUtils.isEmpty(personCountScopeLabel)) {
				this.personCountScope = recruitCompany.getPersonCountScope();
				peopleCountView.setText(personCountScopeLabel);
			}
			String companyAddress = recruitCompany.getCompanyAddress();
			if (!TextUtils.isEmpty(companyAddress)) {
				addressEdit.setText(companyAddress);
			}
			String foundingTime = recruitCompany.getFoundingTime();
			if (!TextUtils.isEmpty(foundingTime)) {
				this.foundingTime = foundingTime;
				buildTimeView.setText(this.foundingTime);
			}

			String corporateRepresentative = recruitCompany.getCorporateRepresentative();
			if (!TextUtils.isEmpty(corporateRepresentative)) {
				corporationEdit.setText(corporateRepresentative);
			}
			String registeredCapital = recruitCompany.getRegisteredCapital();
			if (!TextUtils.isEmpty(registeredCapital)) {
				capitalEdit.setText(registeredCapital);
			}
			String companyOfficialWebsite = recruitCompany.getCompanyOfficialWebsite();
			if (!TextUtils.isEmpty(companyOfficialWebsite)) {
				websiteEdit.setText(companyOfficialWebsite);
			}
		}
	}

	private void initViews() {
		setSupportActionBar((Toolbar) findView(R.id.toolbar));
		findView(R.id.tv_left).setOnClickListener(this);
		((TextView) findView(R.id.tv_center)).setText("公司信息");
		companyNameEdit = (EditText) findView(R.id.edit_company_name);
		corporationEdit = (EditText) findView(R.id.edit_corporation_name);
		capitalEdit = (EditText) findView(R.id.edit_register_capital);
		websiteEdit = (EditText) findView(R.id.edit_official_website);
		addressEdit = (EditText) findView(R.id.edit_company_address);

		introductionView = (TextView) findView(R.id.tv_company_introduction);
		peopleCountView = (TextView) findView(R.id.tv_people_count);
		buildTimeView = (TextView) findView(R.id.tv_build_time);
		// Both lists start empty; they fill only after the dictionary request for the picker
		// succeeds.
		personCountLabels = new ArrayList<>();
		personCountValues = new ArrayList<>();

		findView(R.id.rl_company_introduction).setOnClickListener(this);
		findView(R.id.rl_people_count).setOnClickListener(this);
		findView(R.id.rl_build_time).setOnClickListener(this);
		findView(R.id.rl_save_company).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.rl_company_introduction:
				Intent intent = new Intent(this, WorkContentActivity.class);
				// The current summary goes along as the starting text, and the result comes back
				// through onActivityResult under the same request code 105.
				intent.putExtra("COMPANY_DESCRIBE", companySummary);
				intent.putExtra("FLAG", "7");
				startActivityForResult(intent, 105);
				break;
			case R.id.rl_people_count:
				// Each tap fetches the dictionary again, and the picker opens only after that
				// request succeeds.
				loadPersonCountOptions();
				break;
			case R.id.rl_build_time:
				showBuildTimePicker();
				break;
			case R.id.rl_save_company:
				// Saving needs a logged-in session; otherwise the user is sent to login and
				// nothing is posted.
				if (LoginState.loggedIn) {
					saveCompany();

				} else {
					toLogin();
				}
				break;
		}
	}

	private void showBuildTimePicker() {
		WheelDatePicker picker = new WheelDatePicker(this, 1);
		// 81 = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
		picker.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Starts on the current year; setSelectedDate below overrides this when a founding time is
		// already held.
		picker.setSelectedYear(picker.currentYear());
		picker.setTextColor(Color.parseColor("#fe8600"),
		          Color.parseColor("#999999"));
		picker.setSubmitTextColor(Color.parseColor("#333333"));
		picker.setCancelTextColor(Color.parseColor("#333333"));
		picker.setLineColor(Color.parseColor("#cccccc"));
		picker.setCyclic(false);
		picker.setTitle("成立时间");
		// Selectable range runs from January 1970 to December 2050.
		picker.setStartDate(1970, 1);
		picker.setEndDate(2050, 12);
		if (!TextUtils.isEmpty(foundingTime)) {
			// stored as "year.month"
			String[] buildTime = foundingTime.split("\\.");
			// For "2015.6" the split gives year "2015" and month "6", which preselects 2015 and
			// month 6.
			String year = buildTime[0];
			String month = buildTime[1];
			picker.setSelectedDate(Integer.valueOf(year), Integer.valueOf(month));
		}
		picker.setOnDateSelectListener(new WheelDatePicker.OnDateSelectListener() {
			@Override
			public void onDateSelected(String year, String month) {
				// Builds the same "year.month" form that the parse above expects, e.g. "2015" and
				// "6" give "2015.6".
				foundingTime = year + "." + month;
				buildTimeView.setText(foundingTime);
			}
		});
		picker.show();
	}

	private void loadPersonCountOptions() {
		// Only onSuccess is overridden here, so this class shows no picker and no message when the
		// request fails.
		ApiClient.get(this, "a/dict/getDictList/person_count_scope", new HttpCallback() {
			@Override
			public void onSuccess(String string, Call call, Response response) {
				List<PoliticalStatus> personCountList = JsonUtils.parseDataList(string, PoliticalStatus.class);
				fillPersonCountOptions(personCountList);
			}
		});
	}

	private void fillPersonCountOptions(List<PoliticalStatus> personCountList) {
		// Clearing both lists first keeps repeated taps from stacking duplicate entries.
		personCountLabels.clear();
		personCountValues.clear();
		for (PoliticalStatus personCount : personCountList) {
			personCountLabels.add(personCount.getLabel());
			personCountValues.add(personCount.getValue());
		}
		showPersonCountPicker();
	}

	private void showPersonCountPicker() {
		OptionPicker picker = new OptionPicker(this, personCountLabels);
		picker.setTopBackgroundColor(Color.WHITE);
		picker.setCyclic(false);
		picker.setTopLineColor(0xff333333);
		picker.setTopHeight(44);
		picker.setTitleText("人数规模");
		picker.setTitleTextColor(0xff333333);
		picker.setTitleTextSize(16);
		picker.setCancelTextColor(0xff666666);
		picker.setCancelTextSize(17);
		picker.setSubmitTextColor(0xff666666);
		picker.setSubmitTextSize(17);
		picker.setTextColor(0xfffe880e,0xff999999);
		picker.setTextSize(16);
		if (!TextUtils.isEmpty(personCountScope)) {
			// The stored value is looked up in the values list and the label at the same index is
			// preselected; for values [a, b, c] and scope b, index 1 selects the second label. An
			// unknown value gives -1 and nothing is preselected.
			int selectedIndex = personCountValues.indexOf(personCountScope);
			if (selectedIndex >= 0) {
				picker.setSelectedItem(personCountLabels.get(selectedIndex));
			}
		}

		picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				peopleCountView.setText(item);
				// The picker reports the label's index, which maps to the dictionary value at the
				// same position in the parallel list.
				personCountScope = personCountValues.get(index);
			}
		});
		picker.show();
	}

	private void saveCompany() {
		final String name = companyNameEdit.getText().toString();
		final String address = addressEdit.getText().toString();
		final String corporation = corporationEdit.getText().toString();
		final String capital = capitalEdit.getText().toString();
		final String website = websiteEdit.getText().toString();
		// The checks run in order, and the first empty field shows a toast and stops the save.
		// Summary, person count and founding time are not checked and may be sent as null.
		if (TextUtils.isEmpty(name)) {
			showToast("请填写公司名称");
		} else if (TextUtils.isEmpty(address)) {
			showToast("请填写公司地址");
		} else if (TextUtils.isEmpty(corporation)) {
			showToast("请填写公司法人代表");
		} else if (TextUtils.isEmpty(capital)) {
			showToast("请填写公司注册资本");
		} else if (TextUtils.isEmpty(website)) {
			showToast("请填写公司官网");
		} else {
			// A fresh object is built from the edit texts plus the held fields rather than from
			// the loaded record.
			RecruitCompany recruitCompany = new RecruitCompany();
			recruitCompany.setId(companyId);
			recruitCompany.setCompanyName(name);
			recruitCompany.setCompanySummary(companySummary);
			recruitCompany.setPersonCountScope(personCountScope);
			recruitCompany.setCompanyAddress(address);
			recruitCompany.setCorporateRepresentative(corporation);
			recruitCompany.setRegisteredCapital(capital);
			recruitCompany.setCompanyOfficialWebsite(website);
			recruitCompany.setFoundingTime(foundingTime);
			// The org is sent as a SysOrg carrying only the id from the intent.
			SysOrg sysOrg = new SysOrg();
			sysOrg.setId(orgId);
			recruitCompany.setOrg(sysOrg);

			String content = JsonUtils.toJson(recruitCompany);
			ApiClient.post(this, "a/u/recruit/position/improveCompanyInfo", content, new HttpCallback() {
				@Override
				public void onSuccess(String string, Call call, Response response) {
					// Success closes the screen without setting a result.
					CompanyInfoActivity.this.finish();
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					CompanyInfoActivity.this.handleError(response);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data, for example when the user backs out, the summary stays as it was;
		// resultCode is not checked.
		if (data != null) {
			switch (requestCode) {
				case 105:
					// The returned text replaces the summary, and the view is refreshed from the
					// new value.
					companySummary = data.getStringExtra("COMPANY_DESCRIBE");
					introductionView.setText(safeText(companySummary));
					break;
			}
		}
	}
}
