/*
 * Shows the screen-check photos of a repair task bill and moves the user to the next step of the
 * check flow. The task type, task id and bill id arrive as intent extras and are read in
 * initViews. initViews therefore has to run before loadCheckPhotos, which skips the request when
 * the bill id is empty. The server's fault flag decides which of two checked views is ticked, and
 * the next button later reads that tick. Ticked yes leads to ScreenFaultActivity; otherwise the
 * flow goes straight to ScreenCheckBillActivity, each receiving the same three extras.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.ViewCheckPhoto;
import com.brirono.xbs.data.bean.ViewCheckPhotos;
import com.brirono.xbs.data.resp.ViewCheckPhotosListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ScreenCheckAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 验屏监测
 */
public class ScreenCheckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from TASK_TYPE with default 0 and only passed on to the next screen here.
     */
    public int taskType;
    public String taskId;
    public String billId;

    /**
     * Pair of mutually exclusive ticks. The load callback always sets one true and the other
     * false.
     */
    private CheckedTextView checkYesView;
    private CheckedTextView checkNoView;

    private ScreenCheckAdapter photoAdapter;
    /**
     * Holds the list last given to the adapter. It is never null once a successful load with data
     * has run.
     */
    private List<ViewCheckPhoto> viewCheckPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_check);

        initViews();
        loadCheckPhotos();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);

        TextView titleText = (TextView) findView(R.id.tv_center);
        titleText.setText("上传验屏照片");

        TextView nextView = (TextView) findView(R.id.tv_right);
        nextView.setText("下一步");
        nextView.setOnClickListener(this);

        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");

        RecyclerView detectView = (RecyclerView) findView(R.id.rv_screen_check);
        detectView.setLayoutManager(new LinearLayoutManager(this));
        photoAdapter = new ScreenCheckAdapter(this);
        detectView.setAdapter(photoAdapter);

        checkYesView = (CheckedTextView) findView(R.id.cb_check_screen);
        checkNoView = (CheckedTextView) findView(R.id.cb_uncheck_screen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                Intent intent = null;
                // Before the load finishes, or when it fails, the tick comes from whatever state
                // the layout gives checkYesView, so the branch taken depends on that default.
                if (checkYesView.isChecked()) {
                    intent = new Intent(this, ScreenFaultActivity.class);
                } else {
                    intent = new Intent(this, ScreenCheckBillActivity.class);
                }
                intent.putExtra("TASK_TYPE", taskType);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("BILL_ID", billId);
                startActivity(intent);
                // This screen finishes after starting the next one, so pressing back on the next
                // screen skips it.
                finish();
                break;
        }
    }

    public void loadCheckPhotos() {
        if (!TextUtils.isEmpty(billId)) {
            // The bill id becomes the last path segment.
            String url = "a/u/repairTaskBill/bigView/image/checkViewPhoto/" + billId;
            apiClient.get(this, url, new HttpCallback() {

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    ViewCheckPhotosListResp checkPhotosListResp =
                            JsonUtils.parseObject(body, ViewCheckPhotosListResp.class);
                    // Both the wrapper and its data must be present. Otherwise the ticks and the
                    // photo list keep their previous state.
                    if (checkPhotosListResp != null && checkPhotosListResp.getData() != null) {
                        ViewCheckPhotos checkPhotos = checkPhotosListResp.getData();
                        if (checkPhotos.isHasFaultView()) {
                            checkYesView.setChecked(true);
                            checkNoView.setChecked(false);
                        } else {
                            checkYesView.setChecked(false);
                            checkNoView.setChecked(true);
                        }

                        viewCheckPhotos = checkPhotos.getViewCheckPhotos();
                        // A missing photo list becomes an empty one, so the adapter always
                        // receives a non-null list. notifyDataSetChanged then redraws the whole
                        // list.
                        if (viewCheckPhotos == null) {
                            viewCheckPhotos = new ArrayList<>();
                        }
                        photoAdapter.setData(viewCheckPhotos);
                        photoAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception error) {
                    handleError(response);
                }
            });
        }
    }
}
