/*
 * Shows a location drawing above a paged list of equipment linked to an attachment. The drawing
 * URL comes from "DEVICE_LOCATION_URL". Glide loads it twice: once plainly, and once as a bitmap
 * whose size sets the image view's height. The list uses the "ATTACHMENT_ID" extra and asks for
 * pages of 10 rows. Refresh resets page and noMoreData, load-more increments page, and
 * appendEquipments replaces or appends rows depending on whether page is 1. Tapping the drawing
 * opens it full screen in PhotoViewActivity.
 */
package com.brirono.xbs.ui.activity.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brirono.common.ScreenUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.AttachmentAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备位置图纸
 */
public class DeviceLocation2Activity extends AppBaseActivity {

    private SmartRefreshLayout refreshLayout;
    private AttachmentAdapter equipmentAdapter;

    private List<MyEquipment> equipments;
    /**
     * Set once a page comes back null or shorter than 10 rows. While it is set, loadEquipments
     * sends nothing; only a refresh clears it.
     */
    private boolean noMoreData;
    private int page = 1;
    private String attachmentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location2);

        initViews();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        findViewById(R.id.tv_left).setOnClickListener(this::onBackClicked);

        TextView textView = (TextView) findViewById(R.id.tv_center);
        textView.setText("设备位置");

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The indicators are closed after a fixed delay whether or not the request has
                // answered. appendEquipments also finishes the refresh when page 1 arrives.
                refreshlayout.finishRefresh(1500);
                refreshLayout.setNoMoreData(false);
                noMoreData = false;
                page = 1;
                loadEquipments();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);
                page++;
                loadEquipments();
            }
        });

        loadPaper();

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        equipmentAdapter = new AttachmentAdapter(this);
        rv.setAdapter(equipmentAdapter);

        attachmentId = getIntent().getStringExtra("ATTACHMENT_ID");
        equipments = new ArrayList<>();

        // autoRefresh comes last, after the adapter, attachmentId and list exist, because the
        // refresh callback it triggers uses all three.
        refreshLayout.autoRefresh();//自动刷新
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void loadPaper() {
        final String paperUrl = getIntent().getStringExtra("DEVICE_LOCATION_URL");
        ImageView iv = (ImageView) findViewById(R.id.iv_device_paper);
        Glide.with(this)
                .load(paperUrl)
                .into(iv);
        iv.setOnClickListener(v -> openPhoto(paperUrl, v));//查看大图

        // 图片下方至少保留 dp200 的高度
        int height = ScreenUtils.getResolution(this)[1]; //手机屏高度
        int statusBar = ScreenUtils.getStatusBarHeight(this);//手机状态栏高度
        int titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.dp44);
        int min = getResources().getDimensionPixelOffset(R.dimen.dp200);
        // Height left below the status bar and title bar. For example, a 1920 px screen with a 60
        // px status bar and a 132 px title bar leaves 1728 px, and min would be 600 px at that
        // density.
        int available = height - statusBar - titleBarHeight;//剩余的高度
        int screenWidth = ScreenUtils.getResolution(this)[0];
        Glide.with(this)
                .load(paperUrl)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        int width = resource.getWidth();
                        // Scales the bitmap height to the screen width with integer division. For
                        // example, a 1000×2000 bitmap on a 1080 px wide screen gives
                        // 2000*1080/1000 = 2160.
                        int h = resource.getHeight() * screenWidth / width;
                        int imageHeight;
                        // If the scaled image would leave less than min below it, the height is
                        // capped at available - min. In the example, 1728 - 2160 is below 600, so
                        // the height becomes 1128; a 1000×500 bitmap gives 540, which is kept.
                        if (available - h < min) {
                            imageHeight = available - min;
                        } else {
                            imageHeight = h;
                        }
                        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = imageHeight;
                        iv.setLayoutParams(layoutParams);
                        // Returning false lets Glide still set the bitmap on the view itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(iv);
    }

    private void openPhoto(String url, View v) {
        // The viewer gets a one-item list and starts at index 0.
        ArrayList<String> Imageurls = new ArrayList<>(1);
        Imageurls.add(url);
        Intent intenSet = new Intent(this, PhotoViewActivity.class);
        intenSet.putExtra("image_index", 0);
        intenSet.putExtra("image_urls", Imageurls);
        startActivity(intenSet);
    }

    private void loadEquipments() {
        if (noMoreData) {
            return;
        }

        BeanListRequest<MyEquipment> beanRequest = new BeanListRequest<>("/a/u/orgAttachment/getListMyEquipment/", RequestMethod.GET, MyEquipment.class);
        // Path segments are page, page size 10, then the attachment id.
        beanRequest.path(page)
                .path(10)
                .path(attachmentId);
        sendRequest(beanRequest, new HttpListener<BaseResp<List<MyEquipment>>>() {
            @Override
            public void onSucceed(BaseResp<List<MyEquipment>> result) {
                appendEquipments(result.getData());
            }

            @Override
            public void onFailed(String code, String message) {
                // A failed load-more steps back, so the next one asks for the same page again.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void appendEquipments(List<MyEquipment> myEquipments) {
        // For page 1, the refresh ends and the list is replaced; a null first page keeps the old
        // rows. Later pages append, and only the inserted range is notified.
        if (page == 1) {
            refreshLayout.finishRefresh();
            if (myEquipments != null) {
                equipments.clear();
                equipments.addAll(myEquipments);
                equipmentAdapter.setEquipments(equipments);
            }
        } else {
            if (myEquipments != null) {
                equipments.addAll(equipments.size(), myEquipments);
                equipmentAdapter.notifyItemRangeInserted(equipments.size() - myEquipments.size(), myEquipments.size());
            }
        }
        // A null or short page ends paging. For example, 10 rows keeps load-more on, while 4 rows
        // turns it off.
        if (myEquipments == null || myEquipments.size() < 10) {
            noMoreData = true;
            refreshLayout.setNoMoreData(true);
        }
    }
}
