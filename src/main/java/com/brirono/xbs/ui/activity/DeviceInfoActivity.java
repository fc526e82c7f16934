/*
 * Shows one piece of equipment's details and starts the edit, blueprint, detail, history and
 * repair screens from it. The device comes either from a "DEVICE_ID" extra, which is fetched from
 * the server, or from a serialized "INFO" extra that is shown as is. showDevice fills the banner,
 * the text fields and the blueprint URL list, and writes the equipment id back into deviceId. The
 * repair button chains fetchRepairService and createRepairOrder behind a loading indicator, which
 * their callbacks hide, before the repair form opens and this screen closes. A result with data
 * from the edit screen triggers reloadDevice, and banner auto-play follows onResume and onPause.
 */
package com.brirono.xbs.ui.activity;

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

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.banner.FlyBanner;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.DeviceQr;
import com.brirono.xbs.data.bean.EsMyEquipment;
import com.brirono.xbs.data.bean.MyEquipment;
import com.brirono.xbs.data.bean.MyEquipmentImage;
import com.brirono.xbs.data.bean.RepairService;
import com.brirono.xbs.data.req.RepairReq;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.data.resp.OrderIdResp;
import com.brirono.xbs.tool.util.AppUtils;
import com.brirono.xbs.tool.util.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 设备详情查看
 */

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView editButton;
    private FlyBanner banner;
    private TextView deviceNameView;
    private TextView brandView;
    private TextView typeView;
    private TextView countView;
    private TextView paramView;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Rebuilt by showDevice from the non-empty blueprint file URLs and handed to the location
     * screen; it stays null until a device has been shown.
     */
    private ArrayList<String> bluePrintUrls;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 设备信息实体
     */
    private DeviceQr deviceQr = null;

    /**
     * banner指示器样式
     */
    private int indicatorDrawableRes = R.drawable.device_indicator_selector;

    /**
     * Views and click targets are bound before the extras are read. loadDevice may call showDevice
     * at once with the INFO extra, and that touches editButton, banner and the text views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));

        editButton = (TextView) findView(R.id.tv_right);
        editButton.setText("编辑");
        TextView title = (TextView) findView(R.id.tv_center);
        title.setText("设备信息");
        deviceNameView = (TextView) findView(R.id.tv_device_name_content);
        brandView = (TextView) findView(R.id.tv_device_brand_content);
        typeView = (TextView) findView(R.id.tv_device_type_content);
        countView = (TextView) findView(R.id.tv_device_count_content);
        paramView = (TextView) findView(R.id.tv_device_param_content);
        startTimeView = (TextView) findView(R.id.tv_device_start_time_content);
        endTimeView = (TextView) findView(R.id.tv_device_end_time_content);

        findView(R.id.tv_left).setOnClickListener(this);
        editButton.setOnClickListener(this);
        findView(R.id.iv_device_map).setOnClickListener(this);
        findView(R.id.tv_read_more).setOnClickListener(this);
        findView(R.id.tv_device_repair_more).setOnClickListener(this);
        findView(R.id.btn_repair).setOnClickListener(this);
        banner = (FlyBanner) findView(R.id.device_info_banner);

        // A non-empty DEVICE_ID takes priority: loadDevice then ignores the INFO extra and
        // replaces it with the server copy.
        deviceId = getIntent().getStringExtra("DEVICE_ID");
        deviceQr = (DeviceQr) getIntent().getSerializableExtra("INFO");
        loadDevice();
    }

    /**
     * 加载获取设备信息
     */
    private void loadDevice() {
        // With an id, the server copy is fetched and replaces deviceQr when it arrives. Without
        // one, the passed INFO is shown, and nothing is shown if both are missing.
        if (!TextUtils.isEmpty(deviceId)) {
            String url = String.format("a/u/equipment/getMyEquipment/%s", deviceId);
            httpClient.get(this, url, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // The parsed result goes straight to showDevice, which skips a null value and
                    // leaves the fields as they were.
                    deviceQr = JsonUtils.parseData(data, DeviceQr.class);
                    showDevice(deviceQr);
                }
            });
        } else {
            if (deviceQr != null) {
                showDevice(deviceQr);
            }
        }
    }

    /**
     * 显示设备信息
     */
    private void showDevice(DeviceQr deviceQr) {
        // A null device changes nothing on screen, including the edit button's visibility.
        if (deviceQr != null) {
            if (deviceQr.isEditAble()) {
                //显示编辑按钮
                editButton.setVisibility(View.VISIBLE);
            } else {
                //隐藏编辑按钮
                editButton.setVisibility(View.GONE);
            }
            // Storing the shown equipment's id lets reloadDevice refetch it even when the screen
            // was opened with only the INFO extra.
            deviceId = deviceQr.getMyEquipment().getId();
            // urls feeds only the banner, while bluePrintUrls is replaced on every call, so a
            // reload swaps the previous list rather than appending to it.
            List<String> urls = new ArrayList<>();
            bluePrintUrls = new ArrayList<>();
            MyEquipment equipment = deviceQr.getMyEquipment();
            List<MyEquipmentImage> images = equipment.getMyEquipmentImages();
            List<MyEquipmentImage> bluePrints = equipment.getMyEquipmentBluePrint();
            if (images != null) {
                for (int i = 0; i < images.size(); i++) {
                    String url = images.get(i).getFileContent();
                    // Blank file URLs are dropped, so three images with one blank URL give a
                    // two-page banner.
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
            }
            if (bluePrints != null) {
                for (int i = 0; i < bluePrints.size(); i++) {
                    String url = bluePrints.get(i).getFileContent();
                    if (!TextUtils.isEmpty(url)) {
                        bluePrintUrls.add(url);
                    }
                }
            }
            // With no usable image the banner is not touched and keeps whatever it showed before.
            if (urls.size() != 0) {
                banner.setImagesUrl(urls);
                banner.setIndicatorResource(indicatorDrawableRes);
            }
            //合同开始时间
            String stime = equipment.getContractStart();
            if (!TextUtils.isEmpty(stime)) {
                // Keeps only the text before the first space, so a value like "day time" becomes
                // "day"; a value without a space is kept whole.
                stime = stime.split(" ")[0];
            }
            //合同结束时间
            String etime = equipment.getContractEnd();
            if (!TextUtils.isEmpty(etime)) {
                etime = etime.split(" ")[0];
            }
            deviceNameView.setText(equipment.getDeviceName());
            brandView.setText(equipment.getBrand());
            typeView.setText(equipment.getModel());
            countView.setText(equipment.getCompany());
            paramView.setText(equipment.getTechnicalParameter());
            startTimeView.setText(stime);
            endTimeView.setText(etime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            // The current deviceQr goes to the editor under request code 0, which onActivityResult
            // matches to reload this device.
            case R.id.tv_right:
                Intent intent = new Intent(this, DeviceAddActivity.class);
                intent.putExtra("EDIT", deviceQr);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_device_map:
                Intent intent1 = new Intent(this, DeviceLocationActivity.class);
                intent1.putStringArrayListExtra("PAPER", bluePrintUrls);
                startActivity(intent1);
                break;
            // The whole DeviceQr is passed serialized under "DETAIL" for the detail screen.
            case R.id.tv_read_more:
                Intent intent2 = new Intent(this, DeviceDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DETAIL", deviceQr);
                intent2.putExtras(bundle);
                startActivity(intent2);
                break;
            case R.id.tv_device_repair_more:
                showToast("此功能暂未开通!");
                startActivity(new Intent(this, DeviceHistoryActivity.class));
                break;

            // Nothing happens before a device has loaded. Otherwise the loading indicator shown
            // here must be hidden by whichever later step ends the chain.
            case R.id.btn_repair:
                if (deviceQr == null) {
                    break;
                }
                showLoading("请等待...");
                // The chain continues only if the device has a repair service; without one, the
                // indicator is hidden, a toast is shown and onClick returns.
                RepairService repairService = deviceQr.getMyEquipment().getRepairService();

                if(repairService == null){
                    hideLoading();
                    showToast("设备信息不完善！");
                    return;
                }
               // From here the request runs asynchronously, and its callbacks own the loading
               // indicator.
               fetchRepairService(repairService.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Posts a RepairReq built from the service id, the literal "1", the configured org id and the
     * current user id, and passes the returned service to createRepairOrder. A null parse result
     * only hides the indicator, and an error hides it and hands the response to
     * handleErrorResponse.
     */
    private void fetchRepairService(@NonNull String serviceId){

        RepairReq repairReq = new RepairReq(serviceId, "1", AppConfig.ORG_ID, AppUtils.getUserId());

        httpClient.post(this, "a/repairService/getRepairService", JsonUtils.toJson(repairReq), new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {



                RepairService r = JsonUtils.fromJson(data, RepairService.class);

                if(r != null){
                    createRepairOrder(r);
                }else{
                    hideLoading();
                }

            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                hideLoading();
                handleErrorResponse(response);

            }
        });

    }

    /**
     * 创建维修工单
     */
    public void createRepairOrder(final RepairService repairService) {

        // Requests an order id for a repair task bill, then opens BuildRepairActivity with that
        // id, its new-record flag, the refreshed repair service and a one-item list describing
        // this device.
        httpClient.get(this, "a/u/repairTaskBill/operation/get/0", new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // The indicator is hidden first, so a null response or a missing device still
                // leaves the screen usable.
                hideLoading();
                OrderIdResp orderIdResp = JsonUtils.fromJson(data, OrderIdResp.class);
                // deviceQr is read when the callback runs, after any reload that may have replaced
                // it, so it is checked again here.
                if (orderIdResp != null && deviceQr != null) {
                    String orderId = orderIdResp.getData().getId();
                    boolean isNew = orderIdResp.getData().getNewRecord();
                    // The repair service's first form key is carried on the intent as its action.
                    String formKey = repairService.getFirstFormKey();
                    try {

                        //设置ES设备

                        ArrayList<EsMyEquipment> listEs = new ArrayList<>();

                        Intent _intent = new Intent(DeviceInfoActivity.this, BuildRepairActivity.class);

                        // Only this device's id, name and image URL are copied into the
                        // EsMyEquipment passed under "SELECT_LIST".
                        EsMyEquipment e = new EsMyEquipment();
                        e.setId(deviceQr.getMyEquipment().getId());
                        e.setDeviceName(deviceQr.getMyEquipment().getDeviceName());
                        e.setImageUrl(deviceQr.getMyEquipment().getImageUrl());

                        listEs.add(e);

                        _intent.putExtra("ORDER_ID", orderId);
                        _intent.putExtra("NEW_RECORD", isNew);
                        _intent.putExtra("WRITE_ORDER", repairService);

                        _intent.putExtra("SELECT_LIST", listEs);

                        _intent.setAction(formKey);
                        startActivity(_intent);
                        // finish() runs only after startActivity returns. An
                        // ActivityNotFoundException skips it and is only logged, so the user stays
                        // on this screen.
                        finish();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                hideLoading();
                //个人信息未填全时，提示去完善个人信息
                if (response != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            // An IOException while reading the body is only logged, and no message
                            // is shown.
                            BaseResp baseResp = JsonUtils.fromJson(body.string(), BaseResp.class);
                            if (baseResp != null) {
                                if ("repair:taskbill:repairTaskBill:fillInOrder".equals(baseResp.getReturnMsg())) {
                                    showCompleteInfoDialog();
                                } else {
                                    //显示错误信息
                                    showToast(baseResp.getReturnMsg());
                                }

                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The custom layout is set on the dialog window after show(), and the child views are looked
     * up only after that because they come from that layout. Confirm dismisses and opens
     * CompleteInfoActivity, and cancel only dismisses.
     */
    public void showCompleteInfoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_content);
        contentText.setText("您尚未完成个人信息，是否去完善?");
        //取消
        View cancelText = dialog.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //去完成
        View sureText = dialog.findViewById(R.id.tv_sure);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //去完善个人信息
                startActivity(new Intent(DeviceInfoActivity.this, CompleteInfoActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, so the device reloads only when the edit screen
        // returned an intent.
        if (data == null) return;
        switch (requestCode) {
            case 0:  //从编辑页面返回
                reloadDevice();
                break;
        }
    }

    /**
     * 重新加载设备
     */
    private void reloadDevice() {
        // Prefers deviceId, which showDevice keeps current, and falls back to the id inside
        // deviceQr; with neither, it returns without a request.
        String id;
        if (!TextUtils.isEmpty(deviceId)) {
            id = deviceId;
        } else {
            if (deviceQr == null) return;
            id = deviceQr.getMyEquipment().getId();
        }
        String url = String.format("a/u/equipment/getMyEquipment/%s", id);
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                // As in loadDevice, a null parse result leaves the previous display in place, but
                // it does replace the stored deviceQr.
                deviceQr = JsonUtils.parseData(data, DeviceQr.class);
                showDevice(deviceQr);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner auto-play runs only while the screen is in the foreground: it starts here and
        // stops in onPause.
        banner.startAutoPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }
}
