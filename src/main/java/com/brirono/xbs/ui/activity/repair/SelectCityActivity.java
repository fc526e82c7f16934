/*
 * Lists the child areas of one province so the user can pick a city. The IS_OPEN extra chooses the
 * endpoint that supplies them. The result goes into an AreaAdapter2 together with the CITY_ID
 * extra. The right toolbar button asks the adapter to return the selection along with the province
 * name.
 */
package com.brirono.xbs.ui.activity.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.ui.adapter.AreaAdapter2;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Kept from the intent so the confirm button can hand it to the adapter with the chosen city.
     */
    private String provinceName;
    private AreaAdapter2 cityAdapter;
    /**
     * Id from the CITY_ID extra, passed to the adapter together with the loaded list.
     */
    private String cityId;
    /**
     * Starts as an empty list so the adapter can be built in initViews, then is replaced by the
     * response list.
     */
    private List<Area> areas;
    private RelativeLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        initViews();
        loadCities();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar1));
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText("市列表");
        emptyLayout = findViewById(R.id.rl_empty);
        areas = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new AreaAdapter2(this, areas);
        recyclerView.setAdapter(cityAdapter);
    }

    private void loadCities() {
        Intent intent = getIntent();
        cityId = intent.getStringExtra("CITY_ID");
        String provinceId = intent.getStringExtra("PROVINCE_ID");
        provinceName = intent.getStringExtra("PROVINCE_NAME");
        String serviceId = intent.getStringExtra("SERVICE_ID1");
        // 0, the default when the extra is missing, uses the all-areas endpoint; 1 uses
        // getAreaListByParentId; 2 uses the delivery-area endpoint for the SERVICE_ID1 service;
        // any other value falls back to the all-areas endpoint.
        int isOpen = intent.getIntExtra("IS_OPEN", 0);
        String url = "/a/area/getAllAreaListByParentId/"+provinceId;
        if (isOpen == 1) {
            url = "/a/area/getAreaListByParentId/"+provinceId;
        } else if (isOpen == 2) {
            url = "/a/repairService/delivery/findDeliveryArea/"+serviceId+"/"+provinceId;
        }
        BeanListRequest<Area> request = new BeanListRequest<>(
                url, RequestMethod.GET, Area.class);
        sendRequest(request, new HttpListener<BaseResp<List<Area>>>() {
            @Override
            public void onSucceed(BaseResp<List<Area>> resp) {
                areas = resp.getData();
                // A null or empty response leaves the empty layout as the layout defines it and
                // the adapter with its initial empty list.
                if (areas != null && areas.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    cityAdapter.setData(areas, cityId);

                }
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
                // The selection is returned through the adapter, which gets the province name from
                // this screen.
                cityAdapter.returnSelection(provinceName);
                break;
        }
    }
}
