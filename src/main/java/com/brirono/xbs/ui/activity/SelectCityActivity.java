/*
 * Lists the child areas of a province, chosen by the PROVINCE_ID extra, and lets AreaAdapter2
 * handle the choice. onCreate binds an empty list to the adapter, then loadAreas reads the extras
 * and picks one of two endpoints by URL_FLAG. On a non-empty result it hides the empty-state view
 * and passes the areas and CITY_ID to the adapter's setData. The right button calls the adapter's
 * confirm with the province name.
 */
package com.brirono.xbs.ui.activity;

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
import com.brirono.xbs.ui.adapter.AreaAdapter2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private AreaAdapter2 areaAdapter;
    private List<Area> areas;
    private RelativeLayout emptyLayout;

    /**
     * CITY_ID and PROVINCE_NAME from the intent, kept for setData after the response and for
     * confirm on the right button.
     */
    private String cityId;
    private String provinceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        initViews();
        loadAreas();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar1));
        findView(R.id.tv_left).setOnClickListener(this);
        findView(R.id.tv_right).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("市列表");
        emptyLayout = (RelativeLayout) findView(R.id.rl_empty);

        // The adapter is built with this empty list; the loaded list reaches it later through
        // setData, not through this reference.
        areas = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        areaAdapter = new AreaAdapter2(this, areas);
        recyclerView.setAdapter(areaAdapter);
    }

    /**
     * 加载地区列表
     */
    private void loadAreas() {
        cityId = getIntent().getStringExtra("CITY_ID");
        String provinceId = getIntent().getStringExtra("PROVINCE_ID");
        provinceName = getIntent().getStringExtra("PROVINCE_NAME");

        String urlFlag = getIntent().getStringExtra("URL_FLAG");
        String url;
        // A URL_FLAG of exactly "1" selects the getAll list endpoint; a missing, empty or
        // different flag uses the other one.
        if (!TextUtils.isEmpty(urlFlag) && urlFlag.equals("1")) {
            url = "a/area/getAllAreaListByParentId/" + provinceId;
        } else {
            url = "a/area/getAreaListByParentId/" + provinceId;
        }

        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                AreaListResp resp = JsonUtils.fromJson(response, AreaListResp.class);
                // A body that cannot be parsed is ignored, and the empty-state view stays visible.
                if (resp == null) return;
                areas = resp.getData();
                // A null or empty list leaves the empty-state view visible and does not call the
                // adapter.
                if (areas != null && areas.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    areaAdapter.setData(areas, cityId);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // Confirmation is left to the adapter, which gets only the province name from
                // here.
                areaAdapter.confirm(provinceName);
                break;
        }
    }
}
