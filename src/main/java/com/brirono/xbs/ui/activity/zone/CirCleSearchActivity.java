/*
 * Searches community posts by keyword and shows the results in pages inside a pull-to-refresh
 * list. A keyword from the TYPE extra fills the search box. Refresh and the search button reset
 * pageIndex to 1, load-more increments it, and each of them calls searchCommunities, which posts
 * the box text along with the page index and size. showCommunities replaces the list for page 1
 * and appends for later pages, and a failed request rolls pageIndex back. EventBus follow messages
 * flip the follow state of matching posts, and an accelerometer listener for video orientation
 * runs only while the activity is resumed.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.shop.EsCommunity;
import com.brirono.xbs.bean.user.EsSysUser;
import com.brirono.xbs.ui.adapter.CommunityListAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CirCleSearchActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {

    private SensorManager sensorManager;
    private JCVideoPlayer.OrientationListener orientationListener;
    public IWXAPI wxApi;
    public Tencent tencent;
    public WbShareHandler shareHandler;

    /**
     * These are pixel sizes read once from dimension resources in initViews and exposed as public
     * fields.
     */
    public int largeSpace;
    public int mediumSpace;
    public int smallSpace;

    private EditText searchEdit;
    /**
     * This single list is the adapter's data. Page 1 replaces its contents and later pages append
     * to it.
     */
    private List<EsCommunity> communities;
    private String keyword;
    /**
     * Pages are counted from 1, with six posts per page.
     */
    private int pageIndex = 1;
    private int pageSize = 6;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommunityListAdapter communityAdapter;
    public ShareListener shareListener = new ShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_cle_search);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        // The keyword is null when the TYPE extra is absent, and setting a null text leaves the
        // search box empty.
        keyword = intent.getStringExtra("TYPE");

        communities = new ArrayList<>();
        searchEdit = findViewById(R.id.zone_search);
        recyclerView = findViewById(R.id.rv_search);
        refreshLayout = findViewById(R.id.srl_search);
        // autoRefresh starts the first load through the refresh listener set below, which searches
        // only when the box holds a non-blank keyword.
        refreshLayout.autoRefresh();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationListener = new JCVideoPlayer.OrientationListener();

        // The WeChat and QQ API objects and the Weibo share handler are created here. The Weibo
        // SDK is installed before its handler is registered.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        searchEdit.setText(keyword);
        largeSpace = getResources().getDimensionPixelOffset(R.dimen.dp180);
        mediumSpace = getResources().getDimensionPixelOffset(R.dimen.dp130);
        smallSpace = getResources().getDimensionPixelOffset(R.dimen.dp110);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh animation ends after a fixed 1500 ms, whether or not the request has
                // finished.
                refreshLayout.finishRefresh(1500);
                pageIndex = 1;
                // Refresh and load-more skip the request when the trimmed text is blank, while the
                // search button checks the untrimmed text.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    searchCommunities();
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                // The page is advanced before the request is sent, and onFailed in
                // searchCommunities steps it back when the request fails.
                pageIndex++;
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    searchCommunities();
                }
            }
        });

        communityAdapter = new CommunityListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // The pool for view type 0 keeps up to 12 recycled views, which is two pages of six.
        pool.setMaxRecycledViews(0, 12);
        recyclerView.setRecycledViewPool(pool);
        recyclerView.setAdapter(communityAdapter);

        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.icon_nav_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_nav_back:
                finish();
                break;
            case R.id.tv_search:
                // Unlike refresh and load-more, the search button requires login, and without it
                // the requireLogin path runs.
                if (HttpsContext.isLogin) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        pageIndex = 1;
                        searchCommunities();
                    } else {
                        // An empty box clears the shown results before the toast asks for a
                        // keyword.
                        communities.clear();
                        communityAdapter.setData(communities);
                        showToast("请输入搜索关键字");
                    }
                } else {
                    requireLogin();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ share results come back through onActivityResult and are decoded by
        // Tencent.handleResultData into a new ShareListener.
        Tencent.handleResultData(data, new ShareListener());
    }

    /**
     * QQ share error and cancel are reported with toasts, and completion does nothing.
     */
    public class ShareListener implements IUiListener {
        private ShareListener() {
        }

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {
            showToast("分享错误" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            showToast("分享取消");
        }
    }

    public void searchCommunities() {
        final EsCommunity community = new EsCommunity();
        // The raw box text is sent, and the login user id is added only when a user is logged in.
        community.setSearch(searchEdit.getText().toString());
        if (HttpsContext.isLogin) {
            community.setLoginUserId(AppConfig.userId);
        }
        BeanListRequest<EsCommunity> request = new BeanListRequest<>("/a/communityNoLogin/searchCommunity/", RequestMethod.POST, EsCommunity.class);
        // The page index and then the page size are added as path values after the endpoint.
        request.path(pageIndex).path(pageSize);
        request.setRequestBody(community);
        sendRequest(request, new HttpListener<BaseResp<List<EsCommunity>>>() {
            @Override
            public void onSucceed(BaseResp<List<EsCommunity>> baseResp) {
                List<EsCommunity> data = baseResp.getData();
                // A null data list leaves the shown results unchanged.
                if (data != null) {
                    showCommunities(data);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // The rollback applies only above page 1, so pageIndex never drops below 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    private void showCommunities(List<EsCommunity> data) {
        // For page 1, the list is reattached if an empty view had replaced it, and then the
        // contents are swapped wholesale.
        if (pageIndex == 1) {
            if (data == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
                refreshLayout.setRefreshContent(view);
            } else {
                if (recyclerView.getParent() == null) {
                    refreshLayout.setRefreshContent(recyclerView);
                }
                communities.clear();
                communities.addAll(data);
                communityAdapter.setData(communities);
                communityAdapter.notifyDataSetChanged();
            }
        } else {
            if (data != null) {
                // New items are appended at the end and only that range is announced. For example,
                // with 6 shown and 6 arriving, the insert starts at position 12 - 6 = 6 and covers
                // 6 items.
                communities.addAll(communities.size(), data);
                communityAdapter.notifyItemRangeInserted(communities.size() - data.size(), data.size());
            }
        }
    }

    /**
     * Every post by the given publisher has its follow status flipped: "1" becomes "0", "0"
     * becomes "1", and any other value becomes "-1". The adapter is then given the list again.
     */
    public void updateFollowStatus(String followId) {
        for (EsCommunity community : communities) {
            EsSysUser publisher = community.getPublishUser();
            if (publisher != null) {
                String id = publisher.getId();
                if (id.equals(followId)) {
                    if ("1".equals(community.getFollowStatus())) {
                        community.setFollowStatus("0");
                    } else if ("0".equals(community.getFollowStatus())) {
                        community.setFollowStatus("1");
                    } else {
                        community.setFollowStatus("-1");
                    }
                }
            }
        }
        communityAdapter.setData(communities);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer listener is registered only while resumed. onPause unregisters it and
        // releases all videos.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(orientationListener);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Let the video player consume the back press first
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onBusMsg(BusMsg busMsg) {
        // The bus message's type field carries the publisher id, and empty ids are ignored.
        String publisherId = busMsg.getBusType();
        if (!TextUtils.isEmpty(publisherId)) {
            updateFollowStatus(publisherId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so this guard prevents a double
        // registration. The unregister happens only in onDestroy, so messages still arrive while
        // the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Weibo share outcomes are accepted but not acted on.
     */
    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }
}
