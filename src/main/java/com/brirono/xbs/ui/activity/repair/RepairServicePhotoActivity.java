/*
 * Shows the before and after result photos of one service in two three-column grids. initViews
 * reads the SERVICE_TYPE extra. For "procDelivery" it hides the before section and leaves
 * beforeRecyclerView null; otherwise it binds both grids. loadImages then fetches the images for
 * the SERVICE_ID extra, and showImages fills each grid that is bound and has images.
 */
package com.brirono.xbs.ui.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.OperationImage;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.ui.adapter.ThumbAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.util.ScreenUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class RepairServicePhotoActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Null when the service type is "procDelivery"; showImages checks for this before using it.
     */
    private RecyclerView beforeRecyclerView;
    /**
     * Bound in both branches of initViews, so showImages uses it without a null check.
     */
    private RecyclerView afterRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_photo);
        initViews();
        // initViews runs first so both grid fields are settled before showImages reads them.
        loadImages();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("结果照片");

        Intent intent = getIntent();
        String serviceTypeCode = intent.getStringExtra("SERVICE_TYPE");
        // With the constant first, a missing extra (null) falls to the else branch and binds both
        // grids, which is what happens when the detail screen opens this one with only SERVICE_ID.
        if ("procDelivery".equals(serviceTypeCode)) {
            findViewById(R.id.tv_repair_before).setVisibility(View.GONE);
            findViewById(R.id.rv_repair_before).setVisibility(View.GONE);
            // The before header, its list and the divider are all hidden, leaving only the after
            // section, whose header text is replaced.
            findViewById(R.id.line).setVisibility(View.GONE);

            TextView afterRepairText = findViewById(R.id.tv_repair_after);
            afterRepairText.setText("服务后照片(至多9张)");
            afterRecyclerView = findViewById(R.id.rv_repair_after);
        } else {
            beforeRecyclerView = findViewById(R.id.rv_repair_before);
            afterRecyclerView = findViewById(R.id.rv_repair_after);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    private void loadImages() {
        Intent intent = getIntent();
        String serviceId = intent.getStringExtra("SERVICE_ID");
        BeanRequest<OperationImage> request = new BeanRequest<>(
          "/a/u/repair/operate/image/getImages/"+serviceId, RequestMethod.GET, OperationImage.class);
        sendRequest(request, new HttpListener<BaseResp<OperationImage>>() {
            @Override
            public void onSucceed(BaseResp<OperationImage> resp) {
                OperationImage images = resp.getData();
                if (images != null) {
                    showImages(images);
                }
            }
        });
    }

    private void showImages(OperationImage images) {
        List<RepairExecutedAttachment> befImages = images.getBeforeImages();
        List<RepairExecutedAttachment> aftImages = images.getAfterImages();
        // Skipped entirely when the before grid is not bound or its list is null or empty, so no
        // layout manager, decoration or adapter is set then.
        if (beforeRecyclerView != null && befImages != null && befImages.size() != 0) {
            GridLayoutManager layoutManager = new ImageGridLayoutManager(this, 3
                    , GridLayoutManager.VERTICAL, false);
            beforeRecyclerView.setHasFixedSize(true);
            beforeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3
                    , ScreenUtils.dip2px(this, 4), false));
            beforeRecyclerView.setLayoutManager(layoutManager);
            ArrayList<String> thumbs = new ArrayList<>();
            for (int i=0; i<befImages.size(); i++) {
                // Each thumbnail source is the attachment's file content, in the order the
                // response lists them.
                thumbs.add(befImages.get(i).getFileContent());
            }
            ThumbAdapter adapter = new ThumbAdapter(this, thumbs);
            beforeRecyclerView.setAdapter(adapter);
        }
        // Same grid setup as the before images; only the after list's contents decide whether it
        // runs.
        if (aftImages != null && aftImages.size() != 0) {
            GridLayoutManager layoutManager = new ImageGridLayoutManager(this, 3
                    , GridLayoutManager.VERTICAL, false);
            afterRecyclerView.setHasFixedSize(true);
            afterRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3
                    , ScreenUtils.dip2px(this, 4), false));
            afterRecyclerView.setLayoutManager(layoutManager);
            ArrayList<String> thumbs = new ArrayList<>();
            for (int i=0; i<aftImages.size(); i++) {
                thumbs.add(aftImages.get(i).getFileContent());
            }
            ThumbAdapter adapter = new ThumbAdapter(this, thumbs);
            afterRecyclerView.setAdapter(adapter);
        }
    }
}
