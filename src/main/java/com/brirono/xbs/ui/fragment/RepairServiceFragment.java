/*
 * Lists the executed bills of one repair task in an XRecyclerView with refresh and load-more both
 * switched off. initData reads the task id from the arguments, fetches the bills, and sets a new
 * ExecutedBillAdapter on the parsed list each time. After the fragment has been paused, every
 * resume repeats that load.
 */
package com.brirono.xbs.ui.fragment;

import android.text.TextUtils;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ExecutedBillAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RepairServiceFragment extends BaseFragment {

    /**
     * Set on the first pause and never cleared, so every later resume fetches the list again.
     */
    private boolean paused;

    private XRecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(false);
    }

    @Override
    protected void initData() {
        // With no task id, no request is made and the list stays empty.
        String taskId = getArguments().getString("TASK_ID");
        if(!TextUtils.isEmpty(taskId)) {
            requestHelper.get(this, "a/u/repairExecutedBill/findExecutedBillList/" + taskId, new HttpCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) {
                    List<RepairExecutedBill> bills = JsonUtils.parseList(data, RepairExecutedBill.class);
                    // Each load replaces the adapter instead of updating the old one.
                    recyclerView.setAdapter(new ExecutedBillAdapter(bills));
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    showResponseError(response);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume runs; the first resume skips this because initData has
        // already run for the first load.
        if(paused) {
            initData();
        }
        super.onResume();
    }

}
