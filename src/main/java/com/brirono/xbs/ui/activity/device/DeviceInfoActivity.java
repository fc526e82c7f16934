/*
 * Shows one device's details and starts its repair flow. The device arrives either as an id in the
 * "DEVICE_ID" extra, fetched from "/a/u/equipment/getMyEquipment/", or as a serialized DeviceQr in
 * "INFO". Either way, fillDevice puts it into the banner and text views, and the record is kept in
 * deviceQr, which the click handlers read. The repair button runs two requests in order:
 * loadRepairService fetches the repair service using the current time and city, then
 * openRepairForm fetches an order record and opens BuildRepairActivity with both results before
 * closing this screen. Coming back from the edit screen with a result intent refetches the device.
 */
package com.brirono.xbs.ui.activity.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.banner.Banner;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.device.DeviceQr;
import com.brirono.xbs.bean.device.EsMyEquipment;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.device.MyEquipmentImage;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.BuildRepairActivity;
import com.brirono.xbs.ui.activity.user.CompleteInfoActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends AppBaseActivity implements View.OnClickListener {

    private Banner banner;
    private TextView editButton;
    private TextView deviceNameView;
    private TextView brandView;
    private TextView typeView;
    private TextView countView;
    private TextView paramView;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Id of the shown device. It starts as the intent extra, and fillDevice overwrites it with the
     * id inside the loaded record, so reloadDevice can refetch even when the screen was opened
     * with only a DeviceQr.
     */
    private String deviceId;
    /**
     * Last loaded device record. It is null until a record is passed in or fetched, and the edit,
     * detail and repair actions pass it on to other screens.
     */
    private DeviceQr deviceQr = null;
    /**
     * Non-empty blueprint file URLs of the device, rebuilt on each fillDevice. It stays null if no
     * device was ever filled, and is handed to DeviceLocationActivity under "PAPER".
     */
    private ArrayList<String> blueprintUrls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        editButton = (TextView) findViewById(R.id.tv_right);
        editButton.setText("编辑");

        TextView textView = (TextView) findViewById(R.id.tv_center);
        textView.setText("设备信息");

        deviceNameView = (TextView) findViewById(R.id.tv_device_name_content);
        brandView = (TextView) findViewById(R.id.tv_device_brand_content);
        typeView = (TextView) findViewById(R.id.tv_device_type_content);
        countView = (TextView) findViewById(R.id.tv_device_count_content);
        paramView = (TextView) findViewById(R.id.tv_device_param_content);
        startTimeView = (TextView) findViewById(R.id.tv_device_start_time_content);
        endTimeView = (TextView) findViewById(R.id.tv_device_end_time_content);

        findViewById(R.id.tv_left).setOnClickListener(this);
        editButton.setOnClickListener(this);
        findViewById(R.id.iv_device_map).setOnClickListener(this);
        findViewById(R.id.tv_read_more).setOnClickListener(this);
        findViewById(R.id.tv_device_repair_more).setOnClickListener(this);
        findViewById(R.id.btn_repair).setOnClickListener(this);

        banner = (Banner) findViewById(R.id.device_info_banner);

        // The two extras are alternatives: a non-empty DEVICE_ID takes precedence, and the passed
        // DeviceQr is only shown directly when no id is given (see loadDevice).
        deviceId = getIntent().getStringExtra("DEVICE_ID");
        deviceQr = (DeviceQr) getIntent().getSerializableExtra("INFO");

        loadDevice();
    }

    private void loadDevice() {
        // With an id, the server copy replaces whatever came in the INFO extra once the request
        // succeeds. With neither an id nor a record, the screen stays unfilled.
        if (!TextUtils.isEmpty(deviceId)) {
            String url = "/a/u/equipment/getMyEquipment/" + deviceId;
            sendRequest(new BeanRequest<>(url, RequestMethod.GET, DeviceQr.class), new HttpListener<BaseResp<DeviceQr>>() {
                @Override
                public void onSucceed(BaseResp<DeviceQr> result) {
                    deviceQr = result.getData();
                    fillDevice(deviceQr);
                }
            });
        } else {
            if (deviceQr == null) {
                return;
            } else {
                fillDevice(deviceQr);
            }
        }
    }

    private void fillDevice(DeviceQr deviceQr) {
        if (deviceQr == null) {
            return;
        }

        // Visibility is set on every fill, so a reload after editing can also hide the button
        // again.
        if (deviceQr.isEditAble()) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        // Keeping the record's own id lets later reloads and the repair form use it, whichever
        // extra opened the screen.
        deviceId = deviceQr.getMyEquipment().getId();

        List<String> imageUrls = new ArrayList<>();
        blueprintUrls = new ArrayList<>();

        MyEquipment myEquipment = deviceQr.getMyEquipment();
        List<MyEquipmentImage> myEquipmentImage = myEquipment.getMyEquipmentImages();
        List<MyEquipmentImage> myEquipmentBluePrint = myEquipment.getMyEquipmentBluePrint();
        // Either list may be null, and entries with empty file content are skipped. For example,
        // three images where one has no content yield two banner URLs.
        if (myEquipmentImage != null) {
            for (int i = 0; i < myEquipmentImage.size(); i++) {
                String content = myEquipmentImage.get(i).getFileContent();
                if (!TextUtils.isEmpty(content)) {
                    imageUrls.add(content);
                }
            }
        }

        if (myEquipmentBluePrint != null) {
            for (int i = 0; i < myEquipmentBluePrint.size(); i++) {
                String content = myEquipmentBluePrint.get(i).getFileContent();
                if (!TextUtils.isEmpty(content)) {
                    blueprintUrls.add(content);
                }
            }
        }

        // The banner is only updated when at least one image URL exists; otherwise it keeps what
        // it showed before.
        if (imageUrls.size() != 0) {
            banner.setBannerUrl(imageUrls);
        }

        String contractStart = myEquipment.getContractStart();
        String startDate = contractStart;
        // Only the text before the first space is shown, so a value with a time part after a space
        // shows just its first part. A null or empty value is passed through unchanged.
        if (!TextUtils.isEmpty(contractStart)) {
            startDate = contractStart.split(" ")[0];
        }

        String contractEnd = myEquipment.getContractEnd();
        String endDate = contractEnd;
        if (!TextUtils.isEmpty(contractEnd)) {
            endDate = contractEnd.split(" ")[0];
        }

        deviceNameView.setText(myEquipment.getDeviceName());
        brandView.setText(myEquipment.getBrand());
        typeView.setText(myEquipment.getModel());
        countView.setText(myEquipment.getCompany());
        paramView.setText(myEquipment.getTechnicalParameter());

        startTimeView.setText(startDate);
        endTimeView.setText(endDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // The current record goes under "EDIT" with request code 0, which onActivityResult
                // checks to trigger a reload.
                Intent toEdit = new Intent(DeviceInfoActivity.this, DeviceAddActivity.class);
                toEdit.putExtra("EDIT", deviceQr);
                startActivityForResult(toEdit, 0);
                break;
            case R.id.tv_read_more:
                Intent toDetail = new Intent(this, DeviceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DETAIL", deviceQr);
                toDetail.putExtras(bundle);
                startActivity(toDetail);
                break;
            case R.id.iv_device_map:
                Intent intent = new Intent(this, DeviceLocationActivity.class);
                // blueprintUrls may still be null here if no device has been filled yet.
                intent.putStringArrayListExtra("PAPER", blueprintUrls);
                startActivity(intent);
                break;
            case R.id.btn_repair:
                // Without a loaded device, the repair button does nothing.
                if (deviceQr == null) {
                    break;
                }
                // The loading indicator is hidden right away when the device has no repair
                // service; otherwise it is hidden in loadRepairService's success callback.
                showLoading("请等待...");
                RepairService repairService = deviceQr.getMyEquipment().getRepairService();
                if (repairService == null) {
                    hideLoading();
                    showToast("设备信息不完善！");
                } else {
                    loadRepairService(repairService.getId());
                }
                break;
            case R.id.tv_device_repair_more:
                showToast("此功能暂未开通!");
                startActivity(new Intent(DeviceInfoActivity.this, DeviceHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * First repair step. It builds a request body from the given id plus the current formatted
     * time, a quantity of 1 and AppConfig.cityId, then posts it. On success it hides the loading
     * indicator and hands the returned service to openRepairForm; a null data body ends the flow
     * there.
     */
    private void loadRepairService(@NonNull String repairServiceId) {
        RepairService repairService = new RepairService();
        repairService.setId(repairServiceId);
        repairService.setCurDateTime(TimeUtils.currentTimeFormat());
        repairService.setOrderQuantity(1);
        repairService.setSysAreaId(AppConfig.cityId);
        BeanRequest<RepairService> beanRequest = new BeanRequest<>("/a/repairService/getRepairService", RequestMethod.POST, RepairService.class);
        beanRequest.setRequestBody(repairService);

        sendRequest(beanRequest, new HttpListener<BaseResp<RepairService>>() {
            @Override
            public void onSucceed(BaseResp<RepairService> result) {
                hideLoading();
                RepairService body = result.getData();
                if (body == null) {
                    return;
                }
                openRepairForm(body);
            }
        });
    }

    /**
     * Second repair step. It fetches an order record, then opens BuildRepairActivity with the
     * order id, the new-record flag, the repair service and a one-item device list. The service's
     * first form key is used as the intent action. It needs both a returned record and a loaded
     * deviceQr, otherwise nothing opens.
     */
    public void openRepairForm(RepairService repairService) {
        sendRequest(new BeanRequest<>("/a/u/repair/procOperation/get/0", RequestMethod.GET, BaseBean.class),
                new HttpListener<BaseResp<BaseBean>>() {
                    @Override
                    public void onSucceed(BaseResp<BaseBean> response) {
                        BaseBean baseBean = response.getData();
                        if (baseBean != null && deviceQr != null) {
                            String orderId = baseBean.getId();
                            boolean newRecord = baseBean.getNewRecord();
                            String key = repairService.getFirstFormKey();
                            try {
                                // The form expects a list of selected devices; here it holds only
                                // this device, copied into an EsMyEquipment with its id, name and
                                // image URL.
                                ArrayList<EsMyEquipment> selectList = new ArrayList<>();
                                Intent intent = new Intent(DeviceInfoActivity.this, BuildRepairActivity.class);
                                EsMyEquipment myEquipment = new EsMyEquipment();
                                myEquipment.setId(deviceQr.getMyEquipment().getId());
                                myEquipment.setDeviceName(deviceQr.getMyEquipment().getDeviceName());
                                myEquipment.setImageUrl(deviceQr.getMyEquipment().getImageUrl());
                                selectList.add(myEquipment);
                                intent.putExtra("ORDER_ID", orderId);
                                intent.putExtra("NEW_RECORD", newRecord);
                                intent.putExtra("WRITE_ORDER", repairService);
                                intent.putExtra("SELECT_LIST", selectList);
                                intent.setAction(key);
                                startActivity(intent);
                                // This screen closes once the repair form is started, so going
                                // back from the form skips the device details.
                                finish();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        // Only this message leads to the profile dialog. Other failures are
                        // ignored here.
                        if ("repair:taskbill:repairTaskBill:fillInOrder".equals(message)) {
                            showCompleteInfoDialog();
                        }
                    }
                });
    }

    public void showCompleteInfoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        // setContentView on the window comes after show(), because show() runs the AlertDialog's
        // own setup, which would otherwise replace the custom layout; the findViewById calls below
        // depend on that layout.
        dialog.show();
        // Touching outside does not dismiss the dialog; only the two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText("您尚未完成个人信息，是否去完善?");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(DeviceInfoActivity.this, CompleteInfoActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without a data intent are ignored, so returning from the edit screen without one
        // does not reload.
        if (data == null) {
            return;
        }
        // Request code 0 is the one the edit button uses.
        if (requestCode == 0) {
            reloadDevice();
        }
    }

    /**
     * Refetches the device using deviceId, falling back to the id inside deviceQr. It sends
     * nothing if neither is available. On success it replaces deviceQr and refills the views.
     */
    private void reloadDevice() {
        String id;
        if (!TextUtils.isEmpty(deviceId)) {
            id = deviceId;
        } else {
            if (deviceQr == null) {
                return;
            }
            id = deviceQr.getMyEquipment().getId();
        }
        String url = "/a/u/equipment/getMyEquipment/" + id;
        sendRequest(new BeanRequest<>(url, RequestMethod.GET, DeviceQr.class), new HttpListener<BaseResp<DeviceQr>>() {
            @Override
            public void onSucceed(BaseResp<DeviceQr> result) {
                deviceQr = result.getData();
                fillDevice(deviceQr);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner autoplays only while the screen is in the foreground; onPause stops it.
        banner.setAutoPlay(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.setAutoPlay(false);
    }
}
