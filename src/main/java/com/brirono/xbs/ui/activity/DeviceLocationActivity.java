/*
 * Shows the blueprint image URLs passed under the "PAPER" extra as a plain list, with refresh and
 * load-more turned off. The back button only closes the screen.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.DeviceImageAdapter;

import java.util.ArrayList;

/**
 * 设备位置图纸查看
 */

public class DeviceLocationActivity extends BaseActivity {

    private XRecyclerView recyclerView;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(backClickListener);
        TextView titleTextView = (TextView) findView(R.id.tv_center);
        titleTextView.setText("位置图纸");

        recyclerView = (XRecyclerView) findView(R.id.rv_device_location);
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(false);
        recyclerView.setAutoLoadMore(true);
        setupPaperList();
    }

    private void setupPaperList() {
        // The list comes only from the intent, which DeviceInfoActivity fills with its blueprint
        // URLs, and it can be null when no device had been shown there.
        ArrayList<String> bluePrints = getIntent().getStringArrayListExtra("PAPER");
        recyclerView.setAdapter(new DeviceImageAdapter(this, bluePrints));
    }
}
