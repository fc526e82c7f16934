/*
 * Shows one repair work order to the customer and lets them act on it. initViews binds the views
 * and reads FORM_KEY from the arguments to pick the action button's first label (cancel or pay).
 * initData fetches the order by TASK_ID, and showTaskBill fills every section from the parsed
 * result and may relabel the button to evaluate. onClick reads the button's current label back to
 * choose the action, so those label strings act as state shared between these methods. The fetched
 * link phone and the task id are kept in fields for the click handlers, and onPause releases the
 * voice view.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.view.VoiceImageView;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.repair.OperationCommonTask;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ImageListAdapter;
import com.brirono.xbs.ui.adapter.ThumbAdapter;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.brirono.xbs.ui.activity.repair.RepairServiceCommentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 维修工单Fragment
 */
public class RepairTaskFragment extends BaseFragment implements View.OnClickListener {

    private TextView statusView;
    private TextView typeView;
    private TextView appointTimeView;
    private TextView serviceCountView;
    private TextView detailView;
    private VoiceImageView voiceView;

    private RecyclerView deviceRecycler;
    private RecyclerView imageRecycler;
    private TextView cityView;
    private TextView addressView;
    private TextView doorView;
    private TextView contactUserView;
    private TextView contactPhoneView;

    private TextView visitingFeeView;
    private TextView serviceCountTotalView;
    private TextView unitPriceView;
    private TextView materialCostView;
    private TextView totalCostView;

    private TextView materialDescView;
    private TextView payStatusView;

    private Button cancelButton;

    /**
     * Link phone from the last successful load; it stays null until the fetch succeeds and is what
     * the call icon passes to showCallDialog.
     */
    private String contactPhone;
    /**
     * Order id read in initData, reused in the cancel request path and handed to the pay and
     * evaluate screens.
     */
    private String taskId;

