/*
 * Lists community posts six at a time in an XRecyclerView that has load-more on and
 * pull-to-refresh off; Zone2Fragment shows it as the last page of its pager. requestCommunities
 * posts a search query to a paged endpoint. onCommunitiesLoaded then uses the isRefreshing and
 * isLoadingMore flags to replace, append to or rebuild the communities list it shares with the
 * adapter. The resume and pause methods register and remove an accelerometer listener from the
 * video player. Pausing also stops all videos, and a resume after a pause refetches the first page
 * when the inherited visibility flag is set.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import com.brirono.common.https.HttpsContext;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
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

public class StakeFragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {

    public XRecyclerView recyclerView;
    private EsCommunityAdapter adapter;
    private List<EsCommunity> communities;
    private int pageNum = 1;
    /**
     * This is the number of rows per request. The end-of-data check in onCommunitiesLoaded uses
     * the literal 6 to match it.
     */
    private int pageSize = 6;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean needsReload;
    private SensorManager sensorManager;
    /**
     * The video player's accelerometer listener. It is registered in onResume and removed in
     * onPause, so it is active only between those two calls.
     */
    private JCVideoPlayer.AutoFullscreenListener sensorListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zone_all;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setRefresh(false);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);
        communities = new ArrayList<>();
        adapter = new EsCommunityAdapter(this, communities);
        recyclerView.setAdapter(adapter);
        // The sensor manager comes from the activity, so initView needs the fragment to be
        // attached. onResume and onPause skip the sensor work while this is null.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
    }

    @Override
    protected void loadData() {
        requestCommunities();
    }

    public void requestCommunities() {
        EsCommunity info = new EsCommunity();
        // The user id is added only when the user is logged in; otherwise the query goes out
        // without it.
        if (HttpsContext.isLogin) info.setLoginUserId(AppConfig.userId);
        info.setOrderBy(4);
        String json = JsonUtils.toJson(info);
        // The page and size go in the path, for example searchCommunity/3/6 for the third page of
        // six.
        ApiClient.postJson(this, "a/communityNoLogin/searchCommunity/" + pageNum + "/" + pageSize, json, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                EsCommunityResp resp = JsonUtils.fromJson(result, EsCommunityResp.class);
                onCommunitiesLoaded(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    // Undoes the increment made by onLoadMore so that the same page is asked for
                    // again: if page 3 fails, the count goes back to 2 and the next try is 3.
                    pageNum--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void onCommunitiesLoaded(EsCommunityResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }

        // If the reply could not be parsed, load-more stops and the list is left untouched.
        if (resp == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<EsCommunity> list = resp.getData();
            // Fewer than 6 rows ends paging: 4 rows turn load-more off, while 6 keep it on.
            if (list == null || list.size() < 6) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }

            if (isRefreshing) {
                isRefreshing = false;
                // The list is cleared before the null check, so a refresh that returns no list
                // leaves it empty.
                communities.clear();
                if (list != null) {
                    communities.addAll(list);
                    adapter.setData(communities);
                }
            } else if (isLoadingMore) {
                isLoadingMore = false;
                if (list != null) {
                    communities.addAll(communities.size(), list);
                    // The insert starts where the old rows ended. With 12 rows plus 6 new ones, it
                    // starts at 18 - 6 = 12 and covers 6 items.
                    adapter.notifyItemRangeInserted(communities.size() - list.size(), list.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // With no flag set, this is the first load or a resume reload, so the list is
                // rebuilt from scratch.
                communities.clear();
                adapter.notifyDataSetChanged();
                if (list != null) {
                    communities.addAll(list);
                    adapter.setData(communities);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Registers the accelerometer listener at normal delay on each resume. onPause removes it
        // again, so registrations do not pile up.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // needsReload stays false until the first pause. The reload also needs the inherited
        // isUserVisible flag to be set.
        if (needsReload && isUserVisible) {
            pageNum = 1;
            requestCommunities();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        needsReload = true;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        // Stops any video that is playing when the fragment pauses, in addition to removing the
        // sensor listener.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // The fields change only when the 2000 ms delay expires, on the looper of the calling
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefreshing = true;
                pageNum = 1;
                requestCommunities();
            }
        }, 2000);
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the request so that the reply or the error is handled as
                // an append.
                isLoadingMore = true;
                ++pageNum;
                requestCommunities();
            }
        }, 2000);
    }
}
