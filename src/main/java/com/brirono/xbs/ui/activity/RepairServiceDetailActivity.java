/*
 * Shows the read-only details of one executed repair bill identified by the SERVICE_ID extra:
 * status, service type, bill number, engineer contact, times, process, result, fee breakdown,
 * payment status and the first customer evaluation. loadBill fetches the bill and showBill fills
 * the views; along the way showBill sets acceptPhone and may reveal the call button. onClick
 * relies on those fields: the call button dials acceptPhone, and the photo row opens the photo
 * screen with the same serviceId.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairExecutedBill;
import com.brirono.xbs.data.bean.RepairServiceEvaluate;
import com.brirono.xbs.data.bean.RepairServiceEvaluateAttachment;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ImageListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class RepairServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView statusView;
    private TextView typeView;
    private TextView orderNumView;
    private TextView engineerView;
    private TextView phoneView;
    private TextView appointTimeView;
    private TextView endTimeView;
    private TextView processView;
    private TextView resultView;

    private TextView serviceCostView;
    private TextView serviceCountView;
    private TextView repairPriceView;
    private TextView materialCostView;
    private TextView materialDescView;
    private TextView totalCostView;
    private TextView payStatusView;
    private AppCompatRatingBar ratingBar;
    private TextView commentView;
    private RecyclerView commentRecycler;

    /**
     * Engineer's mobile number, set in showBill and used only by the call button.
     */
    private String acceptPhone;
    /**
     * Read in loadBill; also forwarded to the photo screen when the photo row is tapped.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_service_detail);

        initView();
        loadBill();
    }

    private void initView() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView centerTitle = findView(R.id.tv_center);
        centerTitle.setText("服务单详情");

        statusView = findView(R.id.tv_service_status);
        typeView = findView(R.id.tv_service_type);
        orderNumView = findView(R.id.tv_order_num);
        engineerView = findView(R.id.tv_contact_eng);
        phoneView = findView(R.id.tv_contact_phone);
        appointTimeView = findView(R.id.tv_appoint_time);
        endTimeView = findView(R.id.tv_end_time);
        processView = findView(R.id.tv_service_process);
        resultView = findView(R.id.tv_service_result);
        findView(R.id.tv_service_photo).setOnClickListener(this);

        serviceCostView = findView(R.id.tv_service_cost);
        serviceCountView = findView(R.id.tv_service_count);
        repairPriceView = findView(R.id.tv_repair_price);
        materialCostView = findView(R.id.tv_material_cost);
        materialDescView = findView(R.id.tv_material_describe);
        totalCostView = findView(R.id.tv_total_cost);
        payStatusView = findView(R.id.tv_pay_status);

        ratingBar = findView(R.id.rb_star);
        commentView = findView(R.id.tv_comment_content);
        commentRecycler = findView(R.id.rv_comment);
    }

    private void loadBill() {
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Without a service id no request is made and every view keeps its layout default.
        if (TextUtils.isEmpty(serviceId)) {
            return;
        }

        httpClient.get(this, "a/u/repairExecutedBill/get/" + serviceId, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                RepairExecutedBill bill = JsonUtils.parseData(result, RepairExecutedBill.class);
                if (bill != null)
                    showBill(bill);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            // This listener is attached only in showBill after a non-empty mobile number was
            // stored, so acceptPhone is set whenever this case runs.
            case R.id.iv_call:
                String phone1 = acceptPhone;
                callPhone(phone1);
                break;
            case R.id.tv_service_photo:
                Intent intent = new Intent(this, RepairServicePhotoActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                break;
        }
    }

    private void showBill(RepairExecutedBill bill) {
        statusView.setText(bill.getStateCodeLabelCus());
        // Assumes the solved service item is non-null; a null one throws before any other field is
        // shown.
        typeView.setText(bill.getSolveServiceItem().getServiceName());
        orderNumView.setText(bill.getExecutedBillNumber());

        User acceptPerson = bill.getAcceptPerson();
        if (acceptPerson != null) {
            acceptPhone = acceptPerson.getMobile();
            // Engineer name and number are filled, and the call button shown, only when a mobile
            // number is present.
            if (!TextUtils.isEmpty(acceptPhone)) {
                engineerView.setText(acceptPerson.getName());
                phoneView.setText(acceptPhone);
                findView(R.id.iv_call).setVisibility(View.VISIBLE);
                findView(R.id.iv_call).setOnClickListener(this);
            }
        }

        String appointTime = bill.getAppointToDoorTime();
        if (!TextUtils.isEmpty(appointTime)) {
            // Drops the last three characters, for example "09:15:00" becomes "09:15"; a value
            // shorter than three characters would throw here.
            appointTime = appointTime.substring(0, appointTime.length() - 3);
            appointTimeView.setText(appointTime);
        }
        String endTime = bill.getCompletedTime();
        if (!TextUtils.isEmpty(endTime)) {
            endTime = endTime.substring(0, endTime.length() - 3);
            endTimeView.setText(endTime);
        }
        String serviceProcess = bill.getServiceRecord();
        if (!TextUtils.isEmpty(serviceProcess))
            processView.setText(serviceProcess);
        String serviceResult = bill.getServiceResultLabel();
        if (!TextUtils.isEmpty(serviceResult))
            resultView.setText(serviceResult);
        else
            findView(R.id.rl_service_photo).setVisibility(View.GONE);

        BigDecimal visitingFee = bill.getSolveVisitingFee();
        BigDecimal serviceUnitPrice = bill.getSolveServiceUnitPrice();
        BigDecimal materialFee = bill.getMaterialFee();
        // compareTo returns 1 only when the fee is above zero, so a fee of 0.00 hides the material
        // description row; a null fee would throw here.
        if (materialFee.compareTo(new BigDecimal(0)) == 1)
            materialDescView.setText(bill.getMaterialFeeIssue());
        else
            findView(R.id.rl_material_describe).setVisibility(View.GONE);
        BigDecimal totalFee = bill.getSolveTotalFee();

        serviceCostView.setText(String.format("¥ %s/次", String.valueOf(visitingFee)));
        serviceCountView.setText(String.format("x %s", String.valueOf(bill.getSolveServiceCount())));
        repairPriceView.setText(String.format("¥ %s/点", String.valueOf(serviceUnitPrice)));
        materialCostView.setText(String.format("¥ %s", String.valueOf(materialFee)));
        totalCostView.setText(String.format("¥ %s", String.valueOf(totalFee)));
        // A paid bill shows "是", any other shows the VIP free-of-charge label.
        payStatusView.setText(bill.isReqPay() ? "是" : "VIP免支付");

        ArrayList<RepairServiceEvaluate> evaluates = bill.getRepairServiceEvaluates();
        if (evaluates != null && evaluates.size() > 0) {
            // Only the first evaluation in the list is displayed.
            RepairServiceEvaluate mRepairServiceEvaluate = evaluates.get(0);
            commentView.setText(mRepairServiceEvaluate.getComment());
            Integer serviceStar = mRepairServiceEvaluate.getServiceStar();
            if (serviceStar != null) {
                // The stored star value is halved with double division, so 7 becomes 3.5 stars,
                // reversing the doubling done when the evaluation was submitted.
                float rating = (float) (serviceStar / 2.0);
                ratingBar.setRating(rating);
            }

            ArrayList<RepairServiceEvaluateAttachment> attachments = mRepairServiceEvaluate.getRepairServiceEvaluateAttachments();
            if (attachments != null && attachments.size() > 0) {
                // The layout manager and adapter are set only when there are attachments, so an
                // evaluation without photos leaves the list empty.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                commentRecycler.setLayoutManager(layoutManager);
                ArrayList<String> list = new ArrayList<>();
                // Each attachment's file content becomes one entry of the image list, kept in the
                // same order.
                for (int i = 0; i < attachments.size(); i++) {
                    list.add(attachments.get(i).getFileContent());
                }
                ImageListAdapter adapter = new ImageListAdapter(this, list);
                commentRecycler.setAdapter(adapter);
            }
        }
    }

}
