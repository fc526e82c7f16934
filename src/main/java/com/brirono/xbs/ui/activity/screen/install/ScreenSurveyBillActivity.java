/*
 * Shows the survey documents stored for a big-screen install service in two read-only photo
 * strips. readExtras reads the task type, task id and service id passed on by ScreenSurveyActivity
 * and, when a service id exists, fetches one RepairExecutedAttachments object. bindAttachments
 * splits it into survey sheets and notice books and appends each group to its own LocalMedia list.
 * Each list is attached to its adapter at setup and also drives that strip's preview. Both the
 * back and the finish controls simply close the screen.
 */
package com.brirono.xbs.ui.activity.screen.install;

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
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.bean.repair.RepairExecutedAttachments;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 大屏安装踏勘单据界面
 *
 */
public class ScreenSurveyBillActivity extends AppBaseActivity implements View.OnClickListener{
    /**
     * One adapter per strip: surveyAdapter shows survey sheets and noticeAdapter shows notice
     * books.
     */
    private GridImageAdapter surveyAdapter;
    private GridImageAdapter noticeAdapter;

    /**
     * Lists created in initViews and handed to the adapters straight away; bindAttachments later
     * appends to these same instances.
     */
    private List<LocalMedia> surveyMediaList;
    private List<LocalMedia> noticeMediaList;
    //任务类型
    public int taskType;
    //任务ID
    public String taskId;
    //服务ID
    public String serviceId;

    /**
     * The last downloaded groups, kept as fields after bindAttachments splits the response.
     */
    private List<RepairExecutedAttachment> surveySheets;
    private List<RepairExecutedAttachment> noticeBooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_survey_bill);

        initViews();
        readExtras();
    }


    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = (TextView)findViewById(R.id.tv_center);
        tvTitle.setText("勘察单据");
        TextView tvNext = (TextView) findViewById(R.id.tv_right);
        tvNext.setOnClickListener(this);
        tvNext.setText("完成");

        RecyclerView rvSurveyBill = (RecyclerView)findViewById(R.id.rv_survey_bill);
        RecyclerView rvSurveyNotification = (RecyclerView)findViewById(R.id.rv_survey_notification);
        surveyMediaList = new ArrayList<>();
        rvSurveyBill.setLayoutManager(new ImageGridLayoutManager(ScreenSurveyBillActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        surveyAdapter = new GridImageAdapter(ScreenSurveyBillActivity.this, null);
        surveyAdapter.setList(surveyMediaList);
        // Selection is capped at one per strip, and the add and delete controls are hidden further
        // down.
        surveyAdapter.setSelectMax(1);
        rvSurveyBill.setAdapter(surveyAdapter);
        surveyAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Preview reads surveyMediaList, the list this adapter displays, so the positions
                // line up.
                PictureConfig.getInstance().externalPicturePreview(ScreenSurveyBillActivity.this, position, surveyMediaList);
            }
        });
        noticeMediaList = new ArrayList<>();
        rvSurveyNotification.setLayoutManager(new ImageGridLayoutManager(ScreenSurveyBillActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        noticeAdapter = new GridImageAdapter(ScreenSurveyBillActivity.this, null);
        noticeAdapter.setList(noticeMediaList);
        noticeAdapter.setSelectMax(1);
        rvSurveyNotification.setAdapter(noticeAdapter);
        noticeAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenSurveyBillActivity.this, position, noticeMediaList);
            }
        });

        // Both strips only display server data, so their add and delete controls are hidden.
        surveyAdapter.setAddImageHide(true);
        surveyAdapter.setDeleteImageHide(true);
        noticeAdapter.setAddImageHide(true);
        noticeAdapter.setDeleteImageHide(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_left:
                finish();
                break;
            // The finish action closes the screen exactly like back; nothing is submitted here.
            case R.id.tv_right:
                finish();
                break;
        }
    }

    private void readExtras(){
        // TASK_TYPE defaults to 0 when absent, and only serviceId is used to build the request.
        taskType = getIntent().getIntExtra("TASK_TYPE",0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // An empty service id skips the request and leaves both strips empty.
        if (TextUtils.isEmpty(serviceId)) return;

        BeanRequest<RepairExecutedAttachments> request = new BeanRequest<>(
                "/a/u/repairTaskBill/bigView/image/surveyBillPhoto/"+serviceId, RequestMethod.GET, RepairExecutedAttachments.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onAttachmentsLoaded((BaseResp<RepairExecutedAttachments>)result);
            }

            public void onAttachmentsLoaded(BaseResp<RepairExecutedAttachments> result){
                RepairExecutedAttachments attachments = result.getData();
                // Null data is left for bindAttachments to reject.
                bindAttachments(attachments);
            }
        });
    }

    private void bindAttachments(RepairExecutedAttachments attachments){
        if (attachments == null) return;
        surveySheets = attachments.getSurveySheets();
        noticeBooks = attachments.getNoticeBooks();
        // Each group is handled on its own, so if one group is missing the other still appears.
        if (surveySheets != null){
            for (RepairExecutedAttachment att : surveySheets){
                // Same mapping as the survey photo screen: the attachment id plus its file
                // content, given twice.
                surveyMediaList.add(new LocalMedia(1,att.getId(),att.getFileContent(),att.getFileContent()));
            }
            // setList is called again with the same list instance before notifyDataSetChanged
            // redraws the strip.
            surveyAdapter.setList(surveyMediaList);
            surveyAdapter.notifyDataSetChanged();
        }

        if (noticeBooks != null){
            for (RepairExecutedAttachment att : noticeBooks){
                noticeMediaList.add(new LocalMedia(1,att.getId(),att.getFileContent(),att.getFileContent()));
            }
            noticeAdapter.setList(noticeMediaList);
            noticeAdapter.notifyDataSetChanged();
        }
    }
}
