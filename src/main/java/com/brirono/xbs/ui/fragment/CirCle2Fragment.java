/*
 * Shows one user's community posts as a paged list with pull-to-refresh and load-more, for the
 * user id given to newInstance. onRefresh and onLoadMore set a flag and the page after two
 * seconds. loadData3 then posts the request with both the viewer's id (when logged in) and the
 * profile user's id, and handleResponse replaces or appends items according to the flag. The
 * accelerometer listener for video auto-fullscreen is registered on resume and removed on pause,
 * and every resume after a pause reloads the first page.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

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
import com.brirono.xbs.ui.activity.CirCleUserInfoActivity;
import com.brirono.xbs.ui.adapter.CommunityMilieuUserAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CirCle2Fragment extends LoadFragment implements XRecyclerView.IRecyclerViewListener {
    private XRecyclerView recyclerView;
    private int page = 1;
    private int pageSize = 10;
    private CommunityMilieuUserAdapter adapter;
    private List<CommunityMilieu> milieus;
    private boolean refreshing;
    private boolean loadingMore;
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;
    private String userId;

    /**
     * Use this rather than the constructor, so that the id travels in the arguments Bundle, which
     * the system restores when it recreates the fragment; initViews reads it back from there.
     */
    public static CirCle2Fragment newInstance(String userId) {
        CirCle2Fragment fragment = new CirCle2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userId);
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
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);
        recyclerView.setXRecyclerViewListener(this);
        // The host must be a CirCleUserInfoActivity, or this cast throws ClassCastException.
        CirCleUserInfoActivity activity = (CirCleUserInfoActivity) getActivity();
        milieus = new ArrayList<>();
        adapter = new CommunityMilieuUserAdapter(activity, this, milieus);
        recyclerView.setAdapter(adapter);
        View view = View.inflate(appContext, R.layout.view_line, null);
        recyclerView.b(view);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
        // Read in initViews, which runs before initData, so userId is set before the first
        // loadData3.
        userId = getArguments().getString("USER_ID");
    }

    @Override
    protected void initData() {
       loadData3();
    }

    public void loadData3() {
        CommunityMilieu milieu = new CommunityMilieu();
        User user = new User();
        if (LoginState.isLogin){
            user.setId(AppConfig.userId);
        }
        milieu.setLoginUser(user);
        User u = new User();
        // The profile owner goes in user and the viewer goes in loginUser; a null userId leaves
        // user without an id.
        u.setId(userId);
        milieu.setUser(u);
        String json = JsonUtil.toJson(milieu);
        // Uses the same endpoint and paging as the general feed, but with ten items per page; for
        // example, the first load requests ".../1/10".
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
                    // Undoes the increment made in onLoadMore, so the next load-more asks for the
                    // same page again.
                    page--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void handleResponse(CommunityMilieuResp resp) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            recyclerView.setLoadMore(false);
        } else {
            List<CommunityMilieu> data = resp.getData();
            // Ten or more items keep load-more on; nine or fewer turn it off.
            if (data != null && data.size() >= pageSize) {
                recyclerView.setLoadMore(true);
            } else {
                recyclerView.setLoadMore(false);
            }
            if (refreshing) {
                refreshing = false;
                // Unlike the general feed, a refresh empties the backing list even when data is
                // null.
                milieus.clear();
                if (data != null) {
                    milieus.addAll(data);
                    adapter.setData(milieus);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if (data != null) {
                    milieus.addAll(milieus.size(), data);
                    // The start index is the size before appending: 10 items shown plus 10
                    // received gives positions 10 to 19.
                    adapter.notifyItemRangeInserted(milieus.size() - data.size(), data.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // On the first load or a reload from onResume neither flag is set, so the list is
                // emptied and then filled again.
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
        // A Handler created here is bound to the main thread's looper, so the flag, the page and
        // the request all change on that thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                page = 1;
                loadData3();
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
                loadData3();
            }
        }, 2000);
    }

    private boolean paused;

    @Override
    public void onPause() {
        paused = true;
        // sensorManager is set in initViews when the view is first created, which happens before
        // the fragment is first resumed or paused.
        sensorManager.unregisterListener(sensorListener);
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    public void onResume() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Unlike the general feed, there is no visibility check here: every resume after the first
        // pause reloads page 1 and leaves the refresh and load-more flags untouched.
        if (paused){
            page = 1;
            loadData3();
        }
       super.onResume();
    }
}
