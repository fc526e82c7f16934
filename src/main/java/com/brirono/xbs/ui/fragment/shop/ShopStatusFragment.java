/*
 * Lists the user's purchase records for one transaction status, fetched page by page with POST
 * requests whose body carries that status. The refresh and load-more callbacks wait two seconds,
 * set refreshing or loadingMore, move page and call loadOrders through initData. updateList reads
 * the flag to decide whether to replace or append records, then clears it, and onFailed steps page
 * back after a failed load-more. After any pause, resume reloads page 1.
 */
package com.brirono.xbs.ui.fragment.shop;

import android.os.Bundle;
import android.os.Handler;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.CommodityPurchaseRecord;
import com.brirono.xbs.ui.adapter.PurchaseRecordAdapter;
import com.brirono.xbs.ui.fragment.AppBaseFragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

public class ShopStatusFragment extends AppBaseFragment implements XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private PurchaseRecordAdapter adapter;
    private boolean refreshing;
    private boolean loadingMore;
    private List<CommodityPurchaseRecord> records;
    /**
     * Transaction status sent in every request body, read from the "VALUE" argument in initView.
     */
    private String status;
    private boolean paused;
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    /**
     * The status goes into the arguments bundle rather than a field, so initView can read it back
     * and it is kept when the system re-creates the fragment.
     */
    public static ShopStatusFragment newInstance(String status) {
        ShopStatusFragment fragment = new ShopStatusFragment();
        Bundle args = new Bundle();
        args.putString("VALUE", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        records = new ArrayList<>();
        // The adapter wraps the same records list that updateList clears and fills.
        adapter = new PurchaseRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);
        // Requires creation through newInstance; otherwise getArguments() returns null and this
        // line throws.
        status = getArguments().getString("VALUE");
    }

    @Override
    protected void initData() {
        loadOrders();
    }

    public void loadOrders() {
        CommodityPurchaseRecord purchaseRecord = new CommodityPurchaseRecord();
        purchaseRecord.setTransactionStatus(status);
        BeanListRequest request = new BeanListRequest<CommodityPurchaseRecord>("/a/u/commodity/myOrderList/", RequestMethod.POST, CommodityPurchaseRecord.class);
        request.setRequestBody(purchaseRecord);
        // page and pageSize are added as path segments after the base path, page first.
        request.path(page).path(pageSize);
        sendRequest(request, new HttpListener<BaseResp<List<CommodityPurchaseRecord>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommodityPurchaseRecord>> response) {
                updateList(response.getData());
            }

            @Override
            public void onFailed(String code, String message) {
                // Only the flag for the mode in progress is cleared, and a failed load-more steps
                // page back. A plain load that fails resets nothing.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void updateList(List<CommodityPurchaseRecord> response) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        // A page of at least pageSize items (10) leaves load-more enabled; a shorter, empty or
        // null page disables it.
        if (response != null && response.size() >= pageSize) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }

        if (refreshing) {
            refreshing = false;
            if (response != null) {
                records.clear();
                records.addAll(response);
                adapter.setRecords(records);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (response != null) {
                // Appends at the end and notifies only the new range; 10 existing plus 10 new
                // reports 10 items inserted at position 10.
                records.addAll(records.size(), response);
                adapter.notifyItemRangeInserted(records.size() - response.size(), response.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // A plain load clears and notifies before refilling, so a null response leaves an
            // empty list on screen.
            records.clear();
            adapter.notifyDataSetChanged();
            if (response != null) {
                records.addAll(response);
                adapter.setRecords(records);
            }
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                // Refresh restarts at page 1, and the old records stay visible until updateList
                // replaces them.
                page = 1;
                initData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // page is advanced before the request; a failure steps it back in onFailed.
                page++;
                initData();
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume that follows a pause reloads from page 1; if no refresh or load-more is
        // pending, updateList replaces the whole list.
        if (paused) {
            page = 1;
            initData();
        }
    }
}
