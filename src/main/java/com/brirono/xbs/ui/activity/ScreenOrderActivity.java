/*
 * Displays a filled service order passed in as a serialized RepairExecutedBill. On the next button
 * it routes to a follow-up photo screen chosen by the order's form key and upload-check flag.
 * loadData must succeed before openNextPage runs, since it sets the ids, form key and flag that
 * the routing and forwarded extras depend on. A missing order closes the screen at once.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairExecutedBill;

/**
 * 填写大屏服务单
 */
public class ScreenOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvServiceResult;
    private EditText etServiceRecord;

    /**
     * formKey, together with checkUpload, chooses the next screen in openNextPage.
     */
    private String formKey, serviceResult;

    private int taskType;

    /**
     * taskBillId is the id of the order's repair task bill and billId is the order's own id; they
     * are forwarded as TASK_ID and BILL_ID.
     */
    private String taskBillId;
    private String billId;

    private boolean checkUpload;
    /**
     * isRead comes from the IS_READ extra, false when absent, and is only passed on.
     */
    private boolean isRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_screen_menu);
        initViews();
        loadData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("填写服务单");
        TextView tvRight = (TextView) findView(R.id.tv_right);

        tvRight.setText("下一步");
        tvRight.setOnClickListener(this);

        tvServiceResult = (TextView) findView(R.id.tv_screen_content);

        etServiceRecord = (EditText) findView(R.id.et_screen_service);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                openNextPage();
                break;
        }
    }

    private void loadData() {
        RepairExecutedBill orderInfo = (RepairExecutedBill) getIntent().getSerializableExtra("ORDER_INFO");
        // Without the order there is nothing to show or route, so the screen toasts and closes;
        // the return skips the reads below.
        if (orderInfo == null) {
            showToast("数据异常！");
            finish();
            return;
        }
        billId = orderInfo.getId();
        taskBillId = orderInfo.getRepairTaskBill().getId();
        checkUpload = orderInfo.getCheckUpload();
        formKey = orderInfo.getSolveServiceItem().getFormKey();
        serviceResult = orderInfo.getServiceResult();
        tvServiceResult.setText(orderInfo.getServiceResultLabel());
        etServiceRecord.setText(orderInfo.getServiceRecord());
        isRead = getIntent().getBooleanExtra("IS_READ", false);
        // The record is filled from the order and then disabled, so it is shown but cannot be
        // edited here.
        etServiceRecord.setEnabled(false);

    }

    /**
     * Routing: BigviewInstall with checkUpload true goes to ScreenCheckActivity as type 1002, and
     * with it false to ScreenInstallActivity as 1003. BigviewCheck goes to ScreenCheckActivity as
     * 1001. Any other key, including null, goes to ScreenSurveyActivity as 1004.
     */
    private void openNextPage() {
        Class<?> cls;

        if ("BigviewInstall".equals(formKey)) {
            // 大屏安装
            if (checkUpload) {
                // 验收
                cls = ScreenCheckActivity.class;
                taskType = 1002;
            } else {
                // 安装
                cls = ScreenInstallActivity.class;
                taskType = 1003;
            }
        } else {
            if ("BigviewCheck".equals(formKey)) {
                // 大屏验收
                cls = ScreenCheckActivity.class;
                taskType = 1001;
            } else {
                // 现场勘察
                cls = ScreenSurveyActivity.class;
                taskType = 1004;
            }
        }
        Intent intent = new Intent(this, cls);
        intent.putExtra("TASK_TYPE", taskType);
        // ScreenInstallActivity builds its photo request path from BILL_ID, so the order's own id
        // selects which photos load there.
        intent.putExtra("BILL_ID", billId);
        intent.putExtra("TASK_ID", taskBillId);
        intent.putExtra("IS_READ", isRead);
        startActivity(intent);

        // Finishing removes this screen from the back stack once the next one is started.
        finish();
    }
}
