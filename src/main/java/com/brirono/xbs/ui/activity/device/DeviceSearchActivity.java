/*
 * Searches the user's equipment by keyword and shows the matches in a paged XRecyclerView. A
 * search runs when the right toolbar view is tapped, or from the refresh and load-more callbacks,
 * which wait 2000 ms, set their flag and adjust the page before calling search. Each request posts
 * the trimmed keyword as "search", with page and size in the path. showResults uses the refreshing
 * and loadingMore flags to replace or append, while completeIndicators ends a pending gesture on a
 * rejected keyword, a failure or an empty answer.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.MyEquipment;
import com.brirono.xbs.ui.adapter.SearchDeviceAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceSearchActivity extends AppBaseActivity implements View.OnClickListener ,XRecyclerView.IRecyclerViewListener{
    private EditText searchEdit;
    private XRecyclerView recyclerView;
    private SearchDeviceAdapter adapter;
    private List<MyEquipment> results;
    private int pageIndex=1;
    private int pageSize=10;
    private boolean refreshing;
    private boolean loadingMore;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        searchEdit=(EditText)findViewById(R.id.et_search);
        recyclerView=(XRecyclerView)findViewById(R.id.rv_search_device);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        // Load-more stays off until a result page with 10 or more items turns it on.
        recyclerView.setLoadMore(false);
        results=new ArrayList<>();

        adapter=new SearchDeviceAdapter(this,results);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                //search
                search();
                break;
        }
    }

    private void search() {
        String keyword=searchEdit.getText().toString().trim();
        // Keywords shorter than two characters after trimming are rejected before any request;
        // e.g. " a " trims to "a" and fails.
        if (TextUtils.isEmpty(keyword)||keyword.length()<2){
            showToast("至少要有两个关键字！");
            // Ends a refresh as failed, or undoes a load-more's page increment, so a rejected
            // keyword leaves no indicator spinning.
            completeIndicators(false);
            return;
        }
        // A new map is built per call, so every request, later pages included, carries whatever
        // the box holds at that moment.
        HashMap<String,String> requestParams=new HashMap<>();
        requestParams.put("search",keyword);
        BeanListRequest<MyEquipment> request=new BeanListRequest<>("/a/u/equipment/searchMyEquipment/", RequestMethod.POST,MyEquipment.class);
        request.setRequestBody(requestParams);
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<MyEquipment>>>() {
            @Override
            public void onSucceed(BaseResp<List<MyEquipment>> resp) {
                DeviceSearchActivity.this.showResults(resp.getData());
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failed load-more steps the page back, e.g. from 3 to 2, so the next load-more
                // asks for page 3 again.
                completeIndicators(false);
            }
        });
    }

    /**
     * Ends whichever of refresh or load-more is pending; a refresh ends as succeeded or not, and a
     * load more that brought nothing steps the page back.
     */
    private void completeIndicators(boolean refreshed) {
        if (refreshing){
            refreshing=false;
            recyclerView.refreshComplete(refreshed);
        }else if (loadingMore){
            loadingMore=false;
            pageIndex--;
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * 搜索结果展示
     */
    private void showResults(List<MyEquipment> data) {
        if (data==null){
            showToast("没有找到您想找的设备!");
            recyclerView.setLoadMore(false);
            // An empty answer ends a refresh as succeeded; for a load-more it steps the page back
            // so the same page is tried next time.
            completeIndicators(true);
        }else {
            // This threshold matches pageSize, so a full page keeps load-more available.
            if (data.size()<10){
                recyclerView.setLoadMore(false);
            }else {
                recyclerView.setLoadMore(true);
            }
            if (refreshing){
                refreshing=false;
                recyclerView.refreshComplete(true);
                results.clear();
                results.addAll(data);
                adapter.notifyDataSetChanged();
            }else if (loadingMore){
                loadingMore=false;
                recyclerView.loadMoreComplete();
                results.addAll(results.size(),data);
                // Notifies only the appended block: 10 shown plus 10 new reports positions 10 to
                // 19.
                adapter.notifyItemRangeInserted(results.size()-data.size(),data.size());
            }else {
                results.clear();
                results.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag and page reset apply only when the runnable runs, 2000 ms after the
                // pull.
                refreshing=true;

                pageIndex=1;
                search();
            }
        },2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore=true;
                pageIndex++;
                search();
            }
        },2000);
    }
}
