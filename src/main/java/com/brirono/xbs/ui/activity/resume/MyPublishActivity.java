/*
 * Lists the job positions the current user has published, ten per page, with pull-to-refresh and
 * load-more. The refreshing and loadingMore flags record which kind of load is in progress.
 * showPositions and the failure handler use them to decide whether to replace the list, append to
 * it, or stop a spinner. onRefresh and onLoadMore set the flags after a two-second delay and
 * adjust page before calling loadPositions. The adapter is built over the activity's own list,
 * which is changed in place.
 */
package com.brirono.xbs.ui.activity.resume;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitPosition;
import com.brirono.xbs.ui.adapter.PublishPositionAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class MyPublishActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView positionList;

    private List<RecruitPosition> positions;
    private PublishPositionAdapter positionAdapter;

    /**
     * One-based page number. It is reset to 1 on refresh, incremented on load more, and
     * decremented again if that load fails.
     */
    private int page = 1;
    private boolean refreshing;  // 是否在刷新
    private boolean loadingMore;  //  是否正在加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);

        initViews();
        loadPositions();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);

        TextView textView = findViewById(R.id.tv_center);
        textView.setText("我发布的职位");


        positionList = findViewById(R.id.xrv);
        positionList.setRefresh(true);
        positionList.setLoadMore(true);
        positionList.setXRecyclerViewListener(this);

        positions = new ArrayList<>();
        positionAdapter = new PublishPositionAdapter(this, positions);
        positionList.setAdapter(positionAdapter);
    }

    /**
     * 获取我发布的职位
     */
    public void loadPositions() {
        BeanListRequest request = new BeanListRequest<>("/a/u/recruit/position/myProductPosition/",
                RequestMethod.POST, RecruitPosition.class);
        // An empty object is posted as the body; the page number and a page size of 10 are passed
        // through path() instead.
        Object data = new Object();
        request.setRequestBody(data);
        request.path(page)
                .path(10);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handlePositions((BaseResp<List<RecruitPosition>>) response);
            }

            private void handlePositions(BaseResp<List<RecruitPosition>> response) {
                showPositions(response.getData());
            }

            @Override
            public void onFailed(String code, String message) {
                // Only the load in progress is undone. A failed refresh stops the spinner as
                // unsuccessful. A failed load-more reverses the page increment, so the next
                // attempt asks for the same page.
                if (refreshing) {
                    refreshing = false;
                    positionList.refreshComplete(false);
                    refreshing = false;

                }else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    positionList.loadMoreComplete();
                }
            }
        });
    }

    private void showPositions(List<RecruitPosition> positions) {
        // The spinner is stopped here, before the flags are cleared, because the branch further
        // down also reads the flags.
        if (refreshing) {
            positionList.refreshComplete(true);

        }else if (loadingMore) {
            positionList.loadMoreComplete();
        }

        // A short page means there is no more data. Fewer than ten items, e.g. 7, turns load-more
        // off, while a full page of ten leaves it on. A null list also turns it off.
        if (positions == null || positions.size() < 10) {
            positionList.setLoadMore(false);

        }else {
            positionList.setLoadMore(true);
        }

        // A refresh and the initial load both replace the list; load-more appends to it.
        if (refreshing) {
            refreshing = false;
            this.positions.clear();
            positionAdapter.notifyDataSetChanged();

            if (positions != null) {
                this.positions.addAll(positions);
                positionAdapter.setPositions(this.positions);
            }

        }else if (loadingMore) {
            loadingMore = false;

            if (positions != null) {
                // Appends at the end and notifies only the new range. With 10 items shown and 10
                // arriving, the size becomes 20 and items 10 to 19 are reported as inserted.
                this.positions.addAll(this.positions.size(), positions);
                positionAdapter.notifyItemRangeInserted(this.positions.size() - positions.size(), positions.size());
            }

        }else {
            this.positions.clear();
            positionAdapter.notifyDataSetChanged();

            if (positions != null) {
                this.positions.addAll(positions);
                positionAdapter.setPositions(this.positions);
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

    @Override
    public void onRefresh() {  // 刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag and page are set inside the delayed task, so the state changes two
                // seconds after the gesture, just before the request.
                refreshing = true;
                page = 1;
                loadPositions();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {  // 加载更多
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks the load as load-more and advances to the next page; the failure handler
                // steps page back if the request fails.
                loadingMore = true;
                page++;
                loadPositions();
            }
        }, 2000);
    }
}
