/*
 * Lists the fault-screen photos uploaded for a service and moves the task on to the bill screen.
 * After initViews reads the extras and attaches ScreenFaultAdapter, loadFaultPhotos requests a
 * list of FaultViewPhotos records, one per screen. addFaultGroups turns each record into an
 * eleven-item list of attachments in a fixed getter order and hands the list of groups to the
 * adapter. The next button always opens ScreenCheckBillActivity with the same three extras and
 * closes this screen.
 */
package com.brirono.xbs.ui.activity.screen.install;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.bean.screen.FaultViewPhotos;
import com.brirono.xbs.ui.adapter.ScreenFaultAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ScreenFaultActivity extends AppBaseActivity implements View.OnClickListener {


    public int taskType;
    public String taskId;
    public String serviceId;

    private ScreenFaultAdapter faultAdapter;

    /**
     * Holds one inner list per FaultViewPhotos record, each with exactly eleven entries in the
     * order addFaultGroups adds them. The adapter has to tell photo kinds apart by position.
     */
    private List<List<RepairExecutedAttachment>> faultGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_fault);

        // initViews must come first, because loadFaultPhotos needs serviceId and addFaultGroups
        // updates faultAdapter.
        initViews();

        loadFaultPhotos();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("上传故障屏照片");
        TextView nextButton = (TextView) findViewById(R.id.tv_right);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(this);

        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        serviceId = getIntent().getStringExtra("SERVICE_ID");

        RecyclerView photoRecycler = findViewById(R.id.rv_screen_fault);
        photoRecycler.setLayoutManager(new LinearLayoutManager(this));
        faultAdapter = new ScreenFaultAdapter(this);
        photoRecycler.setAdapter(faultAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // The bill screen is reached here whatever the task type; it decides on its own
                // whether a further step follows.
                Intent intent = new Intent(this, ScreenCheckBillActivity.class);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("SERVICE_ID", serviceId);
                intent.putExtra("TASK_TYPE", taskType);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void loadFaultPhotos() {
        // The list is created before the empty-id check, so faultGroups is never null even when no
        // request is sent.
        faultGroups = new ArrayList<>();
        if (TextUtils.isEmpty(serviceId)) return;
        final String url = "/a/u/repairTaskBill/bigView/image/faultViewPhoto/" + serviceId;
        sendRequest(new BeanListRequest<>(url, RequestMethod.GET, FaultViewPhotos.class), new HttpListener<BaseResp<List<FaultViewPhotos>>>() {
            @Override
            public void onSucceed(BaseResp<List<FaultViewPhotos>> response) {
                List<FaultViewPhotos> viewPhotos = response.getData();
                // Null data skips addFaultGroups, so the adapter is never given groups and keeps
                // its initial state.
                if (viewPhotos != null) {
                    addFaultGroups(viewPhotos);
                }
            }
        });
    }

    /**
     * Position inside each group identifies the photo kind: index 0 comes from getElectricity, 2
     * from getBackSerialCode, 3 to 6 from the four box horn getters, 7 from getReceipt, and 10
     * from getAcceptanceCode. Groups are appended to faultGroups, which loadFaultPhotos recreates
     * before each request. Two records therefore produce two groups of eleven.
     */
    private void addFaultGroups(List<FaultViewPhotos> viewPhotos) {
        if (viewPhotos != null) {
            for (FaultViewPhotos photos : viewPhotos) {
                List<RepairExecutedAttachment> group = new ArrayList<>();
                //photos 一个屏幕的上传图片
                group.add(photos.getElectricity());
                group.add(photos.getFaultFeature());
                group.add(photos.getBackSerialCode());
                group.add(photos.getBoxHornA());
                group.add(photos.getBoxHornB());
                group.add(photos.getBoxHornC());
                group.add(photos.getBoxHornD());
                group.add(photos.getReceipt());
                group.add(photos.getOrderCode());
                group.add(photos.getSerialCode());
                group.add(photos.getAcceptanceCode());
                faultGroups.add(group);
            }
        }
        // The adapter receives the faultGroups list itself and is refreshed even when the input
        // list was empty.
        faultAdapter.setGroups(faultGroups);
        faultAdapter.notifyDataSetChanged();
    }
}
