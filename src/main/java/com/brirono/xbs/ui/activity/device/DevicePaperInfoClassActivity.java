/*
 * Lists the attachments of one class, whose id and display name arrive as "CLASS_ID" and
 * "CLASS_NAME" extras, in a SmartRefreshLayout paged by 10. autoRefresh at the end of setupViews
 * runs the onRefresh callback, which resets noMore and sets the page to 1 before loading;
 * load-more increments the page. showData replaces the list on page 1 and appends otherwise. It
 * swaps an empty layout in for a missing first page and stops further requests through noMore when
 * a page has fewer than 10 items.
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
import com.brirono.xbs.bean.device.MyEquipmentOrgAttachment;
import com.brirono.xbs.ui.adapter.AttachmentAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class DevicePaperInfoClassActivity extends AppBaseActivity {
    private SmartRefreshLayout refreshLayout;
    /**
     * Once set, loadData sends nothing; onRefresh is the only place it is cleared.
     */
    private boolean noMore;
    /**
     * Sent as the last path segment of every request; the title shows the name extra as given.
     */
    private String classId;
    private AttachmentAdapter adapter;
    private List<MyEquipmentOrgAttachment> items;
    private View emptyView;
    private RecyclerView rv;
    private int pageIndex=1;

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
        classId=getIntent().getStringExtra("CLASS_ID");
        titleTV.setText(getIntent().getStringExtra("CLASS_NAME"));
        findViewById(R.id.tv_left).setOnClickListener(this::onBackClick);

        refreshLayout=(SmartRefreshLayout)findViewById(R.id.srl);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The header is scheduled to close after 1500 ms regardless of the response;
                // showData closes it earlier when page 1 arrives.
                refreshLayout.finishRefresh(1500);
                DevicePaperInfoClassActivity.this.refreshLayout.setNoMoreData(false);
                noMore=false;
                pageIndex=1;
                loadData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The footer likewise closes 1000 ms after the gesture.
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
        // Triggers the first load by way of onRefresh.
        refreshLayout.autoRefresh();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void loadData(){
        if (noMore)return;
        BeanListRequest<MyEquipmentOrgAttachment> request=new BeanListRequest<>("/a/u/orgAttachment/getALLListOrgAttachment/", RequestMethod.GET, MyEquipmentOrgAttachment.class);
        // Path order is page, size 10, then the class id.
        request.path(pageIndex).path(10).path(classId);
        sendRequest(request, new HttpListener<BaseResp<List<MyEquipmentOrgAttachment>>>() {
            @Override
            public void onSucceed(BaseResp<List<MyEquipmentOrgAttachment>> resp) {
                DevicePaperInfoClassActivity.this.showData(resp.getData());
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

    private void showData(List<MyEquipmentOrgAttachment> items) {
        // pageIndex is still the requested page here, so 1 means a refresh and anything higher a
        // load-more.
        if (pageIndex==1){
            refreshLayout.finishRefresh();
            if (items==null){
                emptyView= LayoutInflater.from(this).inflate(R.layout.layout_empty,null);
                refreshLayout.setRefreshContent(emptyView);
            }else {
                if (emptyView!=null){
                    // Detaches the empty layout before the recycler goes back in as the content.
                    refreshLayout.removeView(emptyView);
                    refreshLayout.setRefreshContent(rv);
                    emptyView=null;
                }
                this.items.clear();
                this.items.addAll(items);
                adapter.setAttachments(this.items);
            }
        }else {
            if (items!=null){
                this.items.addAll(this.items.size(),items);
                // The appended range starts at the old size: 20 held plus 4 new gives positions 20
                // to 23.
                adapter.notifyItemRangeInserted(this.items.size()-items.size(),items.size());
            }
        }
        // A short page such as those 4 items, or no list at all, ends paging until the next
        // refresh resets noMore.
        if (items==null||items.size()<10){
            noMore=true;
            refreshLayout.setNoMoreData(true);
        }
    }
}
