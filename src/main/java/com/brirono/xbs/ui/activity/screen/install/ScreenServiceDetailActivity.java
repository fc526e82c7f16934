/*
 * Shows the execution record of one big-screen service read-only and links to follow-up actions.
 * loadDetail stores the SERVICE_ID extra in serviceId and requests the record by that id, and
 * bindExec then fills the views from the response. Two controls are switched on only by the data:
 * the engineer icon, which dials the number shown beside it, and the service-photo button, which
 * opens ScreenOrderActivity with the same serviceId. Both depend on bindExec having run, so before
 * the response arrives only the back control works.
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
import com.brirono.xbs.bean.screen.BigViewMaintainExec;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;

public class ScreenServiceDetailActivity extends AppBaseActivity implements View.OnClickListener{

    private TextView taskNumText;
    private TextView taskStatusText;
    private TextView serviceTypeText;
    private TextView contactEngText;
    private TextView contactPhoneText;
    /**
     * Icon next to the engineer's phone number; bindExec makes it visible and registers the click
     * only when a mobile number exists.
     */
    private ImageView engImage;

    private TextView appointTimeText;
    private TextView endTimeText;
    private TextView serviceProcessText;
    private TextView serviceResultText;

    private TextView serviceCostText;
    private TextView serviceCountText;
    private TextView repairPriceText;
    private TextView totalCostText;

    /**
     * Engineer mobile kept from the last bind; the call action reads the number from
     * contactPhoneText instead of this field.
     */
    private String acceptMobile;
    /**
     * Set in loadDetail before the request and forwarded unchanged when the photo button is
     * tapped.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_service_detail);

        initViews();
        loadDetail();
    }
    /**
     * 初始化view
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        tvTitle.setText("大屏安装服务详情");

        taskNumText = (TextView) findViewById(R.id.tv_task_num);
        taskStatusText = (TextView) findViewById(R.id.tv_task_status);
        serviceTypeText = (TextView) findViewById(R.id.tv_service_type);
        contactEngText = (TextView) findViewById(R.id.tv_contact_eng);
        contactPhoneText = (TextView) findViewById(R.id.tv_contact_phone);
        engImage = (ImageView) findViewById(R.id.iv_eng_num);

        appointTimeText = (TextView) findViewById(R.id.tv_appoint_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        serviceProcessText = (TextView) findViewById(R.id.tv_service_process);
        serviceResultText = (TextView) findViewById(R.id.tv_service_result);

        serviceCostText = (TextView) findViewById(R.id.tv_service_cost);
        serviceCountText = (TextView) findViewById(R.id.tv_service_count);
        repairPriceText = (TextView) findViewById(R.id.tv_repair_price);
        totalCostText = (TextView) findViewById(R.id.tv_total_cost);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_left:
                finish();
                break;
            case R.id.iv_eng_num:
                // The number is read back from the label and trimmed, so only what bindExec
                // displayed can be dialled; an empty label does nothing.
                String number = contactPhoneText.getText().toString().trim();
                if (!TextUtils.isEmpty(number)) {
                    callPhone(number);
                }
                break;
            case R.id.btn_service_photo:
                // ScreenOrderActivity receives the service id under the same SERVICE_ID key that
                // this screen was opened with.
                Intent intent = new Intent(this, ScreenOrderActivity.class);
                intent.putExtra("SERVICE_ID",serviceId);
                startActivity(intent);
                break;
        }
    }

    /**
     * 加载维修服务完成情况
     */
    private void loadDetail(){
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        BeanRequest<BigViewMaintainExec> request = new BeanRequest<>("/a/u/repair/exec/procBigView/get/" + serviceId, RequestMethod.GET, BigViewMaintainExec.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onExecLoaded((BaseResp<BigViewMaintainExec>)result);
            }

            public void onExecLoaded(BaseResp<BigViewMaintainExec> result){
                BigViewMaintainExec exec = result.getData();
                // Null data is passed on unchanged and handled by bindExec's early return.
                bindExec(exec);
            }
        });
    }

    /**
     * 绑定完成情况
     * @param exec 完成情况
     */
    private void bindExec(BigViewMaintainExec exec){
        // Without a record nothing is bound and both conditional controls stay inactive.
        if (exec == null) return;
        taskStatusText.setText(exec.getStateCodeLabelEng());
        taskNumText.setText(exec.getExecutedBillNumber());
        // The service type is optional; when it is absent the view keeps its default.
        if (exec.getSolveServiceItem() != null)
            serviceTypeText.setText(exec.getSolveServiceItem().getServiceName());

        User engInfo = exec.getAcceptPerson();
        if (engInfo != null){
            acceptMobile = engInfo.getMobile();
            // Name, phone and the tappable icon all depend on a non-empty mobile, so an engineer
            // without one shows no contact details.
            if (!TextUtils.isEmpty(acceptMobile)){
                contactEngText.setText(engInfo.getName());
                contactPhoneText.setText(acceptMobile);
                engImage.setVisibility(View.VISIBLE);
                engImage.setOnClickListener(this);
            }
        }

        String appointStr = exec.getAppointToDoorTime();
        String endStr = exec.getCompletedTime();
        String processStr = exec.getServiceRecord();
        String resultStr = exec.getServiceResultLabel();
        // Both timestamps go through TimeUtils unconditionally, while the process and result text
        // below overwrite their views only when non-empty.
        appointTimeText.setText(TimeUtils.getYearMonthDayHourMin(appointStr));
        endTimeText.setText(TimeUtils.getYearMonthDayHourMin(endStr));
        if (!TextUtils.isEmpty(processStr))
            serviceProcessText.setText(processStr);
        // A service result label is what unlocks the photo button: this is the only place it is
        // enabled and given this listener.
        if (!TextUtils.isEmpty(resultStr)){
            serviceResultText.setText(resultStr);
            Button btnOrder = (Button)findViewById(R.id.btn_service_photo);
            btnOrder.setEnabled(true);
            btnOrder.setOnClickListener(this);
        }
        BigDecimal visitCost = exec.getSolveVisitingFee();
        BigDecimal repairCost = exec.getSolveServiceUnitPrice();
        BigDecimal totalCost = exec.getSolveTotalFee();
        // Fees and count are printed through String.valueOf. A BigDecimal of 150.00 gives "¥
        // 150.00/次", a count of 4 gives "x 4", and the total carries no unit suffix.
        serviceCostText.setText(String.format("¥ %s/次",String.valueOf(visitCost)));
        serviceCountText.setText(String.format("x %s",String.valueOf(exec.getSolveServiceCount())));
        repairPriceText.setText(String.format("¥ %s/点",String.valueOf(repairCost)));
        totalCostText.setText(String.format("¥ %s",String.valueOf(totalCost)));
    }
}
