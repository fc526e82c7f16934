/*
 * Shows the read-only details of one maintenance task, fetched by the TASK_ID intent extra.
 * onCreate binds the views in initViews, then loadTask requests the task and showTask fills them.
 * The fault is shown as a voice clip from the first voice attachment or, when there are no voice
 * attachments, as text. Fees come partly from the task and partly from its current executed bill.
 * Task images and equipment each get a horizontal list, and the equipment block is hidden when
 * there is none. The audio player is released whenever the screen pauses.
 */
package com.brirono.xbs.ui.activity.repair;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.view.AudioPlayView;
import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.repair.OperationCommonTask;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.ImageListAdapter;
import com.brirono.xbs.ui.adapter.ThumbAdapter;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 维保服务需求
 */
public class RepairServiceDemandActivity extends AppBaseActivity {

    private TextView taskNumView;
    private TextView taskStatusView;
    private TextView serviceTypeView;
    private TextView appointTimeView;
    private TextView serviceCount1View;
    private TextView serviceDetailView;
    private AudioPlayView audioPlayer;
    private RelativeLayout deviceLayout;
    private RecyclerView deviceList;
    private RecyclerView imageList;
    private TextView serviceCityView;
    private TextView serviceAddressView;
    private TextView serviceDoorView;
    private TextView contactUserView;
    private TextView contactPhoneView;

