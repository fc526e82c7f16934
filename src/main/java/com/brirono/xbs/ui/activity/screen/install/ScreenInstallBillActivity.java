/*
 * Shows the installation bill photos of one service record as three view-only horizontal strips:
 * install confirmations, notice books and risk instructions. onCreate builds the lists and
 * adapters first, and then loadData sends a GET for the record. On success, showAttachments turns
 * each attachment into a LocalMedia in the matching media list and hands that list to its adapter.
 * Tapping a thumbnail opens the picture previewer over that same list, so preview positions match
 * adapter positions. Both toolbar buttons only close the screen.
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
 * Read-only viewer; nothing on this screen changes or uploads the photos.
 */
public class ScreenInstallBillActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Filled from the launching intent in loadData; taskType falls back to 0 when the TASK_TYPE
     * extra is absent.
     */
    public String serviceId;
    public String taskId;
    public int taskType;

    /**
     * Lists the adapters display and the previewer reads. They are created once in initViews and
     * afterwards only appended to, so each adapter and its click handler always share one list
     * instance.
     */
    private List<LocalMedia> installConfirmMedia;
    private List<LocalMedia> noticeBookMedia;
    private List<LocalMedia> riskInstructionMedia;

    /**
     * Start as empty lists, then are replaced by whatever the server returns, which may be null;
     * the null checks in showAttachments guard that.
     */
    private List<RepairExecutedAttachment> installConfirms;
    private List<RepairExecutedAttachment> noticeBooks;
    private List<RepairExecutedAttachment> riskInstructions;

    private GridImageAdapter installConfirmAdapter;
    private GridImageAdapter noticeBookAdapter;
    private GridImageAdapter riskInstructionAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_install_bill);
        // initViews has to run before loadData, because the network callback writes into the media
        // lists and adapters created there.
        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView textView = findViewById(R.id.tv_center);
        textView.setText("安装单据");

        TextView rightView = findViewById(R.id.tv_right);
        rightView.setOnClickListener(this);
        rightView.setText("完成");

        RecyclerView rv_screen1 = findViewById(R.id.rv_screen1);
        RecyclerView rv_screen2 = findViewById(R.id.rv_screen2);
        RecyclerView rv_screen3 = findViewById(R.id.rv_screen3);
        // A span count of 1 with horizontal orientation gives one row of thumbnails that scrolls
        // sideways.
        ImageGridLayoutManager manager1 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager2 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        ImageGridLayoutManager manager3 = new ImageGridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        installConfirmMedia = new ArrayList<>();
        noticeBookMedia = new ArrayList<>();
        riskInstructionMedia = new ArrayList<>();

        installConfirms = new ArrayList<>();
        noticeBooks = new ArrayList<>();
        riskInstructions = new ArrayList<>();

        rv_screen1.setLayoutManager(manager1);
        rv_screen2.setLayoutManager(manager2);
        rv_screen3.setLayoutManager(manager3);
        // Adapters start with no list; showAttachments supplies one only for categories the server
        // returned.
        installConfirmAdapter = new GridImageAdapter(this, null);
        noticeBookAdapter = new GridImageAdapter(this, null);
        riskInstructionAdapter = new GridImageAdapter(this, null);

        installConfirmAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The clicked position indexes installConfirmMedia, the list this adapter was
                // given, so the previewer opens on the tapped image.
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallBillActivity.this, position, installConfirmMedia);
            }
        });

        noticeBookAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallBillActivity.this, position, noticeBookMedia);
            }
        });

        riskInstructionAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                PictureConfig.getInstance().externalPicturePreview(ScreenInstallBillActivity.this, position, riskInstructionMedia);
            }
        });

        // Hiding the add tile and the delete icons on all three adapters makes the strips
        // display-only.
        installConfirmAdapter.setAddImageHide(true);
        noticeBookAdapter.setAddImageHide(true);
        riskInstructionAdapter.setAddImageHide(true);
        installConfirmAdapter.setDeleteImageHide(true);
        noticeBookAdapter.setDeleteImageHide(true);
        riskInstructionAdapter.setDeleteImageHide(true);
        rv_screen1.setAdapter(installConfirmAdapter);
        rv_screen2.setAdapter(noticeBookAdapter);
        rv_screen3.setAdapter(riskInstructionAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            // "完成" submits nothing; it closes the screen just like the back button.
            case R.id.tv_right:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        taskType = getIntent().getIntExtra("TASK_TYPE",0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Without a service id no request is sent and all three strips stay empty.
        if (TextUtils.isEmpty(serviceId)) return;
        BeanRequest<RepairExecutedAttachments> request = new BeanRequest<>("/a/u/repairTaskBill/bigView/image/installBillPhoto/" + serviceId
                , RequestMethod.GET, RepairExecutedAttachments.class);
        sendRequest(request, new HttpListener<BaseResp<RepairExecutedAttachments>>() {
            @Override
            public void onSucceed(BaseResp<RepairExecutedAttachments> response) {
                RepairExecutedAttachments data = response.getData();
                // A response without data leaves the strips empty rather than failing.
                if (data!=null){
                    showAttachments(data);
                }
            }
        });
    }

    private void showAttachments(RepairExecutedAttachments data) {
        // Each category may be null independently, so one missing category does not hide the other
        // two.
        installConfirms = data.getInstallConfirms();
        noticeBooks = data.getNoticeBooks();
        riskInstructions = data.getRiskInstructions();

        if (installConfirms != null) {
            for (RepairExecutedAttachment item : installConfirms) {
                // Every item uses the constant 1 as the first argument, the attachment id, and the
                // fileContent value for both remaining arguments, so the thumbnail and the preview
                // load the same source.
                installConfirmMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            // setList then notifyDataSetChanged is needed for the RecyclerView to redraw with the
            // new items.
            installConfirmAdapter.setList(installConfirmMedia);
            installConfirmAdapter.notifyDataSetChanged();
        }
        if (noticeBooks != null) {
            for (RepairExecutedAttachment item : noticeBooks) {
                noticeBookMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            noticeBookAdapter.setList(noticeBookMedia);
            noticeBookAdapter.notifyDataSetChanged();
        }
        if (riskInstructions != null) {
            for (RepairExecutedAttachment item : riskInstructions) {
                riskInstructionMedia.add(new LocalMedia(1, item.getId(), item.getFileContent(), item.getFileContent()));
            }
            riskInstructionAdapter.setList(riskInstructionMedia);
            riskInstructionAdapter.notifyDataSetChanged();
        }
    }
}
