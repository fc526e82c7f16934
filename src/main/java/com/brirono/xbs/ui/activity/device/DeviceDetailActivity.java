/*
 * Shows the read-only details of one piece of equipment passed in as a serialized DeviceQr under
 * the intent extra "DETAIL", and lets the user phone its listed contact. onCreate inflates the
 * layout, wires the back text and call icon, and caches every content TextView. It then calls
 * bindDeviceData, which must come after the lookups because it writes into those fields. The call
 * dialog reads its number back from the displayed contact view rather than from the bean, so what
 * gets dialled depends on what bindDeviceData put there.
 */
package com.brirono.xbs.ui.activity.device;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceQr;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.device.MyEquipmentClassify;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.activity.AppBaseActivity;

/**
 * 设备详情
 */
public class DeviceDetailActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Content views looked up once in onCreate and filled by bindDeviceData; deviceNumText is also
     * read later by the call dialog to build the phone number.
     */
    private TextView deviceNameText, deviceBrandText, deviceTypeText, deviceStandardText,
            deviceCountText, deviceParamText, deviceDescriptionText, deviceOrgText,
            deviceSortText, useTimeText, lifeSpanText, deviceAddressText, deviceWorkerText,
            deviceNumText, deviceStatusText, deviceAdviceText, contractStartText, contractEndText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        tvTitle.setText("设备详情");

        findViewById(R.id.tv_left).setOnClickListener(this);
        // The phone icon goes through onClick to showCallDialog, which asks for confirmation
        // before anything is dialled.
        findViewById(R.id.iv_device_call).setOnClickListener(this);

        deviceNameText = (TextView) findViewById(R.id.tv_device_name_content);
        deviceBrandText = (TextView) findViewById(R.id.tv_device_brand_content);
        deviceTypeText = (TextView) findViewById(R.id.tv_device_type_content);
        deviceStandardText = (TextView) findViewById(R.id.tv_device_standard_content);
        deviceCountText = (TextView) findViewById(R.id.tv_device_count_content);
        deviceParamText = (TextView) findViewById(R.id.tv_device_param_content);
        deviceDescriptionText = (TextView) findViewById(R.id.tv_device_description_content);
        deviceOrgText = (TextView) findViewById(R.id.tv_device_org_content);
        deviceSortText = (TextView) findViewById(R.id.tv_device_sort_content);
        useTimeText = (TextView) findViewById(R.id.tv_device_use_time_content);
        lifeSpanText = (TextView) findViewById(R.id.tv_device_life_content);
        deviceAddressText = (TextView) findViewById(R.id.tv_device_address_content);
        deviceWorkerText = (TextView) findViewById(R.id.tv_device_worker_content);
        deviceNumText = (TextView) findViewById(R.id.tv_device_num_content);
        deviceStatusText = (TextView) findViewById(R.id.tv_device_status_content);
        deviceAdviceText = (TextView) findViewById(R.id.tv_device_advice_content);
        contractStartText = (TextView) findViewById(R.id.tv_contract_start_content);
        contractEndText = (TextView) findViewById(R.id.tv_contract_end_content);

        // Runs last because it writes into the views found above; when the extra is absent it
        // returns early and every view keeps its layout text.
        bindDeviceData();
    }

    @Override
    public void onClick(View view) {
        // Only the call icon and the toolbar back text are registered with this listener; any
        // other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.iv_device_call:
                showCallDialog();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * Builds a confirm dialog with a custom two-button layout. The dialog is shown before its
     * window content is replaced, and both buttons are looked up only afterwards, because they
     * exist only once view_dialog2 is the window's content.
     */
    private void showCallDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        View tvCancel = dialog.findViewById(R.id.tv_cancel);
        View tvSure = dialog.findViewById(R.id.tv_sure);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The number is the trimmed text of the contact view; if bindDeviceData never set
                // it, this is whatever the layout holds, and an empty result means no call or
                // dialer is started.
                String deviceNum = deviceNumText.getText().toString().trim();
                if (!TextUtils.isEmpty(deviceNum)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    // A contact shown as "12345" becomes the URI tel:12345.
                    intent.setData(Uri.parse("tel:" + deviceNum));
                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        // Without the permission the dialer is opened with the number instead.
                        intent.setAction(Intent.ACTION_DIAL);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Reads the equipment from the DETAIL extra and copies its fields into the views, turning null
     * values into empty strings so no view ever shows the word null.
     */
    private void bindDeviceData() {
        Object deviceObj = getIntent().getSerializableExtra("DETAIL");
        if (deviceObj == null) {
            // Without the extra nothing is bound and the views keep their layout defaults.
            return;
        }

        DeviceQr deviceQr = (DeviceQr) deviceObj;
        MyEquipment equipmentBean = deviceQr.getMyEquipment();

        // Start empty so a missing organisation or classification shows blank instead of null.
        String orgName = "", classify = "";

        SysOrg sysOrg = equipmentBean.getSysOrg();
        MyEquipmentClassify classifyBean = equipmentBean.getMyEquipmentClassify();

        if (sysOrg != null) {
            orgName = sysOrg.getShortName();
        }

        if (classifyBean != null) {
            classify = classifyBean.getClassify();
        }

        // City and address are joined with no separator, and a null part is dropped; a city "A"
        // with a null address shows just "A".
        String address = emptyIfNull(equipmentBean.getCityStr()) + emptyIfNull(equipmentBean.getDeviceAddress());

        String startDate = equipmentBean.getContractStart();
        String endDate = equipmentBean.getContractEnd();

        if (!TextUtils.isEmpty(startDate)) {
            // Keeps only the text before the first space, so a "date time" value shows as its date
            // part; a value with no space is kept whole.
            startDate = startDate.split(" ")[0];
        }

        if (!TextUtils.isEmpty(endDate)) {
            endDate = endDate.split(" ")[0];
        }

        deviceNameText.setText(emptyIfNull(equipmentBean.getDeviceName()));
        deviceBrandText.setText(emptyIfNull(equipmentBean.getBrand()));
        deviceTypeText.setText(emptyIfNull(equipmentBean.getModel()));
        deviceStandardText.setText(emptyIfNull(equipmentBean.getSpecifications()));
        deviceCountText.setText(emptyIfNull(equipmentBean.getCompany()));
        deviceParamText.setText(emptyIfNull(equipmentBean.getTechnicalParameter()));
        deviceDescriptionText.setText(emptyIfNull(equipmentBean.getDeviceDescription()));
        deviceOrgText.setText(emptyIfNull(orgName));
        deviceSortText.setText(emptyIfNull(classify));
        // The "年" suffix is added only when a service life is present, so a value of 5 shows as
        // "5年" and a null value shows as an empty string.
        useTimeText.setText(String.format("%s", emptyIfNull(String.valueOf(equipmentBean.getServiceLife() == null ? "" : equipmentBean.getServiceLife() + "年"))));
        // Same rule as the service life: 3 becomes "3年", null becomes empty.
        lifeSpanText.setText(String.format("%s", emptyIfNull(String.valueOf(equipmentBean.getAverageLifeSpan() == null ? "" : equipmentBean.getAverageLifeSpan() + "年"))));
        deviceAddressText.setText(address);
        deviceWorkerText.setText(emptyIfNull(equipmentBean.getFunctionary()));
        // The contact is written only when present; otherwise the view keeps its layout text, and
        // that text is what the call dialog would dial.
        if (equipmentBean.getContact() != null) {
            deviceNumText.setText(emptyIfNull(String.valueOf(equipmentBean.getContact())));
        }
        deviceStatusText.setText(emptyIfNull(equipmentBean.getOperationCondition()));
        deviceAdviceText.setText(emptyIfNull(equipmentBean.getPropose()));
        contractStartText.setText(emptyIfNull(startDate));
        contractEndText.setText(emptyIfNull(endDate));
    }

    /**
     * Returns "" for null or empty input and the text unchanged otherwise.
     */
    private String emptyIfNull(String text) {
        return text == null ? "" : (TextUtils.isEmpty(text) ? "" : text);
    }

}
