/*
 * Shows the two image groups of a large-screen survey bill, survey sheets and on-site notices, as
 * read-only horizontal lists. onCreate binds both lists and their adapters first, then
 * loadAttachments reads TASK_TYPE, TASK_ID and BILL_ID from the intent and requests both groups in
 * one call by BILL_ID. showAttachments adds each group's attachments to its own LocalMedia list,
 * which the matching adapter and preview share by position. Both toolbar buttons just close the
 * screen.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.PictureConfig;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairExecutedAttachment;
import com.brirono.xbs.data.bean.RepairExecutedAttachments;
import com.brirono.xbs.data.resp.RepairExecutedAttachmentsResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 大屏勘察单据
 */
public class ScreenSurveyBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the same extra keys that ScreenSurveyActivity forwards; only billId is used for
     * the request.
     */
    public int taskType;
    public String taskId;
    public String billId;

    private RecyclerView surveyRecycler, noticeRecycler;
    private List<RepairExecutedAttachment> surveySheets, noticeBooks;
    private GridImageAdapter surveyAdapter, noticeAdapter;
    /**
     * Each media list is set on its adapter in initViews, and showAttachments appends to it, so
     * the adapter and preview share one list per group.
     */
    private List<LocalMedia> surveyMedia, noticeMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_survey_bill);
        initViews();
        loadAttachments();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("勘察单据");
        TextView rightTv = (TextView) findView(R.id.tv_right);
        rightTv.setOnClickListener(this);
        rightTv.setText("完成");

        //勘察单据
        surveyRecycler = (RecyclerView) findView(R.id.rv_survey_bill);
        //现场通告
        noticeRecycler = (RecyclerView) findView(R.id.rv_survey_notification);

        //勘察单据
        surveyMedia = new ArrayList<>();
        ImageGridLayoutManager surveyManager = new ImageGridLayoutManager(ScreenSurveyBillActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        surveyRecycler.setLayoutManager(surveyManager);
        surveyAdapter = new GridImageAdapter(this, null);
        surveyAdapter.setList(surveyMedia);
        // Each adapter has a selection limit of one, while the add and delete controls are hidden
        // further down.
        surveyAdapter.setSelectMax(1);
        surveyRecycler.setAdapter(surveyAdapter);
        surveyAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenSurveyBillActivity.this, position, surveyMedia);
            }
        });

        //现场通告
        noticeMedia = new ArrayList<>();
        ImageGridLayoutManager noticeManager = new ImageGridLayoutManager(ScreenSurveyBillActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        noticeRecycler.setLayoutManager(noticeManager);
        noticeAdapter = new GridImageAdapter(this, null);
        noticeAdapter.setList(noticeMedia);
        noticeAdapter.setSelectMax(1);
        noticeRecycler.setAdapter(noticeAdapter);
        noticeAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenSurveyBillActivity.this, position, noticeMedia);
            }
        });

        // Hidden on both adapters so neither group can be edited here.
        surveyAdapter.setAddImageHide(true);
        surveyAdapter.setDeleteImageHide(true);
        noticeAdapter.setAddImageHide(true);
        noticeAdapter.setDeleteImageHide(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            // The "完成" button only closes the screen and does not submit anything.
            case R.id.tv_right:
                finish();
                break;
        }
    }

    private void loadAttachments() {
        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");
        // Without a BILL_ID no request is sent and both groups stay empty.
        if (!TextUtils.isEmpty(billId)) {
            httpClient.get(this, "a/u/repairTaskBill/bigView/image/surveyBillPhoto/" + billId, new HttpCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response2) {
                    // A single response carries both groups; a body that cannot be parsed gives
                    // null and leaves both empty.
                    RepairExecutedAttachmentsResp resp = JsonUtils.fromJson(response, RepairExecutedAttachmentsResp.class);
                    if (resp != null) {
                        showAttachments(resp.getData());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    /**
     * 显示勘察单据、现场通告
     */
    private void showAttachments(RepairExecutedAttachments executedAttachments) {
        if (executedAttachments != null) {
            surveySheets = executedAttachments.getSurveySheets();
            noticeBooks = executedAttachments.getNoticeBooks();

            // Each group is checked on its own, so a missing survey-sheet list still lets the
            // notices show, and the reverse.
            if (surveySheets != null) {
                for (RepairExecutedAttachment attachment : surveySheets) {
                    // Each attachment's file content is passed twice to LocalMedia, along with its
                    // id; entries keep server order.
                    surveyMedia.add(new LocalMedia(1, attachment.getId(), attachment.getFileContent(), attachment.getFileContent()));
                }
                // The list is passed again and the adapter refreshed so it redraws with the added
                // entries.
                surveyAdapter.setList(surveyMedia);
                surveyAdapter.notifyDataSetChanged();
            }

            if (noticeBooks != null) {
                for (RepairExecutedAttachment attachment : noticeBooks) {
                    noticeMedia.add(new LocalMedia(1, attachment.getId(), attachment.getFileContent(), attachment.getFileContent()));
                }
                noticeAdapter.setList(noticeMedia);
                noticeAdapter.notifyDataSetChanged();
            }
        }
    }
}
