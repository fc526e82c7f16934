/*
 * Shows a paged community feed in an XRecyclerView and plays videos inside it. loadCommunities
 * posts a JSON filter with the page number and size in the URL, and the result goes to
 * showCommunities. That method replaces or appends to the list the adapter shares, depending on
 * whether a refresh or a load-more set its flag. onRefresh and onLoadMore set those flags and
 * pageNo after a two-second delay. While the fragment is resumed, an accelerometer listener drives
 * video auto-fullscreen, and pausing releases all videos.
 */
package com.brirono.xbs.ui.fragment;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import com.brirono.http.callback.HttpCallback;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.shop.EsCommunity;
import com.brirono.xbs.data.resp.EsCommunityResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.EsCommunityAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class NewFragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {

    public XRecyclerView recyclerView;
    private List<EsCommunity> communities;
    private EsCommunityAdapter adapter;
    /**
     * Set by the first onPause and never cleared, so every later resume while visible reloads page
     * 1.
     */
    private boolean wasPaused;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private int pageNo = 1;
    /**
     * A page with at least this many items is taken as a sign that more may follow.
     */
    private int pageSize = 6;
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone_all;
    }

    @Override
    protected void initView() {
        recyclerView = findView(R.id.xrv);
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);

        communities = new ArrayList<>();
        // The adapter receives the same list instance, so changes to communities only show once
        // the adapter is notified or given the list again.
        adapter = new EsCommunityAdapter(this, communities);
        recyclerView.setAdapter(adapter);

        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
    }

    @Override
    protected void loadData() {
        loadCommunities();
    }

    public void loadCommunities() {
        EsCommunity community = new EsCommunity();
        // The login user id is sent only for a logged-in user; anonymous requests leave it unset.
        if (HttpsContext.isLogin) {
            community.setLoginUserId(AppConfig.userId);
        }
        community.setOrderBy(2);
        String param = JsonUtils.toJson(community);
        // Paging lives in the URL: pageNo 2 with pageSize 6 posts to
        // a/communityNoLogin/searchCommunity/2/6.
        loadingHelper.post(NewFragment.this, "a/communityNoLogin/searchCommunity/" + pageNo + "/" + pageSize, param, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                EsCommunityResp resp = JsonUtils.fromJson(data, EsCommunityResp.class);
                showCommunities(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The active mode flag is cleared; a failed load-more steps pageNo back, so the
                // next load-more asks for the same page again.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageNo = pageNo - 1;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Stops whichever spinner the active mode started, then sets load-more: a null response turns
     * it off, a page of 4 with pageSize 6 turns it off, and 6 or more keep it on. A refresh
     * replaces the list, a load-more appends, and any other load, such as the first load or a
     * resume, clears and refills it.
     */
    private void showCommunities(EsCommunityResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<EsCommunity> es = resp.getData();
            if (es != null && es.size() >= pageSize) {
                recyclerView.setLoadMore(true);
            } else {
                recyclerView.setLoadMore(false);
            }
            if (isRefreshing) {
                isRefreshing = false;
                if (es != null) {
                    communities.clear();
                    communities.addAll(es);
                    adapter.setData(communities);
                }
            } else if (isLoadingMore) {
                isLoadingMore = false;
                if (es != null) {
                    communities.addAll(communities.size(), es);
                    // The range starts at the old size: with 6 items and 6 new ones, addAll brings
                    // the size to 12 and items 6 to 11 are announced.
                    adapter.notifyItemRangeInserted(communities.size() - es.size(), es.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                communities.clear();
                adapter.notifyDataSetChanged();
                if (es != null) {
                    communities.addAll(es);
                    adapter.setData(communities);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flag and page are set inside the delayed task, so they change only when the request
        // is actually sent; the Handler runs on the thread that called onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageNo = 1;
                loadCommunities();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                pageNo = pageNo + 1;
                loadCommunities();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so the sensor listener runs only while the
        // fragment is resumed.
        if (sensorManager != null){
            Sensor sensor = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Reloads after a pause only while visible; it fetches page 1 again and replaces the list
        // with it.
        if (wasPaused && isUserVisible) {
            pageNo = 1;
            loadCommunities();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        wasPaused = true;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        // Stops any playing video when the fragment leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

}
