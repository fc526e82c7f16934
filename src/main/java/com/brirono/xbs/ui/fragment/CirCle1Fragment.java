/*
 * Shows a paged community feed in a list with pull-to-refresh and load-more, fetching pageSize
 * items per request and sending the logged-in user's id when there is one. onRefresh and
 * onLoadMore wait two seconds, set the refreshing or loadingMore flag and adjust page, and then
 * call loadData2. handleResponse then uses those flags to replace or append items and to clear the
 * flag. The adapter is given the same milieus list, so each change to the list is followed by an
 * adapter notification. While resumed, the fragment also listens to the accelerometer for video
 * auto-fullscreen, and it releases all videos when paused.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityMilieu;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.CommunityMilieuResp;
import com.brirono.xbs.tool.util.JsonUtil;
import com.brirono.xbs.ui.activity.CirCleActivity;
import com.brirono.xbs.ui.adapter.CommunityMilieuAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CirCle1Fragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;
    /**
     * One-based page number. It is reset to 1 on refresh and on resume, goes up by one for each
     * load-more, and goes back down by one when a load-more fails.
     */
    private int page = 1;
    private int pageSize = 6;
    private CommunityMilieuAdapter adapter;
    private List<CommunityMilieu> milieus;
    private boolean refreshing;
    private boolean loadingMore;
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rvx;
    }

    @Override
    protected void initViews() {
        recyclerView = (XRecyclerView) findView(R.id.xrv);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);
        CirCleActivity activity = (CirCleActivity) getActivity();
        milieus = new ArrayList<>();
        adapter = new CommunityMilieuAdapter(activity, this, milieus);
        recyclerView.setAdapter(adapter);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
    }

    @Override
    protected void initData() {
        loadData2();
    }

    public void loadData2(){
        CommunityMilieu milieu = new CommunityMilieu();
        User user = new User();
        // When no one is logged in, the user object is still sent, but with no id set.
        if (LoginState.isLogin){
            user.setId(AppConfig.userId);
        }
        milieu.setLoginUser(user);
        String json = JsonUtil.toJson(milieu);
        // The page and page size are part of the path; for example, the second load-more after the
        // first load requests ".../3/6".
        requestHelper.post(this, "a/communityNoLogin/getALLListCommunityMilieu/" + page + "/" + pageSize,json, new HttpCallback() {
            @Override
            public void onSuccess(String returnMsg, Call call, Response response) {
                CommunityMilieuResp resp = JsonUtil.fromJson(returnMsg, CommunityMilieuResp.class);
                handleResponse(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    // Undoes the increment made in onLoadMore, so the next attempt asks for the
                    // same page again.
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void handleResponse(CommunityMilieuResp resp) {
        // The list's refresh or load-more indicator is stopped first, whatever the response holds.
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<CommunityMilieu> data = resp.getData();
            // A full page means more items may follow: with pageSize 6, six items keep load-more
            // on, while four items, or none, turn it off.
            if (data != null && data.size() >= pageSize) {
                recyclerView.setLoadMore(true);
            } else {
                recyclerView.setLoadMore(false);
            }
            if (refreshing) {
                refreshing = false;
                // A refresh that returns null data keeps the items already shown.
                if (data != null) {
                    milieus.clear();
                    milieus.addAll(data);
                    adapter.setData(milieus);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if (data != null) {
                    milieus.addAll(milieus.size(), data);
                    // The inserted range starts at the old size: with 6 items shown and 6 more
                    // received, the size becomes 12 and positions 6 to 11 are announced.
                    adapter.notifyItemRangeInserted(milieus.size() - data.size(), data.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // Neither flag is set on the first load or on the reload from onResume, so the
                // list is emptied before it is filled again.
                milieus.clear();
                adapter.notifyDataSetChanged();
                if (data != null) {
                    milieus.addAll(data);
                    adapter.setData(milieus);
                }
            }
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // A Handler created here is bound to the main thread's looper, so after the 2000 ms delay
        // the flag and page are changed and the request is started on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                loadData2();
            }
        }, 2000);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                page++;
                loadData2();
            }
        }, 2000);
    }

    /**
     * Set in onPause and never cleared, so every resume after the first pause can reload page 1.
     */
    private boolean paused;

    @Override
    public void onResume() {
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The reload needs the inherited isUserVisible to be true. It resets page but not the
        // flags, so handleResponse takes the branch that replaces the whole list.
        if (paused && isUserVisible) {
            page = 1;
            loadData2();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;
        if (sensorManager != null) {
            // The listener is removed and all videos are released together, so nothing keeps
            // playing or reacting to the sensor while the fragment is paused.
            sensorManager.unregisterListener(sensorListener);
            JCVideoPlayer.releaseAllVideos();
        }
        super.onPause();
    }
}
