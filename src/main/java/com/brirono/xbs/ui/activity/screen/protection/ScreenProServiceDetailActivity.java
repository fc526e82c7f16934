/*
 * Shows one large-screen maintenance execution record, fetched by the id in the "SERVICE_ID"
 * intent extra. The activity is its own click listener: onClick handles the back button, the
 * service-photo button and the engineer phone icon by view id. The photo button and the phone icon
 * get this listener only inside bindDetail, and only when the record has a result label or an
 * engineer phone number. loadDetail stores the id in serviceId, and onClick later forwards it to
 * the photo screen.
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
import com.brirono.xbs.bean.screen.BigViewMaintainExec;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;

/**
 * 大屏维保服务执行单详情
 */
public class ScreenProServiceDetailActivity extends AppBaseActivity implements View.OnClickListener {
    private TextView taskStatus;
    private TextView taskNum;
    private TextView serviceType;
    private TextView contactEng;
    private TextView contactPhone;
    private TextView appointTime;
    private TextView endTime;
    private TextView serviceProcess;
    private TextView serviceResult;
    private TextView serviceCost;
    private TextView serviceCount;
    private TextView repairPrice;
    private TextView totalCost;
    private TextView payStatus;
    private ImageView engPhoneIcon;

    /**
     * Set in loadDetail before the request is sent; onClick passes it on as the "SERVICE_ID" extra
     * to ProtextionServicePhotoActivity.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_pro_service_detail);
        initViews();
        loadDetail();
    }



    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tvCenter = findViewById(R.id.tv_center);
        tvCenter.setText("大屏维保服务详情");

        taskStatus = findViewById(R.id.tv_task_status);
        taskNum = findViewById(R.id.tv_task_num);
        serviceType = findViewById(R.id.tv_service_type);
        contactEng = findViewById(R.id.tv_contact_eng);
        contactPhone = findViewById(R.id.tv_contact_phone);
        engPhoneIcon = findViewById(R.id.iv_eng_num);
        appointTime = findViewById(R.id.tv_appoint_time);
        endTime = findViewById(R.id.tv_end_time);
        serviceProcess = findViewById(R.id.tv_service_process);
        serviceResult = findViewById(R.id.tv_service_result);

        serviceCost = findViewById(R.id.tv_service_cost);
        serviceCount = findViewById(R.id.tv_service_count);
        repairPrice = findViewById(R.id.tv_repair_price);
        payStatus = findViewById(R.id.tv_pay_status);
        totalCost = findViewById(R.id.tv_total_cost);
    }

    @Override
    public void onClick(View v) {
        // The same handler serves all three clickable views, so the branch is chosen by view id.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_service_photo:
                Intent intent = new Intent(this, ProtextionServicePhotoActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                break;
            case R.id.iv_eng_num:
                // The number is read back from the displayed text. bindDetail fills that text only
                // when the engineer has a non-empty mobile number, so an empty value skips the
                // call.
                String phoneNum = contactPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum)) {
                    callPhone(phoneNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载详情信息
     */
    private void loadDetail() {
        Intent intent = getIntent();
        // Stored in the field, not just used locally, so the photo button can reuse it later.
        serviceId = intent.getStringExtra("SERVICE_ID");
        BeanRequest<BigViewMaintainExec> request = new BeanRequest<>
                ("/a/u/repair/exec/procBigViewOp/get/" + serviceId,
                        RequestMethod.GET, BigViewMaintainExec.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                // Same raw-to-typed cast as above; handleResponse is a plain helper method of this
                // listener.
                handleResponse((BaseResp) o);
            }

            public void handleResponse(BaseResp<BigViewMaintainExec> response) {
                BigViewMaintainExec exec = response.getData();
                // A response without data leaves every view at its layout default.
                if (exec != null) {
                    bindDetail(exec);
                }
            }
        });
    }

    /**
     * 展示执行单详情
     * @param exec
     */
    private void bindDetail(BigViewMaintainExec exec) {
        // 顶部基础信息
        taskStatus.setText(exec.getStateCodeLabelEng());
        taskNum.setText(exec.getExecutedBillNumber());
        // 服务内容
        if (exec.getSolveServiceItem() != null)
            serviceType.setText(exec.getSolveServiceItem().getServiceName());
        // 服务工程师
        User user = exec.getAcceptPerson();
        // The engineer's name and phone are shown only together, and only when the mobile number
        // is non-empty. In that case the call icon is also made visible and clickable.
        if (user != null) {
            String phone = user.getMobile();
            if (!TextUtils.isEmpty(phone)) {
                contactEng.setText(user.getName());
                contactPhone.setText(phone);
                engPhoneIcon.setVisibility(View.VISIBLE);
                engPhoneIcon.setOnClickListener(this);
            }
        }

        // 维护时间
        String appointToDoorTime = exec.getAppointToDoorTime();
        String completedTime = exec.getCompletedTime();
        // Both timestamps go through the same TimeUtils formatter used for the appointment on the
        // task screen.
        appointTime.setText(TimeUtils.getYearMonthDayHourMin(appointToDoorTime));
        endTime.setText(TimeUtils.getYearMonthDayHourMin(completedTime));

        // 维护记录
        String record = exec.getServiceRecord();
        // An empty record leaves the layout's placeholder text in place.
        if (!TextUtils.isEmpty(record)) {
            serviceProcess.setText(record);
        }

        // 处理结果
        String result = exec.getServiceResultLabel();
        // The photo button is looked up here rather than kept as a field. It is enabled and given
        // a click handler only when a service result label exists.
        if (!TextUtils.isEmpty(result)) {
            serviceResult.setText(result);
            Button serviceImage = findViewById(R.id.btn_service_photo);
            serviceImage.setEnabled(true);
            serviceImage.setOnClickListener(this);
        }

        // 费用
        BigDecimal visitingFee = exec.getSolveVisitingFee();
        BigDecimal servicePrice = exec.getSolveServiceUnitPrice();
        BigDecimal solveTotalFee = exec.getSolveTotalFee();
        // Fees are printed as BigDecimal strings with a currency prefix; for example, a unit price
        // of 20 shows as "¥ 20/点".
        serviceCost.setText(String.format("¥ %s/次", visitingFee));
        serviceCount.setText(String.format("x %s", exec.getSolveServiceCount()));
        repairPrice.setText(String.format("¥ %s/点", servicePrice));
        // Records that require payment show "是"; any other record shows the VIP no-payment label.
        payStatus.setText(exec.isReqPay() ? "是" : "VIP免支付");
        totalCost.setText(String.format("¥ %s", solveTotalFee));
    }
}