    /**
     * The service count is shown twice, once in the demand section and again in the fee section,
     * and both views get the same text.
     */
    private TextView serviceCount2View;
    private TextView serviceCostView;
    private TextView repairPriceView;
    private TextView materialCostView;
    private TextView totalCostView;
    private TextView payStatusView;
    private TextView materialDescribeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_demand);
        initViews();
        loadTask();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back arrow finishes the activity through a method reference.
        findViewById(R.id.tv_left).setOnClickListener(this::onBackClick);
        ((TextView) findViewById(R.id.tv_center)).setText("运维任务单详情");

        taskNumView = findViewById(R.id.tv_task_num);
        taskStatusView = findViewById(R.id.tv_task_status);
        serviceTypeView = findViewById(R.id.tv_service_type);
        appointTimeView = findViewById(R.id.tv_appoint_time);
        serviceCount1View = findViewById(R.id.tv_service_count1);
        serviceDetailView = findViewById(R.id.tv_service_detail);
        audioPlayer = findViewById(R.id.iv_audio);
        deviceLayout = findViewById(R.id.rl_device);
        deviceList = findViewById(R.id.rv_device);
        imageList = findViewById(R.id.rv_img);
        serviceCityView = findViewById(R.id.tv_service_city);
        serviceAddressView = findViewById(R.id.tv_service_address);
        serviceDoorView = findViewById(R.id.tv_service_door);
        contactUserView = findViewById(R.id.tv_contact_user);
        contactPhoneView = findViewById(R.id.tv_contact_phone);

        serviceCostView = findViewById(R.id.tv_service_cost);
        serviceCount2View = findViewById(R.id.tv_service_count2);
        repairPriceView = findViewById(R.id.tv_repair_price);
        materialCostView = findViewById(R.id.tv_material_cost);
        materialDescribeView = findViewById(R.id.tv_material_describe);
        totalCostView = findViewById(R.id.tv_total_cost);
        payStatusView = findViewById(R.id.tv_pay_status);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 加载任务
     */
    private void loadTask() {
        // Kept local here, because nothing else on this screen needs the id after the request is
        // built.
        String taskId = getIntent().getStringExtra("TASK_ID");
        BeanRequest<OperationCommonTask> request = new BeanRequest<>("/a/u/repair/procOperation/get/" + taskId,
                RequestMethod.GET,
                OperationCommonTask.class);
        // Only the success path is handled; a response with null data leaves every view as laid
        // out.
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<OperationCommonTask>) resp);
            }

            public void handleResponse(BaseResp<OperationCommonTask> resp) {
                OperationCommonTask task = resp.getData();
                if (task != null) {
                    showTask(task);
                }
            }
        });
    }

    /**
     * 显示任务
     *
     * @param task 运维任务
     */
    private void showTask(OperationCommonTask task) {
        taskNumView.setText(task.getTaskBillNumber());
        taskStatusView.setText(task.getCurrentStateCodeLabelEng());
        RepairServiceItem serviceItem = task.getRepairServiceItem();
        serviceTypeView.setText(serviceItem.getServiceName());
        // The appointment time is formatted by TimeUtils before it is shown.
        appointTimeView.setText(TimeUtils.getYearMonthDayHourMin(task.getAppointToDoorTime()));
        serviceCount1View.setText(String.format("x %s", String.valueOf(task.getServiceCount())));
        serviceCount2View.setText(String.format("x %s", String.valueOf(task.getServiceCount())));

        // Voice and text are exclusive. With no voice attachments the text is shown; otherwise
        // only the first voice's file is loaded, and if that is empty this method makes neither
        // view visible.
        List<RepairTaskAttachment> voices = task.getRepairTaskVoices();
        if (voices == null || voices.size() == 0) {
            serviceDetailView.setText(nullToEmpty(task.getFaultDesc()));
            serviceDetailView.setVisibility(View.VISIBLE);
        } else {
            String voice = voices.get(0).getFileContent();
            if (!TextUtils.isEmpty(voice)) {
                audioPlayer.setVoiceUrl(voice);
                audioPlayer.setVisibility(View.VISIBLE);
            }
        }

        Area city = task.getCity();
        // With no city, the city view keeps its layout text.
        if (city != null) { // 城市
            serviceCityView.setText(nullToEmpty(city.getName()));
        }
        serviceAddressView.setText(nullToEmpty(task.getDetailAddress()));
        serviceDoorView.setText(nullToEmpty(task.getHouseNumer()));
        contactUserView.setText(nullToEmpty(task.getLinkMan()));
        contactPhoneView.setText(nullToEmpty(task.getLinkTel()));

        // The visiting fee comes from the task itself, while the unit price, material fee, its
        // description and the total come from the task's current executed bill.
        RepairExecutedBill bill = task.getCurrRepairExecutedBill();
        BigDecimal visitingFee = task.getVisitingFee(); // 上门费
        BigDecimal servicePrice = bill.getSolveServiceUnitPrice(); // 服务单价
        BigDecimal materialFee = bill.getMaterialFee(); // 材料费
        materialDescribeView.setText(bill.getMaterialFeeIssue()); // 材料费描述
        BigDecimal totalFee = bill.getSolveTotalFee();
        serviceCostView.setText(String.format("¥ %s/次", String.valueOf(visitingFee)));
        repairPriceView.setText(String.format("¥ %s/点", String.valueOf(servicePrice)));
        materialCostView.setText(String.format("¥ %s", String.valueOf(materialFee)));
        totalCostView.setText(String.format("¥ %s", String.valueOf(totalFee)));
        // A task that requires payment shows "是"; any other task shows the VIP exemption label.
        payStatusView.setText(task.isReqPay() ? "是" : "VIP免支付");

        List<RepairTaskAttachment> images = task.getRepairTaskImages();
        // Only each attachment's file content goes to ThumbAdapter, in attachment order; with no
        // images the list gets no adapter but stays visible.
        if (images != null && images.size() > 0) { // 任务图片
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageList.setLayoutManager(layoutManager);
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                RepairTaskAttachment image = images.get(i);
                paths.add(image.getFileContent());
            }
            ThumbAdapter imageAdapter = new ThumbAdapter(this, paths);
            imageList.setAdapter(imageAdapter);
        }

        List<MyEquipment> deviceList1 = task.getMyEquipments();
        // Names and image URLs are built as parallel lists, where index i of each describes the
        // same device; the whole device block is hidden when the list is null or empty.
        if (deviceList1 != null && deviceList1.size() > 0) { // 设备图片
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            deviceList.setLayoutManager(layoutManager);
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();
            for (MyEquipment device : deviceList1) {
                names.add(device.getDeviceName());
                urls.add(device.getImageUrl());
            }
            ImageListAdapter deviceAdapter = new ImageListAdapter(this, names, urls);
            deviceList.setAdapter(deviceAdapter);
        } else {
            deviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the audio player on every pause, not only when the screen is destroyed.
        audioPlayer.release();
    }

    /**
     * 空转换
     *
     * @param value 输入字符串
     * @return 字符串
     */
    public String nullToEmpty(String value) {
        // TextUtils.isEmpty treats both null and "" as empty, so either returns ""; text that is
        // only whitespace passes through unchanged.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

}
