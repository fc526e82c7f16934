/*
 * Shows the list of repair services fetched from the server in an XRecyclerView. initView picks
 * the title and the endpoint path from the IS_VIP extra and stores the path in url, which loadData
 * then reads, so initView must run first. loadData posts a RepairService body as JSON and, on
 * success, showList hands the parsed items to the adapter. Pull-to-refresh repeats the same
 * request after a 2 s delay, while load-more fetches nothing and only hides its indicator.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.RepairService;
import com.brirono.xbs.data.resp.RepairItemResp;
import com.brirono.xbs.data.resp.RepairListResp;
import com.brirono.xbs.tool.util.AppUtils;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.RepairListAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class RepairListActivity extends BaseActivity implements XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;
    private RepairListAdapter adapter;
    /**
     * Endpoint path chosen once in initView and reused by every loadData call, including each
     * refresh; it is null until initView has run.
     */
    private String url;
    /**
     * Inflated once in initView and attached below the list only when a response contains at least
     * one item.
     */
    private View footView;//脚步试图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rvx);
        initView();
        loadData();
    }


    private void initView() {
        Toolbar toolbar = findView(R.id.toolbar1);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(backClickListener);
        findView(R.id.tv_right).setVisibility(View.GONE);

        TextView centerTitle = findView(R.id.tv_center);

        boolean isVipSever = getIntent().getBooleanExtra("IS_VIP", false);
        if (isVipSever) {
            centerTitle.setText("专享服务");
            // With no vip id configured the path ends in 0, so an empty AppConfig.vipId gives
            // "a/repairService/listVipRepairService/0".
            if (TextUtils.isEmpty(AppConfig.vipId))
                url = "a/repairService/listVipRepairService/0";
            else
                url = "a/repairService/listVipRepairService/" + AppConfig.vipId;
        } else {
            centerTitle.setText("我要报修");
            url = "a/repairService/listAllRepairService";
        }

        recyclerView = findView(R.id.rvx);
        recyclerView.setHasFixedSize(true);
        // Both switches are needed for onRefresh and onLoadMore to be reachable; showList later
        // turns load-more off once data arrives.
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);
        adapter = new RepairListAdapter(this);
        footView = View.inflate(context, R.layout.view_foot, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 请求数据
     */

    private void loadData() {
        // The body carries the owner id, the current time from AppUtils and the constant 1, and is
        // serialized with JsonUtils before posting.
        RepairService mRepairService = new RepairService(AppConfig.ownerId, AppUtils.current(), 1);
        String json = JsonUtils.toJson(mRepairService);

        httpClient.post(this, url, json, new HttpCallback() {
            // Only onSuccess is overridden here; a response that parses to null leaves the list as
            // it was.
            @Override
            public void onSuccess(String result, Call call, Response response) {
                RepairListResp resp = JsonUtils.fromJson(result, RepairListResp.class);
                if (resp != null) {
                    List<RepairItemResp> data = resp.getData();
                    showList(data);
                }
            }
        });
    }


    /**
     * A null list is ignored; an empty list still replaces the adapter data but gets no footer. In
     * both non-null cases load-more is switched off, because the whole list arrives in one
     * response.
     */
    private void showList(List<RepairItemResp> data) {
        if (data != null) {
            adapter.setData(data);
            if (data.size() != 0) {
                recyclerView.addFootView(footView);
            }
            recyclerView.setLoadMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // Runs after 2000 ms on a Handler bound to the creating thread; refreshComplete is called
        // as soon as the request is sent, not when its response arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadData();
                recyclerView.refreshComplete(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // No further page is requested; after 2000 ms the load-more indicator is simply closed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                recyclerView.loadMoreComplete();
            }
        }, 2000);
    }


    /**
     * 返回事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


}
