/*
 * Searches community posts by keyword and shows the results page by page in an XRecyclerView, with
 * pull-to-refresh and load-more. The initial keyword comes from the TYPE extra, and onCreate
 * searches right away if it is non-empty. search posts the keyword, plus the user id when logged
 * in, to a paged endpoint. handleSearchResult reads the refreshing and loadingMore flags set by
 * onRefresh and onLoadMore to decide whether to replace or append, and the failure path reads the
 * same flags to stop the list and roll back pageNum. Share handlers for WeChat, QQ and Weibo are
 * created here and exposed as public fields. The accelerometer listener that drives automatic
 * video fullscreen is active only between onResume and onPause.
 */
package com.brirono.xbs.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirono.http.LoginState;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.EsCommunity;
import com.brirono.xbs.data.resp.EsCommunityResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.CommunityAdapter2;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 圈子搜索列表
 */

public class CirCleSearchActivity extends BaseActivity implements View.OnClickListener,
        XRecyclerView.IRecyclerViewListener, WbShareCallback {

    private XRecyclerView listView;
    private CommunityAdapter2 adapter;
    private EditText keywordEdit;

    /**
     * The same list instance is handed to the adapter, and the append path grows it in place
     * before notifying the inserted range.
     */
    private List<EsCommunity> communities;

    private SensorManager sensorManager;
    /**
     * Registered with the accelerometer in onResume and removed in onPause.
     */
    private JCVideoPlayer.JCAutoFullscreenListener orientationListener;

    private boolean paused;

    /**
     * pageNum is 1-based and goes into the request path. pageSize starts at 6 and is raised to 10
     * by the first refresh, staying at 10 afterwards.
     */
    private int pageNum = 1, pageSize = 6;
    /**
     * Set by the delayed refresh and load-more tasks. When both are false, a result is treated as
     * a fresh search that replaces the list.
     */
    private boolean refreshing, loadingMore;
    private String type;

    //微信
    public IWXAPI wxApi;

    //QQ
    public Tencent tencentApi;
    //微博
    public WbShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cir_cle_search);
        initViews();
        // A missing TYPE extra leaves the edit text empty, so no search runs at start.
        String search = keywordEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(search))
            search();
    }

    private void initViews() {
        type = getIntent().getStringExtra("TYPE");
        communities = new ArrayList<>();

        keywordEdit = findView(R.id.zone_search);
        listView = findView(R.id.rv_search_list);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationListener = new JCVideoPlayer.JCAutoFullscreenListener();

        //微信、QQ
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        //微博sdk
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, authInfo);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // Turns on both list gestures and routes them to onRefresh and onLoadMore here.
        listView.setRefresh(true);
        listView.setLoadMore(true);
        listView.setXRecyclerViewListener(this);

        keywordEdit.setText(type);
        adapter = new CommunityAdapter2(this, communities, keywordEdit);
        listView.setAdapter(adapter);

        findView(R.id.tv_search).setOnClickListener(this);
        findView(R.id.icon_nav_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // A search from the button requires login, while the start-up search in onCreate
                // does not check it.
                if (!LoginState.loggedIn) {
                    goLogin();
                    return;
                }
                if (!TextUtils.isEmpty(keywordEdit.getText().toString())) {
                    // A new keyword always restarts at page 1.
                    pageNum = 1;
                    search();
                } else {
                    showToast("请输入搜索关键字");
                }
                break;
            case R.id.icon_nav_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards QQ share results to a ShareListener, which shows a toast on error or cancel.
        Tencent.handleResultData(data, new ShareListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * qq分享回调
     */
    public class ShareListener implements IUiListener {

        /**
         * Instances are created only inside this activity, as the shareListener field and in
         * onActivityResult.
         */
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

    /**
     * 搜索
     */
    public void search() {
        EsCommunity communitySearch = new EsCommunity();
        communitySearch.setSearch(keywordEdit.getText().toString());
        if (LoginState.loggedIn) {
            // The login user id is sent only when logged in; anonymous searches leave it unset.
            communitySearch.setLoginUserId(AppConfig.userId);
        }

        String json = JsonUtils.toJson(communitySearch);
        // Page and size are path segments; for example, page 2 with size 10 posts to
        // searchCommunity/2/10.
        ApiClient.post(this, "a/communityNoLogin/searchCommunity/" + pageNum + "/" + pageSize, json, new HttpCallback() {
            @Override
            public void onSuccess(String response, Call call, Response response2) {
                EsCommunityResp resp = JsonUtils.fromJson(response, EsCommunityResp.class);
                handleSearchResult(resp);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // On failure, a refresh stops with a false result, and a load-more rolls pageNum
                // back so the next attempt asks for the same page again. For example, page 3
                // fails, pageNum returns to 2, and the next load-more asks for 3 once more.
                if (refreshing) {
                    refreshing = false;
                    listView.stopRefresh(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    pageNum--;
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void handleSearchResult(EsCommunityResp resp) {
        // Stops whichever indicator is running before the response is looked at.
        if (refreshing) {
            listView.stopRefresh(true);
        } else if (loadingMore) {
            listView.stopLoadMore();
        }

        // A null response turns off load-more and leaves the list contents and flags as they were.
        if (resp == null) {
            listView.setLoadMore(false);
        } else {
            List<EsCommunity> datas = resp.getData();

            // A page with fewer than 6 items is read as the last page. For example, 4 items turn
            // load-more off, and 6 or more keep it on.
            if (datas == null || datas.size() < 6) {
                listView.setLoadMore(false);
            } else {
                listView.setLoadMore(true);
            }

            // A refresh replaces the whole list with the new page.
            if (refreshing) {
                refreshing = false;
                if (datas != null) {
                    communities.clear();
                    communities.addAll(datas);
                    adapter.setData(communities);
                }
            } else if (loadingMore) {
                loadingMore = false;
                if (datas != null) {
                    // Appends at the end and notifies only the new range: 12 existing plus 6 new
                    // gives an insert at 12 with a count of 6.
                    communities.addAll(communities.size(), datas);
                    adapter.notifyItemRangeInserted(communities.size() - datas.size(), datas.size());
                } else {
                    listView.stopLoadMore();
                }
            } else {
                // A plain search clears the list and notifies the adapter before filling it with
                // the new results.
                communities.clear();
                adapter.notifyDataSetChanged();
                if (datas != null) {
                    communities.addAll(datas);
                    adapter.setData(datas);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh runs 2000 ms later, and both flags are set inside the delayed task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                pageNum = 1;
                pageSize = 10;
                // A blank keyword cancels the refresh at once without a request.
                String keyword = keywordEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    search();
                } else {
                    refreshing = false;
                    listView.stopRefresh(true);
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // pageNum is advanced before the request, and the failure branch in search undoes
                // it.
                pageNum++;
                if (!TextUtils.isEmpty(keywordEdit.getText().toString())) {
                    search();
                } else {
                    loadingMore = false;
                    listView.stopLoadMore();
                }
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        sensorManager.unregisterListener(orientationListener);
        // Leaving the screen stops all video playback.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWbShareSuccess() {

    }

    @Override
    public void onWbShareCancel() {

    }

    @Override
    public void onWbShareFail() {

    }

    /**
     * A public instance of the QQ share listener.
     */
    public ShareListener shareListener = new ShareListener();
}
