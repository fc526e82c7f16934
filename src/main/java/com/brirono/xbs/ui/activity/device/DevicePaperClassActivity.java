/*
 * Shows the attachment classification list in a SmartRefreshLayout that pages 10 items at a time.
 * setupViews ends with autoRefresh, which runs the onRefresh callback to reset the page and the
 * noMore flag and load page 1; each load-more advances the page and loads again. showData uses
 * pageIndex to choose between replacing the list and appending to it. A short or missing page sets
 * noMore, which makes loadData return at once until the next refresh.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.MyEquipmentOrgAttachmentClassify;
import com.brirono.xbs.ui.adapter.AttachmentAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class DevicePaperClassActivity extends AppBaseActivity {
    private SmartRefreshLayout refreshLayout;
    private int pageIndex=1;
    /**
     * Set once a page comes back short or empty; only onRefresh clears it.
     */
    private boolean noMore;
    private AttachmentAdapter adapter;
    private List<MyEquipmentOrgAttachmentClassify> items;
    private View emptyView;
    private RecyclerView rv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srl_rv);
        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleTV=findViewById(R.id.tv_center);
        titleTV.setText("图纸分类");
        findViewById(R.id.tv_left).setOnClickListener(this::onBackClick);

        refreshLayout=(SmartRefreshLayout)findViewById(R.id.srl);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Asks the layout to close its refresh header after 1500 ms whether or not the
                // response has come; showData also closes it when page 1 arrives.
                refreshLayout.finishRefresh(1500);
                // Reset together with noMore so load-more works again after the end was reached.
                DevicePaperClassActivity.this.refreshLayout.setNoMoreData(false);
                pageIndex=1;
                noMore=false;
                loadData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                pageIndex++;
                loadData();
            }
        });
        rv=findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter=new AttachmentAdapter(this);
        rv.setAdapter(adapter);
        items=new ArrayList<>();
        // Starts the first load through onRefresh rather than calling loadData directly, so page
        // and flags are reset the same way as on a pull.
        refreshLayout.autoRefresh();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadData(){
        if (noMore)return;
        BeanListRequest<MyEquipmentOrgAttachmentClassify> request=new BeanListRequest<>("/a/u/orgAttachment/getALLListOrgAttachment/", RequestMethod.GET, MyEquipmentOrgAttachmentClassify.class);
        // Page number, then the fixed page size of 10, as path segments.
        request.path(pageIndex).path(10);
        sendRequest(request, new HttpListener<BaseResp<List<MyEquipmentOrgAttachmentClassify>>>() {
            @Override
            public void onSucceed(BaseResp<List<MyEquipmentOrgAttachmentClassify>> resp) {
                DevicePaperClassActivity.this.showData(resp.getData());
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

    private void showData(List<MyEquipmentOrgAttachmentClassify> items) {
        if (pageIndex==1){
            refreshLayout.finishRefresh();
            if (items==null){
                // A first page with no list swaps the recycler for an inflated empty layout.
                emptyView= LayoutInflater.from(this).inflate(R.layout.layout_empty,null);
                refreshLayout.setRefreshContent(emptyView);
            }else {
                // Puts the recycler back if an earlier empty result replaced it.
                if (emptyView!=null){
                    refreshLayout.setRefreshContent(rv);
                    emptyView=null;
                }
                this.items.clear();
                this.items.addAll(items);
                adapter.setClassifies(this.items);
            }
        }else {
            if (items!=null){
                this.items.addAll(this.items.size(),items);
                // New items go after the old ones: with 10 shown and 10 received, positions 10 to
                // 19 are reported as inserted.
                adapter.notifyItemRangeInserted(this.items.size()-items.size(),items.size());
            }
        }
        // Fewer than 10 items, e.g. 7 on page 3, marks the end and tells the layout that no more
        // data exists.
        if (items==null||items.size()<10){
            noMore=true;
            refreshLayout.setNoMoreData(true);
        }
    }
}
