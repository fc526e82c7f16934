/*
 * Lets a logged-in user send a written reason for reporting a community item. The launching Intent
 * supplies REPORT_TYPE, a String "1", "2" or "3" selecting topic, knowledge point or question, and
 * MENU_ID, the item's id. Tapping submit checks login, and then dispatchSubmit picks one of three
 * methods that differ only in which bean wraps the id and which fileType is sent. Each one builds
 * a CommunityReport, serialises it to JSON and posts it to the same submitReport path. The screen
 * closes on success, and on failure a toast shows the server's returnMsg.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommunityLibrary;
import com.brirono.xbs.data.bean.CommunityMilieu;
import com.brirono.xbs.data.bean.CommunityQuestion;
import com.brirono.xbs.data.bean.CommunityReport;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 小社区 详情页面 里面的 举报
 */
public class CommunityReportActivity extends BaseActivity implements View.OnClickListener {

    private EditText reportEdit;
    /**
     * Read once in initViews and compared as a String in dispatchSubmit.
     */
    private String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_report);

        initViews();
    }

    private void initViews() {
        reportType = getIntent().getStringExtra("REPORT_TYPE"); // 上游页面告诉过来的类型

        reportEdit = (EditText) findView(R.id.edit_report);
        findView(R.id.tv_submit).setOnClickListener(this);
        findView(R.id.tv_cancel_answer).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_answer:
                finish();
                break;

            case R.id.tv_submit: // 提交
                // A logged-out user is sent to login and nothing is posted. The typed reason stays
                // in the field.
                if (!LoginState.isLoggedIn) {
                    toLogin();
                } else {
                    dispatchSubmit(reportType);
                }
                break;
        }
    }

    /**
     * 根据不同的类型 分发不同的请求（举报）
     */
    private void dispatchSubmit(String reportType) {
        // Each type code equals the fileType its method sends: "1" topic, "2" library, "3"
        // question. Any other value submits nothing and shows no feedback.
        switch (reportType) {
            case "1":
                submitMilieuReport();
                break;
            case "2":
                submitLibraryReport();
                break;
            case "3":
                submitQuestionReport();
                break;
        }
    }

    /**
     * 举报 知识点（小社区）
     */
    private void submitLibraryReport() {
        // TextUtils.isEmpty rejects only null or zero-length text, so a reason made only of spaces
        // passes and is sent.
        final String content = reportEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写举报理由");
        } else {
            // MENU_ID is read at submit time rather than stored. The id goes on the nested bean,
            // not on the report itself.
            String menuId = getIntent().getStringExtra("MENU_ID");
            CommunityReport communityReport = new CommunityReport();
            CommunityLibrary communityLibrary = new CommunityLibrary();
            communityLibrary.setId(menuId);
            communityReport.setText(content);
            communityReport.setFileType("2");
            communityReport.setCommunityLibrary(communityLibrary);
            String json = JsonUtils.toJson(communityReport);
            httpClient.postJson(CommunityReportActivity.this, "a/u/communityLogin/submitReport", json, new HttpCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    // Success closes the screen with no message.
                    finish();
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    // When there is no response, nothing is shown. Otherwise the body is parsed as
                    // BaseResp and its returnMsg is toasted, and any read or parse failure is only
                    // printed.
                    if (response != null) {
                        try {
                            BaseResp respString = JsonUtils.fromJson(response.body().string(),BaseResp.class);
                            showToast(respString.getReturnMsg());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 举报 题 （小社区）
     */
    private void submitQuestionReport() {
        final String content = reportEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写举报理由");
        } else {
            String menuId = getIntent().getStringExtra("MENU_ID");
            CommunityReport communityReport = new CommunityReport();
            CommunityQuestion communityQuestion = new CommunityQuestion();
            communityQuestion.setId(menuId);
            communityReport.setText(content);
            // Same flow as submitLibraryReport, but with fileType "3" and the id wrapped in a
            // CommunityQuestion.
            communityReport.setFileType("3");
            communityReport.setCommunityQuestion(communityQuestion);
            String json = JsonUtils.toJson(communityReport);
            httpClient.postJson(CommunityReportActivity.this, "a/u/communityLogin/submitReport", json, new HttpCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    finish();
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    if (response != null) {
                        try {
                            BaseResp respString = JsonUtils.fromJson(response.body().string(),BaseResp.class);
                            showToast(respString.getReturnMsg());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 举报 话题 （小社区）
     */
    private void submitMilieuReport() {

        final String content = reportEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写举报理由");
        } else {
            String menuId = getIntent().getStringExtra("MENU_ID");
            CommunityReport communityReport = new CommunityReport();
            CommunityMilieu communityMilieu = new CommunityMilieu();
            communityMilieu.setId(menuId);
            communityReport.setText(content);
            // Same flow again, with fileType "1" and the id wrapped in a CommunityMilieu.
            communityReport.setFileType("1");
            communityReport.setCommunityMilieu(communityMilieu);
            String json = JsonUtils.toJson(communityReport);

            httpClient.postJson(CommunityReportActivity.this, "a/u/communityLogin/submitReport", json, new HttpCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    finish();
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    if (response != null) {
                        try {
                            BaseResp respString = JsonUtils.fromJson(response.body().string(),BaseResp.class);
                            showToast(respString.getReturnMsg());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
