/*
 * Collects a reason and posts it as a CommunityReport against a circle, document or question. The
 * REPORT_TYPE and MENU_ID extras pick the kind and the id. Submitting needs a login and a
 * non-empty reason; on success a toast shows and the screen closes.
 */
package com.brirono.xbs.ui.activity.zone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.bean.zone.CommunityReport;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 内容举报
 */

public class CommunityReportActivity extends AppBaseActivity implements View.OnClickListener{
    private EditText report_text;

    /**
     * Holds the REPORT_TYPE string; "1", "2" and "3" select the nested object in submitReport.
     */
    private String report_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_report);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        report_type = getIntent().getStringExtra("REPORT_TYPE");
        report_text = (EditText) findViewById(R.id.edit_report);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_cancel_answer).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit://提交举报
                // A logged-out user is sent to login and nothing is posted.
                if (HttpsContext.isLogin) submitReport(report_type);
                else goLogin();
                break;
            case R.id.tv_cancel_answer://取消
                finish();
                break;
        }
    }

    /**
     * 提交举报
     */
    private void submitReport(String report_type){
        String report = report_text.getText().toString();
        // Empty text stops before any request; text of only spaces passes the check.
        if (TextUtils.isEmpty(report)){
            showToast("请填写举报理由!");
            return;
        }

        // Read at submit time and copied into whichever nested object the type selects.
        String MENUID = getIntent().getStringExtra("MENU_ID");
        CommunityReport communityReport = new CommunityReport();
        communityReport.setFileType(report_type);//举报类型 1=圈子  2=文档  3=知道
        communityReport.setText(report);         //举报理由
        // The constant-first equals also works when report_type is null. Only one nested object is
        // set. Any other type, null included, posts the report with just the file type and the
        // text.
        if ("1".equals(report_type)){
            CommunityMilieu communityMilieu = new CommunityMilieu();
            communityMilieu.setId(MENUID);
            communityReport.setCommunityMilieu(communityMilieu);
        }else if ("2".equals(report_type)){
            CommunityLibrary communityLibrary = new CommunityLibrary();
            communityLibrary.setId(MENUID);
            communityReport.setCommunityLibrary(communityLibrary);
        }else if ("3".equals(report_type)){
            CommunityQuestion communityQuestion = new CommunityQuestion();
            communityQuestion.setId(MENUID);
            communityReport.setCommunityQuestion(communityQuestion);
        }
        String url = "/a/u/communityLogin/submitReport";
        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        request.setRequestBody(communityReport);
        sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> voidBaseResp) {
                onReportResult(voidBaseResp);
            }
            // Runs from onSucceed; it shows the toast and closes the screen.
            public void onReportResult(BaseResp<Void> voidBaseResp) {
                showToast("举报成功");
                finish();
            }
        });
    }
}
