/*
 * Shows the survey scene photos of a large-screen task bill as a read-only list and controls the
 * step to the survey-bill screen. onCreate binds the views, then loadAttachments reads TASK_TYPE,
 * TASK_ID and BILL_ID from the intent and requests the photo list by BILL_ID. showAttachments
 * turns each attachment into a LocalMedia entry in localMediaList. The adapter shows that list,
 * and the preview reads it by position. The right button passes the same three extras on to
 * ScreenSurveyBillActivity and closes this screen, but only once at least one photo has loaded.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairExecutedAttachment;
import com.brirono.xbs.data.resp.RepairExecutedAttachmentListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 大屏勘察照片
 */
public class ScreenSurveyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent values read in loadAttachments and passed unchanged to the next screen; taskType
     * defaults to 0 when the extra is missing.
     */
    public int taskType;
    public String taskId;
    public String billId;

    private RecyclerView surveyRecycler;
    private List<RepairExecutedAttachment> attachments;
    private GridImageAdapter imageAdapter;
    /**
     * Shared by the adapter and the preview click handler, so both see the same photos at the same
     * positions.
     */
    private List<LocalMedia> localMediaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_survey);
        initViews();
        loadAttachments();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("勘察照片");
        TextView rightTv = (TextView) findView(R.id.tv_right);
        rightTv.setOnClickListener(this);
        rightTv.setText("下一步");

        ((TextView) findView(R.id.tv_screen)).setText(buildTitleSpan("上传勘察照片"));

        //现场图片
        surveyRecycler = (RecyclerView) findView(R.id.rv_screen);
        // One-row horizontal grid, so the photos scroll sideways.
        ImageGridLayoutManager surveyManager = new ImageGridLayoutManager(ScreenSurveyActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        surveyRecycler.setLayoutManager(surveyManager);
        localMediaList = new ArrayList<>();
        // The adapter starts with no list and gets localMediaList only in showAttachments, after
        // the response arrives.
        imageAdapter = new GridImageAdapter(this, null);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenSurveyActivity.this, position, localMediaList);
            }
        });
        // Hiding the add and delete controls makes the grid display-only; photos come only from
        // the server.
        imageAdapter.setAddImageHide(true);
        imageAdapter.setDeleteImageHide(true);
        surveyRecycler.setAdapter(imageAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // Blocks the next step until the request has produced at least one photo; a failed
                // or empty load leaves the list empty, so the user sees the toast.
                if (localMediaList == null || localMediaList.size() == 0) {
                    showToast("请选择勘察图片！");
                    break;
                }
                Intent intent = new Intent(ScreenSurveyActivity.this, ScreenSurveyBillActivity.class);
                intent.putExtra("TASK_TYPE", taskType);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("BILL_ID", billId);
                startActivity(intent);
                // This screen closes after forwarding, so going back from the bill screen skips
                // it.
                finish();
                break;
        }
    }

    private void loadAttachments() {
        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");
        // An empty or null BILL_ID sends no request, which leaves the list empty and keeps the
        // next step blocked.
        if (!TextUtils.isEmpty(billId)) {
            httpClient.get(this, "a/u/repairTaskBill/bigView/image/surveyScenePhoto/" + billId, new HttpCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    RepairExecutedAttachmentListResp resp = JsonUtils.fromJson(response, RepairExecutedAttachmentListResp.class);
                    if (resp != null) {
                        attachments = resp.getData();
                        showAttachments();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Any loading indicator is hidden before the base handler deals with the error
                    // response.
                    hideLoading();
                    handleError(response);
                }
            });
        }
    }

    /**
     * 显示勘察现场图片
     */
    private void showAttachments() {
        if (attachments != null) {
            for (RepairExecutedAttachment attachment : attachments) {
                // Each attachment's file content is passed twice to LocalMedia, along with its id;
                // entries are appended in server order.
                localMediaList.add(new LocalMedia(1, attachment.getId(), attachment.getFileContent(), attachment.getFileContent()));
            }
            // The list is handed over again and then refreshed so the adapter draws the added
            // entries.
            imageAdapter.setList(localMediaList);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 拼接选择图片提示
     */
    private SpannableStringBuilder buildTitleSpan(String text) {
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan;
        AbsoluteSizeSpan absoluteSizeSpan;
        // Appends the fixed suffix "(至多9张)", which is six characters long, after the caller's
        // text.
        span.append("(至多9张)");

        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        span.setSpan(foregroundColorSpan, 0, span.length() - 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        absoluteSizeSpan = new AbsoluteSizeSpan(16, true);
        span.setSpan(absoluteSizeSpan, 0, span.length() - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
        // The gray 12dp style covers the last six characters, which is the appended suffix; with
        // the six-character title the full length is 12, so this range runs from 6 to 12.
        span.setSpan(foregroundColorSpan, span.length() - 6, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
        span.setSpan(absoluteSizeSpan, span.length() - 6, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

}
