/*
 * Collects the user's name, phone, city, map address and door number, then posts them as a User
 * carrying a nested SysUserAddress. At start, loadUserInfo fetches the current profile; if a
 * mobile is on file, it fills in name and phone, hides the SMS-code row and refreshes the static
 * AppConfig and HttpsContext fields. The city picker (request 100) and the map picker (request
 * 102) return through onActivityResult into cityId, cityName, latitude, longitude and the address
 * label, and the map picker can only be opened once a city name is set. submit validates the
 * fields in a fixed order and adds the SMS code to the URL only while the code row is visible.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * @brief 完善信息
 * @details 完善用户基础信息
 */
public class CompleteInfoActivity extends AppBaseActivity implements View.OnClickListener {
    private RelativeLayout authLayout;
    private TextView cityNameView, addressView;
    private EditText nameEdit, phoneEdit, doorNumEdit, authCodeEdit;
    private Button authPhoneButton, authCodeButton;
    private SwitchButton defaultSwitch;
    /**
     * Snapshot of cityId taken just before the city picker opens; on return it shows whether the
     * city changed.
     */
    private String lastCityId;
    private String cityId;
    private String cityName;
    /**
     * Both stay 0 until the map picker returns; they are sent to that picker and into the
     * submitted address.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tx = (TextView) findViewById(R.id.tv_center);
        tx.setText("完善信息");
        tx = (TextView) findViewById(R.id.tv_right);
        tx.setText("完成");
        tx.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_user);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
        authLayout = (RelativeLayout) findViewById(R.id.rl_auth);
        authPhoneButton = (Button) findViewById(R.id.btn_auth_phone);

        authCodeButton = (Button) findViewById(R.id.btn_auth_code);
        // Disabled until the phone text is exactly 11 characters long, as enforced by the watcher
        // below.
        authCodeButton.setEnabled(false);
        authCodeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                // Only the length is checked, not the characters. For example, 10 typed characters
                // keep the button disabled and an 11th enables it. setText in loadUserInfo also
                // runs this watcher.
                if (s.toString().length()==11) {
                    authCodeButton.setEnabled(true);
                } else {
                    authCodeButton.setEnabled(false);
                }
            }
        });

        findViewById(R.id.rl_city).setOnClickListener(this);
        cityNameView = (TextView) findViewById(R.id.tv_city_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        findViewById(R.id.iv_location).setOnClickListener(this);
        doorNumEdit = (EditText) findViewById(R.id.et_door_num);

        defaultSwitch = (SwitchButton) findViewById(R.id.btn_default);
        // Starts checked; its state at submit time becomes the address's default flag.
        defaultSwitch.setChecked(true);
    }

    @Override public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_left: finish(); break;
            case R.id.tv_right: submit(); break;
            case R.id.btn_auth_code: requestAuthCode(); break;
            case R.id.rl_city:
                // Recorded before launching, so onActivityResult can compare the returned city id
                // against it.
                lastCityId = cityId;
                Intent i = new Intent(this, SelectProvinceActivity.class);
                i.putExtra("CITY_ID", cityId);
                startActivityForResult(i, 100);
                break;
            case R.id.iv_location:
                // The map picker receives cityName as CITY_NAME, so it stays closed until a city
                // has been picked.
                if (TextUtils.isEmpty(cityName)) {
                    showToast("请先选择城市!");
                } else {
                    Intent i2 = new Intent(this, AddressLocationActivity.class);
                    i2.putExtra("CITY_NAME", cityName);
                    i2.putExtra("LAT", latitude);
                    i2.putExtra("LON", longitude);
                    startActivityForResult(i2, 102);
                }
                break;
        }
    }

    private void loadUserInfo() {
        String url = "/a/u/user/getUserInfo";
        BeanRequest<User> request = new BeanRequest<>(url, RequestMethod.GET, User.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                onResult((BaseResp) t);
            }

            public void onResult(BaseResp<User> t) {
                User user = t.getData();
                // With no user data, no field is filled and AppConfig is left unchanged.
                if (user==null) return;
                // Only a profile with a mobile hides the code row; without one, the fields stay
                // editable and submit then requires an SMS code.
                if (!TextUtils.isEmpty(user.getMobile())) {
                    nameEdit.setText(user.getName());
                    phoneEdit.setText(user.getMobile());
                    authPhoneButton.setText("已验证");
                    authPhoneButton.setEnabled(false);
                    authLayout.setVisibility(View.GONE);
                }

                // Copies the fetched profile into static AppConfig fields, which then hold this
                // user's values for as long as the process keeps them.
                AppConfig.userId = user.getId();
                AppConfig.userNickname = user.getName();
                AppConfig.mobile = user.getMobile();
                AppConfig.userPhoto = user.getPhoto();
                AppConfig.orgId = user.getCurrentOrg().getId();
                AppConfig.orgShortName = user.getCurrentOrg().getShortName();
                AppConfig.orgCode = user.getCurrentOrg().getSysOrgExtendInfo().getOrgCode();
                AppConfig.imNo = user.getImNo();
                AppConfig.walletBalance = user.getUserExtendInfo().getBalance();

                // The login name, rather than the display name, becomes the HTTP account.
                HttpsContext.account = user.getLoginName();
            }
        });
    }

    /**
     * Checks run in order: city id, door number, name, phone, city label, address. The first empty
     * one shows a toast and returns before any request is built.
     */
    private void submit() {
        if (TextUtils.isEmpty(cityId)) {
            showToast("请选择城市!");
            return;
        }
        String name, phone, cityText, address, doorNum;
        doorNum = doorNumEdit.getText().toString().trim();
        if (TextUtils.isEmpty(doorNum)) {
            showToast("请填写门牌号");
            return;
        }
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请填写姓名");
            return;
        }
        phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号码");
            return;
        }
        // The city label is checked separately from cityId; onActivityResult sets it from the
        // picker's CITY_NAME.
        cityText = cityNameView.getText().toString().trim();
        if (TextUtils.isEmpty(cityText)) {
            showToast("请填选择城市");
            return;
        }
        // addressView is only filled by the map picker result, so this check also requires a
        // location to have been picked.
        address = addressView.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            showToast("请填填写详细地址");
            return;
        }
        String url = "/a/u/user/setRepairUserInfo";
        // isShown is false once loadUserInfo has hidden the row, so only users without a mobile
        // must enter a code. For example, code 1234 gives /a/u/user/setRepairUserInfo/1234.
        if (authLayout.isShown()) {
            String code = authCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请填写验证号码");
                return;
            } else {
                url = "/a/u/user/setRepairUserInfo/"+code;
            }
        }

        SysUserAddress addr = new SysUserAddress(name, phone, address, doorNum,
                latitude, longitude, defaultSwitch.isChecked());
        // The city is sent by id only, wrapped in a new Area.
        addr.setCity(new Area(cityId));

        User user = new User();
        user.setName(name);
        user.setMobile(phone);
        user.setUserAddress(addr);

        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        request.setRequestBody(user);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {onResult((BaseResp) t);}
            public void onResult(BaseResp<Void> t) {
                showToast("填写成功!");
                // On success, the nickname cache is updated from the submitted name before the
                // screen closes.
                AppConfig.userNickname = name;
                finish();
            }
        });
    }

    private void requestAuthCode() {
        String phone = phoneEdit.getText().toString();
        // Same 11-character rule as the watcher, but applied to the untrimmed text.
        if (phone.length()!=11) {
            showToast("手机号码格式不正确");
            return;
        }
        String url = "/a/u/user/getMsgVerificationCode/"+phone;
        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {onResult((BaseResp) t);}
            public void onResult(BaseResp<Void> t) {
                authCodeButton.setText("已发送");
                // The label stays at its sent text. Later edits to the phone field re-run the
                // watcher, which can enable the button again.
                authCodeButton.setEnabled(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent leaves every field unchanged; resultCode is not consulted.
        if (data==null) return;
        switch(requestCode){
            case 100:
                cityName = data.getStringExtra("CITY_NAME");
                cityId = data.getStringExtra("CITY_ID");
                cityNameView.setText(cityName);
                // Choosing a different city clears the address and door number, which belonged to
                // the old city, while choosing the same city again keeps them. On the first pick
                // lastCityId is null, so any returned id counts as a change.
                if (!cityId.equals(lastCityId)) {
                    addressView.setText("");
                    doorNumEdit.setText("");
                }
                break;
            case 102:
                // Missing extras fall back to 0 for both coordinates.
                latitude = data.getDoubleExtra("LAT", 0);
                longitude = data.getDoubleExtra("LON", 0);
                String addressName = data.getStringExtra("ADDRESS");
                addressView.setText(addressName);
                break;
        }
    }
}
