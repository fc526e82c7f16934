/*
 * Shows the fault-screen photos of a repair task bill, grouped per fault record, before the flow
 * moves on to the bill photo. initViews reads the task type, task id and bill id from the intent
 * and sets up the list. loadFaultPhotos then creates a fresh group list and requests the records.
 * showFaultPhotos turns each record into one fixed-order group of attachments for
 * FaultPhotoAdapter. The right toolbar button always forwards the three extras to
 * ScreenCheckBillActivity and closes this screen.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.FaultViewPhotos;
import com.brirono.xbs.data.bean.RepairExecutedAttachment;
import com.brirono.xbs.data.resp.RepairExecutedAttachmentListsResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.FaultPhotoAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 验屏上传故障照片
 */
public class ScreenFaultActivity extends BaseActivity implements View.OnClickListener {
    public int taskType;
    public String taskId;
    public String billId;

    private FaultPhotoAdapter faultAdapter;
    /**
     * One inner list per fault record, each holding eleven attachments in the order built in
     * showFaultPhotos.
     */
    private List<List<RepairExecutedAttachment>> faultPhotoGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_fault);

        initViews();
        loadFaultPhotos();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);

        TextView titleText = (TextView) findView(R.id.tv_center);
        titleText.setText("上传故障屏照片");

        TextView nextView = (TextView) findView(R.id.tv_right);
        nextView.setText("下一步");
        nextView.setOnClickListener(this);

        taskType = getIntent().getIntExtra("TASK_TYPE", 0);
        taskId = getIntent().getStringExtra("TASK_ID");
        billId = getIntent().getStringExtra("BILL_ID");

        RecyclerView faultPhotoView = (RecyclerView) findView(R.id.rv_screen_fault);
        faultPhotoView.setLayoutManager(new LinearLayoutManager(this));
        faultAdapter = new FaultPhotoAdapter(this);
        faultPhotoView.setAdapter(faultAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            case R.id.tv_right:
                // Unlike ScreenCheckActivity there is no branch here: this screen always leads to
                // the bill photo screen.
                Intent intent = new Intent(this, ScreenCheckBillActivity.class);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("BILL_ID", billId);
                intent.putExtra("TASK_TYPE", taskType);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void loadFaultPhotos() {
        // A new list is created before each request, so groups from an earlier load are not kept.
        faultPhotoGroups = new ArrayList<>();
        // With an empty bill id no request is made, showFaultPhotos never runs, and the adapter
        // never receives data.
        if (!TextUtils.isEmpty(billId)) {
            String url = "a/u/repairTaskBill/bigView/image/faultViewPhoto/" + billId;
            apiClient.get(this, url, new HttpCallback() {

                @Override
                public void onSuccess(String body, Call call, Response response) {
                    RepairExecutedAttachmentListsResp executedAttachmentListsResp =
                            JsonUtils.parseObject(body, RepairExecutedAttachmentListsResp.class);
                    // A null parse result skips showFaultPhotos and leaves the adapter as it was.
                    // A null data list still reaches showFaultPhotos.
                    if (executedAttachmentListsResp != null) {
                        showFaultPhotos(executedAttachmentListsResp.getData());
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception error) {
                    handleError(response);
                }
            });
        }
    }

    private void showFaultPhotos(List<FaultViewPhotos> faultPhotos) {
        if (faultPhotos != null) {
            for (FaultViewPhotos faultViewPhotos : faultPhotos) {
                // The order of these eleven adds is the positional layout the adapter sees, and
                // each getter result is added as returned. For example, two records give two
                // groups of 11, which is 22 cells in all.
                List<RepairExecutedAttachment> faultPhotoList = new ArrayList<>();
                faultPhotoList.add(faultViewPhotos.getElectricity());
                faultPhotoList.add(faultViewPhotos.getFaultFeature());
                faultPhotoList.add(faultViewPhotos.getBackSerialCode());
                faultPhotoList.add(faultViewPhotos.getBoxHornA());
                faultPhotoList.add(faultViewPhotos.getBoxHornB());
                faultPhotoList.add(faultViewPhotos.getBoxHornC());
                faultPhotoList.add(faultViewPhotos.getBoxHornD());
                faultPhotoList.add(faultViewPhotos.getReceipt());
                faultPhotoList.add(faultViewPhotos.getOrderCode());
                faultPhotoList.add(faultViewPhotos.getSerialCode());
                faultPhotoList.add(faultViewPhotos.getAcceptanceCode());

                faultPhotoGroups.add(faultPhotoList);
            }
        }

        // Runs even when faultPhotos is null, in which case the adapter gets the empty list
        // created in loadFaultPhotos.
        faultAdapter.setData(faultPhotoGroups);
        faultAdapter.notifyDataSetChanged();
    }
}