    private RelativeLayout deviceLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_repair_task;
    }

    @Override
    protected void initViews() {
        statusView = (TextView) findView(R.id.tv_service_status);
        typeView = (TextView) findView(R.id.tv_service_type);
        appointTimeView = (TextView) findView(R.id.tv_appoint_time);
        serviceCountView = (TextView) findView(R.id.tv_service_count1);
        detailView = (TextView) findView(R.id.tv_service_detail);
        voiceView = (VoiceImageView) findView(R.id.iv_audio);
        deviceLayout = (RelativeLayout) findView(R.id.rl_device);
        deviceRecycler = (RecyclerView) findView(R.id.rv_device);
        imageRecycler = (RecyclerView) findView(R.id.rv_img);
        cityView = (TextView) findView(R.id.tv_service_city);
        addressView = (TextView) findView(R.id.tv_service_address);
        doorView = (TextView) findView(R.id.tv_service_door);
        contactUserView = (TextView) findView(R.id.tv_contact_user);
        contactPhoneView = (TextView) findView(R.id.tv_contact_phone);

        visitingFeeView = (TextView) findView(R.id.tv_service_cost);
        serviceCountTotalView = (TextView) findView(R.id.tv_service_count2);
        unitPriceView = (TextView) findView(R.id.tv_repair_price);
        materialCostView = (TextView) findView(R.id.tv_material_cost);
        materialDescView = (TextView) findView(R.id.tv_material_describe);
        totalCostView = (TextView) findView(R.id.tv_total_cost);
        payStatusView = (TextView) findView(R.id.tv_pay_status);

        findView(R.id.iv_call).setOnClickListener(this);

        cancelButton = (Button) findView(R.id.btn_cancel);
        // FORM_KEY only chooses the initial label; any other value leaves the button as the layout
        // defines it, with no click listener registered here.
        String formKey = getArguments().getString("FORM_KEY");
        if ("CustomerCancelOperationOrder".equals(formKey)) {
            // This exact text, including the inner space, is what onClick compares against, so the
            // labels here and in onClick must change together.
            cancelButton.setText("取 消");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        } else if ("CustomerPayOperationOrder".equals(formKey)) {
            cancelButton.setText("支 付");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        taskId = getArguments().getString("TASK_ID");
        // With an empty or missing id no request is made and every view keeps its layout default.
        if (!TextUtils.isEmpty(taskId)) {
            requestHelper.request(this, "a/u/repairTaskBill/operation/get/" + taskId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // If parsing yields null, nothing is shown and no error is reported.
                    OperationCommonTask taskBill = JsonUtils.fromJson(data, OperationCommonTask.class);
                    if (taskBill != null) {
                        showTaskBill(taskBill);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception error) {
                    // A failed fetch only surfaces the response error; the views stay unfilled.
                    showResponseError(response);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_call:
                // Passes whatever phone the last successful load stored, or null if none has.
                showCallDialog(contactPhone);
                break;
            case R.id.btn_cancel:
                // The label is the only record of which action is active, since showTaskBill may
                // replace the label that initViews set.
                String buttonText = cancelButton.getText().toString();
                if ("取 消".equals(buttonText)) {
                    cancelOrder();
                } else if ("支 付".equals(buttonText)) {

                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    // The pay type code and order id go to PayActivity, and the host activity is
                    // finished so this order screen leaves the back stack.
                    intent.putExtra("PAY_TYPE", 101);
                    intent.putExtra("TASK_ID", taskId);
                    startActivity(intent);
                    getActivity().finish();

                } else if ("评 价".equals(buttonText)) {
                    Intent intent = new Intent(getActivity(), RepairServiceCommentActivity.class);
                    intent.putExtra("TASK_ID", taskId);
                    getActivity().startActivity(intent); // 跳转到评价界面
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // The server cancels by the id in the path; on success the host activity closes, on
        // failure it stays open and shows the error.
        requestHelper.request(this, "a/u/repairTaskBill/operation/cancelRepairTaskOrder/" + taskId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                getActivity().finish(); // 取消订单之后直接关闭当前窗体
            }

            @Override
            public void onError(Call call, Response response, Exception error) {
                showResponseError(response);
            }
        });
    }

    /**
     * 显示用户维修工单
     */
    private void showTaskBill(OperationCommonTask taskBill) {

        Boolean isEvaluate = taskBill.getEvaluate();
        // Only an explicit false relabels the button, while null keeps the FORM_KEY label; since
        // this runs after initViews, an unevaluated order shows evaluate even where cancel or pay
        // had been set.
        if (isEvaluate != null && !isEvaluate) { // 尚未评价
            cancelButton.setText("评 价");
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        }

        // The service name and every fee shown below come from the current executed bill, not from
        // the order itself.
        RepairExecutedBill executedBill = taskBill.getCurrRepairExecutedBill();

        RepairServiceItem serviceItem = executedBill.getSolveServiceItem();

        statusView.setText(taskBill.getCurrentStateCodeLabelCus());
        typeView.setText(serviceItem.getServiceName());
        String appointTime = taskBill.getAppointToDoorTime();
        if (!TextUtils.isEmpty(appointTime)) {
            // Drops the last three characters, so a value ending in 10:30:00 is shown ending in
            // 10:30.
            appointTime = appointTime.substring(0, appointTime.length() - 3);
            appointTimeView.setText(appointTime);
        }
        // The same service count is written both to the request section and to the fee section.
        serviceCountView.setText(String.format("x %s", String.valueOf(taskBill.getServiceCount())));

        serviceCountTotalView.setText(String.format("x %s", String.valueOf(taskBill.getServiceCount())));

        List<RepairTaskAttachment> taskVoices = taskBill.getRepairTaskVoices();
        // The text description is shown only when there is no voice recording; otherwise only the
        // first voice attachment is used and any others are ignored.
        if (taskVoices == null || taskVoices.size() == 0) {
            detailView.setText(nullToEmpty(taskBill.getFaultDesc()));
            detailView.setVisibility(View.VISIBLE);
        } else {
            RepairTaskAttachment firstVoice = taskVoices.get(0);
            String voiceUrl = firstVoice.getFileContent();
            // With an empty URL neither the voice view nor the description text is made visible
            // here.
            if (!TextUtils.isEmpty(voiceUrl)) {
                voiceView.setVoiceUrl(voiceUrl);
                voiceView.setVisibility(View.VISIBLE);
            }
        }

        Area city = taskBill.getCity();
        if (city != null) {
            cityView.setText(nullToEmpty(city.getName()));
        }

        addressView.setText(nullToEmpty(taskBill.getDetailAddress()));
        doorView.setText(nullToEmpty(taskBill.getHouseNumer()));
        contactUserView.setText(nullToEmpty(taskBill.getLinkMan()));
        // The raw phone, possibly null, is kept for the call dialog, while the view gets an empty
        // string instead of null.
        contactPhone = taskBill.getLinkTel();
        contactPhoneView.setText(nullToEmpty(taskBill.getLinkTel()));

        BigDecimal visitingFee = executedBill.getSolveVisitingFee();
        BigDecimal serviceUnitPrice = executedBill.getSolveServiceUnitPrice();
        BigDecimal materialFee = executedBill.getMaterialFee();
        // BigDecimal.compareTo returns 1 only when the fee is above zero, so 12.50 shows the
        // material note while 0 hides the whole note row.
        if (materialFee.compareTo(new BigDecimal(0.0)) == 1) { // 配件费用大于0
            materialDescView.setText(executedBill.getMaterialFeeIssue());
        } else {
            findView(R.id.rl_material_describe).setVisibility(View.GONE);
        }
        BigDecimal totalFee = executedBill.getSolveTotalFee();
        // String.valueOf uses the BigDecimal's own scale, so a fee of 50.00 is shown as ¥ 50.00/次.
        visitingFeeView.setText(String.format("¥ %s/次", String.valueOf(visitingFee)));
        unitPriceView.setText(String.format("¥ %s/点", String.valueOf(serviceUnitPrice)));
        materialCostView.setText(String.format("¥ %s", String.valueOf(materialFee)));
        totalCostView.setText(String.format("¥ %s", String.valueOf(totalFee)));

        // When isReqPay is false the order needs no payment and the VIP label is shown instead.
        payStatusView.setText(taskBill.isReqPay() ? "是" : "VIP免支付");

        List<RepairTaskAttachment> taskImages = taskBill.getRepairTaskImages();
        // The image strip gets a layout manager and adapter only when attachments exist; with none
        // it is left untouched.
        if (taskImages != null && taskImages.size() > 0) {
            LinearLayoutManager serviceManager = new LinearLayoutManager(getActivity());
            serviceManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageRecycler.setLayoutManager(serviceManager);
            ArrayList<String> imgList = new ArrayList<>();
            for (int i = 0; i < taskImages.size(); i++) {
                // Each attachment's file content becomes a thumbnail source, in attachment order.
                imgList.add(taskImages.get(i).getFileContent());
            }
            ThumbAdapter adapter = new ThumbAdapter(getActivity(), imgList);
            imageRecycler.setAdapter(adapter);
        }

        List<MyEquipment> equipments = taskBill.getMyEquipments();
        if (equipments != null && equipments.size() > 0) {
            LinearLayoutManager equipManager = new LinearLayoutManager(getActivity());
            equipManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            deviceRecycler.setLayoutManager(equipManager);

            ArrayList<String> deviceList = new ArrayList<>();
            ArrayList<String> deviceUrlList = new ArrayList<>();
            // Names and image URLs go into two parallel lists, so index i in both belongs to the
            // same device.
            for (MyEquipment equipment : equipments) {
                deviceList.add(equipment.getDeviceName());
                deviceUrlList.add(equipment.getImageUrl());
            }
            ImageListAdapter adapter = new ImageListAdapter(getActivity(), deviceList, deviceUrlList);
            deviceRecycler.setAdapter(adapter);
        } else {
            // With no devices the whole device section is hidden.
            deviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the voice view on each pause, whether or not a recording was loaded into it.
        voiceView.release();
    }
}
