/*
 * Shows the before-repair and after-repair photos of one executed repair bill in two three-column
 * grids. onCreate binds the views first. loadPhotos then requests the bill by the id passed in the
 * SERVICE_ID extra, and the success callback hands the parsed bill to showPhotos, which fills each
 * grid with the photos' file-content strings. The only action on the screen is the left toolbar
 * button, which closes it.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.adapter.ImageGridLayoutManager;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.RepairExecutedAttachment;
import com.brirono.xbs.data.bean.RepairExecutedBill;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ImageListAdapter;
import com.yalantis.ucrop.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 工作单据照片
 */
public class RepairServicePhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Grid for the bill's before-repair photos. It keeps no adapter or layout manager when that
     * list is null or empty.
     */
    private RecyclerView beforePhotosView;
    private RecyclerView afterPhotosView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_photo);

        // initViews must run before loadPhotos, because the success callback writes into the two
        // RecyclerViews that initViews assigns.
        initViews();
        loadPhotos();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);

        TextView titleText = (TextView) findView(R.id.tv_center);
        titleText.setText("结果照片");

        beforePhotosView = (RecyclerView) findView(R.id.rv_repair_before);
        afterPhotosView = (RecyclerView) findView(R.id.rv_repair_after);
    }

    @Override
    public void onClick(View v) {
        // Only tv_left is registered with this listener here, so it is the only id handled.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    private void loadPhotos() {
        // The bill id is appended straight to the request path. A missing or empty extra means no
        // request is made and both grids stay blank.
        String billId = getIntent().getStringExtra("SERVICE_ID");

        if (!TextUtils.isEmpty(billId)) {
            String url = "a/u/repairExecutedBill/getExecutedBillPhoto/" + billId;
            apiClient.get(this, url, new HttpCallback() {

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    // A null result from parseData leaves both grids empty and reports nothing.
                    // Only the onError path calls handleError.
                    RepairExecutedBill executedBill = JsonUtils.parseData(body, RepairExecutedBill.class);
                    if (executedBill != null) {
                        showPhotos(executedBill);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception error) {
                    handleError(response);
                }
            });
        }
    }

    private void showPhotos(RepairExecutedBill executedBill) {
        List<RepairExecutedAttachment> beforeRepairPhotos = executedBill.getBeforeRepairPhotos();
        // Each grid is configured only when its list has at least one photo. A bill with three
        // before photos and no after photos shows one filled grid and one blank area.
        if (beforeRepairPhotos != null && beforeRepairPhotos.size() != 0) {
            ImageGridLayoutManager gridLayoutManager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            beforePhotosView.setHasFixedSize(true);
            // Three columns with 4 dp between cells, converted to pixels for the screen density.
            // The column count here must match the span count of the layout manager above.
            beforePhotosView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 4), false));
            beforePhotosView.setLayoutManager(gridLayoutManager);

            // Each attachment contributes its getFileContent() string in the bill's order, so
            // adapter position i shows attachment i.
            ArrayList<String> photoList = new ArrayList<>();
            for (int i = 0; i < beforeRepairPhotos.size(); i++) {
                photoList.add(beforeRepairPhotos.get(i).getFileContent());
            }
            ImageListAdapter imageListAdapter = new ImageListAdapter(this, photoList);
            beforePhotosView.setAdapter(imageListAdapter);
        }

        // Same setup as the before grid, applied independently to the after-repair list.
        List<RepairExecutedAttachment> afterRepairPhotos = executedBill.getAfterRepairPhotos();
        if (afterRepairPhotos != null && afterRepairPhotos.size() != 0) {
            ImageGridLayoutManager gridLayoutManager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            afterPhotosView.setHasFixedSize(true);
            afterPhotosView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 4), false));
            afterPhotosView.setLayoutManager(gridLayoutManager);

            ArrayList<String> photoList = new ArrayList<>();
            for (int i = 0; i < afterRepairPhotos.size(); i++) {
                photoList.add(afterRepairPhotos.get(i).getFileContent());
            }
            ImageListAdapter imageListAdapter = new ImageListAdapter(this, photoList);
            afterPhotosView.setAdapter(imageListAdapter);
        }
    }
}
