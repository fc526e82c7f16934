/*
 * Shows one large-screen repair task bill read-only and lets the user cancel it. onCreate inflates
 * the detail layout, and initViews binds the views, hides the service-end section, relabels the
 * bottom button and reads the "TASK_ID" extra before calling loadTask. loadTask fetches the bill
 * and passes the parsed data to showTaskBill, which fills the views and stores receiverPhone for
 * later dialling. onClick routes clicks to finish, cancelOrder or the dialler, and onStop releases
 * the voice player.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.czt.mp3recorder.view.VoiceImageView;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.screen.RepairLargeScreen;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.bean.repair.RepairServiceItem;
import com.brirono.xbs.bean.repair.RepairTaskAttachment;
import com.brirono.xbs.bean.repair.RepairTaskBill;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.data.resp.RepairTaskBillResp;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 屏类任务单详情(取消)
 */

public class ScreenOrderCancelActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView screenImage;        //屏类图标
    private TextView screenName;                //屏类名称
    private TextView taskNum;                   //任务单号
    private TextView taskStatus;                //任务单状态
    private TextView taskType;                  //工作类型
    private TextView screenType;                //屏类型号
    private TextView screenSize;                //屏尺寸
    private TextView screenPrice;               //服务单价
    private TextView screenCost;                //总费用
    private TextView customName;                //客户单位
    private TextView customCity;                //客户所在城市
    private TextView customAddress;             //客户单位地址
    private TextView customDoor;                //客户门牌号
    private TextView contactName;               //客户联系人
    private TextView contactNum;                //客户联系电话
    private TextView taskDetail;                //故障描述
    private TextView appointTime;               //上门时间
    private TextView checkScreen;               //是否已上传检查
    private TextView taskReceiver;              //任务接收人
    private TextView receiverNum;                //接收人联系电话
    private TextView receiveTime;               //任务接收时间
    private TextView taskOver;                  //任务完成时间
    private RelativeLayout overTimeLayout;      //完成时间
    private VoiceImageView voiceImage;          //语音播放
    private RelativeLayout voiceLayout;         //语音播放父布局
    /**
     * Read once from the "TASK_ID" intent extra in initViews, then appended to the request paths
     * of both loadTask and cancelOrder.
     */
    private String taskId;
    /**
     * This is set from the accept person's mobile in showTaskBill. It stays null until the task
     * has loaded.
     */
    private String receiverPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenOrderConfirmActivity uses the same layout, so this screen hides or relabels the
        // parts it does not need in initViews.
        setContentView(R.layout.activity_screen_detail);
        initViews();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        TextView center = (TextView) findView(R.id.tv_center);
        center.setText("任务单");
        screenImage = (CircleImageView) findView(R.id.iv_screen);
        screenName = (TextView) findView(R.id.tv_screen_name);
        taskNum = (TextView) findView(R.id.tv_task_num);
        taskStatus = (TextView) findView(R.id.tv_task_status);
        taskType = (TextView) findView(R.id.tv_task_type);
        screenType = (TextView) findView(R.id.tv_screen_type);
        screenSize = (TextView) findView(R.id.tv_screen_size);
        screenPrice = (TextView) findView(R.id.tv_screen_price);
        screenCost = (TextView) findView(R.id.tv_screen_cost);
        customName = (TextView) findView(R.id.tv_custom_name);
        customCity = (TextView) findView(R.id.tv_custom_city);
        customAddress = (TextView) findView(R.id.tv_custom_address);
        customDoor = (TextView) findView(R.id.tv_custom_door);
        contactName = (TextView) findView(R.id.tv_contact_name);
        contactNum = (TextView) findView(R.id.tv_contact_num);
        taskDetail = (TextView) findView(R.id.tv_task_detail);
        appointTime = (TextView) findView(R.id.tv_appoint_time);
        checkScreen = (TextView) findView(R.id.tv_check_screen);
        taskReceiver = (TextView) findView(R.id.tv_task_receiver);
        receiverNum = (TextView) findView(R.id.tv_receiver_num);
        // Only the dial icon is clickable; the number text next to it has no listener.
        findView(R.id.iv_receiver_num).setOnClickListener(this);
        receiveTime = (TextView) findView(R.id.tv_receive_time);
        taskOver = (TextView) findView(R.id.tv_task_over);
        overTimeLayout = (RelativeLayout) findView(R.id.rl_over_time);
        // The service-end block of the shared layout is hidden on this screen.
        findView(R.id.ll_service_end).setVisibility(View.GONE);
        voiceImage = (VoiceImageView) findViewById(R.id.iv_audio);
        voiceLayout = (RelativeLayout) findView(R.id.rl_voice);
        // The shared bottom button becomes the cancel button; onClick maps its id btn_sure to
        // cancelOrder.
        Button button = (Button) findView(R.id.btn_sure);
        button.setText("取  消");
        button.setOnClickListener(this);
        // taskId must be set before loadTask runs, because loadTask reads the field instead of
        // taking a parameter.
        taskId = getIntent().getStringExtra("TASK_ID");
        loadTask();
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids not listed here fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_sure:     //取消
                cancelOrder();
                break;
            case R.id.iv_receiver_num:
                // receiverPhone is still null before the load finishes, or empty when the receiver
                // has no mobile. In those cases a toast is shown instead of dialling.
                if (TextUtils.isEmpty(receiverPhone)) {
                    showToast("拨打的电话号码不能为空！");
                } else {
                    callPhone(receiverPhone);
                }
                break;
        }
    }

    private void loadTask() {
        // With a null or empty id no request is sent, and every view keeps the text from the
        // layout.
        if (!TextUtils.isEmpty(taskId)) {
            httpClient.request(this, "a/u/repairTaskBill/bigView/get/" + taskId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // If parsing gives null, nothing is displayed; showTaskBill also ignores null
                    // data inside the response.
                    RepairTaskBillResp result = JsonUtils.fromJson(data, RepairTaskBillResp.class);
                    if (result != null) {
                        showTaskBill(result.getData());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // The exception is not used; only the HTTP response goes to
                    // handleErrorResponse.
                    ScreenOrderCancelActivity.this.handleErrorResponse(response);
                }
            });
        }

    }

    /**
     * Fills the views from the loaded bill; a null bill leaves the screen unchanged. The
     * large-screen details, the voice attachment and the executed bill are each checked for null,
     * and any missing part keeps its layout defaults.
     */
    private void showTaskBill(RepairTaskBill bill) {
        if (bill != null) {
            taskNum.setText(bill.getTaskBillNumber());
            taskStatus.setText(bill.getCurrentStateCodeLabelCus());
            taskType.setText(bill.getRepairService().getServiceName());
            screenPrice.setText(bill.getServiceUnitPrice().toString());
            screenCost.setText(bill.getTotalFee().toString());
            customName.setText(bill.getRepairOrg().getOrgName());
            customCity.setText(bill.getCity().getName());
            customAddress.setText(bill.getDetailAddress());
            customDoor.setText(bill.getHouseNumer());
            contactName.setText(bill.getLinkMan());
            contactNum.setText(bill.getLinkTel());
            taskDetail.setText(bill.getFaultDesc());
            RepairService repairService = bill.getRepairService();
            // Glide loads the service logo asynchronously into the circular image, so the picture
            // may appear after the text.
            Glide.with(this).load(repairService.getLogoImg()).into(screenImage);
            screenName.setText(repairService.getServiceName());
            RepairLargeScreen repairLargeScreen = bill.getRepairLargeScreen();
            if (repairLargeScreen != null) {
                screenType.setText(repairLargeScreen.getProductModel());
                // Builds the size text from the two dimensions, for example length 3 and width 2
                // give "3  X  2".
                String size = repairLargeScreen.getProjectSizeLong() + "  X  " + repairLargeScreen.getProjectSizeWidth();
                screenSize.setText(size);
            }
            List<RepairTaskAttachment> repairTaskVoices = bill.getRepairTaskVoices();
            // Only the first voice attachment is used, and the player row is shown only when its
            // file URL is non-empty.
            if (repairTaskVoices != null && repairTaskVoices.size() != 0) {
                String fileUrl = repairTaskVoices.get(0).getFileContent();
                if (!TextUtils.isEmpty(fileUrl)) {
                    voiceImage.setVoiceUrl(fileUrl);
                    voiceLayout.setVisibility(View.VISIBLE);
                }
            }
            // formatTime from the base class turns the raw appointment time into display text.
            appointTime.setText(formatTime(bill.getAppointToDoorTime()));
            RepairExecutedBill executedBill = bill.getCurrRepairExecutedBill();
            if (executedBill != null) {
                RepairServiceItem item = executedBill.getSolveServiceItem();
                // The check row is shown only when the solving service item's form key is
                // "BigviewInstall"; checkScreen gets "是" only when the check upload flag is true,
                // otherwise it keeps its layout text.
                if (item != null && "BigviewInstall".equals(item.getFormKey())) {
                    if (executedBill.getCheckUpload()) {
                        checkScreen.setText("是");
                    }
                    findView(R.id.rl_screen_check).setVisibility(View.VISIBLE);
                }
                User acceptPerson = executedBill.getAcceptPerson();
                if (acceptPerson != null) {
                    taskReceiver.setText(acceptPerson.getName());
                    // Stored here so a later tap on the dial icon in onClick can call this number.
                    receiverPhone = acceptPerson.getMobile();
                    receiverNum.setText(receiverPhone);
                    receiveTime.setText(formatTime(executedBill.getAcceptTime()));
                    // The completion row is shown only when a completed time is present; an empty
                    // or null time leaves it as the layout has it.
                    if (!TextUtils.isEmpty(executedBill.getCompletedTime())) {
                        taskOver.setText(formatTime(executedBill.getCompletedTime()));
                        overTimeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no accept person the dial icon is hidden, so receiverPhone stays null
                    // and cannot be tapped.
                    findView(R.id.iv_receiver_num).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends the cancel request without any prompt. On success it toasts and closes the screen; on
     * error it stays open and reports through handleErrorResponse.
     */
    private void cancelOrder() {
        // The task id from the intent is appended to the cancel path; the response body is not
        // read.
        httpClient.request(this, "a/u/repairTaskBill/bigView/cancelRepairTaskOrder/" + taskId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                ScreenOrderCancelActivity.this.showToast("订单取消成功");
                // Closing right after the toast returns the user to the previous screen.
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ScreenOrderCancelActivity.this.handleErrorResponse(response);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released each time the screen stops, including when it only goes to the
        // background.
        voiceImage.release();
    }
}
