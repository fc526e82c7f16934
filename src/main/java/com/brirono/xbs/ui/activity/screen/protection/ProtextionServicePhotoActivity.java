/*
 * Shows the before-service and after-service photos of one service record, each in a three-column
 * grid, using the service id from the launching intent. onCreate binds the views first, so the
 * SERVICE_TYPE check can hide the before section. It then calls loadData, which requests the image
 * record and passes it to showImages to fill each grid that has images. The service id that
 * loadData reads is reused when the next button opens ProtextionServicePhotoActivityNext, and this
 * screen then closes.
 */
package com.brirono.xbs.ui.activity.screen.protection;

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
import com.brirono.xbs.ui.adapter.ImageAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yalantis.ucrop.util.ScreenUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state is the two grids and the service id. beforeRecyclerView stays null when the
 * before section is hidden, and showImages relies on that to skip it.
 */
public class ProtextionServicePhotoActivity extends AppBaseActivity implements View.OnClickListener {
    private RecyclerView beforeRecyclerView;
    private RecyclerView afterRecyclerView;
    /**
     * Read from the SERVICE_ID extra in loadData and forwarded to the next screen. It stays null
     * until loadData has run.
     */
    private String serviceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_photo);
        // initViews must run before loadData, because the response callback writes into the grids
        // that initViews looks up.
        initViews();
        loadData();
    }

    private void initViews() {
        // 标题栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView titleView = findViewById(R.id.tv_center);
        titleView.setText("结果照片");

        TextView nextView = findViewById(R.id.tv_right);
        nextView.setText("下一步");
        nextView.setOnClickListener(this);

        // Only the value procDelivery changes the layout. Any other value, including a missing
        // extra, shows both sections.
        String serviceType = getIntent().getStringExtra("SERVICE_TYPE");
        if ("procDelivery".equals(serviceType)) {
            View tv_before = findViewById(R.id.tv_repair_before);
            View before_recycler = findViewById(R.id.rv_repair_before);
            View line = findViewById(R.id.line);
            TextView tv_after = findViewById(R.id.tv_repair_after);

            tv_before.setVisibility(View.GONE);
            before_recycler.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tv_after.setText("服务后照片(至多9张)");

            // beforeRecyclerView is left unassigned on this branch, which is how showImages knows
            // to skip the before list.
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
            case R.id.tv_right:
                Intent next = new Intent(this, ProtextionServicePhotoActivityNext.class);
                next.putExtra("SERVICE_ID", serviceId);
                startActivity(next);
                // This screen closes itself here, so the back button on the next screen starts a
                // new instance of it rather than returning to this one.
                finish();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // The id is appended as the last path segment. A null extra is concatenated as the text
        // null.
        String url = "/a/u/repair/operate/image/getImages/" + serviceId;
        BeanRequest<OperationImage> beanRequest = new BeanRequest<>(url, RequestMethod.GET, OperationImage.class);

        sendRequest(beanRequest, new HttpListener<BaseResp<OperationImage>>() {
            @Override
            public void onSucceed(BaseResp<OperationImage> resp) {
                OperationImage image = resp.getData();
                // A response without data leaves both grids empty.
                if (image != null) {
                    showImages(image);
                }
            }
        });
    }

    /**
     * 构建界面内容
     *
     * @param image 维修执行人结果照片对象
     */
    private void showImages(OperationImage image) {
        List<RepairExecutedAttachment> beforeServiceImages = image.getBeforeImages();
        List<RepairExecutedAttachment> afterServiceImages = image.getAfterImages();

        // A section is built only when its grid exists and its list has at least one entry. A null
        // or empty list leaves that grid with no layout manager or adapter.
        if (beforeRecyclerView != null && beforeServiceImages != null && beforeServiceImages.size() != 0) {
            ImageGridLayoutManager manager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            beforeRecyclerView.setHasFixedSize(true);
            // The 4dp gap is converted to pixels for the current screen density before it is
            // passed to the three-column decoration.
            beforeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                    ScreenUtils.dip2px(this, 4), false));
            beforeRecyclerView.setLayoutManager(manager);

            // Only getFileContent of each attachment is kept, in list order, as the strings handed
            // to ImageAdapter.
            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < beforeServiceImages.size(); i++) {
                RepairExecutedAttachment beforeServiceImage = beforeServiceImages.get(i);
                imageUrls.add(beforeServiceImage.getFileContent());
            }

            ImageAdapter adapter = new ImageAdapter(this, imageUrls);
            beforeRecyclerView.setAdapter(adapter);
        }

        // No null check on afterRecyclerView is needed here, because initViews assigns it on both
        // branches.
        if (afterServiceImages != null && afterServiceImages.size() != 0) {
            ImageGridLayoutManager manager = new ImageGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            afterRecyclerView.setHasFixedSize(true);
            afterRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                    ScreenUtils.dip2px(this, 4), false));
            afterRecyclerView.setLayoutManager(manager);

            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < afterServiceImages.size(); i++) {
                RepairExecutedAttachment afterServiceImage = afterServiceImages.get(i);
                imageUrls.add(afterServiceImage.getFileContent());
            }

            ImageAdapter adapter = new ImageAdapter(this, imageUrls);
            afterRecyclerView.setAdapter(adapter);
        }
    }
}
