/*
 * Lets the user pick either an organization or, when the intent carries an "ORG_CLASS" id, a
 * device class for that id, in one paged pull-to-refresh list. onCreate picks the mode once, and
 * showingOrgs then routes every refresh and load-more to loadOrgs or loadClasses, each with its
 * own page counter. The refreshing and loadingMore flags record which gesture a response answers.
 * The show methods use them to replace the list, to append to it, or, when neither flag is set
 * (the first load or a new search term), to replace it without touching any indicator. In
 * organization mode each edit of the search box reloads page 1 with the typed name as a filter.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceClass;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.ui.adapter.DeviceClassAdapter;
import com.brirono.xbs.ui.adapter.OrgAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceOrgActivity extends AppBaseActivity implements TextWatcher,View.OnClickListener,XRecyclerView.IRecyclerViewListener{
    private XRecyclerView recyclerView;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private TextView titleView;
    private DeviceClassAdapter classAdapter;
    private OrgAdapter orgAdapter;
    private List<DeviceClass> classes;
    private List<SysOrg> orgs;
    /**
     * Page of the organization list, starting at 1; classPageIndex does the same for the class
     * list, so the two modes never share a counter.
     */
    private int pageIndex=1;
    private int classPageIndex=1;
    /**
     * Sent as a path segment with both list requests; the show methods compare against 10, not
     * this value, when deciding whether more pages may exist.
     */
    private int pageSize=15;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean showingOrgs;
    private String keyword;
    /**
     * Body of every organization request, so a name filter stays applied to later refresh and
     * load-more pages until the box is emptied.
     */
    private HashMap<String,String> requestParams;
    private String orgClassId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_org);
        requestParams=new HashMap<String,String>();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        searchLayout=(RelativeLayout)findViewById(R.id.re_device_search);
        searchEdit=(EditText)findViewById(R.id.et_device_search);
        searchEdit.addTextChangedListener(this);
        titleView=(TextView)findViewById(R.id.tv_center);
        titleView.setText("选择组织");
        findViewById(R.id.tv_left).setOnClickListener(this);
        recyclerView=(XRecyclerView)findViewById(R.id.xrv_device_org);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        // An empty or absent extra selects organization mode; any other value is the class id sent
        // with each class request.
        orgClassId=getIntent().getStringExtra("ORG_CLASS");
        if (TextUtils.isEmpty(orgClassId)){
            showingOrgs=true;
            titleView.setText("选择组织");
            orgs=new ArrayList<>();
            orgAdapter=new OrgAdapter(this,orgs);
            recyclerView.setAdapter(orgAdapter);
            searchLayout.setVisibility(View.VISIBLE);
            loadOrgs();
        }else {
            titleView.setText("选择分类");
            searchLayout.setVisibility(View.GONE);
            classes=new ArrayList<>();
            classAdapter=new DeviceClassAdapter(this,classes);
            recyclerView.setAdapter(classAdapter);
            loadClasses();
        }
    }
    /**
     * 加载组织列表
     * */
    private void loadOrgs(){
        BeanListRequest<SysOrg> request=new BeanListRequest<>("/a/u/org/getSysOrgList/", RequestMethod.POST,SysOrg.class);
        request.setRequestBody(requestParams);
        // Page number and size are appended as path segments after the base path, page first.
        request.path(pageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<SysOrg>>>() {
            @Override
            public void onSucceed(BaseResp<List<SysOrg>> resp) {
                DeviceOrgActivity.this.showOrgs(resp.getData());
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failure clears only whichever pending state is set, and a failed load-more
                // steps the page back. A first load with neither flag set leaves the list as it was.
                if (refreshing){
                    refreshing=false;
                    recyclerView.refreshComplete(false);
                }else if (loadingMore){
                    loadingMore=false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }
    /**
     * 展示组织数据
     * */
    private void showOrgs(List<SysOrg> data) {
        if (data==null){
            recyclerView.setLoadMore(false);
            completeIndicators();
        }else {
            // A page of fewer than 10 items is taken as the last and turns load-more off; 10 or
            // more turns it back on, for example after a refresh that follows a short page.
            if (data.size()<10){
                recyclerView.setLoadMore(false);
            }else {
                recyclerView.setLoadMore(true);
            }
            if (refreshing){
                refreshing=false;
                recyclerView.refreshComplete(true);
                orgs.clear();
                orgs.addAll(data);
                orgAdapter.notifyDataSetChanged();
            }else if (loadingMore){
                loadingMore=false;
                recyclerView.loadMoreComplete();
                // Appends after the current items and notifies only the new range: with 15 shown
                // and 15 received the list grows to 30 and positions 15 through 29 are reported as
                // inserted.
                orgs.addAll(orgs.size(),data);
                orgAdapter.notifyItemRangeInserted(orgs.size()-data.size(),data.size());
            }else {
                orgs.clear();
                orgs.addAll(data);
                orgAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Ends whichever of refresh or load-more is still pending, as succeeded. */
    private void completeIndicators() {
        if (refreshing){
            refreshing=false;
            recyclerView.refreshComplete(true);
        }else if (loadingMore){
            loadingMore=false;
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * 获取组织下的设备分类列表
     * */
    private void loadClasses(){
        BeanListRequest<DeviceClass> request = new BeanListRequest<>("/a/u/equipment/getMyEquipmentClassifyByOrg/", RequestMethod.GET,DeviceClass.class);
        request.path(orgClassId).path(classPageIndex).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<DeviceClass>>>() {
            @Override
            public void onSucceed(BaseResp<List<DeviceClass>> resp) {
                DeviceOrgActivity.this.showClasses(resp.getData());
                // Ends a still-pending indicator when the server sent no list, because showClasses
                // leaves the flags alone on null. When data arrived, showClasses has already
                // cleared them and this call does nothing.
                completeIndicators();
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (refreshing){
                    refreshing=false;
                    recyclerView.refreshComplete(false);
                }else if (loadingMore){
                    loadingMore=false;
                    // Undoes onLoadMore's increment so the next attempt asks for the same page.
                    classPageIndex--;
                    recyclerView.loadMoreComplete();
                }

            }
        });

    }
    /**
     * 展示分类列表
     * */
    private void showClasses(List<DeviceClass> data) {
        if (data==null){
            recyclerView.setLoadMore(false);
        }else {
            if (data.size()<10){
                recyclerView.setLoadMore(false);
            }else {
                recyclerView.setLoadMore(true);
            }
            if (refreshing){
                refreshing=false;
                recyclerView.refreshComplete(true);
                classes.clear();
                classes.addAll(data);
                classAdapter.notifyDataSetChanged();
            }else if (loadingMore){
                loadingMore=false;
                recyclerView.loadMoreComplete();
                classes.addAll(classes.size(),data);
                classAdapter.notifyItemRangeInserted(classes.size()-data.size(),data.size());
            }else {
                classes.clear();
                classes.addAll(data);
                classAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The only click wired here is the toolbar's left view, which closes the screen.
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The flag and page reset happen only when the runnable runs, 3000 ms later on the thread
        // that created the Handler. Until then refreshing is still false, so a response arriving
        // meanwhile is handled as a plain replace.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing=true;
                if (showingOrgs){
                    pageIndex=1;
                    loadOrgs();
                }else {
                    classPageIndex=1;
                    loadClasses();
                }
            }
        },3000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter is advanced before the request is built from it; onFailed in either
                // loader steps it back if the request fails.
                loadingMore=true;
                if (showingOrgs){
                    pageIndex++;
                    loadOrgs();
                }else {
                    classPageIndex++;
                    loadClasses();
                }
            }
        },1000);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so each typed or deleted character reloads page 1; an entry of
        // only spaces trims to empty and removes the filter.
        keyword=s.toString().trim();
        pageIndex=1;
        if (keyword==null||keyword.equals("")){
            // Clearing the whole map removes the name filter, the only key this class ever puts
            // into it.
            requestParams.clear();
        }else {
            requestParams.put("orgName",keyword);
        }
        // Neither flag is set here, so showOrgs replaces the list with the filtered first page.
        loadOrgs();
    }
}
