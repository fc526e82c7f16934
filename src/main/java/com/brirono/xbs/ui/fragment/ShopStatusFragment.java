/*
 * Shows the user's commodity orders for one transaction status, given when the fragment is
 * created, in an XRecyclerView with pull-to-refresh and load-more. Every load goes through
 * requestOrders, which posts the status as JSON to a paged endpoint. onOrdersLoaded then reads the
 * isRefreshing and isLoadingMore flags to decide whether to replace, append to or rebuild the
 * records list it shares with the adapter. Pausing marks the list so that the next resume fetches
 * the first page again.
 */
package com.brirono.xbs.ui.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommodityPurchaseRecord;
import com.brirono.xbs.data.resp.CommodityPurchaseRecordResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.OrderRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopStatusFragment extends BaseFragment implements XRecyclerView.IRecyclerViewListener {

    private XRecyclerView recyclerView;
    private OrderRecordAdapter adapter;
    private List<CommodityPurchaseRecord> records;
    /**
     * This is the 1-based page number sent in the request path. Load-more raises it before the
     * request and lowers it again on failure, so if page 3 fails it falls back to 2 and the next
     * attempt asks for 3 again.
     */
    private int pageNum = 1;
    /**
     * This is the number of rows per request. The end-of-data test in onOrdersLoaded uses the
     * literal 10, which matches this value.
     */
    private int pageSize = 10;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean needsReload;
    private String transactionStatus;

    /**
     * Stores the status under "VALUE". initViews reads it back through getArguments(), so the
     * fragment needs its arguments set this way.
     */
    public static ShopStatusFragment newInstance(String value) {
        ShopStatusFragment fragment = new ShopStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VALUE", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        records = new ArrayList<>();
        // The adapter and the fragment share this same list, so the screen changes only when the
        // list is edited and a notify or setData call follows.
        adapter = new OrderRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);

        transactionStatus = getArguments().getString("VALUE");
    }

    @Override
    protected void initData() {
        requestOrders();
    }

    /**
     * Relies on initViews having run, because it reads transactionStatus and its callbacks use
     * recyclerView.
     */
    public void requestOrders() {
        CommodityPurchaseRecord record = new CommodityPurchaseRecord();
        record.setTransactionStatus(transactionStatus);
        // Only the status goes in the body; the page and size go in the path, for example
        // myOrderList/2/10 for the second page.
        httpHelper.postJson(this, "a/u/commodity/myOrderList/"+pageNum+"/"+pageSize, JsonUtils.toJson(record), new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommodityPurchaseRecordResp data = JsonUtils.fromJson(result, CommodityPurchaseRecordResp.class);
                onOrdersLoaded(data);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // Undoes the increment made by onLoadMore so that the failed page is requested
                    // again next time.
                    --pageNum;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void onOrdersLoaded(CommodityPurchaseRecordResp data) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }

        // If the reply could not be parsed, load-more is switched off and the rows already shown
        // stay as they are.
        if (data == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<CommodityPurchaseRecord> list = data.getData();
            // A short page means there is no more data: 7 rows on page 2 switch load-more off,
            // while a full 10 keep it on.
            if (list == null || list.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }

            if (isRefreshing) {
                isRefreshing = false;
                if (list != null) {
                    records.clear();
                    records.addAll(list);
                    adapter.setData(records);
                }
            } else if (isLoadingMore) {
                isLoadingMore = false;
                if (list != null) {
                    records.addAll(records.size(), list);
                    // The new rows go at the tail. With 20 rows before and 10 added, the insert
                    // starts at 30 - 10 = 20 and covers 10 items.
                    adapter.notifyItemRangeInserted(records.size() - list.size(), list.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // With neither flag set, this is the first load or a resume reload, so the old
                // rows are cleared and notified before the new page fills the list.
                records.clear();
                adapter.notifyDataSetChanged();
                if (list != null) {
                    records.addAll(list);
                    adapter.setData(records);
                }
            }
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The flag and the page reset are applied only when the 2000 ms delay ends, on the looper
        // of the thread that called onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageNum = 1;
                initData();
            }
        }, 2000);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the request so that onOrdersLoaded or onError can treat
                // this reply as an append.
                isLoadingMore = true;
                ++pageNum;
                initData();
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any later resume fetches the first page again.
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsReload stays false until the first pause, so the first resume skips this. With both
        // flags clear, the reply takes the rebuild branch in onOrdersLoaded.
        if (needsReload) {
            pageNum = 1;
            initData();
        }
    }
}
