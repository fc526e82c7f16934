/*
 * Shows the full record of one maintenance service order, fetched by the id in the SERVICE_ID
 * extra. onCreate binds every view before it issues the GET request, because the success callback
 * writes straight into the bound fields. showDetail fills in the order data, the fees and the
 * first evaluation. It turns on the engineer call icon and the result-photo button only when the
 * record holds the data they need. onClick handles back, dialing the displayed engineer number,
 * and opening RepairServicePhotoActivity with the same service id.
 */
package com.brirono.xbs.ui.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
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
import com.brirono.xbs.bean.repair.OperationCommonExec;
import com.brirono.xbs.bean.repair.RepairServiceEvaluate;
import com.brirono.xbs.bean.repair.RepairServiceEvaluateAttachment;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.adapter.ThumbAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RepairServiceDetailActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView taskNumText;
    private TextView taskStatusText;
    private TextView serviceTypeText;
    private TextView appointTimeText;
    private TextView processText;
    private TextView resultText;
    private TextView contactEngText;
    private TextView contactPhoneText;
    private TextView endTimeText;
    private TextView costText;
    private TextView thirdMaterialCostText;
    private TextView countText;
    private TextView repairPriceText;
    private TextView materialCostText;
    private TextView materialDescribeText;
    private TextView totalCostText;
    private TextView payStatusText;
    private TextView commentContentText;
    private AppCompatRatingBar ratingBar;
    private RecyclerView commentList;
    /**
     * Read from the launch intent in loadDetail and kept as a field so the photo button can
     * forward the same id later.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_service_detail);
        // Must follow initViews: the request callback calls showDetail, which writes into every
        // field initViews sets.
        initViews();
        loadDetail();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("运维服务单详情");
        taskNumText = findViewById(R.id.tv_task_num);
        taskStatusText= findViewById(R.id.tv_task_status);
        serviceTypeText= findViewById(R.id.tv_service_type);
        contactEngText= findViewById(R.id.tv_contact_eng);
        contactPhoneText= findViewById(R.id.tv_contact_phone);
        appointTimeText= findViewById(R.id.tv_appoint_time);
        endTimeText= findViewById(R.id.tv_end_time);
        processText= findViewById(R.id.tv_service_process);
        resultText= findViewById(R.id.tv_service_result);
        costText= findViewById(R.id.tv_service_cost);
        countText= findViewById(R.id.tv_service_count);
        repairPriceText= findViewById(R.id.tv_repair_price);
        materialCostText= findViewById(R.id.tv_material_cost);
        materialDescribeText = findViewById(R.id.tv_material_describe);
        totalCostText= findViewById(R.id.tv_total_cost);
        payStatusText= findViewById(R.id.tv_pay_status);
        thirdMaterialCostText = findViewById(R.id.tv_third_material_cost);
        ratingBar= findViewById(R.id.rb_star);
        commentContentText = findViewById(R.id.tv_comment_content);
        commentList= findViewById(R.id.rv_comment);
    }

    private void loadDetail() {
        Intent intent = getIntent();
        // The id becomes the last path segment of the GET URL.
        serviceId = intent.getStringExtra("SERVICE_ID");
        BeanRequest<OperationCommonExec> request = new BeanRequest<>(
                "/a/u/repair/exec/procOperation/get/"+serviceId, RequestMethod.GET, OperationCommonExec.class);
        sendRequest(request, new HttpListener<BaseResp<OperationCommonExec>>() {
            @Override
            public void onSucceed(BaseResp<OperationCommonExec> resp) {
                OperationCommonExec operationCommonExec = resp.getData();
                // A response without data leaves every view with its layout defaults.
                if (operationCommonExec != null) {
                    showDetail(operationCommonExec);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            // This case can only fire after showDetail has attached the listener, which it does
            // only for an accepting person with a non-empty mobile number.
            case R.id.iv_eng_num:
                // The number is read back from the view rather than the record, so it is whatever
                // showDetail last displayed; an empty view means no call is attempted.
                String phoneNum = contactPhoneText.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum)) {
                    callPhone(phoneNum);
                }
                break;

            // Reachable only once showDetail has enabled the button and attached this listener,
            // which requires a non-empty service result label.
            case R.id.btn_service_photo:
                Intent intent = new Intent(this, RepairServicePhotoActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                break;
        }
    }

    private void showDetail(OperationCommonExec operationCommonExec) {
        taskNumText.setText(operationCommonExec.getExecutedBillNumber());
        taskStatusText.setText(operationCommonExec.getStateCodeLabelEng());
        // The service type stays blank when the record has no service item.
        if (operationCommonExec.getSolveServiceItem() != null)
            serviceTypeText.setText(operationCommonExec.getSolveServiceItem().getServiceName());
        User user = operationCommonExec.getAcceptPerson();
        // Name, number and call icon are set together and only for a non-empty mobile; otherwise
        // the icon keeps its layout visibility and gets no listener.
        if (user != null) {
            String engNum = user.getMobile();
            if (!TextUtils.isEmpty(engNum)) {
                contactEngText.setText(user.getName());
                contactPhoneText.setText(engNum);
                ImageView engNumIcon = findViewById(R.id.iv_eng_num);
                engNumIcon.setVisibility(View.VISIBLE);
                engNumIcon.setOnClickListener(this);
            }
        }
        String appointToDoorTime = operationCommonExec.getAppointToDoorTime();
        String completeTime = operationCommonExec.getCompletedTime();
        // Both timestamps go through the same TimeUtils formatter, giving a
        // year-month-day-hour-minute display.
        appointTimeText.setText(TimeUtils.getYearMonthDayHourMin(appointToDoorTime));
        endTimeText.setText(TimeUtils.getYearMonthDayHourMin(completeTime));

        String serviceRecord = operationCommonExec.getServiceRecord();
        String serviceResult = operationCommonExec.getServiceResultLabel();
        // Process and result views are only overwritten with non-empty text, so empty values leave
        // the layout text in place.
        if (!TextUtils.isEmpty(serviceRecord)) {
            processText.setText(serviceRecord);
        }
        // The photo button is enabled and wired only together with a non-empty result label;
        // otherwise it stays as the layout defines it.
        if (!TextUtils.isEmpty(serviceResult)) {
            resultText.setText(serviceResult);
            Button photoBtn = findViewById(R.id.btn_service_photo);
            photoBtn.setEnabled(true);
            photoBtn.setOnClickListener(this);
        }
        BigDecimal visitingFee = operationCommonExec.getSolveVisitingFee();
        BigDecimal serviceUnitPrice = operationCommonExec.getSolveServiceUnitPrice();
        BigDecimal materialFee = operationCommonExec.getSysSellMaterialFee();
        BigDecimal thirdPartMaterialFee = operationCommonExec.getThirdPartSellMaterialFee();
        BigDecimal totalPrice = operationCommonExec.getSolveTotalFee();
        // Each fee is printed with String.valueOf, so the BigDecimal keeps its own scale: a
        // visiting fee of 50.00 shows both decimals between the currency sign and the unit suffix.
        costText.setText(String.format("¥ %s/次", String.valueOf(visitingFee)));
        countText.setText(String.format("x %s", String.valueOf(operationCommonExec.getSolveServiceCount())));
        repairPriceText.setText(String.format("¥ %s/点", String.valueOf(serviceUnitPrice)));
        materialCostText.setText(String.format("¥ %s", String.valueOf(materialFee)));
        thirdMaterialCostText.setText(String.format("¥ %s", String.valueOf(thirdPartMaterialFee)));
        materialDescribeText.setText(operationCommonExec.getMaterialFeeIssue());
        // The label depends only on isReqPay: the first label when payment is required, the VIP
        // label otherwise.
        String pay = operationCommonExec.isReqPay() ? "是" : "VIP免支付";
        payStatusText.setText(pay);
        totalCostText.setText(String.format("¥ %s", String.valueOf(totalPrice)));

        ArrayList<RepairServiceEvaluate> evaluates = operationCommonExec.getRepairServiceEvaluates();
        // Only the first evaluation in the list is displayed; any later ones are ignored.
        if (evaluates != null && evaluates.size() > 0) {
            RepairServiceEvaluate evaluate = evaluates.get(0);
            commentContentText.setText(evaluate.getComment());
            Integer serviceStar = evaluate.getServiceStar();
            if (serviceStar != null) {
                // The stored star value is halved for the bar, so a value of 7 shows as 3.5 stars
                // and 10 shows as 5.
                ratingBar.setRating((float) (serviceStar / 2.0));
            }
            ArrayList<RepairServiceEvaluateAttachment> evaluateAttachments = evaluate.getRepairServiceEvaluateAttachments();
            // Attachments become a horizontal strip of thumbnails built from each attachment's
            // file content, in list order; with no attachments the list gets no layout manager or
            // adapter.
            if (evaluateAttachments != null && evaluateAttachments.size() > 0) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                commentList.setLayoutManager(layoutManager);
                ArrayList<String> thumbs = new ArrayList<>();
                for (int i=0; i<evaluateAttachments.size(); i++) {
                    RepairServiceEvaluateAttachment attachment = evaluateAttachments.get(i);
                    thumbs.add(attachment.getFileContent());
                }
                ThumbAdapter adapter = new ThumbAdapter(this, thumbs);
                commentList.setAdapter(adapter);
            }
        }
    }
}
