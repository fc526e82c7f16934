/*
 * Shows one large-screen maintenance task, fetched by the id passed in the "TASK_ID" intent extra.
 * onCreate inflates the layout, looks up every view in initViews, and only then calls loadTask,
 * because the success callback writes into those view fields. The response goes through
 * handleResponse to bindTask. bindTask copies the task's service, schedule, address, contact, fee
 * and attachment data into the text views, the audio player and a horizontal thumbnail list.
 */
package com.brirono.xbs.ui.activity.screen.protection;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.czt.mp3recorder.view.AudioPlayView;
import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.screen.BigViewMaintainTask;
import com.brirono.xbs.ui.adapter.ThumbAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 大屏维保任务详情页
 */
public class ScreenProServiceDemandActivity extends AppBaseActivity {
    /**
     * View references assigned once in initViews; bindTask writes to all of them, so they must be
     * set before any response arrives.
     */
    private TextView taskNum;
    private TextView taskStatus;
    private TextView serviceType;
    private TextView appointTime;
    private TextView serviceCount;
    private TextView serviceDetail;
    private AudioPlayView audioPlayer;
    private RecyclerView imageList;
    private TextView serviceCity;
    private TextView serviceAddress;
    private TextView serviceDoor;
    private TextView contactUser;
    private TextView contactPhone;
    private TextView serviceCost;
    /**
     * Fee-section copy of the service count; bindTask fills it with the same text as serviceCount.
     */
    private TextView serviceCountDisplay;
    private TextView repairPrice;
    private TextView totalCost;
    private TextView payStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_pro_demand);
        // Must run before loadTask so the callback never sees unassigned view fields.
        initViews();
        loadTask();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this::onBackClick);
        TextView tvCenter = findViewById(R.id.tv_center);
        tvCenter.setText("大屏维保任务详情");

        taskNum = findViewById(R.id.tv_task_num);
        taskStatus = findViewById(R.id.tv_task_status);

        serviceType = findViewById(R.id.tv_service_type);
        appointTime = findViewById(R.id.tv_appoint_time);
        serviceCount = findViewById(R.id.tv_service_count1);
        serviceDetail = findViewById(R.id.tv_service_detail);
        audioPlayer = findViewById(R.id.iv_audio);
        imageList = findViewById(R.id.rv_img);

        serviceCity = findViewById(R.id.tv_service_city);
        serviceAddress = findViewById(R.id.tv_service_address);
        serviceDoor = findViewById(R.id.tv_service_door);
        contactUser = findViewById(R.id.tv_contact_user);
        contactPhone = findViewById(R.id.tv_contact_phone);

        serviceCost = findViewById(R.id.tv_service_cost);
        serviceCountDisplay = findViewById(R.id.tv_service_count2);
        repairPrice = findViewById(R.id.tv_repair_price);
        totalCost = findViewById(R.id.tv_total_cost);
        payStatus = findViewById(R.id.tv_pay_status);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void loadTask() {
        // The id is appended to the GET path as is, so TASK_ID "42" requests
        // /a/u/repair/procBigViewOp/get/42.
        String taskId = getIntent().getStringExtra("TASK_ID");
        BeanRequest<BigViewMaintainTask> request = new BeanRequest<>("/a/u/repair/procBigViewOp/get/" + taskId,
                RequestMethod.GET, BigViewMaintainTask.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                // The raw callback object is cast to BaseResp so the helper below can read it as a
                // typed response; handleResponse is a plain method of this anonymous listener, not
                // an override.
                handleResponse((BaseResp) o);
            }

            public void handleResponse(BaseResp<BigViewMaintainTask> response) {
                BigViewMaintainTask task = response.getData();
                // With no data in the response, every view keeps its layout default.
                if (task != null) {
                    bindTask(task);
                }
            }
        });
    }

    private void bindTask(BigViewMaintainTask task) {
        taskNum.setText(task.getTaskBillNumber());
        taskStatus.setText(task.getCurrentStateCodeLabelEng());

        RepairServiceItem item = task.getRepairServiceItem();
        serviceType.setText(item.getServiceName());
        appointTime.setText(TimeUtils.getYearMonthDayHourMin(task.getAppointToDoorTime()));
        // The count is formatted with %s, so a count of 3 shows as "x 3".
        serviceCount.setText(String.format("x %s", task.getServiceCount()));
        serviceCountDisplay.setText(String.format("x %s", task.getServiceCount()));

        List<RepairTaskAttachment> voices = task.getRepairTaskVoices();
        // The typed fault description is shown only when there are no voice recordings. Otherwise
        // only the first recording's file path goes to the player, and only if that path is
        // non-empty; any further recordings are ignored.
        if (voices == null || voices.size() == 0) {
            serviceDetail.setText(nonNullText(task.getFaultDesc()));
            serviceDetail.setVisibility(View.VISIBLE);
        } else {
            String path = voices.get(0).getFileContent();
            if (!TextUtils.isEmpty(path)) {
                audioPlayer.setVoiceUrl(path);
                audioPlayer.setVisibility(View.VISIBLE);
            }
        }

        // 任务地址
        Area area = task.getCity();
        // The city is optional; when it is absent, the city view keeps whatever text the layout
        // gives it.
        if (area != null) {
            serviceCity.setText(nonNullText(area.getName()));
        }
        serviceAddress.setText(nonNullText(task.getDetailAddress()));
        serviceDoor.setText(nonNullText(task.getHouseNumer()));
        contactUser.setText(nonNullText(task.getLinkMan()));
        contactPhone.setText(nonNullText(task.getLinkTel()));

        // 费用信息
        RepairExecutedBill bill = task.getCurrRepairExecutedBill();
        // The amounts are printed through %s, which uses BigDecimal's own string form, so a
        // visiting fee of 50.00 shows as "¥ 50.00/次".
        BigDecimal visitingFee = task.getVisitingFee();
        BigDecimal servicePrice = bill.getSolveServiceUnitPrice();
        BigDecimal solveTotalFee = bill.getSolveTotalFee();

        serviceCost.setText(String.format("¥ %s/次", visitingFee));
        repairPrice.setText(String.format("¥ %s/点", servicePrice));
        totalCost.setText(String.format("¥ %s", solveTotalFee));
        // A task that requires payment shows "是"; any other task shows the VIP no-payment label.
        payStatus.setText(task.isReqPay() ? "是" : "VIP免支付");


        // 图片
        List<RepairTaskAttachment> images = task.getRepairTaskImages();
        // The list is set up only when there is at least one image. Each attachment's file content
        // is collected in order into a string list for ThumbAdapter, laid out horizontally.
        if (images != null && images.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageList.setLayoutManager(linearLayoutManager);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                list.add(images.get(i).getFileContent());
            }
            ThumbAdapter thumbAdapter = new ThumbAdapter(this, list);
            imageList.setAdapter(thumbAdapter);
        }

    }

    /**
     * Turns null or empty text into "" and returns any other text unchanged, so setText is always
     * given a string; for example, null becomes "".
     */
    public String nonNullText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }


}
