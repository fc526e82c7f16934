/*
 * A form where the user completes name, phone and an address made of city, map location and door
 * number. onCreate binds views, and loadUserInfo fetches the current user, hiding the code row
 * when a mobile is already on file and copying profile values into static AppConfig fields. The
 * city comes from SelectProvinceActivity (request 100), and the location and address from
 * AddressLocationActivity (request 102), which can only open once a city is chosen. The toolbar's
 * right text runs saveUserInfo, which validates in order, picks an endpoint with or without the
 * code, and posts a User holding a SysUserAddress.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.UserResp;
import com.brirono.xbs.tool.util.AccountChecker;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit;

	private EditText phoneEdit;
	private EditText authCodeEdit;
	private RelativeLayout authLayout;
	private Button authPhoneButton;
	private Button sendCodeButton;
	private TextView cityNameView;
	private TextView addressView;

	private EditText doorNumberEdit;

	/**
	 * Both stay 0 until a location result arrives, and are sent as they stand.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Snapshot of cityId taken just before the city picker opens, compared with the returned id in
	 * onActivityResult.
	 */
	private String previousCityId;
	private String cityId;
	private String cityName;
	private SwitchButton defaultSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		initViews();
		loadUserInfo();
	}

	private void initViews() {
		setSupportActionBar((Toolbar) findView(R.id.toolbar));
		findView(R.id.tv_left).setOnClickListener(this);
		((TextView) findView(R.id.tv_center)).setText("完善信息");
		TextView finishView = (TextView) findView(R.id.tv_right);
		finishView.setText("完成");
		finishView.setOnClickListener(this);
		nameEdit = (EditText) findView(R.id.et_user);

		phoneEdit = (EditText) findView(R.id.et_phone);
		authCodeEdit = (EditText) findView(R.id.et_auth_code);
		authLayout = (RelativeLayout) findView(R.id.rl_auth);
		authPhoneButton = (Button) findView(R.id.btn_auth_phone);
		sendCodeButton = (Button) findView(R.id.btn_auth_code);
		// Stays disabled until the phone field's text is exactly 11 characters long; the watcher
		// below toggles it.
		sendCodeButton.setEnabled(false);
		sendCodeButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// only an 11-digit number may request a code
				if (s.toString().length() == 11) {
					sendCodeButton.setEnabled(true);
				} else {
					sendCodeButton.setEnabled(false);
				}
			}
		});

		findView(R.id.rl_city).setOnClickListener(this);
		cityNameView = (TextView) findView(R.id.tv_city_name);
		addressView = (TextView) findView(R.id.tv_address);
		findView(R.id.iv_location).setOnClickListener(this);

		doorNumberEdit = (EditText) findView(R.id.et_door_num);
		defaultSwitch = (SwitchButton) findView(R.id.btn_default);
		// Starts checked; its state at save time is passed into the SysUserAddress.
		defaultSwitch.setChecked(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_left:
				finish();
				break;
			case R.id.tv_right:
				saveUserInfo();
				break;
			case R.id.btn_auth_code:
				sendAuthCode();
				break;
			case R.id.rl_city:
				previousCityId = cityId;
				Intent intent = new Intent(this, SelectProvinceActivity.class);
				intent.putExtra("CITY_ID", cityId);
				startActivityForResult(intent, 100);
				break;
			case R.id.iv_location:
				if (isEmpty(cityName)) {
					showToast("请先选择城市!");
				} else {
					// The location screen gets the chosen city name and the current coordinates.
					Intent intent1 = new Intent(this, AddressLocationActivity.class);
					intent1.putExtra("CITY_NAME", cityName);
					intent1.putExtra("LAT", latitude);
					intent1.putExtra("LON", longitude);
					startActivityForResult(intent1, 102);
				}
				break;
		}
	}

	private void loadUserInfo() {
		ApiClient.get(this, "a/u/user/getUserInfo", new HttpCallback() {
			@Override
			public void onSuccess(String string, Call call, Response response) {
				// Nothing is filled or stored unless both the response and its user are non-null.
				UserResp userResp = JsonUtils.fromJson(string, UserResp.class);
				if (userResp != null) {
					User user = userResp.getData();
					if (user != null) {
						String mobile = user.getMobile();
						// a user with a mobile number is already verified
						if (!isEmpty(mobile)) {
							nameEdit.setText(user.getName());
							phoneEdit.setText(user.getMobile());
							authPhoneButton.setText("已验证");
							authPhoneButton.setEnabled(false);
							authLayout.setVisibility(View.GONE);
						}
						// AppConfig is updated for any returned user, verified or not, and these
						// static values are shared with the rest of the app.
						AppConfig.userId = user.getId();
						AppConfig.userName = user.getName();
						AppConfig.userMobile = user.getMobile();
						AppConfig.userPhoto = user.getPhoto();
						// These reads need getCurrentOrg, its SysOrgExtendInfo and
						// getUserExtendInfo to be non-null in the response.
						AppConfig.orgId = user.getCurrentOrg().getId();
						AppConfig.orgShortName = user.getCurrentOrg().getShortName();
						AppConfig.orgCode = user.getCurrentOrg().getSysOrgExtendInfo().getOrgCode();
						AppConfig.imNo = user.getImNo();
						AppConfig.balance = user.getUserExtendInfo().getBalance();
						AppConfig.loginName = user.getLoginName();
					}
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				CompleteInfoActivity.this.handleError(response);
			}
		});
	}

	private void saveUserInfo() {
		// Checks run in order: city id, trimmed door number, name, phone, city label, then
		// detailed address. The first failure shows a toast and nothing is posted.
		if (isEmpty(cityId)) {
			showToast("请选择城市!");
		} else {
			String doorNumber = doorNumberEdit.getText().toString().trim();
			if (isEmpty(doorNumber)) {
				showToast("请填写门牌号");
			} else {
				final String name = textOf(nameEdit);
				if (isEmpty(name)) {
					showToast("请填写姓名");
				} else {
					final String phone = textOf(phoneEdit);
					if (isEmpty(phone)) {
						showToast("请填写手机号码");
					} else if (isEmpty(textOf(cityNameView))) {
						showToast("请填选择城市");
					} else {
						String detailedAddress = textOf(addressView);
						if (isEmpty(detailedAddress)) {
							showToast("请填填写详细地址");
						} else {
							String url;
							// the verification code is required only while the auth row is shown
							if (authLayout.isShown()) {
								String authCode = textOf(authCodeEdit);
								if (isEmpty(authCode)) {
									showToast("请填写验证号码");
									// This return ends the whole save, so no request is sent
									// without a code while the code row is visible.
									return;
								}
								// The code is sent as the last path segment instead of in the
								// body.
								url = "a/u/user/setRepairUserInfo/" + authCode;
							} else {
								url = "a/u/user/setRepairUserInfo";
							}

							SysUserAddress sysUserAddress = new SysUserAddress(name, phone, detailedAddress,
							                                                   doorNumber, latitude, longitude, defaultSwitch.isChecked());
							sysUserAddress.setCity(new Area(cityId));

							User user = new User();
							user.setName(name);
							user.setMobile(phone);
							user.setUserAddress(sysUserAddress);

							ApiClient.post(this, url, JsonUtils.toJson(user), new HttpCallback() {
								@Override
								public void onSuccess(String string, Call call, Response response) {
									showToast("填写成功!");
									// Only the name is copied into AppConfig after a successful
									// save.
									AppConfig.userName = name;
									CompleteInfoActivity.this.finish();
								}

								@Override
								public void onError(Call call, Response response, Exception e) {
									// The error body is parsed as BaseResp and its message is
									// toasted. Any exception while reading or parsing is printed
									// only, and a null response shows no message.
									if (response != null) {
										try {
											BaseResp baseResp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
											showToast(baseResp.getReturnMsg());
										} catch (Exception ignored) {
											ignored.printStackTrace();
										}
									}
								}
							});
						}
					}
				}
			}
		}
	}

	private void sendAuthCode() {
		String phone = phoneEdit.getText().toString();
		// A full mobile-format check is run here, beyond the 11-character rule that enables the
		// button.
		if (!AccountChecker.isMobile(phone)) {
			showToast("手机号码格式不正确");
		} else {
			ApiClient.get(this, "a/u/user/getMsgVerificationCode/" + phone, new HttpCallback() {
				@Override
				public void onSuccess(String string, Call call, Response response) {
					sendCodeButton.setText("已发送");
					// The button stays disabled after sending; editing the phone back to 11
					// characters enables it again through the watcher.
					sendCodeButton.setEnabled(false);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					showToast("请检查手机号码格式");
					// Only the text changes here; the enabled state is left as is, so the user can
					// request again.
					sendCodeButton.setText("重获验证码");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, as when the user backs out, leaves the city and location unchanged.
		if (data != null) {
			switch (requestCode) {
				case 100:
					cityName = data.getStringExtra("CITY_NAME");
					cityId = data.getStringExtra("CITY_ID");
					cityNameView.setText(cityName);
					// a different city invalidates the entered address
					if (!cityId.equals(previousCityId)) {
						addressView.setText("");
						doorNumberEdit.setText("");
					}
					break;
				case 102:
					// Missing extras fall back to 0 for both coordinates.
					latitude = data.getDoubleExtra("LAT", 0);
					longitude = data.getDoubleExtra("LON", 0);
					String detailedAddress = data.getStringExtra("ADDRESS");
					addressView.setText(detailedAddress);
					break;
			}
		}
	}
}
