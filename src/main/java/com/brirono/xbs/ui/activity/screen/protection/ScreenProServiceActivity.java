/*
 * Displays one big-screen maintenance service bill fetched by task id, and lets the user act on it
 * according to the FORM_KEY extra: either cancel it, or confirm or reject it. initViews binds the
 * views and reads TASK_ID, SERVICE_ID and FORM_KEY, and it must run before loadData, which puts
 * taskId in its url and hands the response to showTask. The cancel, confirm and reject requests
 * are all keyed by serviceId. On success each one posts a BusMsg service event on the default
 * EventBus and closes the screen. Rejection goes through WorkRejectActivity, whose returned reason
 * arrives in onActivityResult under request code 100 and is then sent by rejectTask.
 */
package com.brirono.xbs.ui.activity.screen.protection;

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
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.screen.BigViewMaintainTask;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.brirono.xbs.ui.activity.repair.ServiceOrderActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ScreenProServiceActivity extends AppBaseActivity implements View.OnClickListener {

    //task
    private TextView taskNumView, taskStatusView, acceptOrgNameView,
            customNameView;
    private TextView acceptUserNameView, userNumView, serviceNameView, appointTimeView, dispatchTimeView;

    //money
    private TextView doorCostView, serviceCostView, serviceTimeView, serviceResultView, totalCostView;
    private TextView acceptTimeView, startTimeView, arriveTimeView, completeTimeView;
    private TextView serviceDescribeView;

    private ImageView engNumIcon;

    /**
     * Both come from the launching intent in initViews. taskId selects the bill to load, and
     * serviceId addresses every action and every child screen.
     */
    private String taskId, serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_pro_service);
        initViews();
        loadData();
    }

    private void initViews() {

        // 标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_center);
        titleView.setText("大屏维保服务单");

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
        dispatchTimeView = findViewById(R.id.tv_dispatch_time);
        acceptTimeView = findViewById(R.id.tv_accept_time);
        startTimeView = findViewById(R.id.tv_start_time);
        arriveTimeView = findViewById(R.id.tv_arrive_time);
        completeTimeView = findViewById(R.id.tv_complete_time);
        appointTimeView = findViewById(R.id.tv_appoint_time);
        serviceDescribeView = findViewById(R.id.tv_service_describe);

        engNumIcon = findViewById(R.id.iv_eng_num);

        findViewById(R.id.rl_task).setOnClickListener(this);
        findViewById(R.id.rl_all_service).setOnClickListener(this);

        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        String formKey = getIntent().getStringExtra("FORM_KEY");
        // At most one action layout is shown: the single cancel button or the refuse and confirm
        // pair. Any other or missing key shows neither, leaving the bill read-only.
        if ("CustomerCancelBigViewOpOrder".equals(formKey)) {
            Button btnLeft = findViewById(R.id.btn_action);
            btnLeft.setText("取 消");
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setOnClickListener(this);
        } else if ("CustomerConfirmBigViewOpOrder".equals(formKey)) {

            findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
            // 拒绝按钮
            findViewById(R.id.btn_refuse).setOnClickListener(this);
            // 确认按钮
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
                // Dials the accept person's mobile as shown in userNumView. This case is reachable
                // only after showTask has attached the icon's listener.
                callPhone(userNumView.getText().toString().trim());
                break;
            case R.id.btn_confirm:
                confirmTask();
                break;
            case R.id.btn_refuse:
                Intent intentDetail = new Intent(this, WorkRejectActivity.class);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intentDetail, 100);
                break;
            case R.id.btn_action:
                cancelTask();
                break;
            case R.id.rl_task:
                Intent intentRepair = new Intent(this, ScreenProServiceDemandActivity.class);
                intentRepair.putExtra("TASK_ID", taskId);
                intentRepair.putExtra("SERVICE_ID", serviceId);
                startActivity(intentRepair);
                break;
            case R.id.rl_all_service:
                Intent intentService = new Intent(this, ServiceOrderActivity.class);
                intentService.putExtra("TASK_ID", taskId);
                intentService.putExtra("SERVICE_ID", serviceId);
                // Tells ServiceOrderActivity which process the ids belong to.
                String processKey = "procBigViewOp";
                intentService.putExtra("SERVICE_TYPE", processKey);
                startActivity(intentService);
                break;
            // This button's listener is attached in showTask only when the bill has a service
            // result label.
            case R.id.btn_service_photo:
                Intent serviceIntent = new Intent(this, ProtextionServicePhotoActivity.class);
                serviceIntent.putExtra("SERVICE_ID", serviceId);
                startActivity(serviceIntent);
                break;
            default:
                break;
        }
    }

    private void loadData() {
        String url = "/a/u/repair/procBigViewOp/get/" + taskId;
        BeanRequest<BigViewMaintainTask> beanRequest = new BeanRequest<>(url, RequestMethod.GET, BigViewMaintainTask.class);

        sendRequest(beanRequest, new HttpListener<BaseResp<BigViewMaintainTask>>() {
            @Override
            public void onSucceed(BaseResp<BigViewMaintainTask> resp) {
                BigViewMaintainTask task = resp.getData();
                // A response without data leaves every field at its layout default.
                if (task != null)
                    showTask(resp.getData());
            }
        });

    }

    private void showTask(BigViewMaintainTask viewTask) {
        RepairExecutedBill bill = viewTask.getCurrRepairExecutedBill();
        taskNumView.setText(bill.getExecutedBillNumber());
        taskStatusView.setText(bill.getStateCodeLabelEng());
        serviceTimeView.setText(bill.getServiceRecord());

        // The organisation, accept person and dispatch person are each optional. A missing one
        // leaves its view unchanged.
        SysOrg org = bill.getAcceptOrg();
        if (org != null)
            acceptOrgNameView.setText(org.getOrgName());

        User user = bill.getAcceptPerson();
        if (user != null) {
            acceptUserNameView.setText(user.getName());
            userNumView.setText(user.getMobile());

            // The phone icon is shown and made clickable only when an accept person exists.
            engNumIcon.setOnClickListener(this);
            engNumIcon.setVisibility(View.VISIBLE);
        }

        serviceNameView.setText(viewTask.getRepairServiceItem().getServiceName());

        User dispatchPerson = bill.getDispatchPerson();
        if (dispatchPerson != null)
            customNameView.setText(dispatchPerson.getName());

        // Each timestamp passes through TimeUtils.getYearMonthDayHourMin before it is displayed.
        appointTimeView.setText(TimeUtils.getYearMonthDayHourMin(bill.getAppointToDoorTime()));
        dispatchTimeView.setText(TimeUtils.getYearMonthDayHourMin(bill.getDispatchTime()));
        acceptTimeView.setText(TimeUtils.getYearMonthDayHourMin(bill.getAcceptTime()));
        startTimeView.setText(TimeUtils.getYearMonthDayHourMin(bill.getSetOutTime()));
        arriveTimeView.setText(TimeUtils.getYearMonthDayHourMin(bill.getActualToDoorTime()));
        completeTimeView.setText(TimeUtils.getYearMonthDayHourMin(bill.getCompletedTime()));

        // Fees are inserted with %s exactly as the bill returns them. For example, a visiting fee
        // of 50 shows as ¥ 50/次.
        doorCostView.setText(String.format("¥ %s/次", bill.getSolveVisitingFee()));
        serviceCostView.setText(String.format("¥ %s/点", bill.getSolveServiceFee()));
        totalCostView.setText(String.format("¥ %s", bill.getSolveTotalFee()));

        String desc = bill.getServiceDesc();
        // An empty description keeps the layout's default text.
        if (!TextUtils.isEmpty(desc))
            serviceDescribeView.setText(desc);

        String result = bill.getServiceResultLabel();
        // A non-empty result label enables the photo button and attaches its click handler. Until
        // then the button cannot open the photo screens.
        if (!TextUtils.isEmpty(result)) {
            serviceResultView.setText(result);
            Button btnService = findViewById(R.id.btn_service_photo);
            btnService.setEnabled(true);
            btnService.setOnClickListener(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data and the request code decide what happens; the result code is
        // not checked.
        if (data == null)
            return;

        if (requestCode == 100) {
            Bundle bundle = data.getExtras();
            // An empty or missing reason sends no rejection.
            String issue = bundle.getString("REJECT_ISSUE");
            if (!TextUtils.isEmpty(issue))
                rejectTask(issue);
        }

    }

    private void cancelTask() {
        String url = "/a/u/repair/customer/procBigViewOp/cancelTaskBill/" + serviceId;
        BeanRequest<Void> beanRequest = new BeanRequest<>(url, RequestMethod.GET, Void.class);

        sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> resp) {
                // Screens listening for the service event get the chance to refresh before this
                // one closes.
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

    private void confirmTask() {
        String url = "/a/u/repair/customer/procBigViewOp/confirmExecBill/" + serviceId;
        BeanRequest<Void> beanRequest = new BeanRequest<>(url, RequestMethod.GET, Void.class);

        sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> resp) {
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

    private void rejectTask(String issue) {
        // 请求参数
        Map<String, String> params = new HashMap<>();
        // The reason is the only body field; the bill itself is named in the url.
        params.put("issue", issue);

        String url = "/a/u/repair/customer/procBigViewOp/rejectExecBill/" + serviceId;
        // Cancel and confirm are GET requests with no body, but rejection is a POST that carries
        // the reason.
        BeanRequest<Void> beanRequest = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        beanRequest.setRequestBody(params);

        sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> resp) {
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

}
