/*
 * Shows the blueprint images whose URLs arrive in the "PAPER" string list extra, as
 * DeviceInfoActivity sends them, in a list with pull-to-refresh and load-more turned off. The
 * toolbar's back button closes the screen.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.DeviceLocationAdapter;

import java.util.ArrayList;

public class DeviceLocationActivity extends AppBaseActivity {
    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        findViewById(R.id.tv_left).setOnClickListener(backListener);

        TextView textView = (TextView) findViewById(R.id.tv_center);
        textView.setText("位置图纸");

        recyclerView = (XRecyclerView) findViewById(R.id.rv_device_location);
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(false);
        recyclerView.setAutoLoadMore(true);

        showPaper();
    }

    private void showPaper() {
        // getStringArrayListExtra returns null when the extra is absent, and that null is handed
        // to the adapter.
        ArrayList<String> paperUrls = getIntent().getStringArrayListExtra("PAPER");
        recyclerView.setAdapter(new DeviceLocationAdapter(this, paperUrls));
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
