/*
 * Serves two selection modes on one list. With no ORG_CLASS extra it pages through organizations;
 * otherwise it pages through that organization's equipment categories. Each mode has its own list,
 * adapter and page counter. The refreshing and loadingMore flags, the delayed listener callbacks
 * and completeIndicators are shared, and they branch on isOrgMode. The load methods fetch a page
 * and their error callbacks undo a load-more step, while the handle methods replace or append
 * items according to the flags.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.DeviceClass;
import com.brirono.xbs.data.bean.SysOrg;
import com.brirono.xbs.data.resp.DeviceClassListResp;
import com.brirono.xbs.data.resp.OrgListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.OrgClassAdapter;
import com.brirono.xbs.ui.adapter.OrgAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设备组织选择
 */

public class DeviceOrgActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private TextView titleView;  //标题(选择组织、选择分类)
    private OrgAdapter orgAdapter;
    private OrgClassAdapter classAdapter;
    /**
     * 页面模式
     *      选择组织模式(true)
     *      选择分类模式（false）
     */
    private boolean isOrgMode;

    /**
     * 选择组织模式数据源
     */
    private List<SysOrg>  orgs;

    /**
     * 选择分类模式数据源
     */
    private List<DeviceClass> classes;

    /**
     * 按组织查询分类时的组织参数（为空时为选择组织模式）
     */
    private String orgClass;

    /**
     * 组织模式页码
     */
    private int page = 1;
    /**
     * 分类模式页码
     */
    private int classPage = 1;
    /**
     * 列表每页条数
     */
    private int pageSize = 10;

    /**
     * 正在刷新
     */
    private boolean refreshing;

    /**
     * 正在加载更多
     */
    private boolean loadingMore;

    /**
     * Load-more starts disabled and is turned on only after a full page arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_org);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        titleView = (TextView) findView(R.id.tv_center);
        titleView.setText("选择组织");
        findView(R.id.tv_left).setOnClickListener(this);

        recyclerView = (XRecyclerView) findView(R.id.xrv_device_org);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(false);

        // An empty or missing ORG_CLASS selects organization mode. Only the chosen mode's list and
        // adapter are created, so the other pair stays null.
        orgClass = getIntent().getStringExtra("ORG_CLASS");
        if(TextUtils.isEmpty(orgClass)){
            isOrgMode = true;
            titleView.setText("选择组织");
            orgs = new ArrayList<>();
            orgAdapter = new OrgAdapter(this,orgs);
            recyclerView.setAdapter(orgAdapter);
            loadOrgs();
        }else{
            titleView.setText("选择分类");
            classes = new ArrayList<>();
            classAdapter = new OrgClassAdapter(this,classes);
            recyclerView.setAdapter(classAdapter);
            loadClassesByOrg();
        }
    }

    /**
     * 加载获取组织列表
     */
    private void loadOrgs() {
        // Organizations are fetched with a POST that has an empty body and carries the page and
        // size in the path.
        String url = String.format("a/u/org/getSysOrgList/%s/%s",page,pageSize);
        httpClient.post(this, url, "", new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                OrgListResp orgListResp = JsonUtils.fromJson(data,OrgListResp.class);
                handleOrgs(orgListResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed load-more steps page back so the same organization page is requested
                // next time.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 处理组织列表
     */
    private void handleOrgs(OrgListResp orgListResp){
        // A null response and null data both disable load-more and close the open indicator
        // through completeIndicators; only the null response also shows a toast.
        if(orgListResp == null){
            showToast("没有找到您想要的组织！");
            recyclerView.setLoadMore(false);
            completeIndicators();
        }else{
            List<SysOrg> orgs = orgListResp.getData();
            if (orgs == null) {
                recyclerView.setLoadMore(false);
                completeIndicators();
            } else {
                // Fewer than 10 organizations means no further page, so load-more is switched off.
                if (orgs.size() < 10) {
                    recyclerView.setLoadMore(false);
                } else {
                    recyclerView.setLoadMore(true);
                }
                // Each branch closes its own indicator while clearing its flag. Load-more appends,
                // so 20 existing and 10 new organizations notifies 10 items from position 20.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(true);
                    this.orgs.clear();
                    this.orgs.addAll(orgs);
                    orgAdapter.notifyDataSetChanged();
                } else if (loadingMore) {
                    loadingMore = false;
                    recyclerView.loadMoreComplete();
                    this.orgs.addAll(this.orgs.size(), orgs);
                    orgAdapter.notifyItemRangeInserted(this.orgs.size() - orgs.size(), orgs.size());
                } else {
                    this.orgs.clear();
                    this.orgs.addAll(orgs);
                    orgAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 加载获取分类列表
     */
    private void loadClassesByOrg() {
        // The organization value from the intent comes before the page and size, so organization
        // X, page 1, size 10 ends in "/X/1/10".
        String url = String.format("a/u/equipment/getMyEquipmentClassifyByOrg/%s/%s/%s",orgClass,classPage,pageSize);
        httpClient.get(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                DeviceClassListResp orgClassListResp = JsonUtils.fromJson(data,DeviceClassListResp.class);
                handleClasses(orgClassListResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                } else if (loadingMore) {
                    loadingMore = false;
                    // Only the category counter is stepped back, which leaves the organization
                    // page untouched.
                    classPage--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 处理分类列表
     */
    private void handleClasses(DeviceClassListResp orgClassListResp){
        // A null response shows a toast and disables load-more. The refreshing and loadingMore
        // flags are cleared and their indicators closed.
        if(orgClassListResp == null){
            showToast("没有找到您想找的分类！");
            recyclerView.setLoadMore(false);
            completeIndicators();
        }else{
            List<DeviceClass> classes = orgClassListResp.getData();
            // Null data closes the indicators and disables load-more without a toast.
            if (classes == null) {
                recyclerView.setLoadMore(false);
                completeIndicators();
            } else {
                if (classes.size() < 10) {
                    recyclerView.setLoadMore(false);
                } else {
                    recyclerView.setLoadMore(true);
                }
                // Refresh and the first load replace the categories. Load-more appends and
                // notifies only the new range.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(true);
                    this.classes.clear();
                    this.classes.addAll(classes);
                    classAdapter.notifyDataSetChanged();
                } else if (loadingMore) {
                    loadingMore = false;
                    recyclerView.loadMoreComplete();
                    this.classes.addAll(this.classes.size(), classes);
                    classAdapter.notifyItemRangeInserted(this.classes.size() - classes.size(), classes.size());
                } else {
                    this.classes.clear();
                    this.classes.addAll(classes);
                    classAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Used when no list arrives. It closes only one indicator, with refresh taking precedence, and
     * reports the refresh as unsuccessful.
     */
    private void completeIndicators() {
        if (refreshing) {
            refreshing = false;
            recyclerView.refreshComplete(false);
        } else if (loadingMore) {
            loadingMore = false;
            recyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                if(isOrgMode){
                    page = 1;
                    loadOrgs();
                }else{
                    classPage = 1;
                    loadClassesByOrg();
                }
            }
        }, 3000);
    }

    @Override
    public void onLoadMore() {
        // After 3000 ms the current mode's counter is advanced and its next page requested. The
        // matching onError steps it back on failure.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                if(isOrgMode){
                    page++;
                    loadOrgs();
                }else{
                    classPage++;
                    loadClassesByOrg();
                }
            }
        }, 3000);
    }
}
