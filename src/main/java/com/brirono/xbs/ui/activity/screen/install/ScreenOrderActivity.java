/*
 * Loads one big-screen service record by SERVICE_ID, shows its result label and its record text
 * read-only, then on "下一步" moves to the next step. The success callback stores formKey and
 * checkUpload, which navigateToNext uses to choose the target activity and a numeric task type.
 * The record id and task id from the response are forwarded as extras along with that type, and
 * this screen closes once the next one starts.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.screen.BigViewMaintainExec;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 大屏填写服务单(安装)
 */

public class ScreenOrderActivity extends AppBaseActivity implements View.OnClickListener {

    private int taskType;
    private String taskId;
    private String serviceId;
    /**
     * Not changed anywhere in this class, so IS_READ is forwarded as true.
     */
    private boolean isRead=true;//是否只读

    private String formKey;//安装/勘测
    private boolean checkUpload;//勘测完成是否上传

    private String serviceResult;
    private TextView serviceResultView;
    private EditText serviceRecordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_screen_menu);
        initViews();
        loadOrderData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView centerView = findViewById(R.id.tv_center);
        centerView.setText("填写服务单");
        TextView rightView = findViewById(R.id.tv_right);
        rightView.setText("下一步");
        rightView.setOnClickListener(this);

        serviceResultView = findViewById(R.id.tv_screen_content);
        serviceRecordInput = findViewById(R.id.et_screen_service);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                navigateToNext();
                break;
            default:
                break;
        }
    }

    /**大屏安装服务详细信息*/
    private void loadOrderData() {
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        BeanRequest beanRequest = new BeanRequest("/a/u/repair/exec/procBigView/get/"+serviceId,RequestMethod.GET,BigViewMaintainExec.class);
        sendRequest(beanRequest, new HttpListener<BaseResp<BigViewMaintainExec>>() {
            @Override
            public void onSucceed(BaseResp<BigViewMaintainExec> response) {
                BigViewMaintainExec data = response.getData();
                // Replaces the intent's ids with the server's ids, so the next screen receives the
                // record id and the id of the parent task bill.
                serviceId = data.getId();
                taskId = data.getRepairTaskBill().getId();
                checkUpload = data.getCheckUpload();
                formKey = data.getSolveServiceItem().getFormKey();
                serviceResult = data.getServiceResult();
                // serviceResult keeps the raw value while the view shows the label.
                serviceResultView.setText(data.getServiceResultLabel());
                serviceRecordInput.setText(data.getServiceRecord());
                // Disabled after filling so the record text can only be read here.
                serviceRecordInput.setEnabled(false);
            }
        });
    }

    /**
     * Picks the destination from formKey and checkUpload. For example, formKey "BigviewInstall"
     * with checkUpload false gives taskType 1003 and ScreenInstallActivity, while "BigviewCheck"
     * gives 1001 and ScreenCheckActivity.
     */
    private void navigateToNext() {
        Class cls;
        if ("BigviewInstall".equals(formKey)) {
            if (checkUpload) {//安装
                taskType = 1002;
                cls = ScreenCheckActivity.class;
            }else {//勘测完成
                taskType = 1003;
                cls = ScreenInstallActivity.class;
            }
        }else {
            if ("BigviewCheck".equals(formKey)) {//勘测
                taskType = 1001;
                cls = ScreenCheckActivity.class;
            }else{//新安装
                taskType = 1004;
                cls = ScreenSurveyActivity.class;
            }
        }

        Intent intent = new Intent(this, cls);
        intent.putExtra("TASK_TYPE", taskType);
        intent.putExtra("SERVICE_ID", serviceId);
        intent.putExtra("TASK_ID", taskId);
        intent.putExtra("IS_READ", isRead);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so backing out of the next step skips
        // it.
        finish();
    }
}
