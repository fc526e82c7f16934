/*
 * Shows, read-only, five horizontal strips of installation photos for one bill: blue paper, black
 * paper, patchwork, stand and line. onCreate runs initViews, which builds the strips with empty
 * lists. It then runs loadData, which reads the launch extras and requests the bill's photos. On
 * success, showAttachments turns each attachment into a LocalMedia, appends it to that strip's
 * media list and binds the list to the strip's adapter. Each adapter's preview listener reads its
 * own media list, so lists and adapters must stay paired. The next button forwards the same extras
 * to ScreenInstallBillActivity.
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
import com.luck.picture.lib.model.FunctionOptions;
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
 * 大屏-安装-上传照片
 */
public class ScreenInstallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from the TASK_TYPE extra in loadData, 0 when absent, and forwarded unchanged by the next
     * button.
     */
    public int taskType;

    /**
     * Both come from string extras and stay null when the caller supplied none; billId decides
     * whether photos are requested and is appended to the request path.
     */
    public String taskId;
    public String billId;

    private FunctionOptions pictureOptions;

    /**
     * Headers above the five strips, each given a two-part styled label by buildTitle.
     */
    private TextView tvBluePaper, tvBlackPaper, tvPatchwork, tvStand, tvLine;

    /**
     * The five categories are parallel sets: the view, media list, attachment list and adapter at
     * the same position in these declarations form one strip.
     */
    private RecyclerView rvBluePaper, rvBlackPaper, rvPatchwork, rvStand, rvLine;
    /**
     * Each media list is the same object handed to its adapter through setList, so appending to it
     * and notifying the adapter is what changes a strip.
     */
    private List<LocalMedia> blueMedia, blackMedia, patchworkMedia, standMedia, lineMedia;
    /**
     * Start as empty lists and are replaced wholesale in showAttachments by whatever the response
     * holds, which may be null.
     */
    private List<RepairExecutedAttachment> blueAttachments, blackAttachments, patchworkAttachments, standAttachments, lineAttachments;

    private GridImageAdapter blueAdapter, blackAdapter, patchworkAdapter, standAdapter, lineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_insatll);
        // initViews must run first, because it creates the media lists and adapters that the
        // response callback started by loadData writes into.
        initViews();
        loadData();
    }

    /**
     * Wires the toolbar, headers and five photo strips, and creates every list and adapter before
     * any data arrives, so the strips start empty.
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        // Both toolbar text buttons route to onClick: the left one closes the screen, and the
        // right one moves on to the bill photos.
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("上传照片");
        TextView tvRight = (TextView) findView(R.id.tv_right);

        tvRight.setText("下一步");
        tvRight.setOnClickListener(this);

        tvBluePaper = (TextView) findView(R.id.tv_screen1);
        tvBlackPaper = (TextView) findView(R.id.tv_screen2);
        tvPatchwork = (TextView) findView(R.id.tv_screen3);
        tvStand = (TextView) findView(R.id.tv_screen4);
        tvLine = (TextView) findView(R.id.tv_screen5);

        // Each header is the category name followed by the grey limit suffix added in buildTitle.
        tvBluePaper.setText(buildTitle("上传蓝纸图片"));
        tvBlackPaper.setText(buildTitle("上传黑纸图片"));
        tvPatchwork.setText(buildTitle("上传拼缝图片"));
        tvStand.setText(buildTitle("上传站人图片"));
        tvLine.setText(buildTitle("上传理线图片"));

        rvBluePaper = (RecyclerView) findView(R.id.rv_screen1);
        rvBlackPaper = (RecyclerView) findView(R.id.rv_screen2);
        rvPatchwork = (RecyclerView) findView(R.id.rv_screen3);
        rvStand = (RecyclerView) findView(R.id.rv_screen4);
        rvLine = (RecyclerView) findView(R.id.rv_screen5);

        // Each strip needs its own layout manager, because a layout manager can be attached to
        // only one RecyclerView at a time. Span count 1 with HORIZONTAL gives each category a
        // single sideways-scrolling row.
        ImageGridLayoutManager manager1 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager2 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager3 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager4 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager5 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        // All lists start non-null, so the preview listeners always have a list to read, even when
        // the request is skipped or fails.
        blueMedia = new ArrayList<>();
        blackMedia = new ArrayList<>();
        patchworkMedia = new ArrayList<>();
        standMedia = new ArrayList<>();
        lineMedia = new ArrayList<>();
        blueAttachments = new ArrayList<>();
        blackAttachments = new ArrayList<>();
        patchworkAttachments = new ArrayList<>();
        standAttachments = new ArrayList<>();
        lineAttachments = new ArrayList<>();
        rvBluePaper.setLayoutManager(manager1);
        rvBlackPaper.setLayoutManager(manager2);
        rvPatchwork.setLayoutManager(manager3);
        rvStand.setLayoutManager(manager4);
        rvLine.setLayoutManager(manager5);

        // Adapters start with no list; showAttachments gives each one its media list once the
        // response arrives.
        blueAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        blackAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        patchworkAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        standAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);
        lineAdapter = new GridImageAdapter(ScreenInstallActivity.this, null);

        // The tapped position indexes the same list object the adapter displays, so the preview
        // opens on the photo that was touched.
        blueAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, position, blueMedia);
            }
        });
        blackAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, position, blackMedia);
            }
        });
        patchworkAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, position, patchworkMedia);
            }
        });
        standAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, position, standMedia);
            }
        });
        lineAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallActivity.this, position, lineMedia);
            }
        });
        // Both flags are set on every adapter; in this activity the media lists are filled only
        // from the server response.
        blueAdapter.setAddImageHide(true);
        blackAdapter.setAddImageHide(true);
        patchworkAdapter.setAddImageHide(true);
        standAdapter.setAddImageHide(true);
        lineAdapter.setAddImageHide(true);

        blueAdapter.setDeleteImageHide(true);
        blackAdapter.setDeleteImageHide(true);
        patchworkAdapter.setDeleteImageHide(true);
        standAdapter.setDeleteImageHide(true);
        lineAdapter.setDeleteImageHide(true);

        rvBluePaper.setAdapter(blueAdapter);
        rvBlackPaper.setAdapter(blackAdapter);
        rvPatchwork.setAdapter(patchworkAdapter);
        rvStand.setAdapter(standAdapter);
        rvLine.setAdapter(lineAdapter);
    }

    /**
     * Dispatches the two toolbar buttons by view id; any other view falls through the switch and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                // Forwards the task type, task id and bill id this screen received, so the bill
                // screen loads photos for the same bill.
                Intent intent3 = new Intent(ScreenInstallActivity.this, ScreenInstallBillActivity.class);
                intent3.putExtra("TASK_TYPE", taskType);
                intent3.putExtra("TASK_ID", taskId);
                intent3.putExtra("BILL_ID", billId);
                startActivity(intent3);
                // Finishing here keeps this screen off the back stack, so backing out of the bill
                // screen skips it.
                finish();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * Reads the launch extras and requests the bill's installation photos only when a bill id is
     * present. With a missing or empty id nothing is fetched and all five strips stay empty.
     */
    private void loadData() {
        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");
        if (!TextUtils.isEmpty(billId)) {

            // The request is asynchronous. onSuccess parses the body and shows nothing if parsing
            // yields null or the payload has no data; onError hands the HTTP response to
            // handleError.
            apiClient.request(this, "a/u/repairTaskBill/bigView/image/installPhoto/" + billId, new HttpCallback() {
                @Override
                public void onSuccess(String response, Call call, Response response1) {
                    RepairExecutedAttachmentsResp orderResp = JsonUtils.fromJson(response, RepairExecutedAttachmentsResp.class);
                    if (orderResp != null) {
                        RepairExecutedAttachments items = orderResp.getData();
                        if (items != null) {
                            showAttachments(items);
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
            pictureOptions = new FunctionOptions
                    .Builder()
                    .setSelectMode(2)
                    .setMaxB(200 * 1024)
                    .create();
        }
    }

    /**
     * Copies the five attachment lists out of the payload. For each non-null list it converts
     * every attachment into a LocalMedia from its id and file content, then rebinds the strip's
     * adapter. A null category is skipped and its strip stays empty; an empty list still rebinds
     * with no items.
     */
    private void showAttachments(RepairExecutedAttachments items) {
        blueAttachments = items.getBluePapers();
        blackAttachments = items.getBlackPapers();
        patchworkAttachments = items.getPatchworks();
        standAttachments = items.getStands();
        lineAttachments = items.getLines();

        // Entries are appended to the existing media list; loadData makes a single request per
        // onCreate, so each screen fills its lists once.
        if (null != blueAttachments) {
            for (RepairExecutedAttachment item : blueAttachments) {
                // The file content is passed for both of the last two constructor arguments, and
                // list order follows the server order that preview positions index into.
                blueMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            blueAdapter.setList(blueMedia);
            blueAdapter.notifyDataSetChanged();
        }
        if (null != blackAttachments) {
            for (RepairExecutedAttachment item : blackAttachments) {
                blackMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            blackAdapter.setList(blackMedia);
            blackAdapter.notifyDataSetChanged();
        }
        if (null != patchworkAttachments) {
            for (RepairExecutedAttachment item : patchworkAttachments) {
                patchworkMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            patchworkAdapter.setList(patchworkMedia);
            patchworkAdapter.notifyDataSetChanged();
        }
        if (null != standAttachments) {
            for (RepairExecutedAttachment item : standAttachments) {
                standMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            standAdapter.setList(standMedia);
            standAdapter.notifyDataSetChanged();
        }

        if (null != lineAttachments) {
            for (RepairExecutedAttachment item : lineAttachments) {
                lineMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            lineAdapter.setList(lineMedia);
            lineAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends the six-character suffix "(至多9张)" and styles by offsets from the end. For a
     * six-character title the total length is 12, so the dark 16dp spans cover indices 0 to 6 and
     * the grey 12dp spans cover 6 to 11, both including the opening parenthesis. Changing the
     * suffix text means changing the 5 and 6 too.
     */
    private SpannableStringBuilder buildTitle(String title) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        spannableStringBuilder.append("(至多9张)");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, spannableStringBuilder.length() - 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // With the dip flag true, sizes are in density-independent pixels, so the title is 16dp
        // and the suffix 12dp on any screen.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, spannableStringBuilder.length() - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), spannableStringBuilder.length() - 6, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(12, true), spannableStringBuilder.length() - 6, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
