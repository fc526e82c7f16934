/*
 * Shows the screen-check bill image of a service and lets the user open it full screen. The intent
 * extras, read in initViews before loadBillImage, decide both the request URL (SERVICE_ID) and
 * where the next button leads. Task type 1002 continues to ScreenInstallActivity with the same
 * extras; any other type just closes the screen. The server returns a list of attachments and only
 * the first is kept. Its file content serves as the image URL for both the thumbnail and the
 * preview.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ScreenCheckBillActivity extends AppBaseActivity implements View.OnClickListener {
    public int taskType;
    public String taskId;
    public String serviceId;
    public String imageUrl;

    private boolean readOnly;

    private ImageView addImage;

    private RepairExecutedAttachment attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_check_bill);

        // initViews must come before loadBillImage, because the request needs serviceId and the
        // callback draws into addImage.
        initViews();

        loadBillImage();

    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("验屏单据");
        TextView nextButton = (TextView) findViewById(R.id.tv_right);
        nextButton.setOnClickListener(this);

        addImage = findViewById(R.id.iv_add);
        addImage.setOnClickListener(this);

        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Missing extras fall back to 0, null and false.
        readOnly = getIntent().getBooleanExtra("IS_READ", false);

        // The label mirrors onClick: type 1002 gets a further step, and every other type finishes
        // here.
        if (1002 == taskType) {
            nextButton.setText("下一步");
        } else {
            nextButton.setText("完成");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // For 1002 the install screen is opened with the same three extras it reads in
                // turn.
                if (1002 == taskType) {
                    Intent intent = new Intent(this, ScreenInstallActivity.class);
                    intent.putExtra("TASK_TYPE", taskType);
                    intent.putExtra("TASK_ID", taskId);
                    intent.putExtra("SERVICE_ID", serviceId);
                    startActivity(intent);
                }
                // finish runs for every task type, so for 1002 the install screen replaces this
                // one instead of stacking on it.
                finish();
                break;
            case R.id.iv_add:
                //预览
                Intent intent = new Intent(this, PhotoViewActivity.class);
                intent.putExtra("image_index", 1);
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(imageUrl);
                intent.putExtra("image_urls", imageUrls);
                startActivity(intent);
                break;
        }
    }
    /**
     * 加载验屏单据图片
     */
    private void loadBillImage() {
        // No request is sent without a service id. The image view then keeps its layout drawable
        // and imageUrl stays null.
        if (TextUtils.isEmpty(serviceId)) return;
        final String url = "/a/u/repairTaskBill/bigView/image/checkViewBillPhoto/" + serviceId;
        sendRequest(new BeanListRequest<>(url, RequestMethod.GET, RepairExecutedAttachment.class), new HttpListener<BaseResp<List<RepairExecutedAttachment>>>() {
            @Override
            public void onSucceed(BaseResp<List<RepairExecutedAttachment>> response) {
                List<RepairExecutedAttachment> billPhotos = response.getData();
                // Only the first attachment is shown. A null or empty list leaves the image view,
                // attachment and imageUrl unchanged.
                if (billPhotos != null && !billPhotos.isEmpty()) {
                    attachment = billPhotos.get(0);
                    imageUrl = attachment.getFileContent();
                    // Glide loads the URL into addImage, center-cropped and sized to 160 by 160,
                    // and shows the placeholder drawable until the image arrives.
                    Glide.with(ScreenCheckBillActivity.this).load(imageUrl).centerCrop().override(160, 160).placeholder(R.drawable.ic_place_120120).into(addImage);
                }
            }
        });
    }
}
