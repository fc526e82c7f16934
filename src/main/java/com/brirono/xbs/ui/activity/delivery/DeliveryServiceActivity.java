/*
 * Shows one delivery service order and, depending on the FORM_KEY extra, offers to cancel it or to
 * confirm or refuse it. initViews reads the TASK_ID, SERVICE_ID and FORM_KEY extras and wires the
 * action buttons; loadTask then fetches the order by task id and bindTask fills every field,
 * storing the phone numbers the call icons use. Cancel uses the task id, while confirm and reject
 * use the service id. A refusal first opens WorkRejectActivity and comes back through
 * onActivityResult with the reason. After each successful action a "service" BusMsg is posted on
 * the default EventBus and the screen closes.
 */
package com.brirono.xbs.ui.activity.delivery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.delivery.DeliveryExec;
import com.brirono.xbs.bean.delivery.DeliveryTask;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.brirono.xbs.ui.activity.repair.RepairServicePhotoActivity;
import com.brirono.xbs.ui.adapter.ThumbAdapter;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeliveryServiceActivity extends AppBaseActivity implements View.OnClickListener {
    private TextView taskNum;
    private TextView taskStatus;
    private TextView serviceType;
    private TextView weight;
    private TextView weightLabel;
    private TextView deliveryCount;
    private TextView getTime;
    private TextView sendTime;
    private TextView deliveryDemand;
    private TextView price1;
    private TextView price2;
    private TextView totalCost;
    private TextView receiverName;
    private TextView receiverNum;
    private TextView receiverCompany;
    private TextView receiverCity;
    private TextView receiverAddress;
    private TextView receiveDoor;
    private TextView senderName;
    private TextView senderNum;
    private TextView serviceDescView;
    private TextView serviceResult;
    private TextView dispatchTime;
    private TextView acceptTime;
    private TextView completeTime;
    private TextView confirmTime;

    /**
     * Task id from the launching Intent, used in the load and cancel URLs.
     */
    private String taskId;
    /**
     * Service id from the Intent, used for confirm, reject and the service photo screen.
     */
    private String serviceId;
    /**
     * Chooses which action controls initViews shows: a cancel button, or the confirm and refuse
     * pair.
     */
    private String formKey;
    /**
     * Filled by bindTask; until the task loads these hold null and that is what the call icons
     * pass to callPhone.
     */
    private String receiverTel;
    private String senderTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_service);
        initViews();
        loadTask();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("物流配送服务单");

        taskNum = findViewById(R.id.tv_task_num);
        taskStatus = findViewById(R.id.tv_task_status);
        serviceType = findViewById(R.id.tv_service_type);
        weightLabel = findViewById(R.id.tv_weightlabs);
        weight = findViewById(R.id.tv_weight);
        deliveryCount = findViewById(R.id.tv_delivery_count);
        getTime = findViewById(R.id.tv_get_time);
        sendTime = findViewById(R.id.tv_send_time);
        deliveryDemand = findViewById(R.id.tv_delivery_demand);
        price1 = findViewById(R.id.tv_price1);
        price2 = findViewById(R.id.tv_price2);
        totalCost = findViewById(R.id.tv_total_cost);
        receiverName = findViewById(R.id.tv_receiver_name);
        receiverNum = findViewById(R.id.tv_receiver_num);
        receiverCompany = findViewById(R.id.tv_receiver_company);
        receiverCity = findViewById(R.id.tv_receiver_city);
        receiverAddress = findViewById(R.id.tv_receiver_address);
        receiveDoor = findViewById(R.id.tv_receive_door);
        senderName = findViewById(R.id.tv_sender_name);
        senderNum = findViewById(R.id.tv_sender_num);
        serviceDescView = findViewById(R.id.tv_service_describe);
        serviceResult = findViewById(R.id.tv_service_result);
        dispatchTime = findViewById(R.id.tv_dispatch_time);
        acceptTime = findViewById(R.id.tv_accept_time);
        completeTime = findViewById(R.id.tv_complete_time);
        confirmTime = findViewById(R.id.tv_confirm_time);

        // The receiver call icon is wired at once, but the sender icon is only shown and wired in
        // bindTask, and only when the order has an accepting person.
        findViewById(R.id.iv_receiver_num).setOnClickListener(this);

        Intent intent = getIntent();
        taskId = intent.getStringExtra("TASK_ID");
        serviceId = intent.getStringExtra("SERVICE_ID");
        formKey = intent.getStringExtra("FORM_KEY");

        // Any other form key leaves all action controls in their layout state, so the order is
        // shown read-only.
        if ("CustomerCancelDeliveryOrder".equals(formKey)) {
            Button btnAction = findViewById(R.id.btn_action);
            btnAction.setText("取消预约");
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(this);
        } else if ("CustomerConfirmDeliveryOrder".equals(formKey)) {
            findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_refuse).setOnClickListener(this);
            findViewById(R.id.btn_confirm).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_action:
                // The form key is checked again because btn_action is wired only for the cancel
                // form key.
                if ("CustomerCancelDeliveryOrder".equals(formKey)) {
                    cancelTask();
                }
                break;
            case R.id.btn_refuse:
                Intent intent = new Intent(this, WorkRejectActivity.class);
                // Request code 100 is the one onActivityResult matches to read the refusal reason.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_confirm:
                confirmTask();
                break;
            case R.id.btn_service_photo:
                // This button is only enabled and wired when the order has a service result label;
                // see bindTask.
                Intent intent2 = new Intent(this, RepairServicePhotoActivity.class);
                intent2.putExtra("SERVICE_ID", serviceId);
                intent2.putExtra("SERVICE_TYPE", "procDelivery");
                startActivity(intent2);
                break;
            case R.id.iv_receiver_num:
                callPhone(receiverTel);
                break;
            case R.id.iv_sender_num:
                callPhone(senderTel);
                break;
        }
    }

    private void loadTask() {
        // The response is parsed into a DeliveryTask, and onSucceed casts it to
        // BaseResp<DeliveryTask>.
        BeanRequest request = new BeanRequest("/a/u/repair/procDelivery/get/" + taskId, RequestMethod.GET, DeliveryTask.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                handleResponse((BaseResp<DeliveryTask>) t);
            }

            public void handleResponse(BaseResp<DeliveryTask> response) {
                DeliveryTask deliveryTask = response.getData();
                // With no data, no view is touched, so the layout's default text stays.
                if (deliveryTask != null) {
                    bindTask(deliveryTask);
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void bindTask(DeliveryTask deliveryTask) {
        // Most execution details come from the current executed bill: the service item, door time,
        // accepting person, description, result and dispatch and accept times.
        RepairExecutedBill executedBill = deliveryTask.getCurrRepairExecutedBill();
        RepairServiceItem serviceItem = executedBill.getSolveServiceItem();

        taskNum.setText(deliveryTask.getTaskBillNumber());
        taskStatus.setText(deliveryTask.getCurrentStateCodeLabelEng());
        serviceType.setText(serviceItem.getServiceName());
        // The unit label is trimmed before it is used as the label for the weight value.
        weightLabel.setText(deliveryTask.getUnitLabel().trim());
        weight.setText(deliveryTask.getServiceCount().toString());
        deliveryCount.setText(deliveryTask.getDeliveryCount().toString());

        String handleDate = executedBill.getAppointToDoorTime();
        // The pick-up time comes from the task, while the "send" time is the executed bill's
        // appointed door time, both shown as year-month-day hour:minute.
        getTime.setText(TimeUtils.getYearMonthDayHourMin(deliveryTask.getPickUpTime()));
        sendTime.setText(TimeUtils.getYearMonthDayHourMin(handleDate));
        deliveryDemand.setText(deliveryTask.getFaultDesc());

        // 配送照片
        List<RepairTaskAttachment> attachmentList = deliveryTask.getRepairTaskImages();
        // The photo strip is only set up when there are attachments, otherwise the RecyclerView
        // keeps no adapter.
        if (attachmentList != null && attachmentList.size() > 0) {
            RecyclerView imagesView = findViewById(R.id.rv_delivery_photo);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imagesView.setLayoutManager(layoutManager);
            ArrayList<String> imgList = new ArrayList<>();
            for (int i=0;i<attachmentList.size();i++){
                // Each attachment's file content becomes one entry in the thumbnail adapter's
                // list, in attachment order.
                imgList.add(attachmentList.get(i).getFileContent());
            }
            imagesView.setAdapter(new ThumbAdapter(this,imgList));
        }

        BigDecimal visitingFee = deliveryTask.getVisitingFee();
        BigDecimal serviceFee = deliveryTask.getServiceFee();
        // %s prints the BigDecimal's toString, so its scale is kept; for example, a visiting fee
        // of 12.50 shows as "¥ 12.50 元".
        price1.setText(String.format("¥ %s 元", visitingFee));
        price2.setText(String.format("¥ %s 元", serviceFee));
        totalCost.setText(String.format("¥ %s 元", deliveryTask.getTotalFee()));

        receiverName.setText(deliveryTask.getReceiver());
        // Kept in a field so the receiver call icon in onClick can dial it after binding.
        receiverTel = deliveryTask.getReceiverTel();
        receiverNum.setText(receiverTel);
        receiverCompany.setText(deliveryTask.getReceiveCompany());
        receiverCity.setText(deliveryTask.getReceiveCity().getName());
        receiverAddress.setText(deliveryTask.getReceiveAddress());
        receiveDoor.setText(deliveryTask.getReceiveHouseNum());

        User engineer = executedBill.getAcceptPerson();
        // Without an accepting person, the sender name, number and call icon keep their layout
        // state and senderTel stays null.
        if (engineer != null) {
            senderTel = engineer.getMobile();
            senderName.setText(engineer.getName());
            senderNum.setText(senderTel);

            ImageView ivSenderNum = findViewById(R.id.iv_sender_num);
            ivSenderNum.setVisibility(View.VISIBLE);
            ivSenderNum.setOnClickListener(this);
        }
        String desc = executedBill.getServiceDesc();
        // An empty description leaves the layout's default text in place.
        if (!TextUtils.isEmpty(desc)) {
            serviceDescView.setText(desc);
        }
        // 服务结果
        String result = executedBill.getServiceResultLabel();
        // A non-empty result label shows the result and enables the service photo button, which
        // opens RepairServicePhotoActivity for this service id.
        if (!TextUtils.isEmpty(result)) {
            serviceResult.setText(result);
            Button btnServicePhoto = findViewById(R.id.btn_service_photo);
            btnServicePhoto.setEnabled(true);
            btnServicePhoto.setOnClickListener(this);
        }

        String dispatchTimeStr = executedBill.getDispatchTime();
        String acceptTimeStr = executedBill.getAcceptTime();

        // Completion and confirmation times come from the current delivery execution, not from the
        // executed bill used above.
        DeliveryExec execBill = deliveryTask.getCurrDeliveryExec();
        String completedTimeStr = execBill.getCompletedTime();
        String confirmTimeStr = execBill.getConfirmTime();

        dispatchTime.setText(TimeUtils.getYearMonthDayHourMin(dispatchTimeStr));
        acceptTime.setText(TimeUtils.getYearMonthDayHourMin(acceptTimeStr));
        completeTime.setText(TimeUtils.getYearMonthDayHourMin(completedTimeStr));
        confirmTime.setText(TimeUtils.getYearMonthDayHourMin(confirmTimeStr));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns when the reject screen closes without handing back an Intent, so nothing is
        // sent.
        if (data == null) return;
        // 拒绝工单
        if (requestCode == 100) {
            // The reason travels under the REJECT_ISSUE extra, and an empty reason sends no
            // rejection.
            String rejectIssue = data.getExtras().getString("REJECT_ISSUE");
            if (!TextUtils.isEmpty(rejectIssue)) {
                rejectTask(rejectIssue);
            }
        }
    }

    // 取消预约
    private void cancelTask() {
        // Cancelling is a GET keyed by the task id, unlike confirm and reject, which use the
        // service id.
        String url = "/a/u/repair/customer/procDelivery/cancelTaskBill/" + taskId;
        BeanRequest request = new BeanRequest(url, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                handleResponse((BaseResp<Void>) t);
            }

            public void handleResponse(BaseResp<Void> response) {
                // The message is posted before finish, so subscribers hear of the change as this
                // screen closes.
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

    // 确认工单
    private void confirmTask() {
        // Confirming is a GET keyed by the service id, with no body and no response data expected.
        String url = "/a/u/repair/customer/procDelivery/confirmExecBill/" + serviceId;
        BeanRequest request = new BeanRequest(url, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                handleResponse((BaseResp<Void>) t);
            }

            public void handleResponse(BaseResp<Void> response) {
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

    // 拒绝工单
    private void rejectTask(String rejectIssue) {
        String url = "/a/u/repair/customer/procDelivery/rejectExecBill/" + serviceId;
        // The body is a map with a single "issue" key holding the reason typed on the reject
        // screen, sent by POST.
        HashMap map = new HashMap<>();
        map.put("issue", rejectIssue);
        BeanRequest request = new BeanRequest(url, RequestMethod.POST, Void.class);
        request.setRequestBody(map);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object t) {
                handleResponse((BaseResp<Void>) t);
            }

            public void handleResponse(BaseResp<Void> response) {
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }
}
