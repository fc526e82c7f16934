/*
 * Displays the survey photos already stored for a big-screen install service and gates the step to
 * the survey-bill screen. readExtras takes the task type, task id and service id from the intent
 * and, when a service id exists, downloads the photo attachments. showAttachments turns them into
 * LocalMedia entries in mediaList, which backs both the horizontal photo strip and the full-screen
 * preview. The next action proceeds only once mediaList has entries; it then forwards the three
 * extras to ScreenSurveyBillActivity and closes this screen. buildHintText gives the hint label
 * two text styles.
 */
package com.brirono.xbs.ui.activity.screen.install;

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
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.entity.LocalMedia;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 大屏安装踏勘界面
 *
 */
public class ScreenSurveyActivity extends AppBaseActivity implements View.OnClickListener{
    /**
     * Grid adapter that starts with no list and receives mediaList only after the attachments have
     * loaded.
     */
    private GridImageAdapter photoAdapter;

    /**
     * 勘察照片列表
     */
    private List<LocalMedia> mediaList;
    //任务类型
    public int taskType;
    //任务ID
    public String taskId;
    //服务ID
    public String serviceId;

    /**
     * Raw attachments from the last response, kept so showAttachments can convert them.
     */
    private List<RepairExecutedAttachment> attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_survey);

        initViews();
        // readExtras runs after initViews because the download callback writes into mediaList and
        // photoAdapter.
        readExtras();
    }


    /**
     * 初始化视图控件
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        tvTitle.setText("勘察照片");
        TextView tvNext = (TextView) findViewById(R.id.tv_right);
        tvNext.setOnClickListener(this);
        tvNext.setText("下一步");
        ((TextView) findViewById(R.id.tv_screen)).setText(buildHintText("上传勘察照片"));

        RecyclerView rvScreen = (RecyclerView) findViewById(R.id.rv_screen);
        // A single-row horizontal grid, so the photos scroll sideways.
        rvScreen.setLayoutManager(new ImageGridLayoutManager(ScreenSurveyActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        mediaList = new ArrayList<>();
        photoAdapter = new GridImageAdapter(ScreenSurveyActivity.this, null);
        photoAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Preview uses the same mediaList the adapter shows, so the tapped position
                // matches the previewed item.
                PictureConfig.getInstance().externalPicturePreview(ScreenSurveyActivity.this, position, mediaList);
            }
        });
        // Adding and deleting are hidden, because photos in this class come only from the server.
        photoAdapter.setAddImageHide(true);
        photoAdapter.setDeleteImageHide(true);
        rvScreen.setAdapter(photoAdapter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // mediaList fills only from the server, so with no service id or no stored photos
                // the step stops here with a toast.
                if (mediaList == null || mediaList.size() == 0){
                    showToast("请选择勘察图片！");
                    return;
                }

                Intent intent = new Intent(this, ScreenSurveyBillActivity.class);
                intent.putExtra("TASK_TYPE",taskType);
                intent.putExtra("TASK_ID",taskId);
                intent.putExtra("SERVICE_ID",serviceId);
                startActivity(intent);
                // This screen closes itself, so going back from the bill screen skips over it.
                this.finish();
                break;
        }
    }


    private void readExtras(){
        // An absent TASK_TYPE defaults to 0; the ids may be null and are forwarded as they are.
        taskType = getIntent().getIntExtra("TASK_TYPE",0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Without a service id no request is made and the photo list stays empty.
        if (TextUtils.isEmpty(serviceId)) return;
        BeanListRequest<RepairExecutedAttachment> request = new BeanListRequest(
                "/a/u/repairTaskBill/bigView/image/surveyScenePhoto/"+serviceId, RequestMethod.GET, RepairExecutedAttachment.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object result) {
                onAttachmentsLoaded((BaseResp<List<RepairExecutedAttachment>>)result);
            }

            public void onAttachmentsLoaded(BaseResp<List<RepairExecutedAttachment>> result){
                attachments = result.getData();
                if (attachments != null)
                    showAttachments();
            }
        });
    }

    private void showAttachments(){
        if (attachments == null) return;
        // Entries are appended to the existing mediaList, which is filled once per screen because
        // readExtras sends one request.
        for (RepairExecutedAttachment att : attachments){
            // Each attachment's id and file content are mapped into a LocalMedia, with the file
            // content passed twice.
            mediaList.add(new LocalMedia(1,att.getId(),att.getFileContent(),att.getFileContent()));
        }
        // setList hands over the filled list and notifyDataSetChanged redraws the strip.
        photoAdapter.setList(mediaList);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 构造提示Text
     *
     * @param tip 提示内容
     * @return spannableStringBuilder
     */
    private SpannableStringBuilder buildHintText(String tip) {
        // For the tip "上传勘察照片" (6 chars), the suffix adds 6 more chars for 12 in total. Dark 16dp
        // styling then covers indices 0 to 7 and grey 12dp styling covers 6 to 12, so the opening
        // parenthesis at index 6 lies in both ranges.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tip);
        spannableStringBuilder.append("(至多9张)");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, spannableStringBuilder.length() - 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, spannableStringBuilder.length() - 5,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), spannableStringBuilder.length() - 6, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(12, true), spannableStringBuilder.length() - 6,
                spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
