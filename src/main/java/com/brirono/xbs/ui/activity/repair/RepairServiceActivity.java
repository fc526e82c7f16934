/*
 * Shows one operation service order, fetched by the TASK_ID extra, and lets the customer act on it
 * according to the FORM_KEY extra. initViews binds the views and shows the controls for that form
 * key: cancel or pay on the shared btn_action, or the confirm/refuse pair. loadTaskDetail then
 * fetches the task, and bindTask fills the fields and may turn btn_action into an evaluate button.
 * Cancel, confirm and reject each call an endpoint keyed by SERVICE_ID, post a "service" BusMsg on
 * the default EventBus and close the screen. Refusing first goes through WorkRejectActivity and
 * returns through onActivityResult.
 */
package com.brirono.xbs.ui.activity.repair;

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
import com.brirono.xbs.bean.repair.OperationCommonTask;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RepairServiceActivity extends AppBaseActivity implements View.OnClickListener {
    private TextView taskNumView;
    private TextView statusView;
    private TextView serviceTypeView;
    private TextView appointTimeView;
    private TextView serviceDescView;

    private TextView dispatchTimeView;
    private TextView dispatchCustomView;

    private TextView serviceCountView;
    private TextView serviceCostView;
    private TextView repairPriceView;
    private TextView materialCostView;
    private TextView thirdMaterialCostView;
    private TextView materialDescView;

    private TextView totalCostView;
    private TextView payStatusView;

    private TextView acceptOrgView;
    private TextView acceptUserView;
    private TextView contactWayView;

    private TextView processView;
    private TextView resultView;

    private TextView acceptTimeView;
    private TextView startTimeView;
    private TextView arriveTimeView;
    private TextView overTimeView;


    /**
     * Decides what btn_action does when tapped. It starts as the FORM_KEY extra and becomes
     * "evaluate" when bindTask finds the evaluate flag set to false.
     */
    private String formKey;
    /**
     * Used to load the task detail and passed on to the demand, order list and comment screens.
     */
    private String taskId;
    /**
     * Key for the cancel, confirm, reject, pay, photo and order list screens and requests.
     */
    private String serviceId;
    /**
     * Set by bindTask only when the task has an accept person. The phone icon that reads it is
     * wired at the same point.
     */
    private String acceptMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_service);

        initViews();
        loadTaskDetail();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View back = findViewById(R.id.tv_left);
        back.setOnClickListener(this);

        TextView centerView = findViewById(R.id.tv_center);
        centerView.setText("运维服务单");

        taskNumView = findViewById(R.id.tv_task_num);
        statusView = findViewById(R.id.tv_task_status);
        serviceTypeView = findViewById(R.id.tv_service_type);
        appointTimeView = findViewById(R.id.tv_appoint_time);
        serviceDescView = findViewById(R.id.tv_service_describe);
        dispatchCustomView = findViewById(R.id.tv_dispatch_custom);
        dispatchTimeView = findViewById(R.id.tv_dispatch_time);
        serviceCostView = findViewById(R.id.tv_service_cost);
        serviceCountView = findViewById(R.id.tv_service_count);
        repairPriceView = findViewById(R.id.tv_repair_price);
        materialCostView = findViewById(R.id.tv_material_cost);
        thirdMaterialCostView = findViewById(R.id.tv_third_material_cost);
        materialDescView = findViewById(R.id.tv_material_describe);
        totalCostView = findViewById(R.id.tv_total_cost);
        payStatusView = findViewById(R.id.tv_pay_status);
        acceptOrgView = findViewById(R.id.tv_accept_org);
        acceptUserView = findViewById(R.id.tv_accept_user);
        contactWayView = findViewById(R.id.tv_contact_way);
        processView = findViewById(R.id.tv_service_process);
        resultView = findViewById(R.id.tv_service_result);
        acceptTimeView = findViewById(R.id.tv_accept_time);
        startTimeView = findViewById(R.id.tv_start_time);
        arriveTimeView = findViewById(R.id.tv_arrive_time);
        overTimeView = findViewById(R.id.tv_over_time);

        findViewById(R.id.rl_task).setOnClickListener(this);
        findViewById(R.id.rl_all_service).setOnClickListener(this);

        Intent intent = getIntent();
        taskId = intent.getStringExtra("TASK_ID");
        serviceId = intent.getStringExtra("SERVICE_ID");
        formKey = intent.getStringExtra("FORM_KEY");
        // Any other form key, or none, shows no action controls until bindTask possibly adds the
        // evaluate button.
        if("CustomerCancelOperationOrder".equals(formKey)) {
            // Cancel and pay share btn_action. onClick tells them apart by formKey, not by view
            // id.
            Button actButton = findViewById(R.id.btn_action);
            actButton.setText("取 消");
            actButton.setVisibility(View.VISIBLE);
            actButton.setOnClickListener(this);
        } else if("CustomerConfirmOperationOrder".equals(formKey)) {
            // Confirm and refuse have their own buttons inside ll_action, which stays hidden for
            // every other form key.
            findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_refuse).setOnClickListener(this);
            findViewById(R.id.btn_confirm).setOnClickListener(this);
        } else if("CustomerPayOperationOrder".equals(formKey)) {
            Button actButton = findViewById(R.id.btn_action);
            actButton.setText("支 付");
            actButton.setVisibility(View.VISIBLE);
            actButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_all_service:
                {
                    Intent intent = new Intent(this, ServiceOrderActivity.class);
                    intent.putExtra("TASK_ID", taskId);
                    intent.putExtra("SERVICE_ID", serviceId);
                    intent.putExtra("SERVICE_TYPE", "procOperation");
                    startActivity(intent);
                }
                break;
            case R.id.rl_task:
                {
                    Intent intent = new Intent(this,RepairServiceDemandActivity.class);
                    intent.putExtra("TASK_ID", taskId);
                    intent.putExtra("SERVICE_ID", serviceId);
                    startActivity(intent);
                }
                break;
            // btn_service_photo is wired only in bindTask, and only when the bill has a non-empty
            // service result label.
            case R.id.btn_service_photo:
                {
                    Intent intent = new Intent(this,RepairServicePhotoActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                }
                break;
            case R.id.btn_action:
                {
                // formKey is read at tap time. If bindTask has switched it to "evaluate", the same
                // button opens the comment screen instead of cancelling or paying.
                if("CustomerCancelOperationOrder".equals(formKey)) {
                    cancelTask();
                } else if ("CustomerPayOperationOrder".equals(formKey)) {
                    Intent intent = new Intent(this,PayActivity.class);
                    intent.putExtra("PAY_TYPE", 101);
                    intent.putExtra("SERVICE_ID", serviceId);
                    startActivity(intent);
                    // Pay and evaluate close this screen right after launching the next one.
                    // Cancel closes it only once its request succeeds.
                    finish();
                } else if("evaluate".equals(formKey)) {
                    Intent intent = new Intent(this,RepairServiceCommentActivity.class);
                    intent.putExtra("TASK_ID", taskId);
                    startActivity(intent);
                    finish();
                }
                break;
                }
            case R.id.btn_confirm:
                confirmTask();
                break;
            case R.id.btn_refuse:
                {
                    // Request code 100 ties the reply to onActivityResult, which sends the
                    // rejection only if a non-empty reason comes back.
                    startActivityForResult(new Intent(this, WorkRejectActivity.class),100);
                break;
                }

                case R.id.iv_eng_num:
                    // This case is reached only after bindTask has shown and wired the icon, at
                    // the same moment it set acceptMobile from the accept person.
                    callPhone(acceptMobile);
                    break;
            default:
                break;
        }
    }

    private void loadTaskDetail() {
        // The task is fetched with GET by taskId. A reply with no data leaves every field at its
        // layout default, and bindTask is called only with a non-null task.
        BeanRequest request = new BeanRequest<>(
                "/a/u/repair/procOperation/get/" + taskId, RequestMethod.GET, OperationCommonTask.class);
        sendRequest(request,new HttpListener<BaseResp<OperationCommonTask>>(){

            @Override
            public void onSucceed(BaseResp<OperationCommonTask> responce) {
                OperationCommonTask task = responce.getData();
                if(task != null) {
                    bindTask(task);
                }
            }
        });
    }

    private void bindTask(OperationCommonTask task) {
        Boolean evaluate = task.getEvaluate();
        // The evaluate button appears only when the flag is explicitly false; null leaves
        // everything as it was. Because it reuses btn_action and overrides formKey, it takes the
        // place of any cancel or pay button set up in initViews.
        if(evaluate != null && !evaluate) {
            formKey = "evaluate";
            Button evalButton = findViewById(R.id.btn_action);
            evalButton.setText("评价");
            evalButton.setVisibility(View.VISIBLE);
            evalButton.setOnClickListener(this);
        }

        // Most fields come from the task's current executed bill, and the service type comes from
        // that bill's solve service item.
        RepairExecutedBill bill = task.getCurrRepairExecutedBill();
        RepairServiceItem serviceItem = bill.getSolveServiceItem();

        taskNumView.setText(task.getTaskBillNumber());
        statusView.setText(task.getCurrentStateCodeLabelEng());

        serviceTypeView.setText(serviceItem.getServiceName());

        String appoTime = bill.getAppointToDoorTime();
        // Times arrive as strings from the bill and are turned into year-month-day-hour-minute
        // text by TimeUtils. The same conversion is used for the dispatch, accept, set-out,
        // arrival and completion times.
        appointTimeView.setText(TimeUtils.getYearMonthDayHourMin(appoTime));

        String serviceDesc = bill.getServiceDesc();
        if(!TextUtils.isEmpty(serviceDesc)) {
            serviceDescView.setText(serviceDesc);
        }

        String dispatchTime = bill.getDispatchTime();
        dispatchTimeView.setText(TimeUtils.getYearMonthDayHourMin(dispatchTime));

        User dispatchUser = bill.getDispatchPerson();
        if(dispatchUser != null) {
            dispatchCustomView.setText(dispatchUser.getName());
        }

        BigDecimal visitingFee = bill.getSolveVisitingFee();
        BigDecimal unitPrice = bill.getSolveServiceUnitPrice();

        BigDecimal sysMatFee = bill.getSysSellMaterialFee();
        BigDecimal thirdPartMatFee = bill.getThirdPartSellMaterialFee();
        String matFeeIssue = bill.getMaterialFeeIssue();

        BigDecimal totalFee = bill.getSolveTotalFee();
        int workNum = bill.getSolveServiceCount();

        // Amounts are shown as their BigDecimal text behind a currency prefix. For example, a
        // visiting fee of 50.00 gives "¥ 50.00/次" and a count of 3 gives "x 3". The total fee is
        // shown as the bill sends it, not summed here.
        serviceCountView.setText(String.format("x %s", String.valueOf(workNum)));
        serviceCostView.setText(String.format("¥ %s/次", String.valueOf(visitingFee)));
        repairPriceView.setText(String.format("¥ %s/点", String.valueOf(unitPrice)));
        materialCostView.setText(String.format("¥ %s", String.valueOf(sysMatFee)));
        thirdMaterialCostView.setText(String.format("¥ %s", String.valueOf(thirdPartMatFee)));
        materialDescView.setText(matFeeIssue);
        // The pay-status label picks one of two fixed texts based on isReqPay.
        payStatusView.setText(task.isReqPay() ? "是" : "VIP免支付");

        totalCostView.setText(String.format("¥ %s", String.valueOf(totalFee)));

        SysOrg acceptOrg = bill.getAcceptOrg();
        if(acceptOrg != null) {
            acceptOrgView.setText(acceptOrg.getOrgName());
        }

        User acceptUser = bill.getAcceptPerson();
        if(acceptUser != null) {
            // Setting acceptMobile before wiring the icon means a tap dials the same number that
            // contactWayView shows.
            acceptMobile = acceptUser.getMobile();
            acceptUserView.setText(acceptUser.getName());
            contactWayView.setText(acceptMobile);
            ImageView phoneView = findViewById(R.id.iv_eng_num);
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setOnClickListener(this);
        }

        processView.setText(bill.getServiceRecord());
        String result = bill.getServiceResultLabel();

        // The photo button is enabled and wired only when the bill has a result label, so the
        // photo screen cannot be opened before a result exists.
        if(!TextUtils.isEmpty(result)) {
            resultView.setText(result);
            Button photoButtn = findViewById(R.id.btn_service_photo);
            photoButtn.setEnabled(true);
            photoButtn.setOnClickListener(this);
        }

        String acptTime =bill.getAcceptTime();
        String startTime =bill.getSetOutTime();
        String arriveTime =bill.getActualToDoorTime();
        String overTime =bill.getCompletedTime();

        acceptTimeView.setText(TimeUtils.getYearMonthDayHourMin(acptTime));
        startTimeView.setText(TimeUtils.getYearMonthDayHourMin(startTime));
        arriveTimeView.setText(TimeUtils.getYearMonthDayHourMin(arriveTime));
        overTimeView.setText(TimeUtils.getYearMonthDayHourMin(overTime));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // No result data, for example when the reject screen is left with back, means no request
        // is sent.
        if (data == null){
            return;
        }

        // Only request code 100, from the refuse button, is handled here.
        if(requestCode == 100) {
            String rejectIssue = data.getExtras().getString("REJECT_ISSUE");
            if(!TextUtils.isEmpty(rejectIssue)) {
                rejectTask(rejectIssue);
            }
        }
    }

    private void cancelTask() {
        // This is a GET with no body, so the server receives only the service id in the path. The
        // reply carries no data, so success alone triggers the event and finish.
        BeanRequest request = new BeanRequest<>(
                "/a/u/repair/customer/procOperation/cancelTaskBill/" + serviceId, RequestMethod.GET, Void.class);
        sendRequest(request,new HttpListener<BaseResp<Void>>(){

            @Override
            public void onSucceed(BaseResp<Void> responce) {
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

    private void confirmTask() {
        BeanRequest request = new BeanRequest<>(
                "/a/u/repair/customer/procOperation/confirmExecBill/" + serviceId, RequestMethod.GET, Void.class);
        sendRequest(request,new HttpListener<BaseResp<Void>>(){

            @Override
            public void onSucceed(BaseResp<Void> responce) {
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }

    private void rejectTask(String rejectIssue) {
        HashMap<String, String> map = new HashMap<>();
        // The reason is sent in the POST body as a single "issue" field. Unlike cancel and
        // confirm, this is the only action request that carries a body.
        map.put("issue", rejectIssue);
        BeanRequest request = new BeanRequest<>("/a/u/repair/customer/procOperation/rejectExecBill/" + serviceId, RequestMethod.POST, Void.class);
        request.setRequestBody(map);
        sendRequest(request,new HttpListener<BaseResp<Void>>(){

            @Override
            public void onSucceed(BaseResp<Void> responce) {
                // Same follow-up as cancel and confirm: subscribers on the default EventBus
                // receive a "service" BusMsg, then this screen closes.
                EventBus.getDefault().post(new BusMsg("service"));
                finish();
            }
        });
    }
}
