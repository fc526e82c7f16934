/*
 * Shows the installation photos of a service in five read-only horizontal strips: blue papers,
 * black papers, patchworks, stands and lines. Each strip has its own label, RecyclerView,
 * GridImageAdapter, LocalMedia list and attachment list. initViews builds all five parallel sets
 * and hides the add and delete controls. loadInstallPhotos then reads the extras and fetches one
 * RepairExecutedAttachments object, whose five lists showAttachments converts into LocalMedia for
 * the matching adapter. Tapping a thumbnail previews that strip's media list from the tapped
 * position. The next button passes the extras on to ScreenInstallBillActivity and closes this
 * screen.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.adapter.GridImageAdapter;
import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.model.FunctionOptions;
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

public class ScreenInstallActivity extends AppBaseActivity implements View.OnClickListener {

    public int taskType;
    public String taskId;
    public String serviceId;

    private TextView blueLabel, blackLabel, seamLabel, standLabel, lineLabel;

    private RecyclerView blueRecycler, blackRecycler, seamRecycler, standRecycler, lineRecycler;

    /**
     * Each media list is both what its adapter displays and what the preview receives, so a tapped
     * index lines up with the preview position.
     */
    private List<LocalMedia> blueMedia, blackMedia, seamMedia, standMedia, lineMedia;

    private GridImageAdapter blueAdapter, blackAdapter, seamAdapter, standAdapter, lineAdapter;

    private FunctionOptions functionOptions;

    /**
     * These start empty in initViews and are then replaced by the server lists in showAttachments,
     * any of which may be null.
     */
    private List<RepairExecutedAttachment> blueAttachments, blackAttachments, seamAttachments, standAttachments, lineAttachments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_insatll);

        // initViews must come before loadInstallPhotos, because showAttachments appends to the
        // media lists and refreshes the adapters that initViews creates.
        initViews();

        loadInstallPhotos();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_center);
        title.setText("上传照片");
        TextView nextButton = (TextView) findViewById(R.id.tv_right);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(this);

        blueLabel = (TextView) findViewById(R.id.tv_screen1);
        blackLabel = (TextView) findViewById(R.id.tv_screen2);
        seamLabel = (TextView) findViewById(R.id.tv_screen3);
        standLabel = (TextView) findViewById(R.id.tv_screen4);
        lineLabel = (TextView) findViewById(R.id.tv_screen5);

        // Every label gets the same styled suffix from createHintText.
        blueLabel.setText(createHintText("上传蓝纸图片"));
        blackLabel.setText(createHintText("上传黑纸图片"));
        seamLabel.setText(createHintText("上传拼缝图片"));
        standLabel.setText(createHintText("上传站人图片"));
        lineLabel.setText(createHintText("上传理线图片"));

        blueRecycler = (RecyclerView) findViewById(R.id.rv_screen1);
        blackRecycler = (RecyclerView) findViewById(R.id.rv_screen2);
        seamRecycler = (RecyclerView) findViewById(R.id.rv_screen3);
        standRecycler = (RecyclerView) findViewById(R.id.rv_screen4);
        lineRecycler = (RecyclerView) findViewById(R.id.rv_screen5);

        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        // Each RecyclerView needs its own layout manager instance, so five are created.
        ImageGridLayoutManager blueManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager blackManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager seamManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager standManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager lineManager = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);

        // The media lists are created once here and only ever appended to afterwards.
        blueMedia = new ArrayList<>();
        blackMedia = new ArrayList<>();
        seamMedia = new ArrayList<>();
        standMedia = new ArrayList<>();
        lineMedia = new ArrayList<>();

        blueAttachments = new ArrayList<>();
        blackAttachments = new ArrayList<>();
        seamAttachments = new ArrayList<>();
        standAttachments = new ArrayList<>();
        lineAttachments = new ArrayList<>();

        blueRecycler.setLayoutManager(blueManager);
        blackRecycler.setLayoutManager(blackManager);
        seamRecycler.setLayoutManager(seamManager);
        standRecycler.setLayoutManager(standManager);
        lineRecycler.setLayoutManager(lineManager);

        blueAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        blackAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        seamAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        standAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        lineAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);

        // Each listener routes to a preview method bound to its own strip's media list, so the
        // index i counts positions within that strip only.
        blueAdapter.setOnItemClickListener((i, view) -> previewBlueMedia(i, view));
        blackAdapter.setOnItemClickListener((i, view) -> previewBlackMedia(i, view));
        seamAdapter.setOnItemClickListener((i, view) -> previewSeamMedia(i, view));
        standAdapter.setOnItemClickListener((i, view) -> previewStandMedia(i, view));
        lineAdapter.setOnItemClickListener((i, view) -> previewLineMedia(i, view));
        // With the add and delete controls hidden, every strip only displays what the server
        // returned.
        blueAdapter.setAddImageHide(true);
        blackAdapter.setAddImageHide(true);
        seamAdapter.setAddImageHide(true);
        standAdapter.setAddImageHide(true);
        lineAdapter.setAddImageHide(true);
        blueAdapter.setDeleteImageHide(true);
        blackAdapter.setDeleteImageHide(true);
        seamAdapter.setDeleteImageHide(true);
        standAdapter.setDeleteImageHide(true);
        lineAdapter.setDeleteImageHide(true);

        blueRecycler.setAdapter(blueAdapter);
        blackRecycler.setAdapter(blackAdapter);
        seamRecycler.setAdapter(seamAdapter);
        standRecycler.setAdapter(standAdapter);
        lineRecycler.setAdapter(lineAdapter);
    }

    private void previewBlueMedia(int i, View view) {
        // Opens the picture preview at position i of the list that showAttachments filled for this
        // strip.
        PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, i, blueMedia);
    }

    private void previewBlackMedia(int i, View view) {
        PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, i, blackMedia);
    }

    private void previewSeamMedia(int i, View view) {
        PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, i, seamMedia);
    }

    private void previewStandMedia(int i, View view) {
        PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, i, standMedia);
    }

    private void previewLineMedia(int i, View view) {
        PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, i, lineMedia);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                //下一步
                Intent intent = new Intent(this, ScreenInstallBillActivity.class);
                // The extras are forwarded unchanged, and finish() replaces this screen with the
                // install bill screen.
                intent.putExtra("TASK_TYPE", taskType);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("SERVICE_ID", serviceId);
                startActivity(intent);
                finish();
                break;
        }
    }


    private void loadInstallPhotos() {
        // The extras are read here instead of in initViews. onClick forwards whatever this set,
        // and missing values stay 0 or null.
        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Without a service id no request is sent and all five strips stay empty.
        if (TextUtils.isEmpty(serviceId)) return;
        final String url = "/a/u/repairTaskBill/bigView/image/installPhoto/" + serviceId;
        sendRequest(new BeanRequest<>(url, RequestMethod.GET, RepairExecutedAttachments.class), new HttpListener<BaseResp<RepairExecutedAttachments>>() {
            @Override
            public void onSucceed(BaseResp<RepairExecutedAttachments> response) {
                RepairExecutedAttachments attachments = response.getData();
                // Null data leaves all five strips empty.
                if (attachments != null) {
                    showAttachments(attachments);
                }
            }
        });
        functionOptions = new FunctionOptions.Builder().setSelectMode(2).create();
    }

    /**
     * Handles each of the five lists the same way. A null list skips its strip. Otherwise every
     * attachment becomes a LocalMedia built from 1, its id and its file content twice, and is
     * appended to the strip's media list before the adapter gets the list and is refreshed. For
     * example, two blue-paper attachments with a null black-paper list give a blue strip of two
     * thumbnails and an untouched, empty black strip.
     */
    private void showAttachments(RepairExecutedAttachments attachments) {
        blueAttachments = attachments.getBluePapers();
        blackAttachments = attachments.getBlackPapers();
        seamAttachments = attachments.getPatchworks();
        standAttachments = attachments.getStands();
        lineAttachments = attachments.getLines();

        if (blueAttachments != null) {
            for (RepairExecutedAttachment att : blueAttachments) {
                // Entries are appended and the media lists are never cleared, so they hold only
                // what this one response adds.
                blueMedia.add(new LocalMedia(1, att.getId(), att.getFileContent(), att.getFileContent()));
            }
            blueAdapter.setList(blueMedia);
            blueAdapter.notifyDataSetChanged();
        }

        if (blackAttachments != null) {
            for (RepairExecutedAttachment att : blackAttachments) {
                blackMedia.add(new LocalMedia(1, att.getId(), att.getFileContent(), att.getFileContent()));
            }
            blackAdapter.setList(blackMedia);
            blackAdapter.notifyDataSetChanged();
        }

        if (seamAttachments != null) {
            for (RepairExecutedAttachment att : seamAttachments) {
                seamMedia.add(new LocalMedia(1, att.getId(), att.getFileContent(), att.getFileContent()));
            }
            seamAdapter.setList(seamMedia);
            seamAdapter.notifyDataSetChanged();
        }

        if (standAttachments != null) {
            for (RepairExecutedAttachment att : standAttachments) {
                standMedia.add(new LocalMedia(1, att.getId(), att.getFileContent(), att.getFileContent()));
            }
            standAdapter.setList(standMedia);
            standAdapter.notifyDataSetChanged();
        }

        if (lineAttachments != null) {
            for (RepairExecutedAttachment att : lineAttachments) {
                lineMedia.add(new LocalMedia(1, att.getId(), att.getFileContent(), att.getFileContent()));
            }
            lineAdapter.setList(lineMedia);
            lineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 上传图片提示文本
     */
    private SpannableStringBuilder createHintText(String prompt) {
        // Appends the fixed six-character suffix to the prompt and styles the two parts
        // separately. The first spans cover 0 to length-5 with a dark grey at 16dp, and the last
        // spans cover length-6 to length with a lighter grey at 12dp. For a six-character prompt
        // the total length is 12, so the ranges are 0–7 and 6–12, and both include index 6.
        SpannableStringBuilder promptBuilder = new SpannableStringBuilder(prompt);
        promptBuilder.append("(至多9张)");
        promptBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, promptBuilder.length() - 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag makes 16 a density-independent size, so the text scales with screen
        // density like the 12 below.
        promptBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, promptBuilder.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        promptBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), promptBuilder.length() - 6, promptBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        promptBuilder.setSpan(new AbsoluteSizeSpan(12, true), promptBuilder.length() - 6, promptBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return promptBuilder;
    }

}
