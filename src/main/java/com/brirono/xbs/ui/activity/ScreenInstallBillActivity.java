/*
 * Shows, read-only, three horizontal strips of installation-document photos for a bill:
 * confirmation, notice and risk-instruction images. onCreate builds the strips and empty lists in
 * initViews, then loadData reads the TASK_TYPE, TASK_ID and BILL_ID extras and requests the bill's
 * document photos. The success callback passes the parsed attachments to showAttachments, which
 * turns each into a LocalMedia, fills that strip's media list and binds it to the adapter. Each
 * adapter previews from its own media list, so lists and adapters must stay paired, and initViews
 * must run before loadData.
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
 * 大屏-安装-上传单据
 */
public class ScreenInstallBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launch extras in loadData; only billId is used here, since both toolbar
     * buttons just close the screen.
     */
    public int taskType;

    public String taskId;
    public String billId;

    /**
     * The three categories are parallel sets: the view, media list, attachment list and adapter at
     * the same position form one strip.
     */
    private RecyclerView rvConfirm, rvNotice, rvRisk;
    private List<LocalMedia> confirmMedia, noticeMedia, riskMedia;
    private List<RepairExecutedAttachment> confirmAttachments, noticeAttachments, riskAttachments;

    private GridImageAdapter confirmAdapter, noticeAdapter, riskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_install_bill);
        // initViews must run first so the lists and adapters exist before the response callback
        // writes into them.
        initViews();
        loadData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("安装单据");
        TextView tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setOnClickListener(this);

        tvRight.setText("完成");

        rvConfirm = (RecyclerView) findView(R.id.rv_screen1);
        rvNotice = (RecyclerView) findView(R.id.rv_screen2);
        rvRisk = (RecyclerView) findView(R.id.rv_screen3);

        // One layout manager per RecyclerView, since a layout manager can be attached to only one
        // at a time; span count 1 with HORIZONTAL gives a single row.
        ImageGridLayoutManager manager1 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager2 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager3 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        // Non-null from the start, so the preview listeners always have a list even if no data
        // arrives.
        confirmMedia = new ArrayList<>();
        noticeMedia = new ArrayList<>();
        riskMedia = new ArrayList<>();

        confirmAttachments = new ArrayList<>();
        noticeAttachments = new ArrayList<>();
        riskAttachments = new ArrayList<>();

        rvConfirm.setLayoutManager(manager1);
        rvNotice.setLayoutManager(manager2);
        rvRisk.setLayoutManager(manager3);

        // Adapters start with no list until showAttachments calls setList with the matching media
        // list.
        confirmAdapter = new GridImageAdapter(ScreenInstallBillActivity.this, null);
        noticeAdapter = new GridImageAdapter(ScreenInstallBillActivity.this, null);
        riskAdapter = new GridImageAdapter(ScreenInstallBillActivity.this, null);

        // The position indexes the same list object the adapter displays, so the preview opens on
        // the tapped photo.
        confirmAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallBillActivity.this, position, confirmMedia);
            }
        });
        noticeAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallBillActivity.this, position, noticeMedia);
            }
        });
        riskAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallBillActivity.this, position, riskMedia);
            }
        });
        // Set on all three adapters; here the media lists are filled only from the server
        // response.
        confirmAdapter.setAddImageHide(true);
        noticeAdapter.setAddImageHide(true);
        riskAdapter.setAddImageHide(true);
        confirmAdapter.setDeleteImageHide(true);
        noticeAdapter.setDeleteImageHide(true);
        riskAdapter.setDeleteImageHide(true);
        rvConfirm.setAdapter(confirmAdapter);
        rvNotice.setAdapter(noticeAdapter);
        rvRisk.setAdapter(riskAdapter);
    }

    /**
     * Both toolbar buttons just close the screen. The install photo screen finished itself before
     * opening this one, so closing returns past it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                finish();
                break;
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * Reads the launch extras and requests the document photos only when a bill id is present;
     * otherwise all three strips stay empty.
     */
    private void loadData() {
        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");
        if (!TextUtils.isEmpty(billId)) {

            // Asynchronous request. A null parse result or missing data shows nothing, and onError
            // passes the HTTP response to handleError.
            apiClient.request(this, "a/u/repairTaskBill/bigView/image/installBillPhoto/" + billId, new HttpCallback() {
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
        }
    }

    /**
     * Takes the three document lists from the payload. Each non-null list is converted to
     * LocalMedia, appended to its media list and rebound to its adapter, while a null list leaves
     * its strip empty.
     */
    private void showAttachments(RepairExecutedAttachments items) {
        confirmAttachments = items.getInstallConfirms();
        noticeAttachments = items.getNoticeBooks();
        riskAttachments = items.getRiskInstructions();

        if (null != confirmAttachments) {
            for (RepairExecutedAttachment item : confirmAttachments) {
                // The file content fills both of the last two constructor arguments, and server
                // order becomes the preview index order.
                confirmMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            confirmAdapter.setList(confirmMedia);
            confirmAdapter.notifyDataSetChanged();
        }
        if (null != noticeAttachments) {
            for (RepairExecutedAttachment item : noticeAttachments) {
                noticeMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            noticeAdapter.setList(noticeMedia);
            noticeAdapter.notifyDataSetChanged();
        }
        if (null != riskAttachments) {
            for (RepairExecutedAttachment item : riskAttachments) {
                riskMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            riskAdapter.setList(riskMedia);
            riskAdapter.notifyDataSetChanged();
        }

    }
}
