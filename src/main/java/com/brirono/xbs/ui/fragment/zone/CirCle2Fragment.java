/*
 * Shows one user's community posts, eight per page, in a SmartRefreshLayout; the user id comes
 * from the USER_ID argument set by newInstance. Refresh resets page and the noMoreData latch, and
 * load-more increments page. lazyLoad sends a request naming both the logged-in user and the
 * target user, and updateList replaces or appends posts and sets the latch on a null or short
 * page. EventBus comment, liked and circle_share messages update single items by position; no
 * follow handling is done here. An accelerometer listener for video fullscreen is registered on
 * resume and removed on pause.
 */
package com.brirono.xbs.ui.fragment.zone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.ui.adapter.CircleUserInfoAdapter;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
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
 * 某个用户的圈子列表，用户id由USER_ID参数传入
 */
public class CirCle2Fragment extends AppLoadFragment {
    private int page = 1;
    private String userId;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<CommunityMilieu> milieus;
    private CircleUserInfoAdapter adapter;
    private boolean noMoreData;
    /**
     * Image sizes in pixels, filled from dimension resources in initData; public fields of the
     * fragment that the adapter receives.
     */
    public int smallImageSize, largeImageSize, mediumImageSize;
    private JCVideoPlayer.AutoFullscreenListener sensorListener;
    private SensorManager sensorManager;

    /**
     * The id is kept in the arguments bundle so initView can read it back, and so it is kept when
     * the fragment is re-created.
     */
    public static CirCle2Fragment newInstance(String userId) {
        CirCle2Fragment fragment = new CirCle2Fragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_srl_rv;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.rv);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(1500);
                recyclerView.scrollToPosition(0);
                // The outer field is referenced explicitly because the parameter shadows it;
                // clearing the latch lets lazyLoad run again.
                CirCle2Fragment.this.refreshLayout.setNoMoreData(false);
                noMoreData = false;
                page = 1;
                lazyLoad();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Closes the load-more footer after 1000 ms, whether or not the request has
                // returned.
                refreshLayout.finishLoadMore(1000);
                page++;
                lazyLoad();
            }
        });
        CirCleUserInfoActivity milieuUserInfoActivity = (CirCleUserInfoActivity) getActivity();
        milieus = new ArrayList<>();
        // The adapter gets milieus later, through setMilieus in updateList.
        adapter = new CircleUserInfoAdapter(milieuUserInfoActivity, CirCle2Fragment.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Allows up to 12 recycled views of view type 0 in the pool.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(adapter);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new JCVideoPlayer.AutoFullscreenListener();
        // Requires creation through newInstance; otherwise getArguments() returns null and this
        // line throws.
        userId = getArguments().getString("USER_ID");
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
        CommunityMilieu countMilieu = new CommunityMilieu();
        // The body carries the logged-in user and, separately, the author whose posts are wanted.
        countMilieu.setLoginUser(new User(AppConfig.userId));
        User user = new User();
        user.setId(userId);
        countMilieu.setUser(user);

        BeanListRequest request = new BeanListRequest<CommunityMilieu>("/a/communityNoLogin/getALLListCommunityMilieu/", RequestMethod.POST, CommunityMilieu.class);
        request.setRequestBody(countMilieu);
        // Eight per page; updateList treats fewer than 8 as the last page.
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

    private void updateList(List<CommunityMilieu> milieuList) {
        if (page == 1) {
            // With page 1 and no data, the refresh is only finished, the items already shown stay,
            // and the check below sets the latch.
            if (milieuList == null) {
                refreshLayout.finishRefresh();
            } else {
                milieus.clear();
                milieus.addAll(milieuList);
                adapter.setMilieus(milieus);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (milieuList != null) {
                milieus.addAll(milieus.size(), milieuList);
                // 8 shown plus 8 new reports an insert at position 8 for 8 items.
                adapter.notifyItemRangeInserted(milieus.size() - milieuList.size(), milieuList.size());
            }
        }
        // A null page or one with fewer than 8 items (say 3) stops further load-more until the
        // next refresh.
        if (milieuList == null || milieuList.size() < 8) {
            noMoreData = true;
            refreshLayout.setNoMoreData(true);
        }
    }

    @Subscribe
    public void onBusMsg(BusMsg busMsg) {
        String busType = busMsg.getBusType();
        if ("comment".equals(busType)) {
            // The position is unboxed from the message; positions at or past the list size are
            // ignored.
            int commentPos = (int) busMsg.getBusData();
            if (milieus != null && milieus.size() > commentPos) {
                CommunityMilieu circleInfo = milieus.get(commentPos);
                circleInfo.setCommentNumber(circleInfo.getCommentNumber() + 1);
                adapter.notifyItemChanged(commentPos);
            }
        } else if ("liked".equals(busType)) {
            Map busData = (Map) busMsg.getBusData();
            // POSITION is an Integer, and STATE and COUNT are Strings; COUNT is parsed as an int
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
            // Integer.valueOf throws NumberFormatException if the count is not numeric.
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
    public void onPause() {
        // Relies on initView having set sensorManager and sensorListener; the player's videos are
        // released whenever the fragment pauses.
        sensorManager.unregisterListener(sensorListener);
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-registers the fullscreen listener each time the fragment becomes visible.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart may run repeatedly, and EventBus throws on a second registration of the same
        // subscriber, so the check prevents it.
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
