/*
 * Displays one big-screen installation order: staff, timestamps, fees, service description and
 * result. The SERVICE_ID extra is used for the order actions and its related screens. loadData
 * fetches the task by TASK_ID, and showTask fills the views from the task's current executed bill,
 * enabling the service-form button only once a result exists. The FORM_KEY extra decides which
 * customer actions appear: a cancel button, a confirm and refuse pair, or none. Each action sends
 * a GET keyed by serviceId; on success it posts a "service" BusMsg on the default EventBus, shows
 * a toast and closes the screen.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.content.Intent;
import android.os.Bundle;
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
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.screen.BigViewMaintainTask;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.repair.ServiceOrderActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import org.greenrobot.eventbus.EventBus;

/**
 * 大屏安装订单详情
 */
public class ScreenServiceActivity extends AppBaseActivity implements View.OnClickListener {

    private String taskId;
    private String serviceId;
    private TextView taskNumView;
    private TextView taskStatusView;
    private TextView serviceTimeView;
    private TextView customNameView;
    private TextView acceptOrgNameView;
    private TextView acceptUserNameView;
    /**
     * Set only when the bill has an accept person, which is also the only case where the phone
     * icon that dials it is made visible.
     */
    private String acceptMobile;
    private TextView dispatchTimeView;
    private TextView acceptTimeView;
    private TextView startTimeView;
    private TextView arriveTimeView;
    private TextView completeTimeView;
    private TextView doorCostView;
    private TextView serviceCostView;
    private TextView userNumView;
    private TextView totalCostView;
    private TextView appointTimeView;
    private TextView serviceDescribeView;
    private TextView serviceResultView;
    private ImageView engNumberIcon;
    /**
     * Set in showTask from the task's city, when the task has one.
     */
    private String cityId;
    private String cityName;
    private TextView screenCheckView;
    private TextView serviceNameView;
    /**
     * Set in showTask from the task's service item, org and service objects.
     */
    private String serviceItemId;
    private String serviceItemName;
    private String repairServiceId;
    private String repairOrgId;
    /**
     * Comes from the launching intent, not from the loaded task, so the buttons shown depend on
     * how this screen was opened.
     */
    private String formKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_service);
        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView textView = findViewById(R.id.tv_center);
        textView.setText("大屏安装服务单");

        dispatchTimeView = findViewById(R.id.tv_dispatch_time);
        taskNumView = findViewById(R.id.tv_task_num);
        taskStatusView = findViewById(R.id.tv_task_status);
        acceptOrgNameView = findViewById(R.id.tv_acceptOrg_name);
        acceptUserNameView = findViewById(R.id.tv_acceptUser_name);
        userNumView = findViewById(R.id.tv_user_num);
        doorCostView = findViewById(R.id.tv_door_cost);
        serviceCostView = findViewById(R.id.tv_service_cost);
        serviceNameView = findViewById(R.id.tv_service_name);
        serviceTimeView = findViewById(R.id.tv_service_time);
        serviceResultView = findViewById(R.id.tv_service_result);
        customNameView = findViewById(R.id.tv_custom_name);
        totalCostView = findViewById(R.id.tv_total_cost);
        acceptTimeView = findViewById(R.id.tv_accept_time);
        startTimeView = findViewById(R.id.tv_start_time);
        arriveTimeView = findViewById(R.id.tv_arrive_time);
        completeTimeView = findViewById(R.id.tv_complete_time);
        appointTimeView = findViewById(R.id.tv_appoint_time);
        serviceDescribeView = findViewById(R.id.tv_service_describe);
        engNumberIcon = findViewById(R.id.iv_eng_num);
        screenCheckView = findViewById(R.id.tv_screen_check);

        engNumberIcon.setOnClickListener(this);

        findViewById(R.id.rl_task).setOnClickListener(this);
        findViewById(R.id.rl_all_service).setOnClickListener(this);

        //按钮组信息
        formKey = getIntent().getStringExtra("FORM_KEY");
        // Only this key shows the single action button; the cancel request is sent only after it
        // is tapped.
        if ("CustomerCancelBigViewOrder".equals(formKey)) {//取消订单字段
            Button cancelBtn = findViewById(R.id.btn_action);
            cancelBtn.setText("取 消");
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(this);
        }else if ("CustomerConfirmBigViewOrder".equals(formKey)) {//确认/拒绝订单字段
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
            case R.id.iv_eng_num:
                // The icon starts hidden and is shown only after acceptMobile is filled, so a
                // click always has a number once visible.
                callPhone(acceptMobile);
                break;
            case R.id.rl_task:
                Intent intentTask = new Intent(this, ScreenServiceDemandActivity.class);
                intentTask.putExtra("TASK_ID", taskId);
                intentTask.putExtra("SERVICE_ID", serviceId);
                startActivity(intentTask);
                break;
            case R.id.rl_all_service:
                Intent intent = new Intent(this, ServiceOrderActivity.class);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("SERVICE_ID", serviceId);
                // "procBigView" is the same path segment as the request URLs in this class.
                intent.putExtra("SERVICE_TYPE", "procBigView");
                startActivity(intent);
                break;
            // This listener is attached only in showTask when the result label is non-empty, so
            // the button cannot open the form before a result exists.
            case R.id.btn_service_photo://填写服务单
                Intent intentWriteService = new Intent(this, ScreenOrderActivity.class);
                intentWriteService.putExtra("SERVICE_ID",serviceId);
                startActivity(intentWriteService);
                break;
            case R.id.btn_action://取消
                // Re-checked because btn_action's listener is set only in the cancel case, while
                // the ids of other clicks also pass through this switch.
                if ("CustomerCancelBigViewOrder".equals(formKey)) {
                    cancelOrder();
                }
                break;
            case R.id.btn_refuse://拒绝
                rejectOrder();
                break;
            case R.id.btn_confirm://确认
                confirmOrder();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");

        // The task is fetched by taskId, while every customer action below targets serviceId.
        BeanRequest<BigViewMaintainTask> beanRequest = new BeanRequest<>("/a/u/repair/procBigView/get/" + taskId, RequestMethod.GET, BigViewMaintainTask.class);
        sendRequest(beanRequest, new HttpListener<BaseResp<BigViewMaintainTask>>() {
            @Override
            public void onSucceed(BaseResp<BigViewMaintainTask> response) {
                BigViewMaintainTask bigViewMaintainTask = response.getData();
                if (bigViewMaintainTask==null)return;
                showTask(bigViewMaintainTask);
            }
        });
    }

    private void showTask(BigViewMaintainTask bigViewMaintainTask) {
        // Service fields come from the task's current executed bill, while the org, service and
        // service item ids come from the task itself.
        RepairExecutedBill data = bigViewMaintainTask.getCurrRepairExecutedBill();

        repairOrgId = bigViewMaintainTask.getRepairOrg().getId();
        repairServiceId = bigViewMaintainTask.getRepairService().getId();
        serviceItemId = bigViewMaintainTask.getRepairServiceItem().getId();
        serviceItemName = bigViewMaintainTask.getRepairServiceItem().getServiceName();

        RepairServiceItem solveServiceItem = data.getSolveServiceItem();
        // The "checked" row appears only for a BigviewInstall solve item; a null checkUpload shows
        // "否", the same as false.
        if (solveServiceItem!=null&&"BigviewInstall".equals(solveServiceItem.getFormKey())){
            findViewById(R.id.rl_screen_check).setVisibility(View.VISIBLE);
            Boolean checkUpload = data.getCheckUpload();
            if (checkUpload!=null&&checkUpload){
                screenCheckView.setText("是");
            }else {
                screenCheckView.setText("否");
            }
        }

        //服务单信息
        taskNumView.setText(data.getExecutedBillNumber());
        taskStatusView.setText(data.getStateCodeLabelEng());
        // The view named for service time shows the bill's service record text.
        serviceTimeView.setText(data.getServiceRecord());
        User dispatchPerson = data.getDispatchPerson();
        // customNameView shows the dispatch person's name; when there is no dispatch person it
        // keeps its layout text.
        if (dispatchPerson!=null)
            customNameView.setText(dispatchPerson.getName());
        SysOrg acceptOrg = data.getAcceptOrg();
        if (acceptOrg!=null)
            acceptOrgNameView.setText(acceptOrg.getOrgName());
        User acceptPerson = data.getAcceptPerson();
        if (acceptPerson!=null) {
            acceptUserNameView.setText(acceptPerson.getName());
            acceptMobile = acceptPerson.getMobile();
            userNumView.setText(acceptMobile);
            engNumberIcon.setVisibility(View.VISIBLE);
        }
        //服务项目
        serviceNameView.setText(serviceItemName);

        Area city = bigViewMaintainTask.getCity();
        if (city != null) {
            cityId = city.getId();
            cityName = city.getName();
        }
        //派发时间
        dispatchTimeView.setText(TimeUtils.getYearMonthDayHourMin(data.getDispatchTime()));
        //接单时间
        acceptTimeView.setText(TimeUtils.getYearMonthDayHourMin(data.getAcceptTime()));
        //出发时间
        startTimeView.setText(TimeUtils.getYearMonthDayHourMin(data.getSetOutTime()));
        //到达时间
        arriveTimeView.setText(TimeUtils.getYearMonthDayHourMin(data.getActualToDoorTime()));
        //完成时间
        completeTimeView.setText(TimeUtils.getYearMonthDayHourMin(data.getCompletedTime()));
        //上门费
        doorCostView.setText(String.format("¥ %s/次", data.getSolveVisitingFee()));
        //服务费
        serviceCostView.setText(String.format("¥ %s/点", data.getSolveServiceFee()));
        //总费用
        totalCostView.setText(String.format("¥ %s", data.getSolveTotalFee()));
        //上门时间
        String appointToDoorTime = data.getAppointToDoorTime();
        appointTimeView.setText(TimeUtils.getYearMonthDayHourMin(appointToDoorTime));
        //服务描述
        String serviceDesc = data.getServiceDesc();
        // An empty description leaves the view's layout text in place.
        if (!TextUtils.isEmpty(serviceDesc)) {
            serviceDescribeView.setText(serviceDesc);
        }
        //服务结果
        String serviceResult = data.getServiceResultLabel();
        // A non-empty result label both shows the result and enables the service form button with
        // this click handler.
        if (!TextUtils.isEmpty(serviceResult)) {
            serviceResultView.setText(serviceResult);

            Button uploadBtn = findViewById(R.id.btn_service_photo);
            uploadBtn.setEnabled(true);
            uploadBtn.setOnClickListener(this);
        }
    }

    /**
     * The "service" BusMsg lets other screens holding the order list refresh before this one
     * closes.
     */
    private void cancelOrder() {
        BeanRequest<Void> beanRequest = new BeanRequest<>("/a/u/repair/customer/procBigView/cancelTaskBill/" + serviceId, RequestMethod.GET, Void.class);
        sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                EventBus.getDefault().post(new BusMsg("service"));
                showToast("订单取消成功");
                finish();
            }
        });
    }

    /**
     * Same flow as cancelOrder against the confirmExecBill endpoint; only onSucceed is overridden,
     * so the screen stays open if the request does not succeed.
     */
    private void confirmOrder() {
        BeanRequest<Void> beanRequest = new BeanRequest<>("/a/u/repair/customer/procBigView/confirmExecBill/" + serviceId, RequestMethod.GET, Void.class);
        sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                EventBus.getDefault().post(new BusMsg("service"));
                showToast("订单确认成功！");
                finish();
            }
        });
    }

    /**
     * Same flow against the rejectExecBill endpoint, with its own toast text.
     */
    private void rejectOrder() {
        BeanRequest<Void> beanRequest = new BeanRequest<>("/a/u/repair/customer/procBigView/rejectExecBill/" + serviceId, RequestMethod.GET, Void.class);
        sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
                EventBus.getDefault().post(new BusMsg("service"));
                showToast("订单已被拒绝！");
                finish();
            }
        });
    }
}
