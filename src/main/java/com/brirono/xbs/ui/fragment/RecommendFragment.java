/*
 * Shows a paged list of community posts from the community search endpoint, ordered with value 3,
 * in an XRecyclerView that starts with load-more on and pull-to-refresh off. The first load,
 * refresh, load-more and resume all go through requestCommunities. The refreshing and loadingMore
 * flags are set just before a request and tell handleCommunityResponse whether to replace rows or
 * append them. pageIndex is shared state: load-more raises it, refresh and resume reset it to 1,
 * and a failed load-more lowers it again. An accelerometer listener for video auto-fullscreen is
 * registered on resume and removed on pause, when all videos are also released.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import com.brirono.http.ApiClient;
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

public class RecommendFragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {
    public XRecyclerView xrv;

    /**
     * The same list instance goes to the adapter's constructor and to setData, and it is changed
     * in place rather than replaced.
     */
    private List<EsCommunity> esCommunity;
    private EsCommunityAdapter adapter;

    /**
     * Set on the first pause and never cleared, so every later resume while the fragment is
     * user-visible reloads the first page.
     */
    private boolean wasPaused;
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;
    /**
     * A 1-based page number placed in the request path; after two load-mores the path ends in
     * /3/6.
     */
    private int pageIndex = 1;
    private int pageSize = 6;

    /**
     * These flags record which gesture started the request in flight; when both are clear, the
     * response is from the first load or a resume.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone_all;
    }

    @Override
    protected void initView() {
        xrv = (XRecyclerView) findView(R.id.xrv);
        xrv.setRefresh(false);
        xrv.setLoadMore(true);
        xrv.setXRecyclerViewListener(this);

        esCommunity = new ArrayList<>();
        adapter = new EsCommunityAdapter(this, esCommunity);
        xrv.setAdapter(adapter);

        // getActivity must be non-null here, since the sensor manager is fetched from the host
        // activity.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
    }

    @Override
    protected void loadData() {
        requestCommunities();
    }

    //分页查询社区列表
    public void requestCommunities() {
        EsCommunity community = new EsCommunity();
        // The user id is sent only when logged in; otherwise the field stays unset in the JSON
        // body.
        if (HttpsContext.isLogin) {
            community.setLoginUserId(AppConfig.userId);
        }
        community.setOrderBy(3);
        String params = JsonUtils.toJson(community);

        // The page goes in the path as /pageIndex/pageSize, for example /1/6 on first load, and
        // the body is the serialised filter.
        ApiClient.postJson(this,"a/communityNoLogin/searchCommunity/" + pageIndex + "/" + pageSize, params, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                EsCommunityResp esCommunityResp = JsonUtils.fromJson(data, EsCommunityResp.class);
                handleCommunityResponse(esCommunityResp);

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On failure the indicator is closed and the flag cleared. The list keeps its
                // rows, and a failed load-more steps pageIndex back so that page is asked again.
                if(refreshing) {
                    refreshing = false;
                    xrv.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    pageIndex -= 1;
                    xrv.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Closes whichever indicator the flags name, sets load-more from the size of the page, then
     * replaces rows on refresh, appends them on load-more, and replaces them otherwise.
     */
    private void handleCommunityResponse(EsCommunityResp resp) {

        if(refreshing) {
            xrv.refreshComplete(true);
        } else if (loadingMore) {
            xrv.loadMoreComplete();
        }

        // When the response could not be parsed, load-more is switched off and the list and flags
        // are left as they are.
        if(resp == null) {
            xrv.setLoadMore(false);
        } else {
            // The threshold is the literal 6, not pageSize: a full page of 6 keeps load-more on,
            // while 5 rows or no data turn it off.
            List<EsCommunity> data = resp.getData();
            //判断是否开启加载更多
            if (data != null && data.size() >= 6) {
                xrv.setLoadMore(true);
            } else {
                xrv.setLoadMore(false);
            }

            if(refreshing) {
                refreshing = false;
                if (data != null) {
                    esCommunity.clear();
                    esCommunity.addAll(data);
                    adapter.setData(esCommunity);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if(data != null) {
                    esCommunity.addAll(esCommunity.size(), data);
                    // Example: 6 rows shown plus 6 appended gives a size of 12, so the insert
                    // starts at 12 - 6 = 6 with a count of 6.
                    adapter.notifyItemRangeInserted(esCommunity.size() - data.size(), data.size());
                } else {
                    xrv.loadMoreComplete();
                }
            } else {
                // First-load and resume path: clearing and notifying first removes stale rows even
                // when data is null.
                esCommunity.clear();
                adapter.notifyDataSetChanged();
                if(data != null) {
                    esCommunity.addAll(data);
                    adapter.setData(esCommunity);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The flag and page change only when the runnable fires, about 2000 ms after the gesture,
        // on the looper of the thread that created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageIndex=1;
                requestCommunities();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // Raised before the request goes out; onError lowers it if this page fails.
                pageIndex+=1;
                requestCommunities();
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        if(sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // With both flags clear, the response takes the replace branch, so the list restarts from
        // page 1.
        if (wasPaused && isUserVisible) {
            pageIndex = 1;
            requestCommunities();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        wasPaused = true;
        if(sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        // Stops any video playback while the fragment is in the background.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }
}
