/*
 * One tab of the user's service orders, filtered by a group of state codes passed in at creation.
 * Pages of ten are fetched by POST with the codes and the search keyword in the body. Page 1
 * replaces the shared bills list and later pages append to it. Pull-to-refresh and the "service"
 * and "searchService" EventBus messages all restart at page 1. Load-more advances the page, and it
 * is rolled back if that request fails.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.repair.RepairTaskBill;
import com.brirono.xbs.ui.adapter.RepairTaskAdapter;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One tab of MeTaskListActivity: the user's service orders whose state is among the group's
 * codes, in pages; reloads when an order changes ("service") or the search word does
 * ("searchService").
 */
public class TaskListFragment extends AppBaseFragment implements XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private RepairTaskAdapter adapter;
    /**
     * One list lives for the whole fragment; the adapter is handed this same reference after every
     * response.
     */
    private final List<RepairTaskBill> bills = new ArrayList<>();
    /**
     * Comes only from the arguments set in newInstance and is sent unchanged as stateCodes.
     */
    private String codes;
    /**
     * Starts empty so the first load sends an empty keyword rather than null.
     */
    private String keyword = "";
    /**
     * The page to request next; load() reads it, and only a failed load-more moves it back.
     */
    private int page = 1;
    private final int pageSize = 10;

    /**
     * The codes travel in the arguments Bundle, so they survive the fragment being recreated by
     * the system.
     */
    public static TaskListFragment newInstance(String codes) {
        TaskListFragment fragment = new TaskListFragment();
        Bundle args = new Bundle();
        args.putString("CODES", codes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initView() {
        // getArguments() is non-null only when the fragment was built through newInstance.
        codes = getArguments().getString("CODES");
        recyclerView = findView(R.id.xrv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        adapter = new RepairTaskAdapter(this);
        recyclerView.setAdapter(adapter);
        // initView can run again when the view is recreated, while registration lasts until
        // onDestroy; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // Every full reload starts from page 1, whatever page had been reached.
        page = 1;
        load();
    }

    private void load() {
        Map<String, String> query = new HashMap<>();
        query.put("stateCodes", codes);
        query.put("keyword", keyword);
        BeanListRequest<RepairTaskBill> request = new BeanListRequest<>("/a/u/repairTaskBill/base/findMyTaskBill", RequestMethod.POST, RepairTaskBill.class);
        // The page number and page size are added as path segments, for example
        // .../findMyTaskBill/2/10 for the second page.
        request.path(page).path(pageSize);
        request.setRequestBody(query);
        // Captures the page this request asked for, because page may change before the response
        // arrives.
        final int asked = page;
        sendRequest(request, new HttpListener<BaseResp<List<RepairTaskBill>>>() {
            @Override
            public void onSucceed(BaseResp<List<RepairTaskBill>> response) {
                List<RepairTaskBill> data = response.getData();
                // Only a first-page response clears the rows; a later page is appended after the
                // existing ones.
                if (asked == 1) bills.clear();
                if (data != null) bills.addAll(data);
                adapter.setBills(bills);
                recyclerView.refreshComplete(true);
                recyclerView.loadMoreComplete();
                // Load-more stays on only after a full page: 10 rows keep it on, while 7 rows or
                // no data turn it off.
                recyclerView.setLoadMore(data != null && data.size() >= pageSize);
            }

            @Override
            public void onFailed(String code, String message) {
                // If page 3 was asked and failed, page goes back to 2, so the next load-more asks
                // for 3 again. It does not roll back when a refresh has already reset page, or
                // when the failed request was page 1.
                if (asked > 1 && page == asked) page = asked - 1;
                recyclerView.refreshComplete(false);
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before loading; a failure puts it back.
        page++;
        load();
    }

    @Subscribe
    public void onEvent(BusMsg msg) {
        if ("searchService".equals(msg.getBusType())) {
            // A missing search word becomes an empty string, which the next load sends as keyword.
            keyword = msg.getBusData() == null ? "" : String.valueOf(msg.getBusData());
        } else if (!"service".equals(msg.getBusType())) {
            return;
        }
        // A message can arrive before initView or after the view is gone; reloading needs the
        // recycler view.
        if (recyclerView != null) initData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
