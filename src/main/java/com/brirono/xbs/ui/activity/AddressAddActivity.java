/*
 * Adds a new delivery address or edits an existing one. The ADD_ADDRESS extra picks the mode. Add
 * mode prefills the name and phone from AppConfig, and edit mode fills the form from a serialized
 * SysUserAddress. The city comes from SelectProvinceActivity (request 104) and the coordinates and
 * street address from AddressLocationActivity (request 105). Changing the city clears any location
 * chosen for the previous one. Saving validates the fields in order, posts the address as JSON,
 * and on success returns result code 101 before closing.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 地址编辑界面
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText contactNameEdit;//联系人
    private EditText mobileEdit;//联系方式
    private TextView cityNameView;//选择城市名称
    private TextView addressView;//地址
    private EditText doorNumEdit;//门牌号
    private SwitchButton defaultSwitch;//设置默认地址

    private String cityId;//选择城市的ID
    /**
     * Captured just before the city picker opens, so that onActivityResult can tell whether the
     * city actually changed.
     */
    private String previousCityId;//上一个选择城市的ID
    private String cityName;//选择城市的名称
    /**
     * Stays 0 until a location is picked or loaded, and is reset to 0 when the city changes.
     */
    private double lat;//纬度
    private double lon;//经度

    /**
     * Set only in edit mode; saveAddress attaches it only when not adding, so a new address is
     * sent without an id.
     */
    private String addressId;
    private boolean isAddMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        initViews();
        initData();
    }

    private void initViews() {
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("修改地址");
        Button bt_btn = (Button) findView(R.id.btn_edit_address);
        bt_btn.setBackgroundColor(Color.parseColor("#34b6ff"));
        bt_btn.setOnClickListener(this);
        findView(R.id.rl_city).setOnClickListener(this);
        findView(R.id.iv_location).setOnClickListener(this);
        contactNameEdit = (EditText) findView(R.id.et_contact_name);
        mobileEdit = (EditText) findView(R.id.et_mobile);
        cityNameView = (TextView) findView(R.id.tv_city_name);
        addressView = (TextView) findView(R.id.tv_address);
        doorNumEdit = (EditText) findView(R.id.et_door_num);
        defaultSwitch = (SwitchButton) findView(R.id.btn_default);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_city:
                previousCityId = cityId;
                Intent intent = new Intent(this, SelectProvinceActivity.class);
                intent.putExtra("CITY_ID", cityId);
                startActivityForResult(intent, 104);
                break;
            case R.id.iv_location:
                // The map screen needs a city name to work in, so a city must be chosen first. The
                // current coordinates and address are passed along so the map can start from them.
                if (isBlank(cityName)) {
                    showToast("请先选择城市!");
                    return;
                }
                Intent locationIntent = new Intent(this, AddressLocationActivity.class);
                locationIntent.putExtra("CITY_NAME", cityName);
                locationIntent.putExtra("LAT", lat);
                locationIntent.putExtra("LON", lon);
                locationIntent.putExtra("ADDRESS", addressView.getText().toString());
                startActivityForResult(locationIntent, 105);
                break;
            case R.id.btn_edit_address:
                saveAddress();
                break;
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        isAddMode = getIntent().getBooleanExtra("ADD_ADDRESS", false);
        if (isAddMode) {
            contactNameEdit.setText(AppConfig.userName);
            mobileEdit.setText(AppConfig.userMobile);
        } else {
            SysUserAddress sd = (SysUserAddress) getIntent().getSerializableExtra("ADDRESS");
            // If the address extra is missing, the toast shows and the fields stay as the layout
            // set them, with cityId left unset so saving stops at the city check.
            if (sd == null) {
                showToast("地址数据异常");
                return;
            }
            addressId = sd.getId();

            contactNameEdit.setText(nullToEmpty(sd.getLinkMan()));
            mobileEdit.setText(nullToEmpty(sd.getLinkTel()));
            addressView.setText(nullToEmpty(sd.getDetailAddress()));
            doorNumEdit.setText(sd.getHouseNumer());
            defaultSwitch.setChecked(sd.getDefault());
            Area city = sd.getCity();
            // Coordinates and city are read only when the address has a city object; otherwise lat
            // and lon stay 0 and cityId stays unset.
            if (city != null) {
                cityId = city.getId();
                lat = sd.getLat();
                lon = sd.getLon();
                cityName = city.getName();
                cityNameView.setText(nullToEmpty(cityName));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 104:
                cityId = data.getStringExtra("CITY_ID");
                cityName = data.getStringExtra("CITY_NAME");
                cityNameView.setText(cityName);
                // Picking the same city again keeps the coordinates, address and door number.
                // Picking a different one clears them, because they belonged to the old city.
                if (!cityId.equals(previousCityId)) {//重新选择城市，清空经纬度和地址
                    lat = 0;
                    lon = 0;
                    addressView.setText("");
                    doorNumEdit.setText("");
                }
                break;
            case 105:
                // Missing coordinates in the reply default to 0.
                lat = data.getDoubleExtra("LAT", 0);
                lon = data.getDoubleExtra("LON", 0);
                String address = data.getStringExtra("ADDRESS");
                addressView.setText(address);
                break;
            default:
                break;
        }
    }

    /**
     * 保存添加或更改的地址
     */
    private void saveAddress() {
        // Validation follows the form order: city, contact, phone, address, door number. The first
        // blank one shows its toast and stops the save.
        if (isBlank(cityId)) {
            showToast("请选择城市!");
            return;
        }
        String contactName = contactNameEdit.getText().toString().trim();
        if (isBlank(contactName)) {
            showToast("请填写联系人");
            return;
        }
        String mobile = mobileEdit.getText().toString().trim();
        if (isBlank(mobile)) {
            showToast("请填写联系电话");
            return;
        }
        String address = addressView.getText().toString().trim();
        if (isBlank(address)) {
            showToast("请填写详细地址");
            return;
        }
        String doorNum = doorNumEdit.getText().toString().trim();
        if (isBlank(doorNum)) {
            showToast("请填写门牌号");
            return;
        }
        boolean isDefault = defaultSwitch.isChecked();

        final SysUserAddress sd = new SysUserAddress(contactName, mobile, address, doorNum, lat, lon, isDefault);
        // Only the city id is sent, wrapped in a new Area, and the name shown on screen is not
        // included.
        sd.setCity(new Area(cityId));
        if (!isAddMode) {
            sd.setId(addressId);
        }
        String url = "a/u/address/saveUserAddress";
        String info = JsonUtils.toJson(sd);
        ApiClient.post(this, url, info, new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                Intent intent1 = new Intent();
                // Result code 101 with an empty intent signals the caller that an address was
                // saved.
                setResult(101, intent1);
                finish();
            }
        });
    }
}
