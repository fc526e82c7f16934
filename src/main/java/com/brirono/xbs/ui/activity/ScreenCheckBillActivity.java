/*
 * Shows the single bill photo uploaded for a screen check, then ends or continues the check flow.
 * initViews reads the task type, task id and bill id from the intent. loadBillPhoto then fetches
 * the attachments, and showAttachment puts the first one into the image view and keeps its URL.
 * Tapping that image opens PhotoViewActivity on the kept URL. The right toolbar button either
 * opens ScreenInstallActivity for task type 1002 or just closes the screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairExecutedAttachment;
import com.brirono.xbs.data.resp.RepairExecutedAttachmentListResp;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 验屏上传单据
 */
public class ScreenCheckBillActivity extends BaseActivity implements View.OnClickListener {
    public int taskType;
    public String taskId;
    public String billId;
    /**
     * URL of the first attachment. It stays null until a successful load returns at least one
     * attachment.
     */
    public String fileUrl;

    /**
     * Shows the loaded bill photo and is also the tap target that opens the full-screen viewer.
     */
    private ImageView addImageView;

    private boolean isRead;
    private RepairExecutedAttachment attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_check_bill);

        initViews();
        loadBillPhoto();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);

        TextView titleText = (TextView) findView(R.id.tv_center);
        titleText.setText("验屏单据");

        TextView nextView = (TextView) findView(R.id.tv_right);
        nextView.setOnClickListener(this);

        addImageView = (ImageView) findView(R.id.iv_add);
        addImageView.setOnClickListener(this);

        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");

        isRead = getIntent().getBooleanExtra("IS_READ", false);

        // The label follows the same task-type test as the click handler. "下一步" appears exactly
        // when another screen opens, and "完成" when the screen only closes.
        if (1002 == taskType) {
            nextView.setText("下一步");
        } else {
            nextView.setText("完成");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                if (1002 == taskType) {
                    Intent intent = new Intent(this, ScreenInstallActivity.class);
                    intent.putExtra("TASK_TYPE", taskType);
                    intent.putExtra("TASK_ID", taskId);
                    intent.putExtra("BILL_ID", billId);
                    startActivity(intent);
                }
                // Runs for every task type. For 1002 the install screen replaces this one; for any
                // other value this screen simply closes.
                finish();
                break;

            case R.id.iv_add:
                Intent intent = new Intent(this, PhotoViewActivity.class);
                intent.putExtra("image_index", 1);
                ArrayList<String> fileUrls = new ArrayList<>();
                // Before the photo loads, or when none came back, this list holds a single null
                // entry.
                fileUrls.add(fileUrl);
                intent.putExtra("image_urls", fileUrls);
                startActivity(intent);
                break;
        }
    }

    private void loadBillPhoto() {
        if (!TextUtils.isEmpty(billId)) {
            String url = "a/u/repairTaskBill/bigView/image/checkViewBillPhoto/" + billId;
            apiClient.get(this, url, new HttpCallback() {

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    RepairExecutedAttachmentListResp executedAttachmentListResp =
                            JsonUtils.parseObject(body, RepairExecutedAttachmentListResp.class);
                    // showAttachment checks for a null parse result itself, so no check is needed
                    // here.
                    showAttachment(executedAttachmentListResp);
                }

                @Override
                public void onError(Call call, Response response, Exception error) {
                    handleError(response);
                }
            });
        }
    }

    private void showAttachment(RepairExecutedAttachmentListResp executedAttachments) {
        if (executedAttachments != null) {
            List<RepairExecutedAttachment> attachments = executedAttachments.getData();

            // Only the first attachment is used; any further entries in the list are ignored.
            if (attachments != null && !attachments.isEmpty()) {
                attachment = attachments.get(0);
                fileUrl = attachment.getFileContent();
                // Glide loads the URL asynchronously, tied to this activity, and places the result
                // in the tappable image view.
                Glide.with(this)
                        .load(fileUrl)
                        .into(addImageView);
            }
        }
    }
}
