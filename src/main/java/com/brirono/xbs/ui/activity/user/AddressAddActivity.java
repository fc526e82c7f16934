/*
 * Collects and submits one user address, used both to add a new address and to edit an existing
 * one, with the mode chosen by the ADD_ADDRESS extra. initData fills the form either from the
 * logged-in user's name and phone or from a SysUserAddress passed in the intent. City and map
 * position come back from two child screens through onActivityResult, keyed by request codes 104
 * and 105. cityId, cityName, latitude and longitude are shared between those results, the map
 * launch and saveAddress. saveAddress validates the form, POSTs it to one endpoint for both modes,
 * and on success returns an empty result Intent to the caller.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 地址管理-添加地址
 */
public class AddressAddActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Read from the ADD_ADDRESS extra in initData. It decides whether the form starts prefilled
     * and whether saveAddress sends addressId.
     */
    private boolean isAddMode;//true:添加地址|false:修改地址

    /**
     * Read once from the intent and only forwarded to the city picker.
     */
    private int isOpen;//1:查询开通地址

    private TextView addressText, cityNameText;
    private EditText contactName, mobileNumber, doorNumber;
    private SwitchButton defaultSwitch;

    private String addressId, cityId;
    /**
     * Captured just before the city picker opens, so the returned city can be compared against it
     * to detect a real change.
     */
    private String previousCityId;//编辑之前的城市id
    private String cityName;
    /**
     * Stay 0 until an edited address supplies them or the map screen returns a position. A change
     * of city also resets them to 0.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        initViews();
        initData();
    }

    private void initViews() {
        //顶部标题栏
        findViewById(R.id.tv_left).setOnClickListener(this);
        //中间文本
        TextView centerText = findViewById(R.id.tv_center);
        centerText.setText("修改地址");

        Button saveBtn = findViewById(R.id.btn_edit_address);
        saveBtn.setBackgroundColor(Color.parseColor("#34b6ff"));
        saveBtn.setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);//选择城市
        findViewById(R.id.iv_location).setOnClickListener(this);//定位到地图

        contactName = findViewById(R.id.et_contact_name);
        mobileNumber = findViewById(R.id.et_mobile);
        cityNameText = findViewById(R.id.tv_city_name);
        addressText = findViewById(R.id.tv_address);
        doorNumber = findViewById(R.id.et_door_num);
        defaultSwitch = findViewById(R.id.btn_default);
    }

    /**
     * 事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_edit_address:
                saveAddress();
                break;
            case R.id.rl_city:
                // Snapshot the current city before it can be replaced; onActivityResult compares
                // against this to decide whether to clear the address.
                previousCityId = cityId;//编辑之前的城市id
                Intent selectCityIntent = new Intent(this, SelectProvinceActivity.class);
                selectCityIntent.putExtra("IS_OPEN", isOpen);
                selectCityIntent.putExtra("CITY_ID", cityId);
                startActivityForResult(selectCityIntent, 104);
                break;
            case R.id.iv_location: //地图定位
                // The map screen needs a city name to geocode or to compare with the current city,
                // so a city must be picked first.
                if (TextUtils.isEmpty(cityName)) {
                    showToast("请先选择城市!");
                    return;
                }
                Intent locationIntent = new Intent(this, AddressLocationActivity.class);
                locationIntent.putExtra("CITY_NAME", cityName);
                // Passing 0/0 when no position is known makes the map screen fall back to locating
                // by city, because it only trusts coordinates greater than 0.
                locationIntent.putExtra("LAT", latitude);
                locationIntent.putExtra("LON", longitude);
                locationIntent.putExtra("ADDRESS", addressText.getText().toString());
                startActivityForResult(locationIntent, 105);
                break;
        }
    }

    /**
     * 展示数据
     */
    private void initData() {
        // Both extras default when missing: isOpen to 0 and the mode to edit (false).
        isOpen = getIntent().getIntExtra("IS_OPEN", 0);
        isAddMode = getIntent().getBooleanExtra("ADD_ADDRESS", false);
        if (isAddMode) {
            contactName.setText(AppConfig.userNickname);
            mobileNumber.setText(AppConfig.mobile);
        } else {
            //展示系统地址
            SysUserAddress address = (SysUserAddress) getIntent().getSerializableExtra("ADDRESS");
            // With no address the screen stays open with empty fields and a null addressId, so a
            // later save would send no id.
            if (address == null) {
                showToast("地址数据异常");
                return;
            }
            //地址详情
            addressId = address.getId();
            contactName.setText(nullToEmpty(address.getLinkMan()));
            mobileNumber.setText(nullToEmpty(address.getLinkTel()));
            addressText.setText(nullToEmpty(address.getDetailAddress()));
            doorNumber.setText(address.getHouseNumer());
            defaultSwitch.setChecked(address.getDefault());
            // Coordinates and city are taken only when the address has a city. Without one, cityId
            // stays null and saveAddress refuses to submit until a city is picked.
            if (address.getCity() != null) {
                cityId = address.getCity().getId();
                latitude = address.getLat();
                longitude = address.getLon();
                cityName = address.getCity().getName();
                cityNameText.setText(nullToEmpty(cityName));
            }
        }
    }

    /**
     * 处理返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Children closed with back give no data, so nothing is overwritten; only results that
        // carry an Intent are applied.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 104://城市选择成功后返回
                cityId = data.getStringExtra("CITY_ID");
                cityName = data.getStringExtra("CITY_NAME");
                cityNameText.setText(cityName);
                // Picking the same city keeps the typed address and position. A different city
                // makes them meaningless, so the position goes back to 0/0 and the address and
                // house number are cleared. That also sends the map screen back to locating by
                // city.
                if (!cityId.equals(previousCityId)) {
                    //该城市id有改变
                    latitude = 0;
                    longitude = 0;
                    //选择了不同的城市，清空地址和门牌号
                    addressText.setText("");
                    doorNumber.setText("");
                }
                break;
            case 105://地图定位后返回
                // The map screen returns its result through an Intent with ADDRESS, LAT and LON.
                // Its result code is not checked, only the request code.
                latitude = data.getDoubleExtra("LAT", 0);
                longitude = data.getDoubleExtra("LON", 0);
                String address = data.getStringExtra("ADDRESS");
                addressText.setText(address);
                break;
        }
    }

    /**
     * 保存地址
     */
    private void saveAddress() {
        // Checks run in form order: city, contact, phone, detailed address, house number. The
        // first empty value (after trim) shows a toast and stops, so no request is sent.
        if (TextUtils.isEmpty(cityId)) {
            showToast("请选择城市!");
            return;
        }
        String contactNameValue = contactName.getText().toString().trim();
        if (TextUtils.isEmpty(contactNameValue)) {
            showToast("请填写联系人");
            return;
        }
        String mobileValue = mobileNumber.getText().toString().trim();
        if (TextUtils.isEmpty(mobileValue)) {
            showToast("请填写联系电话");
            return;
        }
        String addressValue = addressText.getText().toString().trim();
        if (TextUtils.isEmpty(addressValue)) {
            showToast("请填写详细地址");
            return;
        }
        String doorValue = doorNumber.getText().toString().trim();
        if (TextUtils.isEmpty(doorValue)) {
            showToast("请填写门牌号");
            return;
        }
        SysUserAddress userAddress = new SysUserAddress(contactNameValue,
                mobileValue, addressValue, doorValue,
                latitude, longitude, defaultSwitch.isChecked());
        //需要封装城市参数
        Area cityArea = new Area(cityId);
        userAddress.setCity(cityArea);
        // Add and edit share one endpoint. An edit is marked only by the id set here.
        if (!isAddMode) {
            //修改地址需要添加地址详情id
            userAddress.setId(addressId);
        }
        BeanRequest<Void> request = new BeanRequest<>("/a/u/address/saveUserAddress", RequestMethod.POST, Void.class);
        request.setRequestBody(userAddress);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                handleSaveResult(response);
            }

            private void handleSaveResult(BaseResp<Void> response) {
                Intent intent = new Intent();
                // The caller ignores result codes but drops a null Intent, so this empty Intent is
                // what makes the address list reload.
                setResult(101, intent);
                finish();
            }
        });
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so both become "" and setText never gets
     * null.
     */
    public String nullToEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }
}
