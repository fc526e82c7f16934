/*
 * Shows delivery tracking for one order by fetching express info for the RECORD_ID extra as soon
 * as the screen is created. It then fills in the order code, courier name, tracking number and a
 * list of trace entries, with a loading indicator shown during the GET and hidden on success or
 * failure.
 */
package com.brirono.xbs.ui.activity.shop;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Trace;
import com.brirono.xbs.bean.shop.CommodityExpressInfoResponse;
import com.brirono.xbs.ui.adapter.TraceAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

/**
 * Of all the clicks it could receive, it handles only tv_left, which closes the screen.
 */
public class GoodsTraceActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView orderIdText;
    private TextView orderCompanyText;
    private TextView orderNumText;
    private RecyclerView traceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        initViews();
        // The request starts after initViews because showTrace writes into the views found there.
        loadTrace();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.tv_center);
        textTitle.setText("物流详情");
        orderIdText = (TextView) findViewById(R.id.tv_order_id);
        orderCompanyText = (TextView) findViewById(R.id.tv_order_company);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);

        traceList = (RecyclerView) findViewById(R.id.rv_goods_trace);
    }

    private void loadTrace() {
        showLoading("正在加载中");

        // A missing extra makes the path end in "null" through string concatenation.
        String id = getIntent().getStringExtra("RECORD_ID");
        String url = "/a/u/commodity/getExpressInfo/" + id;
        BeanRequest<CommodityExpressInfoResponse> request = new BeanRequest<>(url, RequestMethod.GET, CommodityExpressInfoResponse.class);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<CommodityExpressInfoResponse>) response);
            }

            public void handleResponse(BaseResp<CommodityExpressInfoResponse> response) {
                hideLoading();
                // The data object is handed to showTrace without a null check.
                CommodityExpressInfoResponse info = response.getData();
                showTrace(info);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // On failure the header fields and the list stay empty.
                hideLoading();
            }
        });
    }

    private void showTrace(CommodityExpressInfoResponse info) {
        orderIdText.setText(info.getOrderCode());
        orderCompanyText.setText(info.getExpressCoName());
        orderNumText.setText(info.getExpressNo());
        List<Trace> traces = info.getTraces();
        // The list only gets a layout manager and an adapter when at least one trace exists; with
        // a null or empty list it stays blank.
        if (traces != null) {
            if (traces.size() != 0) {
                traceList.setLayoutManager(new LinearLayoutManager(this));
                TraceAdapter adapter = new TraceAdapter(traces);
                traceList.setAdapter(adapter);
            }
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
}
