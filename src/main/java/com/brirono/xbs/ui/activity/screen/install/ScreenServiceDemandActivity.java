/*
 * Shows one big-screen maintenance task read-only. onCreate sets the layout, initViews caches
 * every TextView, and loadTask fetches the task with a GET request using the TASK_ID intent extra.
 * When the response arrives, the listener unwraps BaseResp and bindTask copies task, person,
 * project, address and fee values into the cached views. The views must be looked up before the
 * request is sent, because the callback writes straight into those fields. The only interaction is
 * the left toolbar text, which closes the screen.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.screen.BigViewMaintainTask;
import com.brirono.xbs.bean.screen.RepairProjectBigViewExtendInfo;
import com.brirono.xbs.bean.screen.RepairTaskBigViewExtendInfo;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;

/**
 * 大屏维修服务需求单
 *
 */
public class ScreenServiceDemandActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * View references filled once by initViews and written only by bindTask; they stay null until
     * initViews has run.
     */
    private TextView taskNumText;
    private TextView taskStatusText;
    private TextView orgName;
    private TextView userName;
    private TextView userNumText;
    private TextView projectName;
    private TextView serviceName;
    private TextView screenModelText;
    private TextView hkCodeText;
    private TextView screenSizeText;
    private TextView descriptionText;
    private TextView cityText;
    private TextView addressText;
    private TextView doorNumberText;
    private TextView contactNameText;
    private TextView contactNumText;
    private TextView hkTaskText;
    private TextView appointTimeText;
    private TextView doorCostText;
    private TextView serviceCostText;
    private TextView totalCostText;
    private TextView screenCountText;
    private TextView taskDescText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_demand);

        initViews();
        loadTask();
    }


    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The left toolbar text acts as the back control, since onClick maps its id to finish().
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        tvTitle.setText("大屏安装任务详情");

        taskNumText = (TextView) findViewById(R.id.tv_task_num);
        taskStatusText = (TextView) findViewById(R.id.tv_task_status);
        orgName = (TextView) findViewById(R.id.tv_org_name);
        userName = (TextView) findViewById(R.id.tv_user_name);
        userNumText = (TextView) findViewById(R.id.tv_user_num);
        projectName = (TextView) findViewById(R.id.tv_pro_name);
        serviceName = (TextView) findViewById(R.id.tv_service_name);
        screenModelText = (TextView) findViewById(R.id.tv_screen_model);
        hkCodeText = (TextView) findViewById(R.id.tv_hk_code);
        screenSizeText = (TextView) findViewById(R.id.tv_screen_lw);
        descriptionText = (TextView) findViewById(R.id.tv_screen_description);
        cityText = (TextView) findViewById(R.id.tv_custom_city);
        addressText = (TextView) findViewById(R.id.tv_custom_address);
        doorNumberText = (TextView) findViewById(R.id.tv_custom_door);
        contactNameText = (TextView) findViewById(R.id.tv_contact_name);
        contactNumText = (TextView) findViewById(R.id.tv_contact_num);
        // tv_task_desi is the view that bindTask fills with the fault description.
        taskDescText = (TextView) findViewById(R.id.tv_task_desi);
        screenCountText = (TextView) findViewById(R.id.tv_screen_count);
        hkTaskText = (TextView) findViewById(R.id.tv_hk_task);
        appointTimeText = (TextView) findViewById(R.id.tv_appoint_time);
        doorCostText = (TextView) findViewById(R.id.tv_door_cost);
        totalCostText = (TextView) findViewById(R.id.tv_total_cost);
        serviceCostText = (TextView) findViewById(R.id.tv_service_cost);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    private void loadTask() {
        // Callers are expected to put TASK_ID in the intent; its string is appended as the last
        // path segment of the request.
        String taskId = getIntent().getStringExtra("TASK_ID");
        BeanRequest<BigViewMaintainTask> request = new BeanRequest<BigViewMaintainTask>("/a/u/repair/procBigView/get/" + taskId, RequestMethod.GET, BigViewMaintainTask.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                // sendRequest reports an untyped Object, so it is cast back to the BaseResp shape
                // that the BeanRequest was built for.
                onTaskLoaded((BaseResp<BigViewMaintainTask>) result);
            }

            public void onTaskLoaded(BaseResp<BigViewMaintainTask> result) {
                BigViewMaintainTask task = result.getData();
                // A response without data leaves every view at its layout default.
                if (task != null) {
                    bindTask(task);
                }
            }
        });
    }


    /**
     * 绑定任务信息
     *
     * @param task 任务信息
     */
    private void bindTask(BigViewMaintainTask task) {
        // The nested repairOrg, repairPerson, repairServiceItem and city objects are dereferenced
        // directly, so the task is expected to carry all of them.
        orgName.setText(task.getRepairOrg().getOrgName());
        int serviceCount = task.getServiceCount();
        // The count is shown as a multiplier, e.g. 3 becomes "x 3".
        screenCountText.setText(String.format("x %s", serviceCount));
        taskNumText.setText(task.getTaskBillNumber());
        taskStatusText.setText(task.getCurrentStateCodeLabelEng());
        taskDescText.setText(task.getFaultDesc());
        userName.setText(task.getRepairPerson().getName());
        userNumText.setText(task.getRepairPerson().getMobile());
        projectName.setText(task.getProjectName());
        serviceName.setText(task.getRepairServiceItem().getServiceName());
        cityText.setText(task.getCity().getName());
        addressText.setText(task.getDetailAddress());
        doorNumberText.setText(task.getHouseNumer());
        contactNameText.setText(task.getLinkMan());
        contactNumText.setText(task.getLinkTel());
        // The appointment time string goes through TimeUtils to become display text before it is
        // shown.
        appointTimeText.setText(TimeUtils.getYearMonthDayHourMin(task.getAppointToDoorTime()));

        RepairProjectBigViewExtendInfo project = task.getProjectExtendInfo();
        // Project extension data is optional; without it the code, model, memo and size views keep
        // their defaults.
        if (project != null) {
            hkCodeText.setText(project.getHkProjectCode());
            screenModelText.setText(project.getProductCode());
            descriptionText.setText(project.getScreenMemo());
            String sizeL = project.getProjectSizeLong();
            String sizeW = project.getProjectSizeWidth();
            // Size is shown only when both parts are present, with the long side first: "120" and
            // "80" give "120  X  80".
            if (!TextUtils.isEmpty(sizeW) && !TextUtils.isEmpty(sizeL)) {
                screenSizeText.setText(String.format("%s  X  %s", sizeL, sizeW));
            }
        }

        RepairTaskBigViewExtendInfo taskExtend = task.getTaskExtendInfo();
        // Task extension data is optional, and only its external task number is used.
        if (taskExtend != null) {
            hkTaskText.setText(taskExtend.getHkTaskNo());
        }

        BigDecimal visitCost = task.getVisitingFee();
        BigDecimal serviceCost = task.getServiceUnitPrice();
        BigDecimal totalCost = task.getTotalFee();
        // Each fee is optional, and a null fee leaves its label untouched. A value keeps its
        // BigDecimal scale, so 200.00 shows as "¥ 200.00/次" for the visit fee and as "¥ 200.00/点"
        // for the unit price.
        if (visitCost != null)
            doorCostText.setText(String.format("¥ %s/次", visitCost));
        if (serviceCost != null)
            serviceCostText.setText(String.format("¥ %s/点", serviceCost));
        if (totalCost != null)
            totalCostText.setText(String.format("¥ %s", totalCost));

    }
}
