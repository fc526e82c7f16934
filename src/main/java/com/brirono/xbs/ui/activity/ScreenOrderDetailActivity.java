/*
 * Shows a read-only detail page for one large-screen task bill, looked up by the TASK_ID intent
 * extra. onCreate calls initViews, which binds every view and then starts loadTask; on a parsed
 * response, showBill fills the views, hides sections by the bill's state code, and keeps the
 * current executed bill and the acceptor's mobile in fields. Those fields are read later by
 * onClick: the result link passes executedBill to ScreenOrderActivity and the dial icon calls
 * receiverTel. onDestroy releases the voice player that showBill may have given a URL.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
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
 * 大屏订单详情
 */
public class ScreenOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView screenImage;
    /**
     * Text views bound once in initViews and written only by showBill; any view that showBill
     * skips keeps the text from the layout.
     */
    private TextView screenName, taskNum, taskStatus, taskType, screenType, screenSize, screenPrice, screenCost;
    private TextView customName, customCity, customAddress, customDoor;
    private TextView contactName, contactNum, taskDetail, appointTime, checkScreen,taskReceiver,receiverNum,receiveTime,taskOver;
    private RelativeLayout voiceLayout, overTimeLayout;
    private VoiceImageView audioView;

    /**
     * Contact telephone of the loaded bill; it stays null until showBill runs.
     */
    private String linkTel;
    /**
     * Mobile of the executed bill's acceptor, used by the dial icon; null until an acceptor is
     * loaded.
     */
    private String receiverTel;
    /**
     * Current executed bill of the loaded task, set at the start of showBill and sent as the
     * ORDER_INFO extra; it stays null until a bill loads, or when the bill has no current executed
     * bill.
     */
    private RepairExecutedBill executedBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_detail);
        // initViews binds the views before it starts the request, so every view field is set by
        // the time the response callback reaches showBill.
        initViews();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("订单详情");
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

        findView(R.id.tv_task_result).setOnClickListener(this);
        // The confirm button is hidden because this page only displays the bill and takes no
        // action on it.
        findView(R.id.btn_sure).setVisibility(View.GONE);

        audioView = (VoiceImageView) findViewById(R.id.iv_audio);
        voiceLayout = (RelativeLayout) findView(R.id.rl_voice);

        // With no TASK_ID extra, or an empty one, loadTask sends nothing and the page keeps its
        // layout defaults.
        String taskId = getIntent().getStringExtra("TASK_ID");
        loadTask(taskId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.iv_receiver_num:
                // Dials receiverTel, the acceptor's mobile, which is null if no acceptor has
                // loaded yet.
                callPhone(receiverTel);
                break;
            case R.id.tv_task_result:
                // Forwards executedBill as it stands at tap time; if the bill has not loaded yet,
                // the extra is null.
                Intent intent = new Intent(this, ScreenOrderActivity.class);
                intent.putExtra("ORDER_INFO",executedBill);
                startActivity(intent);
                break;
        }
    }

    /**
     * 根据任务单ID查询单据详情
     */
    private void loadTask(String billId) {
        // An empty or null id skips the request entirely, so no callback runs and showBill is
        // never called.
        if (!TextUtils.isEmpty(billId)) {
            httpClient.get(this, "a/u/repairTaskBill/bigView/get/" + billId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    // If the body cannot be parsed into a response object, the result is null and
                    // nothing is shown.
                    RepairTaskBillResp resp = JsonUtils.fromJson(data, RepairTaskBillResp.class);
                    if (resp != null) {
                        showBill(resp.getData());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Failures are passed to the base class handler; the views keep their layout
                    // values.
                    handleErrorResponse(response);
                }
            });
        }
    }

    /**
     * 绑定任务单数据
     */
    private void showBill(RepairTaskBill bill) {
        if (bill != null) {
            // Stored before anything else so the result link can hand it on even if later fields
            // are absent.
            executedBill = bill.getCurrRepairExecutedBill();
            // States 102 and 103 hide both the acceptor block and the service-end block; 104, 105,
            // 201, 202, 203 and 301 hide only the service-end block; any other code leaves both
            // blocks as the layout declares them.
            switch (bill.getCurrentStateCode()) {
                case "102":
                case "103":
                    findView(R.id.ll_accept_info).setVisibility(View.GONE);
                    findView(R.id.ll_service_end).setVisibility(View.GONE);
                    break;
                case "104":
                case "105":
                case "201":
                case "202":
                case "203":
                case "301":
                    findView(R.id.ll_service_end).setVisibility(View.GONE);
                    break;
            }

            taskNum.setText(bill.getTaskBillNumber());
            taskStatus.setText(bill.getCurrentStateCodeLabelCus());
            taskType.setText(bill.getRepairServiceItem().getServiceName());
            // Unit price and total fee are objects and are shown through toString, with no
            // formatting.
            screenPrice.setText(bill.getServiceUnitPrice().toString());
            screenCost.setText(bill.getTotalFee().toString());
            customName.setText(bill.getRepairOrg().getOrgName());
            customCity.setText(bill.getCity().getName());
            customAddress.setText(bill.getDetailAddress());
            customDoor.setText(bill.getHouseNumer());
            contactName.setText(bill.getLinkMan());
            linkTel = bill.getLinkTel();
            contactNum.setText(linkTel);
            taskDetail.setText(bill.getFaultDesc());

            RepairService repairService = bill.getRepairService();
            Glide.with(this).load(repairService.getLogoImg()).into(screenImage);
            screenName.setText(repairService.getServiceName());

            // Without a large-screen record, the model and size views keep their layout text.
            RepairLargeScreen repairLargeScreen = bill.getRepairLargeScreen();
            if (repairLargeScreen != null)     {
                screenType.setText(repairLargeScreen.getProductModel());
                StringBuilder sb = new StringBuilder();
                // Size reads length then width, so length 3 and width 2 show as "3  X  2".
                sb.append(repairLargeScreen.getProjectSizeLong()).append("  X  ").append(repairLargeScreen.getProjectSizeWidth());
                screenSize.setText(sb.toString());
            }

            // Only the first voice attachment is used, and the voice row appears only when that
            // attachment has a non-empty URL.
            List<RepairTaskAttachment> taskVoices = bill.getRepairTaskVoices();
            if (taskVoices != null && taskVoices.size() != 0) {
                String url = taskVoices.get(0).getFileContent();
                if (!TextUtils.isEmpty(url)) {
                    audioView.setVoiceUrl(url);
                    voiceLayout.setVisibility(View.VISIBLE);
                }
            }

            appointTime.setText(formatTime(bill.getAppointToDoorTime()));
            RepairExecutedBill repairExecutedBill = bill.getCurrRepairExecutedBill();
            if (repairExecutedBill != null) {
                RepairServiceItem repairServiceItem = repairExecutedBill.getSolveServiceItem();
                // The screen-check row appears only for the "BigviewInstall" form key; its text
                // changes to "是" only when the check upload flag is true, and otherwise keeps the
                // layout value.
                if (repairServiceItem != null && "BigviewInstall".equals(repairServiceItem.getFormKey())) {
                    boolean isUpload = repairExecutedBill.getCheckUpload();
                    if (isUpload) {
                        checkScreen.setText("是");
                    }
                    findView(R.id.rl_screen_check).setVisibility(View.VISIBLE);
                }

                //执行单受理人
                User user = repairExecutedBill.getAcceptPerson();
                // All acceptor fields, receiverTel and the completion row depend on an accepted
                // person being present.
                if (user != null) {
                    taskReceiver.setText(user.getName());
                    receiverTel = user.getMobile();
                    receiverNum.setText(receiverTel);
                    receiveTime.setText(formatTime(repairExecutedBill.getAcceptTime()));

                    String overTime = repairExecutedBill.getCompletedTime();
                    // The completion row is shown only when a completion time exists, so
                    // unfinished bills keep it hidden.
                    if (!TextUtils.isEmpty(overTime)) {
                        taskOver.setText(formatTime(overTime));
                        overTimeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the voice player before the activity is torn down, so playback does not outlive
        // the page.
        audioView.release();
        super.onDestroy();
    }
}
