/*
 * Lists the user's authentication records in pages of 8 inside a pull-to-refresh layout. Pulling
 * down sets pageIndex to 1 and pulling up raises it, and both call the same loader, which adds the
 * page number and the size 8 to the request. showAuthentications reads pageIndex to choose between
 * replacing the list (page 1) and appending to it. A failed later page moves pageIndex back. The
 * add button opens ResumeAuthInfoUpActivity, or login when the user is not signed in.
 */
package com.brirono.xbs.ui.activity.resume;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.resume.RecruitAuthentication;
import com.brirono.xbs.ui.adapter.ResumeAuthAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人认证
 */
public class MyResumeAuthActivity extends AppBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter through setAuthList; page 1 replaces its contents and
     * later pages append to it.
     */
    private List<RecruitAuthentication> authList;

    private ResumeAuthAdapter adapter;

    /**
     * 刷新布局
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based number of the last page asked for.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_auth);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView centerTextView = findViewById(R.id.tv_center);
        centerTextView.setText("我的认证");
        TextView rightTextView = findViewById(R.id.tv_right);
        rightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds
                (R.drawable.ic_add, 0, 0, 0);
        rightTextView.setOnClickListener(this);
        //下拉刷新
        refreshLayout = findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(layout -> this.onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> this.onLoadMore(layout));
        // Starts the first page-1 load through the refresh listener set above.
        refreshLayout.autoRefresh();

        recyclerView = findViewById(R.id.rv);
        authList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ResumeAuthAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    //下拉刷新
    private void onRefresh(RefreshLayout layout) {
        pageIndex = 1;
        loadAuthentications();
    }

    //上拉加载
    private void onLoadMore(RefreshLayout layout) {
        // finishLoadMore(1000) closes the footer after a fixed one-second delay and does not wait
        // for the response.
        layout.finishLoadMore(1000);
        pageIndex++;
        loadAuthentications();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                //点击添加认证
                if (HttpsContext.isLogin) {
                    Intent intent = new Intent(this, ResumeAuthInfoUpActivity.class);
                    startActivity(intent);
                } else {
                    toLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载认证信息
     */
    private void loadAuthentications() {
        BeanListRequest<RecruitAuthentication> request = new BeanListRequest<>
                ("/a/u/recruit/position/myAuthentication/",
                        RequestMethod.GET, RecruitAuthentication.class);
        // pageIndex and the page size 8 go into the request path. For example, after a refresh and
        // two pull-ups the request asks for page 3 of size 8.
        request.path(pageIndex).path(8);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                onResult((BaseResp) o);
            }

            public void onResult(BaseResp<List<RecruitAuthentication>> resp) {
                List<RecruitAuthentication> authentications = resp.getData();
                showAuthentications(authentications);
            }

            @Override
            public void onFailed(String code, String message) {
                // A failed load-more steps back, so the next one asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * 显示认证信息
     */
    private void showAuthentications(List<RecruitAuthentication> data) {
        // Page 1 ends the refresh and rebuilds the list. Null data puts an empty view in the
        // content slot, and the getParent check puts the RecyclerView back on a later page 1 that
        // has data.
        if (pageIndex == 1) {
            refreshLayout.finishRefresh();
            if (data == null) {
                View emptyView = LayoutInflater.from(this)
                        .inflate(R.layout.layout_empty, null);
                refreshLayout.setRefreshContent(emptyView);
            } else {
                if (recyclerView.getParent() == null) {
                    refreshLayout.setRefreshContent(recyclerView);
                }
                authList.clear();
                authList.addAll(data);
                adapter.setAuthList(authList);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (data != null) {
                // New rows go at the end. For example, with 8 rows already shown and 5 new ones,
                // the insert notice covers positions 8 to 12.
                authList.addAll(authList.size(), data);
                adapter.notifyItemRangeInserted(authList.size() - data.size(), data.size());
            }
        }
    }

}
