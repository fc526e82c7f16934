/*
 * Lists the areas under parent id 0 as provinces and relays the city chosen on a following screen
 * back to this screen's caller. initViews reads URL_FLAG, which both picks the endpoint in
 * loadAreas and is passed to AreaAdapter. loadAreas then fetches the list and gives it to the
 * adapter together with CITY_ID from the intent. When the next screen returns result code 101 with
 * data, its province name, city name and city id are copied into a new intent, returned with
 * result code 6, and this screen finishes.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.Area;
import com.brirono.xbs.data.resp.AreaListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.AreaAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SelectProvinceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private AreaAdapter adapter;
    private String cityId;
    /**
     * urlFlag is fixed in initViews, which must run before loadAreas because loadAreas reads it to
     * choose url.
     */
    private String url, urlFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        initViews();
        loadAreas();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar1);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView tv_center = (TextView) findView(R.id.tv_center);
        tv_center.setText("省列表");
        findView(R.id.tv_right).setVisibility(View.GONE);
        emptyView = (RelativeLayout) findView(R.id.rl_empty);
        urlFlag = getIntent().getStringExtra("URL_FLAG");
        // The adapter starts with an empty list and gets the real areas later through setData.
        List<Area> areas = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AreaAdapter(this, areas, urlFlag);
        recyclerView.setAdapter(adapter);
        findView(R.id.tv_left).setOnClickListener(this);
    }

    private void loadAreas() {
        //省列表
        cityId = getIntent().getStringExtra("CITY_ID");
        // Only the exact string "1" selects the getAll endpoint. A missing, empty or any other
        // flag uses getAreaListByParentId, and the isEmpty check keeps equals from running on
        // null.
        if (!TextUtils.isEmpty(urlFlag) && urlFlag.equals("1")) {
            url = "a/area/getAllAreaListByParentId/0";
        } else {
            url = "a/area/getAreaListByParentId/0";
        }
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                AreaListResp resp = JsonUtils.fromJson(s, AreaListResp.class);
                // A null response, null data or an empty list all show the empty view and leave
                // the adapter's list unchanged.
                if (resp != null) {
                    List<Area> areas = resp.getData();
                    if (areas == null || areas.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    adapter.setData(areas, cityId);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Errors go to the shared handleError, and the empty view keeps its current state.
                handleError(response);
            }
        });
    }

    //选好城市后把省、市信息回传给上一页
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 101 with non-null data is acted on. Any other result leaves this screen
        // open on the province list.
        if (data != null) {
            switch (resultCode) {
                case 101:
                    Intent intent = new Intent();
                    intent.putExtra("PROVINCE_NAME", data.getStringExtra("PROVINCE_NAME"));
                    intent.putExtra("CITY_NAME", data.getStringExtra("CITY_NAME"));
                    intent.putExtra("CITY_ID", data.getStringExtra("CITY_ID"));
                    setResult(6, intent);
                    finish();
                    break;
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
