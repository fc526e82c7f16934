/*
 * Shows the community feed for the logged-in user in a SmartRefreshLayout, eight posts per page,
 * and keeps counts and follow states in step through EventBus messages. Pull-to-refresh resets
 * page and the noMoreData latch before lazyLoad; load-more increments page. lazyLoad posts the
 * request, and updateList replaces the list for page 1 or appends otherwise, setting the latch
 * when a page comes back null or short. onBusMsg sends focus, comment, liked and circle_share
 * messages to in-place item updates keyed by list position. An accelerometer listener for video
 * auto-fullscreen is registered on resume and removed on pause, along with releasing all videos.
 */
package com.brirono.xbs.ui.fragment.zone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.ui.adapter.CircleAdapter;
import com.brirono.xbs.ui.activity.zone.CirCleActivity;
import com.brirono.xbs.ui.fragment.AppLoadFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 圈子列表，按当前登录用户加载
 */

public class CirCle1Fragment extends AppLoadFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CircleAdapter adapter;
    private int page = 1;
    private List<CommunityMilieu> milieus;
    /**
     * Image sizes in pixels, filled from dimension resources in initData; they are public, and
     * this fragment is passed to CircleAdapter.
     */
    public int smallImageSize, largeImageSize, mediumImageSize;
    /**
     * Set when a page returns null or fewer than eight items; lazyLoad returns early while it is
     * set, and only the refresh callback clears it.
     */
    private boolean noMoreData;
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl);
        recyclerView = (RecyclerView) findView(R.id.rv);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Closes the refresh header after a 1500 ms delay, independent of when the request
                // below finishes.
                refreshLayout.finishRefresh(1500);
                recyclerView.scrollToPosition(0);
                // The outer field is named explicitly because the callback parameter shadows it;
                // clearing both no-more states lets later load-mores reach lazyLoad again.
                CirCle1Fragment.this.refreshLayout.setNoMoreData(false);
                noMoreData = false;
                page = 1;
                lazyLoad();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                // page is incremented before the request; onFailed decrements it if the load
                // fails.
                page++;
                lazyLoad();
            }
        });
        milieus = new ArrayList<>();
        CirCleActivity milieuActivity = (CirCleActivity) getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets its data later, when updateList passes milieus through setMilieus.
        adapter = new CircleAdapter(milieuActivity, CirCle1Fragment.this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Keeps up to 12 recycled views of view type 0.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
    }

    @Override
    protected void initData() {
        largeImageSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp180);
        mediumImageSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp130);
        smallImageSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.dp110);
        // 默认加载数据
        refreshLayout.autoRefresh();
    }

    public void lazyLoad() {
        if (noMoreData) {
            return;
        }
        CommunityMilieu communityMilieu = new CommunityMilieu();
        User user = new User();
        // Only the logged-in user is set in the body; no author filter is set, so the request
        // covers posts from all users.
        user.setId(AppConfig.userId);
        communityMilieu.setLoginUser(user);
        BeanListRequest request = new BeanListRequest<CommunityMilieu>("/a/communityNoLogin/getALLListCommunityMilieu/", RequestMethod.POST, CommunityMilieu.class);
        request.setRequestBody(communityMilieu);
        // The fixed page size of 8 must match the short-page check in updateList.
        request.path(page).path(8);
        sendRequest(request, new HttpListener<BaseResp<List<CommunityMilieu>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityMilieu>> response) {
                if (response != null) {
                    updateList(response.getData());
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // A failed later page is asked for again on the next load-more.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Flips the follow status on every post by the given author, so all of that author's posts
     * change together: "1" becomes "0", "0" becomes "1", and any other value becomes "-1". The
     * whole list is then handed back to the adapter.
     */
    public void toggleFollow(String followUserId) {
        for (CommunityMilieu circleInfo : milieus) {
            User resultUser = circleInfo.getUser();
            if (resultUser != null && resultUser.getId().equals(followUserId)) {
                if ("1".equals(circleInfo.getFollowStatus())) {
                    circleInfo.setFollowStatus("0");
                } else if ("0".equals(circleInfo.getFollowStatus())) {
                    circleInfo.setFollowStatus("1");
                } else {
                    circleInfo.setFollowStatus("-1");
                }
            }
        }
        adapter.setMilieus(milieus);
    }

    private void updateList(List<CommunityMilieu> milieuList) {
        // Page 1 comes from a refresh. Null data swaps in an empty-state view. Non-null data puts
        // the RecyclerView back if it was swapped out (its parent is null) and replaces all items.
        if (page == 1) {
            if (milieuList == null) {
                refreshLayout.finishRefresh();
                // Inflated with no parent because setRefreshContent attaches it.
                View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, null);
                refreshLayout.setRefreshContent(emptyView);
            } else {
                if (recyclerView.getParent() == null) {
                    refreshLayout.setRefreshContent(recyclerView);
                }
                milieus.clear();
                milieus.addAll(milieuList);
                adapter.setMilieus(milieus);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (milieuList != null) {
                milieus.addAll(milieus.size(), milieuList);
                // With 8 items shown and 8 new ones, the insert is reported at position 8 for 8
                // items.
                adapter.notifyItemRangeInserted(milieus.size() - milieuList.size(), milieuList.size());
            }
        }
        // For example, 5 items on a page sets the latch and stops load-more; a full 8 keeps it
        // open.
        if (milieuList == null || milieuList.size() < 8) {
            noMoreData = true;
            refreshLayout.setNoMoreData(true);
        }
    }

    @Override
    public void onResume() {
        // The accelerometer listener lets the playing video switch to fullscreen automatically; it
        // is registered only while the fragment is resumed.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            // Leaving the screen also stops and releases any playing video.
            JCVideoPlayer.releaseAllVideos();
        }
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Subscribe
    public void onBusMsg(BusMsg busMsg) {
        String busType = busMsg.getBusType();
        if ("focus".equals(busType)) {
            toggleFollow((String) busMsg.getBusData());
        } else if ("comment".equals(busType)) {
            // The position comes boxed and is cast to int; positions outside milieus are ignored.
            int commentPos = (int) busMsg.getBusData();
            if (milieus != null && milieus.size() > commentPos) {
                CommunityMilieu circleInfo = milieus.get(commentPos);
                circleInfo.setCommentNumber(circleInfo.getCommentNumber() + 1);
                adapter.notifyItemChanged(commentPos);
            }
        } else if ("liked".equals(busType)) {
            Map busData = (Map) busMsg.getBusData();
            // The map holds POSITION as an Integer and STATE and COUNT as Strings; COUNT is parsed
            // in updateLike.
            updateLike((int) busData.get("POSITION"), (String) busData.get("STATE"), (String) busData.get("COUNT"));
        } else if ("circle_share".equals(busType)) {
            Map data = (Map) busMsg.getBusData();
            int position = (int) data.get("POSITION");
            String count = (String) data.get("COUNT");
            updateShareCount(position, count);
        }
    }

    public void updateLike(int position, String state, String count) {
        if (milieus != null && milieus.size() > position) {
            CommunityMilieu circleInfo = milieus.get(position);
            circleInfo.setLikedstatus(state);
            // Integer.valueOf throws NumberFormatException if count is not a decimal number.
            circleInfo.setLikedNumber(Integer.valueOf(count));
            adapter.notifyItemChanged(position);
        }
    }

    private void updateShareCount(int position, String count) {
        if (milieus != null && milieus.size() > position) {
            CommunityMilieu circleInfo = milieus.get(position);
            circleInfo.setShareNumber(Integer.valueOf(count));
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once for the same view, and EventBus throws if a subscriber is
        // registered twice, so the check skips a repeat registration.
        if (!EventBus.getDefault().isRegistered(this)) { //如果EventBus没有注册，则先注册一次
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onStart; the next onStart registers again.
        EventBus.getDefault().unregister(this); // 解除观察者绑定
        super.onDestroyView();
    }
}
