/*
 * Shows the repair history screen as an XRecyclerView with pull-to-refresh and load-more both
 * enabled and this activity as their listener. The adapter is given an empty list. Both refresh
 * and load-more just stop their indicators two seconds later without fetching or changing any
 * data.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.RepairHistoryAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;

import java.util.ArrayList;

/**
 * 维修历史
 */
public class DeviceHistoryActivity extends AppBaseActivity implements View.OnClickListener,
        XRecyclerView.IRecyclerViewListener {

    /**
     * The list view; this activity receives its refresh and load-more callbacks.
     */
    private XRecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_history);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        tvTitle.setText("维修历史");

        findViewById(R.id.tv_left).setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.rv_repair_history);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        initAdapter();
    }

    private void initAdapter() {
        // An empty list, so the adapter starts with no rows and nothing later adds any.
        ArrayList<String> list = new ArrayList<>();
        recyclerView.setAdapter(new RepairHistoryAdapter(this, list));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Ends the refresh indicator 2000 ms later on the thread that called onRefresh; the list
        // contents are not touched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopRefresh(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Ends the load-more indicator after the same 2000 ms delay, again without adding any
        // rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopLoadMore();
            }
        }, 2000);
    }
}
