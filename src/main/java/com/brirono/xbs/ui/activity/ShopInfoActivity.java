/*
 * Shows the logistics trace list for one record. It reads "RECORD_ID" from the Intent and appends
 * it to the express request path. The JSON reply is parsed into a TraceResp, and its trace list is
 * handed to a new TraceAdapter on the RecyclerView. A loading indicator is shown before the
 * request and dismissed in both the success and the error callback.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Trace;
import com.brirono.xbs.data.resp.TraceResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.TraceAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView listView;
    private TraceAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        initViews();
        // Runs after initViews because the success callback sets an adapter on listView.
        loadTraces();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("物流详情");
        listView = (RecyclerView) findView(R.id.lv_info);
    }

    private void loadTraces() {
        showLoading("正在加载中");  //网络请求，显示进度条
        Intent intent = getIntent();
        String recordId = intent.getStringExtra("RECORD_ID");
        ApiClient.request(this, "a/u/commodity/getExpress/" + recordId, new HttpCallback() {

            @Override
            public void onSuccess(String resp, Call call, Response response) {
                // Dismissed in both branches so the indicator does not stay up after the request
                // ends.
                dismissLoading();
                TraceResp traceResp = JsonUtils.fromJson(resp, TraceResp.class);
                showTraces(traceResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                dismissLoading();
                showResponseError(response);
            }
        });
    }

    private void showTraces(TraceResp traceResp) {
        List<Trace> traces = traceResp.getData();

        // Each successful load builds a fresh adapter that replaces any earlier one.
        adapter = new TraceAdapter(traces);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;

            default:
                break;
        }
    }
}
