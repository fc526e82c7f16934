/*
 * Shows a paged feed of EsCommunity posts in an XRecyclerView, six per page. It uses a
 * NoHttp-based HttpRequest with a JSON body and a network-then-cache mode. showCommunities merges
 * each page into the communities list the adapter displays, steered by the refreshing and
 * loadingMore flags. While resumed, an accelerometer listener from JCVideoPlayer is registered. On
 * pause it is unregistered and all videos are released. Pull-to-refresh is turned off in initView,
 * though onRefresh still implements the reset-and-reload path.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.brirono.common.https.HttpsContext;
import com.brirono.https.HttpListener;
import com.brirono.https.HttpRequest;
import com.brirono.https.HttpResponse;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.shop.EsCommunity;
import com.brirono.xbs.ui.adapter.EsCommunityAdapter;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {
    public XRecyclerView recyclerView;

    private List<EsCommunity> communities;
    private EsCommunityAdapter adapter;

    private boolean refreshing;
    private boolean loadingMore;
    private SensorManager sensorManager;
    /**
     * Created in initView and registered only between onResume and onPause, so sensor callbacks
     * stop while the fragment is paused.
     */
    private JCVideoPlayer.AutoFullscreenListener videoListener;
    private boolean hasPaused;

    private int page = 1;
    private int pageSize = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone_all;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        // Refresh is disabled here while load more stays enabled, which is the reverse of what
        // showCommunities may later set for load more.
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);
        communities = new ArrayList<>();
        adapter = new EsCommunityAdapter(this, communities);
        recyclerView.setAdapter(adapter);

        // getActivity() must be non-null when initView runs or this call fails.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        videoListener = new JCVideoPlayer.AutoFullscreenListener();
    }

    @Override
    public void loadData() {
        requestData();
    }

    public void requestData() {
        EsCommunity communitySearchCondition = new EsCommunity(1);
        // The login user id is added to the search condition only when HttpsContext.isLogin is
        // true.
        if (HttpsContext.isLogin) {
            communitySearchCondition.setLoginUserId(AppConfig.userId);
        }
        HttpRequest request = new HttpRequest(AppConfig.baseUrl + "/a/communityNoLogin/searchCommunity/",
                RequestMethod.POST, EsCommunity.class, true);
        // page and pageSize are added as two request parameters in that order, beside the JSON
        // body.
        request.addParam(page);
        request.addParam(pageSize);
        request.setJsonBody(JSON.toJSONString(communitySearchCondition));
        // NoHttp's REQUEST_NETWORK_FAILED_READ_CACHE tries the network first and falls back to the
        // cached response if the network request fails.
        request.setRequestCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Request code 1 identifies this call, and both callbacks ignore any other code.
        request(1, request, new HttpListener() {
            @Override
            public void onSucceed(int what, HttpResponse response) {
                if (what == 1) {
                    // Unchecked cast: the response result is treated as a list of EsCommunity.
                    showCommunities((List<EsCommunity>) response.getResult());
                }
            }

            @Override
            public void onFailed(int what, HttpResponse response) {
                if (what == 1) {
                    if (refreshing) {
                        refreshing = false;
                        recyclerView.refreshComplete(false);
                        refreshing = false;
                    } else if (loadingMore) {
                        loadingMore = false;
                        // Reverts the increment from onLoadMore so the next load-more attempt asks
                        // for the same page.
                        page--;
                        recyclerView.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * The parameter shadows the field, so this.communities is the displayed list and communities
     * is the page just received. There is no separate null-response check; a null list simply
     * turns load more off.
     */
    private void showCommunities(List<EsCommunity> communities) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        // Fewer than 6 posts ends paging: a page of 3 disables load more, while a page of 6 keeps
        // it available.
        if (communities == null || communities.size() < 6) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        if (refreshing) {
            refreshing = false;
            if (communities != null) {
                this.communities.clear();
                this.communities.addAll(communities);
                adapter.setData(this.communities);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if (communities != null) {
                // With 12 posts shown and 6 received, positions 12 to 17 are reported as inserted.
                this.communities.addAll(this.communities.size(), communities);
                adapter.notifyItemRangeInserted(this.communities.size() - communities.size(), communities.size());
            } else {
                recyclerView.loadMoreComplete();
            }
        } else {
            // With neither flag set, as on first load or a resume reload, the list is cleared and
            // the adapter notified before the new page is filled in.
            this.communities.clear();
            adapter.notifyDataSetChanged();
            if (communities != null) {
                this.communities.addAll(communities);
                adapter.setData(this.communities);
            }
        }
    }

    @Override
    public void onResume() {
        // sensorManager is null until initView has run, hence the check before registering.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(videoListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Reloads page one only after a real pause and only while visible; no flag is set, so the
        // rebuild branch runs.
        if (hasPaused && isUserVisible) {
            page = 1;
            requestData();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        hasPaused = true;
        if (sensorManager != null) {
            // The listener is unregistered before releasing videos, so sensor callbacks cannot
            // arrive during teardown.
            sensorManager.unregisterListener(videoListener);
        }
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    // pull-to-refresh: reload from the first page
    @Override
    public void onRefresh() {
        // Flags and page change only when the runnable fires after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                requestData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                requestData();
            }
        }, 2000);
    }

}
