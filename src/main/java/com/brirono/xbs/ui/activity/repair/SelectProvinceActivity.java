/*
 * Lists the top-level areas, requested with parent id 0, so the user can pick a province. The
 * IS_OPEN extra picks the endpoint the same way the city screen does. An AreaAdapter is created
 * only when the response is non-empty, and it receives the CITY_ID, IS_OPEN and SERVICE_ID1
 * values. onActivityResult passes a province and city chosen in a screen started from this one
 * back to this screen's caller.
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
import com.brirono.xbs.ui.adapter.AreaAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class SelectProvinceActivity extends AppBaseActivity implements View.OnClickListener {
    private RelativeLayout emptyLayout;
    private RecyclerView provinceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        initViews();
        loadProvinces();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar1));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_center)).setText("省列表");
        // This screen has no confirm action; a choice comes back only through onActivityResult.
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        emptyLayout = findViewById(R.id.rl_empty);
        provinceList = findViewById(R.id.rv);
        // No adapter is set here; loadProvinces creates one once areas arrive.
        provinceList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadProvinces() {
        Intent intent = getIntent();
        int isOpen = intent.getIntExtra("IS_OPEN", 0);
        final String cityId = intent.getStringExtra("CITY_ID");
        String serviceId = intent.getStringExtra("SERVICE_ID1");
        // IS_OPEN 1 and 2 switch to the other two endpoints, both still ending with parent id 0;
        // any other value keeps this one.
        String url = "/a/area/getAllAreaListByParentId/0";
        if (isOpen == 1) {
            url = "/a/area/getAreaListByParentId/0";
        } else if (isOpen == 2) {
            url = "/a/repairService/delivery/findDeliveryArea/"+serviceId+"/0";
        }
        // Final copies so the anonymous listener can capture them.
        final int finalIsOpen = isOpen;
        final String finalServiceId = serviceId;
        BeanListRequest<Area> request = new BeanListRequest<>(
                url, RequestMethod.GET, Area.class);
        sendRequest(request, new HttpListener<BaseResp<List<Area>>>() {
            @Override
            public void onSucceed(BaseResp<List<Area>> resp) {
                List<Area> areas = resp.getData();
                // Unlike the city screen, a null or empty response explicitly shows the empty
                // layout.
                if (areas == null || areas.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    provinceList.setAdapter(new AreaAdapter(SelectProvinceActivity.this
                            , areas, cityId, finalIsOpen, finalServiceId));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data carries nothing to pass back and is ignored.
        if (data == null) {
            return;
        }
        // Only result code 101 is passed on: the three extras are copied into a new intent
        // returned with code 6, and this screen closes so its caller receives them directly.
        if (resultCode == 101) {
            Intent intent = new Intent();
            intent.putExtra("PROVINCE_NAME", data.getStringExtra("PROVINCE_NAME"));
            intent.putExtra("CITY_NAME", data.getStringExtra("CITY_NAME"));
            intent.putExtra("CITY_ID", data.getStringExtra("CITY_ID"));
            setResult(6, intent);
            finish();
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
