/*
 * Lists repair services in an XRecyclerView. The IS_VIP intent extra picks the endpoint: either
 * the VIP list scoped by AppConfig.orgId or the full list. onCreate sets the views and the URL
 * before the first loadData, because loadData reads the url field. Each load posts a RepairService
 * body, and showList replaces the adapter's items with the reply. Pull-to-refresh reloads after a
 * delay, while load-more only closes its indicator, so no further pages are ever fetched.
 */
package com.brirono.xbs.ui.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.repair.RepairItemResp;
import com.brirono.xbs.bean.repair.RepairService;
import com.brirono.xbs.ui.adapter.RepairItemAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class RepairListActivity extends AppBaseActivity implements XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;
    private RepairItemAdapter adapter;
    private View footView;
    /**
     * The endpoint path is chosen once in initViews and reused by every reload.
     */
    private String url;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rvx);


        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        View back = findViewById(R.id.tv_left);
        back.setOnClickListener(backClickListener);

        View right = findViewById(R.id.tv_right);
        right.setVisibility(View.GONE);


        TextView centerView = (TextView) findViewById(R.id.tv_center);

        Intent intent = getIntent();
        // A missing extra counts as false, so the screen defaults to the full service list.
        boolean isVip = intent.getBooleanExtra("IS_VIP", false);
        if(isVip) {
            centerView.setText("专享服务");
            String orgId = AppConfig.orgId;
            // With no stored organisation id, the VIP path ends in "/0".
            if (TextUtils.isEmpty(orgId)){
                url = "/a/repairService/listVipRepairService/0";
            }else{
                url = "/a/repairService/listVipRepairService/" + orgId;
            }
        } else{
            centerView.setText("我要报修");
            url = "/a/repairService/listAllRepairService";
        }

        recyclerView = (XRecyclerView) findViewById(R.id.rvx);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);

        adapter = new RepairItemAdapter(this);
        // The footer is inflated once with no parent. It is attached only after a non-empty list
        // arrives.
        footView = View.inflate(this, R.layout.view_foot, null);
        recyclerView.setAdapter(adapter);

    }

    private void loadData() {

        // The request body holds the current city id, the current time from TimeUtils and the
        // constant 1. It is rebuilt the same way on every load, so a refresh repeats the same
        // query.
        RepairService service = new RepairService(AppConfig.cityId, TimeUtils.currentTimeFormat(), 1);

        BeanListRequest request = new BeanListRequest(url, RequestMethod.POST, RepairItemResp.class);
        request.setRequestBody(service);
        sendRequest(request, new HttpListener<BaseResp<List<RepairItemResp>>>() {
            @Override
            public void onSucceed(BaseResp<List<RepairItemResp>> response) {
                showList(response.getData());
            }
        });
    }

    private void showList(List<RepairItemResp> list) {
        // A null list leaves the previous items and the load-more state untouched. An empty list
        // clears the adapter but adds no footer.
        if (list != null) {
            adapter.setItems( list);
            if (list.size() != 0) {
                recyclerView.setFootView(footView);
            }
            // Load-more is switched off after any non-null reply, so after the first reply the
            // view offers no further loading.
            recyclerView.setLoadMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay on a Handler of the calling thread, the request is sent and the
        // refresh indicator is stopped straight away, before the reply comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                recyclerView.stopRefresh(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Nothing more is fetched here; the indicator is simply closed after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopLoadMore();
            }
        }, 2000);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
}
