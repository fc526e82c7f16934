/*
 * Shows one large-screen repair task bill and lets the customer confirm it or open its result
 * screen. onCreate inflates the detail layout, and initViews binds the views, shows and relabels
 * the bottom button and reads the "TASK_ID" extra before calling loadTask. loadTask fetches the
 * bill and hands it to showTaskBill, which fills the views and keeps the current executed bill in
 * currentBill and the receiver's mobile in receiverPhone. onClick uses these fields to dial, to
 * confirm through confirmOrder, or to open ScreenOrderActivity with currentBill, and onDestroy
 * releases the voice player.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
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
import com.brirono.xbs.ui.activity.screen.install.ScreenOrderActivity;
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
 * 屏类任务单详情(确认)
 */

public class ScreenOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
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
    private TextView receiverNum;               //接收人联系电话
    private TextView receiveTime;               //任务接收时间
    private TextView taskOver;                  //任务完成时间
    private RelativeLayout overTimeLayout;      //完成时间
    private RelativeLayout voiceLayout;         //语音播放父布局
    private VoiceImageView voiceImage;          //语音播放
    /**
     * Read from the "TASK_ID" extra in initViews and appended to the confirm request path in
     * confirmOrder.
     */
    private String taskId;
    /**
     * The executed bill from the last successful load, null until then or when the bill has none;
     * onClick passes it as the "ORDER_INFO" extra, so its type must be Serializable or Parcelable
     * for putExtra to accept it.
     */
    private RepairExecutedBill currentBill;
    /**
     * This is the accept person's mobile. It stays null until an accept person has loaded.
     */
    private String receiverPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        findView(R.id.iv_receiver_num).setOnClickListener(this);
        receiveTime = (TextView) findView(R.id.tv_receive_time);
        taskOver = (TextView) findView(R.id.tv_task_over);
        overTimeLayout = (RelativeLayout) findView(R.id.rl_over_time);
        // Tapping the task result text opens ScreenOrderActivity with currentBill.
        findView(R.id.tv_task_result).setOnClickListener(this);
        voiceImage = (VoiceImageView) findViewById(R.id.iv_audio);
        voiceLayout = (RelativeLayout) findView(R.id.rl_voice);
        Button button = (Button) findView(R.id.btn_sure);
        button.setText("确  认");
        // The button is made visible explicitly here, while the cancel screen only relabels it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);
        taskId = getIntent().getStringExtra("TASK_ID");
        // The id is passed as a parameter, and the field set just above is still needed for
        // confirmOrder.
        loadTask(taskId);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_sure:     //确认
                confirmOrder();
                break;
            case R.id.iv_receiver_num:
                // Passes receiverPhone as it stands, which is null until showTaskBill has found an
                // accept person.
                callPhone(receiverPhone);
                break;
            case R.id.tv_task_result:
                Intent intent = new Intent(this, ScreenOrderActivity.class);
                // If tapped before the load finishes, currentBill is still null and the extra is
                // null.
                intent.putExtra("ORDER_INFO", currentBill);
                startActivity(intent);
                break;
        }
    }

    private void loadTask(String taskId) {
        // With a null or empty id no request is sent, and the views keep their layout text.
        if (!TextUtils.isEmpty(taskId)) {
            httpClient.request(this, "a/u/repairTaskBill/bigView/get/" + taskId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // A null parse result leaves the screen unchanged; showTaskBill also ignores
                    // null data.
                    RepairTaskBillResp result = JsonUtils.fromJson(data, RepairTaskBillResp.class);
                    if (result != null) {
                        showTaskBill(result.getData());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Only the HTTP response goes to handleErrorResponse; the exception is not
                    // used.
                    ScreenOrderConfirmActivity.this.handleErrorResponse(response);
                }
            });
        }
    }

    /**
     * Fills the views from the loaded bill and sets currentBill first; a null bill changes
     * nothing. The large-screen details, the voice attachment and the executed bill are each
     * checked for null, and any missing part keeps its layout defaults.
     */
    private void showTaskBill(RepairTaskBill bill) {
        if (bill != null) {
            currentBill = bill.getCurrRepairExecutedBill();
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
            // Glide loads the logo asynchronously, so the image may appear after the text fields.
            Glide.with(this)
                    .load(repairService.getLogoImg())
                    .into(screenImage);
            screenName.setText(repairService.getServiceName());
            RepairLargeScreen repairLargeScreen = bill.getRepairLargeScreen();
            if (repairLargeScreen != null) {
                screenType.setText(repairLargeScreen.getProductModel());
                // The size text joins the two dimensions, for example length 3 and width 2 give "3
                // X  2".
                String size = repairLargeScreen.getProjectSizeLong() + "  X  " + repairLargeScreen.getProjectSizeWidth();
                screenSize.setText(size);
            }
            List<RepairTaskAttachment> repairTaskVoices = bill.getRepairTaskVoices();
            // Only the first voice attachment is played, and its row is shown only when the file
            // URL is non-empty.
            if (repairTaskVoices != null && repairTaskVoices.size() != 0) {
                String fileUrl = repairTaskVoices.get(0).getFileContent();
                if (!TextUtils.isEmpty(fileUrl)) {
                    voiceImage.setVoiceUrl(fileUrl);
                    voiceLayout.setVisibility(View.VISIBLE);
                }
            }
            appointTime.setText(formatTime(bill.getAppointToDoorTime()));
            RepairExecutedBill executedBill = bill.getCurrRepairExecutedBill();
            if (executedBill != null) {
                RepairServiceItem item = executedBill.getSolveServiceItem();
                // The check row appears only for the "BigviewInstall" form key, and checkScreen
                // shows "是" only when the upload flag is true.
                if (item != null && "BigviewInstall".equals(item.getFormKey())) {
                    if (executedBill.getCheckUpload()) {
                        checkScreen.setText("是");
                    }
                    findView(R.id.rl_screen_check).setVisibility(View.VISIBLE);
                }
                // There is no else branch here, so the dial icon stays visible when there is no
                // accept person.
                User acceptPerson = executedBill.getAcceptPerson();
                if (acceptPerson != null) {
                    taskReceiver.setText(acceptPerson.getName());
                    receiverPhone = acceptPerson.getMobile();
                    receiverNum.setText(receiverPhone);
                    receiveTime.setText(formatTime(executedBill.getAcceptTime()));
                    // The completion row is shown only when a completed time is present.
                    if (!TextUtils.isEmpty(executedBill.getCompletedTime())) {
                        taskOver.setText(formatTime(executedBill.getCompletedTime()));
                        overTimeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Sends the confirm request without any prompt. On success it toasts and closes the screen. On
     * error it shows a fixed failure toast and stays open, without calling handleErrorResponse.
     */
    private void confirmOrder() {
        // The task id is appended to the confirm path; the response body is not read.
        httpClient.request(this, "a/u/repairTaskBill/bigView/customerConfirm/" + taskId, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                ScreenOrderConfirmActivity.this.showToast("订单确认成功");
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The response and exception are ignored; the user sees only the fixed failure
                // toast.
                ScreenOrderConfirmActivity.this.showToast("订单确认失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass teardown and only when the screen is
        // destroyed, while the cancel screen releases it in onStop.
        voiceImage.release();
        super.onDestroy();
    }
}
