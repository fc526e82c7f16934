/*
 * Builds an Android screen for creating or editing a recruitment position. If it is started with a
 * POSITION_ID extra, it fetches that position and prefills the form; otherwise the fields start
 * empty and the city is the default city. Each row gets its value in one of two ways: a picker fed
 * by a server request (organisation, work type, experience, schooling, salary), or another
 * activity whose result returns through onActivityResult (city, duty and requirements). Each
 * selection stores a display label and a code in fields. Submitting checks those fields in a fixed
 * order, posts them as a RecruitPosition in JSON, then opens a completion screen and closes.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.file.picker.DualOptionPicker;
import com.brirono.provider.file.picker.OptionPicker;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.PoliticalStatus;
import com.brirono.xbs.data.bean.RecruitPosition;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.data.bean.UserRecruitOrg;
import com.brirono.xbs.tool.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 实现功能：发布招聘职位
 */
public class ReleaseResumeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Views that show the label chosen for each picked field; the codes sent on submit are kept in
	 * the String fields below.
	 */
	private TextView orgNameView;
	private TextView workPlaceView;
	private TextView workNatureView;
	private TextView salaryRangeView;
	private TextView experienceView;
	private TextView schoolRecordView;
	private EditText placeEdit;
	private EditText recruitCountEdit;

	/**
	 * Starts as AppConfig.defaultCityId and is replaced by a loaded position's city or by the city
	 * screen's result (request 130).
	 */
	private String cityId;
	private String orgId;
	private String orgName;
	/**
	 * Label/number pairs: the label is displayed and reused as the picker title, and the number is
	 * the code sent on submit.
	 */
	private String workTypeLabel;
	private String workTypeNumber;
	private String workYearsLabel;
	private String workYearsNumber;
	private String schoolingLabel;
	private String lowestSchoolingNumber;
	private String minSalary;  //最低工资
	private String maxSalary;  //最高工资
	private String positionId; //职位id
	private String positionDuty;   //岗位职责
	private String positionRequire;//岗位要求

	/**
	 * Parallel lists filled by setOrgs: orgShortNames.get(i) is the name for orgIds.get(i), which
	 * the org picker relies on to map an index back to an id.
	 */
	private List<String> orgIds;
	private List<String> orgShortNames;

	/**
	 * Parallel label/value lists from the dictionary requests, cleared and refilled every time
	 * their picker is opened.
	 */
	private List<String> experienceValues;
	private List<String> experienceLabels;
	private List<String> workNatureLabels;
	private List<String> workNatureValues;

	/**
	 * Both are needed to preselect the salary picker's columns, and both come only from a loaded
	 * position.
	 */
	private Integer payDownPosition;//最低工资位置
	private Integer payUpPosition;  //最高工资位置

	private List<String> schoolingLabels;//学历Lable
	private List<String> schoolingValues;//学历Value

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_resume);
		// initViews must run first, because fillPosition writes into the views it looks up and
		// into the lists it creates.
		initViews();
		loadPosition();
	}

	private void initViews() {
		Toolbar toolBar = (Toolbar) findView(R.id.toolbar);
		setSupportActionBar(toolBar);

		findView(R.id.tv_left).setOnClickListener(this);

		TextView tv = (TextView) findView(R.id.tv_center);
		tv.setText("发布职位");

		orgNameView = (TextView) findView(R.id.tv_org_name);
		workPlaceView = (TextView) findView(R.id.tv_work_place);
		workNatureView = (TextView) findView(R.id.tv_work_nature);
		salaryRangeView = (TextView) findView(R.id.tv_salary_range);
		experienceView = (TextView) findView(R.id.tv_experience);
		schoolRecordView = (TextView) findView(R.id.tv_school_record);

		placeEdit = (EditText) findView(R.id.edit_place);
		recruitCountEdit = (EditText) findView(R.id.edit_recruit_count);

		// Setting the default here lets a new position pass the city check on submit even if the
		// city row is never opened.
		cityId = AppConfig.defaultCityId;
		// These lists are created once and then reused; their setters clear them rather than
		// replacing them.
		schoolingLabels = new ArrayList<>();
		schoolingValues = new ArrayList<>();
		workNatureLabels = new ArrayList<>();
		workNatureValues = new ArrayList<>();
		experienceLabels = new ArrayList<>();
		experienceValues = new ArrayList<>();

		findView(R.id.rl_org).setOnClickListener(this);
		findView(R.id.rl_company_info).setOnClickListener(this);
		findView(R.id.rl_city).setOnClickListener(this);
		findView(R.id.rl_work_nature).setOnClickListener(this);
		findView(R.id.rl_salary_range).setOnClickListener(this);
		findView(R.id.rl_experience).setOnClickListener(this);
		findView(R.id.rl_school_record).setOnClickListener(this);
		findView(R.id.rl_place_describe).setOnClickListener(this);
		findView(R.id.rl_recruit_save).setOnClickListener(this);
	}

	//onCreate加载默认职位信息
	private void loadPosition() {
		// Null or empty for a new position; the same value is later set as the id on submit, so an
		// edit keeps its id.
		positionId = getIntent().getStringExtra("POSITION_ID");
		if (!TextUtils.isEmpty(positionId)) {
			// Only edit mode fetches from the server; a new position skips straight to the empty
			// form.
			ApiClient.get(this, "a/u/recruit/position/getPosition/" + positionId, new HttpCallback() {
				@Override
				public void onSuccess(String result, Call call, Response response) {
					RecruitPosition recruitPosition = JsonUtils.parseObject(result, RecruitPosition.class);
					// If parsing yields null, the form is left as initViews set it.
					if (recruitPosition != null) {
						fillPosition(recruitPosition);
					}
				}

				@Override
				public void onFailure(Call call, Response response, Exception e) {
					showResponseError(response);
				}
			});
		}
	}

	/*
	加载的默认岗位数据填充操作
	 */
	private void fillPosition(RecruitPosition recruitPosition) {
		// Each value is copied only when present, so a missing part of the loaded position leaves
		// the current field and view unchanged.
		SysOrg org = recruitPosition.getOrg();
		if (org != null) {
			orgId = org.getId();
			orgName = org.getOrgName();
			orgNameView.setText(orgName);
		}

		String positionName = recruitPosition.getPositionName();
		if (!TextUtils.isEmpty(positionName)) {
			placeEdit.setText(positionName);
		}

		positionDuty = recruitPosition.getPositionResponsibility();
		positionRequire = recruitPosition.getPositionRequirements();

		Area city = recruitPosition.getCity();
		if (city != null) {
			cityId = city.getId();
			workPlaceView.setText(city.getName());
		} else {
			// If the position has no city, cityId is reset to the default instead of being left as
			// it was.
			cityId = AppConfig.defaultCityId;
		}

		workTypeLabel = recruitPosition.getWorkTypeLabel();
		if (!TextUtils.isEmpty(workTypeLabel)) {
			workNatureView.setText(workTypeLabel);
		}
		// This local shadows the field, so the field is written only when the server sent a
		// non-empty code.
		String workTypeNumber = recruitPosition.getWorkTypeNumber();
		if (!TextUtils.isEmpty(workTypeNumber)) {
			this.workTypeNumber = workTypeNumber;
		}
		Integer monthlyPayDown = recruitPosition.getMonthlyPayDown();
		Integer monthlyPayUp = recruitPosition.getMonthlyPayUp();
		if (monthlyPayDown != null) {
			minSalary = monthlyPayDown.toString();
		}
		if (monthlyPayUp != null) {
			maxSalary = monthlyPayUp.toString();
		}
		// The range text is shown only when both bounds exist; for example, 5 and 8 display as
		// "5k-8k".
		if (!TextUtils.isEmpty(minSalary) && !TextUtils.isEmpty(maxSalary)) {
			salaryRangeView.setText(minSalary + "k-" + maxSalary + "k");
		}
		// Stored only for setSalaryOptions, which passes them to the picker as its starting column
		// indexes.
		payDownPosition = recruitPosition.getPayDownPostion();
		payUpPosition = recruitPosition.getPayUpPostion();
		workYearsLabel = recruitPosition.getWorkYearsLabel();
		if (!TextUtils.isEmpty(workYearsLabel)) {
			experienceView.setText(workYearsLabel);
		}
		String workYearsNumber = recruitPosition.getWorkYearsNumber();
		if (!TextUtils.isEmpty(workYearsNumber)) {
			this.workYearsNumber = workYearsNumber;
		}
		schoolingLabel = recruitPosition.getLowestSchoolingLabel();
		if (!TextUtils.isEmpty(schoolingLabel)) {
			schoolRecordView.setText(schoolingLabel);
		}
		String lowestSchoolingNumber = recruitPosition.getLowestSchoolingNumber();
		if (!TextUtils.isEmpty(lowestSchoolingNumber)) {
			this.lowestSchoolingNumber = lowestSchoolingNumber;
		}
		String advertisePersonCount = recruitPosition.getAdvertisePersonCount();
		if (!TextUtils.isEmpty(advertisePersonCount)) {
			recruitCountEdit.setText(advertisePersonCount);
		}
	}

	@Override
	public void onClick(View v) {
		// Most rows and submit are gated on LoginState.isLoggedIn and show the login dialog
		// otherwise.
		switch (v.getId()) {
			case R.id.rl_org://选择组织
				if (LoginState.isLoggedIn) {
					loadOrgs();
				} else {
					showLoginDialog();
				}
				break;
			// Company info needs only a chosen org id, not a login check.
			case R.id.rl_company_info://公司信息
				if (!TextUtils.isEmpty(orgId)) {
					Intent intent = new Intent(this, CompanyInfoActivity.class);
					intent.putExtra("ORG_ID", orgId);
					startActivity(intent);
				} else {
					showToast("请选择组织");
				}
				break;
			case R.id.rl_city://选择城市
				if (LoginState.isLoggedIn) {
					Intent intent = new Intent(this, SelectProvinceActivity.class);
					intent.putExtra("CITY_ID", cityId);
					intent.putExtra("URL_FLAG","1");
					// Request code 130 is matched in onActivityResult to read CITY_ID and
					// CITY_NAME back; the current cityId is passed in.
					startActivityForResult(intent,130);
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_work_nature://选择工作性质
				if (LoginState.isLoggedIn) {
					loadWorkNatureOptions();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_salary_range://选择薪资范围
				if (LoginState.isLoggedIn) {
					loadSalaryOptions();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_experience://选择职位经验
				if (LoginState.isLoggedIn) {
					loadExperienceOptions();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_school_record://选择学历
				if (LoginState.isLoggedIn) {
					loadSchoolingOptions();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.rl_place_describe://选择岗位描述
				// The current duty and requirement texts are handed over for editing and come back
				// under request code 200.
				Intent intent = new Intent(this, PositionDesActivity.class);
				intent.putExtra("POSITION_REQUIRE",positionRequire);
				intent.putExtra("POSITION_DUTY",positionDuty);
				startActivityForResult(intent,200);

				break;
			case R.id.rl_recruit_save://提交
				if (LoginState.isLoggedIn) {
					submitPosition();
				} else {
					showLoginDialog();
				}
				break;
			case R.id.tv_left:
				finish();
				break;
		}

	}

	private void loadExperienceOptions() {
		// Fetches the dictionary list for work years; each entry's label becomes a picker row and
		// its value becomes the code.
		ApiClient.get(this, "a/dict/getDictList/work_years_number", new HttpCallback() {
			@Override
			public void onSuccess(String result, Call call, Response response) {
				List<PoliticalStatus> politicalStatusList = JsonUtils.parseList(result, PoliticalStatus.class);
				setExperienceOptions(politicalStatusList);
			}
		});
	}


	/**
	 * The labels and values are refilled in the same order, so index i in one matches index i in
	 * the other; then the picker opens.
	 */
	private void setExperienceOptions(List<PoliticalStatus> list) {
		experienceLabels.clear();
		experienceValues.clear();
		for (PoliticalStatus entity : list) {
			experienceLabels.add(entity.getLabel());
			experienceValues.add(entity.getValue());
		}
		showExperiencePicker();
	}

	private void showExperiencePicker() {
		OptionPicker picker = new OptionPicker(this, experienceLabels);
		picker.setTopBackgroundColor(Color.WHITE);
		picker.setTopLineVisible(false);
		picker.setTopLineColor(0xFF333333);
		picker.setTopHeight(44);
		picker.setTitleText("经验要求");
		picker.setTitleTextColor(0xFF333333);
		picker.setTitleTextSize(16);
		picker.setCancelTextColor(0xFF666666);
		picker.setCancelTextSize(17);
		picker.setSubmitTextColor(0xFF666666);
		picker.setSubmitTextSize(17);
		picker.setTextColor(0xFF34B6FF, 0xFF999999);
		picker.setTextSize(16);
		// When a choice already exists, it replaces the "经验要求" title, so the header shows the
		// current selection.
		if (!TextUtils.isEmpty(workYearsLabel)) {
			picker.setTitleText(workYearsLabel);
		}

		picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				workYearsLabel = item;
				experienceView.setText(workYearsLabel);
				// The picker index maps into the parallel value list; for example, choosing the
				// second label stores the second value as workYearsNumber.
				workYearsNumber = experienceValues.get(index);
			}
		});
		picker.show();
	}


	private void loadWorkNatureOptions() {
		// Same dictionary flow as the experience options, but for work type codes.
		ApiClient.get(this, "a/dict/getDictList/work_type_number", new HttpCallback() {
			@Override
			public void onSuccess(String result, Call call, Response response) {
				List<PoliticalStatus> politicalStatusList = JsonUtils.parseList(result, PoliticalStatus.class);
				setWorkNatureOptions(politicalStatusList);
			}
		});
	}

	private void setWorkNatureOptions(List<PoliticalStatus> list) {
		workNatureLabels.clear();
		workNatureValues.clear();
		for (PoliticalStatus politicalStatus : list) {
			workNatureLabels.add(politicalStatus.getLabel());
			workNatureValues.add(politicalStatus.getValue());
		}
		showWorkNaturePicker();
	}

	private void showWorkNaturePicker() {
		OptionPicker picker = new OptionPicker(this, workNatureLabels);
		picker.setTopBackgroundColor(Color.WHITE);
		picker.setTopLineVisible(false);
		picker.setTopLineColor(0xFF333333);
		picker.setTopHeight(44);
		picker.setTitleText("工作性质");
		picker.setTitleTextColor(0xFF333333);
		picker.setTitleTextSize(16);
		picker.setCancelTextColor(0xFF666666);
		picker.setCancelTextSize(17);
		picker.setSubmitTextColor(0xFF666666);
		picker.setSubmitTextSize(17);
		picker.setTextColor(0xFF34B6FF, 0xFF999999);
		picker.setTextSize(16);
		if (!TextUtils.isEmpty(workTypeLabel)) {
			picker.setTitleText(workTypeLabel);
		}

		picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				workTypeLabel = item;
				workNatureView.setText(workTypeLabel);
				// The index maps into workNatureValues, in the order setWorkNatureOptions filled
				// it.
				workTypeNumber = workNatureValues.get(index);
			}
		});
		picker.show();
	}

	private void loadOrgs() {
		// Fetches the organisations this user may publish for; parsed entries go to setOrgs.
		ApiClient.get(this, "a/u/org/getUserAllowProductOrgList", new HttpCallback() {
			@Override
			public void onSuccess(String result, Call call, Response response) {
				List<UserRecruitOrg> recruitOrgList = JsonUtils.parseList(result, UserRecruitOrg.class);
				setOrgs(recruitOrgList);
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				showResponseError(response);
			}
		});
	}

	private void setOrgs(List<UserRecruitOrg> recruitOrgs) {
		// A null or empty list shows a toast and opens no picker; otherwise both lists are
		// replaced with fresh ones before the picker opens.
		if (recruitOrgs != null && recruitOrgs.size() > 0) {
			orgIds = new ArrayList<>();
			orgShortNames = new ArrayList<>();
			for (UserRecruitOrg recruitOrg : recruitOrgs) {
				orgIds.add(recruitOrg.getId());
				orgShortNames.add(recruitOrg.getShortName());
			}
			showOrgPicker();
		} else {
			showToast("您当前没有更多组织！");
		}

	}

	private void showOrgPicker() {
		OptionPicker picker = new OptionPicker(this, orgShortNames);
		picker.setTopBackgroundColor(Color.WHITE);
		picker.setTopLineVisible(false);
		picker.setTopLineColor(0xFF333333);
		picker.setTopHeight(44);
		picker.setTitleText("选择当前组织");
		picker.setTitleTextColor(0xFF333333);
		picker.setTitleTextSize(16);
		picker.setCancelTextColor(0xFF333333);
		picker.setCancelTextSize(17);
		picker.setSubmitTextColor(0xFF333333);
		picker.setSubmitTextSize(17);
		picker.setTextColor(0xFF34B6FF, 0xFF999999);
		picker.setTextSize(16);
		// As with the other pickers, the current org name overrides the default title.
		if (!TextUtils.isEmpty(orgName)) {
			picker.setTitleText(orgName);
		}
		picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				orgName = item;
				orgNameView.setText(orgName);
				// The org id is taken from the list parallel to the displayed short names.
				orgId = orgIds.get(index);
			}
		});
		picker.show();
	}

	/*
	 *  薪资序列
	 *
	 */
	private void loadSalaryOptions() {
		// The response is a JSON list of salary numbers as strings, passed to setSalaryOptions
		// raw.
		ApiClient.get(this, "a/recruit/findKList", new HttpCallback() {
			@Override
			public void onSuccess(String json, Call call, Response response) {
				setSalaryOptions(json);
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				showResponseError(response);
			}
		});
	}

	/**
	 * Both columns start as the same "k"-suffixed list from the server. With fewer than two
	 * options no picker is shown.
	 */
	private void setSalaryOptions(String json) {
		final ArrayList<String> labels = new ArrayList<>();
		final ArrayList<String> values = new ArrayList<>();
		List<String> salaryOptions = JsonUtils.parseList(json, String.class);
		// If parsing fails, or there is only one option, nothing happens and no picker appears.
		if (salaryOptions == null || salaryOptions.size() < 2) return;
		// Example: if the server returns ["3","5","8"], both lists become ["3k","5k","8k"]; then
		// the last entry is removed from labels (leaving ["3k","5k"]) and the first from values
		// (leaving ["5k","8k"]), so the low column can't pick the top value and the high column
		// can't pick the bottom one.
		for (int i = 0; i < salaryOptions.size(); i++) {
			String text = salaryOptions.get(i);
			labels.add(text + "k");
			values.add(text + "k");
		}
		//移除第一列的最后一个选项
		labels.remove(labels.get(labels.size() - 1));
		//移除第二列的第一个选项
		values.remove(labels.get(0));
		DualOptionPicker picker = new DualOptionPicker(this, labels, values);
		picker.setTitleText("薪资要求(月薪，单位:千元)");
		picker.setSubmitTextColor(Color.parseColor("#333333"));
		picker.setCancelTextColor(Color.parseColor("#333333"));
		picker.setTopLineColor(Color.parseColor("#cccccc"));
		picker.setTextColor(Color.parseColor("#34b6ff"),Color.parseColor("#999999"));
		picker.setCycleDisable(true);
		picker.setDividerVisible(true);
		// Preselection happens only when a loaded position supplied both column indexes.
		if (payDownPosition != null && payUpPosition != null) {
			picker.setSelectedIndex(payDownPosition, payUpPosition);
		}
		picker.setCycleDisable(false);
		picker.setTextSize(14);
		picker.setContentPadding(15,10);

		picker.setOnItemSelectedListener(new DualOptionPicker.OnDualItemSelectedListener() {
			@Override
			public void onItemSelected(int firstIndex, int secondIndex) {
				// The indexes refer to the trimmed lists; stripping "k" turns "5k" back into "5",
				// the form that submit parses with Integer.parseInt.
				String lowest = labels.get(firstIndex);
				String highest = values.get(secondIndex);
				minSalary = lowest.replace("k", "");
				maxSalary = highest.replace("k", "");
				salaryRangeView.setText(lowest + "-" + highest);
			}
		});
		picker.show();
	}

	private void loadSchoolingOptions() {
		// Same dictionary flow again, for the schooling codes.
		ApiClient.get(this, "a/dict/getDictList/highest_schooling_number", new HttpCallback() {
			@Override
			public void onSuccess(String result, Call call, Response response) {
				List<PoliticalStatus> politicalStatusList = JsonUtils.parseList(result, PoliticalStatus.class);
				setSchoolingOptions(politicalStatusList);
			}
		});
	}

	private void setSchoolingOptions(List<PoliticalStatus> politicalStatusList) {
		schoolingLabels.clear();
		schoolingValues.clear();
		for (PoliticalStatus politicalStatus : politicalStatusList) {
			schoolingLabels.add(politicalStatus.getLabel());
			schoolingValues.add(politicalStatus.getValue());
		}
		showSchoolingPicker();
	}

	private void showSchoolingPicker() {
		OptionPicker picker = new OptionPicker(this, schoolingLabels);
		picker.setTopBackgroundColor(Color.WHITE);
		picker.setTopLineVisible(false);
		picker.setTopLineColor(0xFF333333);
		picker.setTopHeight(44);
		picker.setTitleText("学历");
		picker.setTitleTextColor(0xFF333333);
		picker.setTitleTextSize(16);
		picker.setCancelTextColor(0xFF666666);
		picker.setCancelTextSize(17);
		picker.setSubmitTextColor(0xFF666666);
		picker.setSubmitTextSize(17);
		picker.setTextColor(0xFF34B6FF, 0xFF999999);
		picker.setTextSize(16);
		if (!TextUtils.isEmpty(schoolingLabel)) {
			picker.setTitleText(schoolingLabel);
		}
		picker.setOnItemSelectedListener(new OptionPicker.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index, String item) {
				schoolingLabel = item;
				schoolRecordView.setText(schoolingLabel);
				// Stores the schooling code parallel to the chosen label.
				lowestSchoolingNumber = schoolingValues.get(index);
			}
		});
		picker.show();
	}

	/**
	 * 提交岗位
	 */
	private void submitPosition() {
		// The checks run in order and stop at the first failure, so only the first missing field
		// is reported.
		String positionName = placeEdit.getText().toString();
		String recruitCount = recruitCountEdit.getText().toString();

		if (TextUtils.isEmpty(positionName)) {
			showToast("请填写职位名称");
		} else if (TextUtils.isEmpty(recruitCount)) {
			showToast("请填写招聘人数");
		} else if (TextUtils.isEmpty(orgId)) {
			showToast("请选择组织");
		} else if (TextUtils.isEmpty(workTypeNumber)) {
			showToast("请选择工作性质");
		} else if (TextUtils.isEmpty(minSalary) || TextUtils.isEmpty(maxSalary)) {
			showToast("请选择薪资范围");
		} else if (TextUtils.isEmpty(cityId)) {
			showToast("请选择工作地点");
		} else if (TextUtils.isEmpty(workYearsNumber)) {
			showToast("请选择经验要求");
		} else if (TextUtils.isEmpty(lowestSchoolingNumber)) {
			showToast("请选择最低学历");
		} else if (TextUtils.isEmpty(positionDuty)) {
			showToast("请填写岗位职责");
		} else if (TextUtils.isEmpty(positionRequire)) {
			showToast("请填写岗位要求");
		} else if (Integer.parseInt(minSalary) > Integer.parseInt(maxSalary)) {
			showToast("最低工资不能大于最高工资");
		} else {
			RecruitPosition recruitPosition = new RecruitPosition();
			// A new position has a null positionId here; an edited one sends back the id it was
			// loaded with.
			recruitPosition.setId(positionId);
			recruitPosition.setPositionName(positionName);
			SysOrg org = new SysOrg();
			org.setId(orgId);
			recruitPosition.setOrg(org);
			Area area = new Area();
			area.setId(cityId);
			recruitPosition.setCity(area);
			recruitPosition.setWorkTypeNumber(workTypeNumber);
			recruitPosition.setMonthlyPayDown(Integer.valueOf(minSalary));
			recruitPosition.setMonthlyPayUp(Integer.valueOf(maxSalary));
			recruitPosition.setWorkYearsNumber(workYearsNumber);
			recruitPosition.setLowestSchoolingNumber(lowestSchoolingNumber);
			recruitPosition.setAdvertisePersonCount(recruitCount);
			recruitPosition.setPositionResponsibility(positionDuty);
			recruitPosition.setPositionRequirements(positionRequire);
			String json = JsonUtils.toJson(recruitPosition);
			// Posts the serialized position; on success it shows CommitOverActivity with DATA_TYPE
			// 4 and finishes, so going back doesn't return to the form.
			ApiClient.post(this, "a/u/recruit/position/productPosition", json, new HttpCallback() {
				@Override
				public void onSuccess(String json, Call call, Response response) {
					Intent intent = new Intent(ReleaseResumeActivity.this, CommitOverActivity.class);
					intent.putExtra("DATA_TYPE", 4);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFailure(Call call, Response response, Exception e) {
					showResponseError(response);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a result intent nothing changes, and the codes are matched against 200 and 130
		// from onClick.
		if(data!=null){
			switch (requestCode) {
				case 200:
					// Both texts are overwritten together, so a missing extra sets that field to
					// null, and submit will then ask for it.
					positionDuty = data.getStringExtra("POSITION_DUTY");
					positionRequire = data.getStringExtra("POSITION_REQUIRE");
					break;
				case 130:
					String cityName = data.getStringExtra("CITY_NAME");
					cityId = data.getStringExtra("CITY_ID");
					workPlaceView.setText(cityName);
					break;
			}
		}
	}
}
