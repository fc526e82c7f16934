/*
 * Shows a finished repair service bill for the customer to confirm or reject. initViews reads the
 * task and service ids from the arguments, initData loads the bill by service id, and showBill
 * fills the text views. Confirm sends a GET for the task. Reject first opens a reason screen with
 * request code 100, and if that screen returns a non-empty REJECT_ISSUE the reason is posted. A
 * successful confirm or reject finishes the host activity. The call button uses the phone number
 * that showBill captures, so it has a value only after a bill with an accepting person has loaded.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.activity.repair.RepairServicePhotoActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;

import java.math.BigDecimal;

import okhttp3.Call;
import okhttp3.Response;

public class RepairServiceConfirmFragment extends BaseFragment implements View.OnClickListener{

    private TextView serviceNameView;
    private TextView serviceNumView;
    private TextView appointTimeView;
    private TextView actualTimeView;
    private TextView engineerView;
    private TextView contactPhoneView;
    private TextView serviceProcessView;
    private TextView serviceResultView;
    private TextView serviceCostView;
    private TextView serviceCountView;
    private TextView repairPriceView;
    private TextView materialCostView;
    private TextView materialDescribeView;
    private TextView totalCostView;
    private TextView payStatusView;

    /**
     * Read from the argument keys TASK_ID and SERVICE_ID: taskId drives confirm and reject, and
     * serviceId drives the bill load and the photo screen.
     */
    private String taskId;
    private String serviceId;
    /**
     * Set by showBill from the accepting person's mobile number and null until then; it is passed
     * to the call dialog as is.
     */
    private String contactPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_service_confirm;
    }

    @Override
    protected void initViews() {
        serviceNameView = (TextView) findView(R.id.tv_service_name);
        serviceNumView = (TextView) findView(R.id.tv_service_num);
        appointTimeView = (TextView) findView(R.id.tv_appoint_time);
        actualTimeView = (TextView) findView(R.id.tv_actual_time);
        engineerView = (TextView) findView(R.id.tv_contact_eng);
        contactPhoneView = (TextView) findView(R.id.tv_contact_phone);
        serviceProcessView = (TextView) findView(R.id.tv_service_process);
        serviceResultView = (TextView) findView(R.id.tv_service_result);
        serviceCostView = (TextView) findView(R.id.tv_service_cost);
        serviceCountView = (TextView) findView(R.id.tv_service_count);
        repairPriceView = (TextView) findView(R.id.tv_repair_price);
        materialCostView = (TextView) findView(R.id.tv_material_cost);
        materialDescribeView = (TextView) findView(R.id.tv_material_describe);
        totalCostView = (TextView) findView(R.id.tv_total_cost);
        payStatusView = (TextView) findView(R.id.tv_pay_status);
        findView(R.id.iv_call).setOnClickListener(this);
        findView(R.id.tv_service_photo).setOnClickListener(this);
        findView(R.id.btn_refuse).setOnClickListener(this);
        findView(R.id.btn_confirm).setOnClickListener(this);

        // Requires the fragment to be created with an arguments Bundle; getArguments is used
        // without a null check.
        Bundle bundle = getArguments();
        taskId = bundle.getString("TASK_ID");
        serviceId = bundle.getString("SERVICE_ID");
    }

    @Override
    protected void initData() {
        // Without a service id no request is made, and the views keep their layout defaults.
        if(!TextUtils.isEmpty(serviceId)) {
            requestHelper.get(this, "a/u/repairExecutedBill/get/" + serviceId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // A null parse result leaves the screen unchanged.
                    RepairExecutedBill bill = JsonUtils.parseObject(data, RepairExecutedBill.class);
                    if(bill != null) {
                        showBill(bill);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    showResponseError(response);
                }
            });
        }
    }

    private void showBill(RepairExecutedBill bill) {

        // Requires a non-null service item, since its name is read directly.
        serviceNameView.setText(bill.getSolveServiceItem().getServiceName());
        serviceNumView.setText(nullToEmpty(bill.getExecutedBillNumber()));

        String visitTime = bill.getAppointToDoorTime();
        if(!TextUtils.isEmpty(visitTime)) {
            // Cuts the last three characters, so a time ending in 09:30:00 is shown ending in
            // 09:30; an empty time leaves the view at its default.
            visitTime = visitTime.substring(0, visitTime.length()-3);
            appointTimeView.setText(visitTime);
        }

        if(!TextUtils.isEmpty(bill.getActualToDoorTime())) {
            String doorTime = bill.getActualToDoorTime();
            doorTime = doorTime.substring(0, doorTime.length()-3);
            actualTimeView.setText(doorTime);
        }

        // Without an accepting person the engineer and phone views stay blank and contactPhone
        // stays null.
        User user = bill.getAcceptPerson();
        if(user != null) {
            contactPhone = user.getMobile();
            engineerView.setText(user.getName());
            contactPhoneView.setText(contactPhone);
        }

        serviceProcessView.setText(bill.getServiceRecord());
        serviceResultView.setText(bill.getServiceResultLabel());

        BigDecimal visitPrice = bill.getSolveVisitingFee();
        BigDecimal repairPrice = bill.getSolveServiceUnitPrice();
        BigDecimal materialCost = bill.getMaterialFee();
        BigDecimal totalCost = bill.getSolveTotalFee();

        // BigDecimal.compareTo returns 1 only when the material fee is above zero. A zero fee
        // hides the whole material description row instead of showing an empty reason.
        if(materialCost.compareTo(new BigDecimal(0.0)) == 1) {
            materialDescribeView.setText(bill.getMaterialFeeIssue());
        } else {
            findView(R.id.rl_material_describe).setVisibility(View.GONE);
        }

        // String.valueOf prints each BigDecimal with its scale, so a visiting fee of 50.00 shows
        // as "¥ 50.00/次".
        serviceCostView.setText(String.format("¥ %s/次",String.valueOf(visitPrice)));
        repairPriceView.setText(String.format("¥ %s/点", String.valueOf(repairPrice)));
        serviceCountView.setText(String.format("x %s", String.valueOf(bill.getSolveServiceCount())));
        materialCostView.setText(String.format("¥ %s", String.valueOf(materialCost)));
        totalCostView.setText(String.format("¥ %s", String.valueOf(totalCost)));
        // One of two fixed labels is chosen depending on whether payment is required.
        payStatusView.setText(bill.isReqPay() ? "是" : "VIP免支付");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_call:
                showCallDialog(contactPhone);
                break;
            case R.id.tv_service_photo:
                Intent intent = new Intent(getActivity(), RepairServicePhotoActivity.class);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                break;
            case R.id.btn_refuse:
                // Request code 100 ties this launch to the matching case in onActivityResult.
                startActivityForResult(new Intent(getActivity(), WorkRejectActivity.class), 100);
                break;
            case R.id.btn_confirm:
                confirmService();
                break;
            default:
                break;
        }
    }

    private void confirmService() {
        // Confirmation is a GET with the task id in the path; the host activity closes once the
        // server accepts it.
        requestHelper.get(getActivity(), "a/u/repairTaskBill/operation/customerConfirm/" + taskId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                getActivity().finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showResponseError(response);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return without an Intent does nothing; resultCode is not checked, so only the extras
        // decide.
        if(data == null) {
            return;
        }

        switch(requestCode) {
            case 100:
                Bundle bundle = data.getExtras();
                // Only a non-empty reason leads to a reject request.
                String issue = bundle.getString("REJECT_ISSUE");
                if(!TextUtils.isEmpty(issue)) {
                    rejectService(issue);
                }
                break;
        }
    }

    private void rejectService(String issue) {
        // Only the issue field is set, so the posted JSON carries just the reason while the task
        // id goes in the path.
        RepairExecutedBill bill = new RepairExecutedBill();
        bill.setIssue(issue);

        String params = JsonUtils.toJson(bill);

        requestHelper.postJson(getActivity(), "a/u/repairTaskBill/operation/customerReject/" + taskId, params, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                getActivity().finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showResponseError(response);
            }
        });
    }
}
