/*
 * Shows one of five paged lists of the signed-in user's zone content, picked by the "DATA_TYPE"
 * intent extra: "1" scenes (milieus), "2" libraries, "3" questions, "4" answers and "5" collected
 * communities. Each list type has a load method that sends a GET request built from page and
 * pageSize, and a show method that merges the result into that type's list and adapter.
 * Pull-to-refresh and load-more callbacks set the shared page, refreshing and loadingMore fields
 * after a two second delay, then call the same load methods. EventBus messages and activity
 * results patch single rows in place. An accelerometer listener for video auto-fullscreen is
 * registered in onResume and removed in onPause, and share SDK handles are created up front and
 * exposed as public fields.
 */
package com.brirono.xbs.ui.activity.zone;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.shop.EsCommunity;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.bean.zone.CommunityQuestion;
import com.brirono.xbs.ui.adapter.UserZoneLibraryAdapter;
import com.brirono.xbs.ui.adapter.CommunityQuestionAdapter2;
import com.brirono.xbs.ui.adapter.TroubleAdapter;
import com.brirono.xbs.ui.adapter.MilieuAdapter;
import com.brirono.xbs.ui.adapter.CommunityAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户自己的圈子相关的页面
 */
public class UserZoneDetailActivity extends AppBaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {
    /**
     * Share API handles created in initViews; they are public so code holding a reference to this
     * activity can use them.
     */
    public IWXAPI wxApi;
    public Tencent tencentApi;
    public WbShareHandler weiboShareHandler;
    private XRecyclerView recyclerView;
    /**
     * One-based page sent with every list request: onRefresh resets it to 1, onLoadMore adds 1,
     * and a failed load-more subtracts 1 again. For example, if a request for page 2 fails, page
     * returns to 1, so the next scroll asks for page 2 again.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Together with loadingMore, tells the show methods what kind of load is in flight. When both
     * are false, as on the first load started from initAdapter, the show methods replace the list.
     */
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Answers are held as CommunityQuestion beans because the answers request is built with that
     * class.
     */
    private List<CommunityQuestion> answers;
    private TroubleAdapter answerAdapter;
    private List<CommunityQuestion> questions;  //我的问题
    private CommunityQuestionAdapter2 questionAdapter;
    private List<CommunityMilieu> milieus;  //我的场景
    private MilieuAdapter milieuAdapter;
    private List<CommunityLibrary> libraries;
    private UserZoneLibraryAdapter libraryAdapter;
    private List<EsCommunity> communities; //我收藏的社区
    private CommunityAdapter communityAdapter;

    /**
     * Holds "1" to "5". Only the list and adapter pair for this value is ever created, so the
     * other lists stay null, which is why the bus handlers and onActivityResult check for null.
     */
    private String dataType;
    private SensorManager sensorManager;
    /**
     * Listener from the video player that turns the accelerometer reading into automatic
     * fullscreen; it is attached only between onResume and onPause.
     */
    private JCVideoPlayer.AutoFullscreenListener sensorListener;
    public int largeImageSize;
    public int mediumImageSize;
    public int smallImageSize;
    /**
     * Width aliases: single, double and triple are set to the large, medium and small sizes
     * respectively.
     */
    public int singleImageWidth, doubleImageWidth, tripleImageWidth;
    /**
     * Passed to Tencent.handleResultData in onActivityResult so QQ share results reach this
     * activity.
     */
    public QqShareListener qqShareListener = new QqShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_zone_detail);
        // initViews must run before initAdapter, because initAdapter switches on dataType and
        // installs adapters into recyclerView, and both are set in initViews.
        initViews();
        initAdapter();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.tv_center);
        // The caller must supply this extra; switching on a null String in initAdapter throws a
        // NullPointerException.
        dataType = getIntent().getStringExtra("DATA_TYPE");
        String zoneTitle = getIntent().getStringExtra("ZONE_TITLE");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // Registers the Weibo SDK with an app key, redirect address and permission scope list
        // before the share handler below is created and registered.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        recyclerView = (XRecyclerView) findViewById(R.id.rv_zone);
        recyclerView.setXRecyclerViewListener(this);
        // Both gestures start enabled; after each response the show methods switch load-more on or
        // off depending on how many items came back.
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorListener=new JCVideoPlayer.AutoFullscreenListener();

        largeImageSize = getResources().getDimensionPixelOffset(R.dimen.dp180);
        mediumImageSize = getResources().getDimensionPixelOffset(R.dimen.dp130);
        smallImageSize = getResources().getDimensionPixelOffset(R.dimen.dp110);
        // For example, a single image gets the dp180 size and three images get dp110 each, all
        // converted to whole pixels by getDimensionPixelOffset.
        singleImageWidth = largeImageSize; doubleImageWidth = mediumImageSize; tripleImageWidth = smallImageSize;

        // The title is overridden only by a non-empty extra; otherwise the layout's own text
        // stays.
        if(!TextUtils.isEmpty(zoneTitle)){
            textTitle.setText(zoneTitle);
        }
    }

    /**
     * Exposes the inherited sendRequest through a public generic method, so callers outside the
     * activity can send requests with a typed listener.
     */
    public <T> void executeRequest(com.yanzhenjie.nohttp.rest.Request<T> request, HttpListener<T> listener) {
        sendRequest(request, listener);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_left){
            finish();
        }
    }


    /**
     * Creates only the list and adapter for dataType and starts the first load with page 1 and
     * both flags false. An unknown value matches no case, leaving the recycler view with no
     * adapter and sending no request.
     */
    private void initAdapter() {
        switch (dataType){
            case "1":
                milieus = new ArrayList<CommunityMilieu>();
                milieuAdapter = new MilieuAdapter(UserZoneDetailActivity.this, milieus);
                recyclerView.setAdapter(milieuAdapter);
                loadMilieus();
                break;
            case "2":
                libraries = new ArrayList<>();
                libraryAdapter = new UserZoneLibraryAdapter(UserZoneDetailActivity.this, libraries);
                recyclerView.setAdapter(libraryAdapter);
                loadLibraries();
                break;
            case "3":
                questions = new ArrayList<>();
                questionAdapter = new CommunityQuestionAdapter2(UserZoneDetailActivity.this, questions);
                recyclerView.setAdapter(questionAdapter);
                loadQuestions();
                break;
            case "4":
                answers = new ArrayList<>();
                answerAdapter = new TroubleAdapter(UserZoneDetailActivity.this, answers);
                recyclerView.setAdapter(answerAdapter);
                loadAnswers();
                break;
            case "5":
                communities = new ArrayList<>();
                communityAdapter = new CommunityAdapter(UserZoneDetailActivity.this, communities);
                recyclerView.setAdapter(communityAdapter);
                loadCommunities();
                break;
        }
    }

    //加载我收藏的社区
    public void loadCommunities() {
        // Collected communities for the current page; page and pageSize are given to path in that
        // order, so the values at call time decide which slice is fetched.
        BeanListRequest<EsCommunity> request = new BeanListRequest<>("/a/u/communityLogin/getMyCommunityCollect/", RequestMethod.GET, EsCommunity.class);
        request.path(page).path(pageSize);
        // The listener is untyped, so onSucceed casts the response to the expected BaseResp of a
        // list before handing its data to the show method.
        HttpListener listener = new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<List<EsCommunity>>) resp);
            }
            public void handleResponse(BaseResp<List<EsCommunity>> resp){
                showCommunities(resp.getData());
            }
            @Override
            public void onFailed(String errorType, String errorContent) {
                // A failed refresh closes the header with a false result. A failed load-more rolls
                // page back so the same page is requested next time. A failed first load, with
                // both flags false, changes nothing.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        };
        sendRequest(request, listener);
    }
    /**
     * Closes whichever indicator is active first, then sets load-more from the size of the result,
     * then merges. A null result only disables load-more and leaves the list as it was.
     */
    private void showCommunities(List<EsCommunity> datas) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (datas == null) {
            recyclerView.setLoadMore(false);
        } else {
            // A page shorter than 10 items is taken as the last one. For example, 7 items turn
            // load-more off, while exactly 10 leave it on, even if no further page follows.
            if (datas.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            // Refresh replaces the whole list and resets the flag, which was still needed above to
            // pick refreshComplete.
            if (refreshing) {
                refreshing = false;
                communities.clear();
                communities.addAll(datas);
                communityAdapter.setCommunities(communities);
            } else if (loadingMore) {
                loadingMore = false;
                // Items are appended at the end. The inserted range starts at the new size minus
                // the added count: with 20 items and 10 added, the size becomes 30, so the range
                // starts at 20 with a count of 10.
                communities.addAll(communities.size(), datas);
                communityAdapter.notifyItemRangeInserted(communities.size() - datas.size(), datas.size());
            } else {
                communities.clear();
                communities.addAll(datas);
                communityAdapter.setCommunities(communities);
            }
        }
    }
    //加载我的场景
    private void loadMilieus() {
        // Scenes for dataType "1"; the request, failure handling and paging follow the same steps
        // as loadCommunities.
        BeanListRequest<CommunityMilieu> request = new BeanListRequest<>("/a/u/communityLogin/getMyCommunityMilieu/", RequestMethod.GET, CommunityMilieu.class);
        request.path(page).path(pageSize);
        HttpListener listener = new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<List<CommunityMilieu>>) resp);
            }
            public void handleResponse(BaseResp<List<CommunityMilieu>> resp){
                showMilieus(resp.getData());
            }
            @Override
            public void onFailed(String errorType, String errorContent) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        };
        sendRequest(request, listener);
    }
    /**
     * Same merge rules as showCommunities, applied to milieus and milieuAdapter.
     */
    private void showMilieus(List<CommunityMilieu> datas) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (datas == null) {
            recyclerView.setLoadMore(false);
        } else {
            if (datas.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            if (refreshing) {
                refreshing = false;
                milieus.clear();
                milieus.addAll(datas);
                milieuAdapter.setMilieuList(milieus);
            } else if (loadingMore) {
                loadingMore = false;
                milieus.addAll(milieus.size(), datas);
                milieuAdapter.notifyItemRangeInserted(milieus.size() - datas.size(), datas.size());
            } else {
                milieus.clear();
                milieus.addAll(datas);
                milieuAdapter.setMilieuList(milieus);
            }
        }
    }
    //加载我的小书库
    private void loadLibraries() {
        // Libraries for dataType "2"; page and pageSize go into the request the same way as the
        // other loads.
        BeanListRequest<CommunityLibrary> request = new BeanListRequest<>("/a/u/communityLogin/getMyCommunityLibrary/", RequestMethod.GET, CommunityLibrary.class);
        request.path(page).path(pageSize);
        HttpListener listener = new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<List<CommunityLibrary>>) resp);
            }
            public void handleResponse(BaseResp<List<CommunityLibrary>> resp){
                showLibraries(resp.getData());
            }
            @Override
            public void onFailed(String errorType, String errorContent) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        };
        sendRequest(request, listener);
    }
    /**
     * Same merge rules as showCommunities, applied to libraries and libraryAdapter.
     */
    private void showLibraries(List<CommunityLibrary> datas) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (datas == null) {
            recyclerView.setLoadMore(false);
        } else {
            if (datas.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }
            if (refreshing) {
                refreshing = false;
                libraries.clear();
                libraries.addAll(datas);
                libraryAdapter.setLibraries(libraries);
            } else if (loadingMore) {
                loadingMore = false;
                libraries.addAll(libraries.size(), datas);
                libraryAdapter.notifyItemRangeInserted(libraries.size() - datas.size(), datas.size());
            } else {
                libraries.clear();
                libraries.addAll(datas);
                libraryAdapter.setLibraries(libraries);
            }
        }
    }
    //加载我的提问
    private void loadQuestions() {
        // Questions for dataType "3"; failure handling matches the other loads.
        BeanListRequest<CommunityQuestion> request = new BeanListRequest<>("/a/u/communityLogin/getMyCommunityQuestion/", RequestMethod.GET, CommunityQuestion.class);
        request.path(page).path(pageSize);
        HttpListener listener = new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<List<CommunityQuestion>>) resp);
            }
            public void handleResponse(BaseResp<List<CommunityQuestion>> resp){
                showQuestions(resp.getData());
            }
            @Override
            public void onFailed(String errorType, String errorContent) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        };
        sendRequest(request, listener);
    }
    /**
     * Unlike the first three show methods, this one handles a null result per mode: refresh still
     * clears the list so it shows empty, load-more keeps the existing rows, and the first load
     * clears the rows too.
     */
    private void showQuestions(List<CommunityQuestion> datas) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        // Load-more stays on only for a non-null page of at least 10 items; a null result counts
        // as the last page.
        if (datas!=null && datas.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }
        if (refreshing) {
            refreshing = false;
            questions.clear();
            if(datas != null){
                questions.addAll(datas);
                questionAdapter.setData(questions);
            }else{
                // No new data, so the adapter is told the cleared list changed and the header is
                // closed again.
                questionAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete(true);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if(datas != null){
                questions.addAll(questions.size(), datas);
                questionAdapter.notifyItemRangeInserted(questions.size() - datas.size(), datas.size());
            }else{
                recyclerView.loadMoreComplete();
            }
        } else {
            // The first load notifies the adapter after clearing, so the old rows disappear even
            // when the result is null.
            questions.clear();
            questionAdapter.notifyDataSetChanged();
            if(datas != null){
                questions.addAll(datas);
                questionAdapter.setData(questions);
            }
        }
    }
    //加载我的回答
    public void loadAnswers() {
        // Answers for dataType "4"; results are parsed as CommunityQuestion beans.
        BeanListRequest<CommunityQuestion> request = new BeanListRequest<>("/a/u/communityLogin/getMyCommunityAnswer/", RequestMethod.GET, CommunityQuestion.class);
        request.path(page).path(pageSize);
        HttpListener listener = new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                handleResponse((BaseResp<List<CommunityQuestion>>) resp);
            }
            public void handleResponse(BaseResp<List<CommunityQuestion>> resp){
                showAnswers(resp.getData());
            }
            @Override
            public void onFailed(String errorType, String errorContent) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete(false);
                    refreshing = false;
                } else if (loadingMore) {
                    loadingMore = false;
                    page -= 1;
                    recyclerView.loadMoreComplete();
                }
            }
        };
        sendRequest(request, listener);
    }
    /**
     * Same per-mode null handling as showQuestions, except that the first load does not notify the
     * adapter when the result is null.
     */
    private void showAnswers(List<CommunityQuestion> datas) {
        if (refreshing) {
            recyclerView.refreshComplete(true);
        } else if (loadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (datas!=null && datas.size() >= 10) {
            recyclerView.setLoadMore(true);
        } else {
            recyclerView.setLoadMore(false);
        }
        if (refreshing) {
            refreshing = false;
            answers.clear();
            if(datas != null){
                answers.addAll(datas);
                answerAdapter.setQuestions(answers);
            }else{
                answerAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete(true);
            }
        } else if (loadingMore) {
            loadingMore = false;
            if(datas != null){
                answers.addAll(answers.size(), datas);
                answerAdapter.notifyItemRangeInserted(answers.size() - datas.size(), datas.size());
            }else{
                recyclerView.loadMoreComplete();
            }
        } else {
            answers.clear();
            if(datas != null){
                answers.addAll(datas);
                answerAdapter.setQuestions(answers);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh starts two seconds later. Handler() binds to the looper of the thread that
        // calls onRefresh, and the flags and page change only when the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = true;
                // Refresh always fetches the first page again, whatever page was reached before.
                page = 1;
                reloadCurrentPage();
            }
        }, 2000);
    }

    /**
     * Sends the load request for the current dataType; the caller has already set page and the
     * mode flag, which decide how the result is merged.
     */
    private void reloadCurrentPage() {
        switch (dataType){
            case "1":
                loadMilieus();
                break;
            case "2":
                loadLibraries();
                break;
            case "3":
                loadQuestions();
                break;
            case "4":
                loadAnswers();
                break;
            case "5":
                loadCommunities();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = true;
                // Moves to the next page before the request; onFailed subtracts 1 if the request
                // fails.
                page += 1;
                loadNextPage();
            }
        }, 2000);
    }

    /**
     * Same dispatch as reloadCurrentPage; only the page value and loadingMore set by onLoadMore
     * differ.
     */
    private void loadNextPage() {
        switch (dataType){
            case "1":
                loadMilieus();
                break;
            case "2":
                loadLibraries();
                break;
            case "3":
                loadQuestions();
                break;
            case "4":
                loadAnswers();
                break;
            case "5":
                loadCommunities();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //sensorManager注册监听器
        if(sensorManager != null) {
            // The accelerometer feeds the auto-fullscreen listener only while the activity is in
            // the foreground.
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {

        //取消注册
        sensorManager.unregisterListener(sensorListener);
        // Stops any playing video when the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first offered to the QQ SDK, whatever the request code, before this
        // activity handles its own codes.
        Tencent.handleResultData(data, qqShareListener);
        if(requestCode == 120 && data != null){ //答主回答页面返回
            // A missing extra gives position 0. The size check skips positions out of range, and
            // the null check covers screens other than dataType "5", where communities is never
            // created.
            int communityPosition = data.getIntExtra("POSITION", 0);
            if(communities != null && communities.size() > communityPosition){
                EsCommunity communityBean = communities.get(communityPosition);
                communityBean.setAnswerNum(communityBean.getAnswerNum() + 1);
                communityAdapter.notifyItemChanged(communityPosition);
            }
        }
    }

    /**
     * 接收通知
     */
    @Subscribe
    public void onBusMsg(BusMsg busMsg) {
        // Each bus type carries its own payload type, cast directly, so a payload of another type
        // throws a ClassCastException.
        String busType = busMsg.getBusType();
        if ("focus".equals(busType)) {
            String userId = (String) busMsg.getBusData();
            updateFollowStatus(userId);
        } else if ("comment".equals(busType)) {
            // The payload is unboxed to an int row index in milieus, which exists only for
            // dataType "1".
            int position = (int) busMsg.getBusData();
            if(milieus != null && milieus.size() > position){
                CommunityMilieu milieu = milieus.get(position);
                milieu.setCommentNumber(milieu.getCommentNumber() + 1);
                milieuAdapter.notifyItemChanged(position);
            }
        } else if ("liked".equals(busType)) {
            // The map carries "POSITION" as an Integer, and "STATE" and "COUNT" as Strings.
            Map<String, Object> busData = (Map<String, Object>) busMsg.getBusData();
            updateLiked((Integer) busData.get("POSITION"), (String) busData.get("STATE"), (String) busData.get("COUNT"));
        } else if ("circle_share".equals(busType)) {
            Map<String, Object> busData = (Map<String, Object>) busMsg.getBusData();
            updateShareCount((Integer) busData.get("POSITION"), (String) busData.get("COUNT"));
        } else if("question_delete".equals(busType)){
            // Removes the question row at the sent index, if it is in range, and animates its
            // removal.
            int position = (int) busMsg.getBusData();
            if(questions != null && questions.size() > position){
                questions.remove(position);
                questionAdapter.notifyItemRemoved(position);
            }
        } else if("circle_delete".equals(busType)){
            int position = (int) busMsg.getBusData();
            if(milieus != null && milieus.size() > position){
                milieus.remove(position);
                milieuAdapter.notifyItemRemoved(position);
            }
        }
    }

    /**
     * Flips the follow status between "1" and "0" on every answer whose user id matches, so
     * several rows by one user change together. Other status values and answers without a user are
     * left alone, and the whole adapter is then reset with the list.
     */
    public void updateFollowStatus(String userId) {
        if (answers == null) {
            return;
        }
        for (CommunityQuestion questionBean : answers) {
            User user = questionBean.getUser();
            if (user == null) {
                continue;
            }
            if (user.getId().equals(userId)) {
                if ("1".equals(questionBean.getFollowStatus())) {
                    questionBean.setFollowStatus("0");
                } else if ("0".equals(questionBean.getFollowStatus())) {
                    questionBean.setFollowStatus("1");
                }
            }
        }
        answerAdapter.setQuestions(answers);
    }

    public void updateLiked(int position, String liked, String likedNumber) {
        if(milieus != null && milieus.size() > position){
            CommunityMilieu milieu = milieus.get(position);
            milieu.setLikedstatus(liked);
            // The count arrives as text; Integer.valueOf throws a NumberFormatException if it is
            // not a whole number.
            milieu.setLikedNumber(Integer.valueOf(likedNumber));
            milieuAdapter.notifyItemChanged(position);
        }
    }

    private void updateShareCount(int position, String shareCount) {
        if(milieus != null && milieus.size() > position){
            CommunityMilieu milieu = milieus.get(position);
            // Replaces the share count with the number sent, rather than adding to it.
            milieu.setShareNumber(Integer.valueOf(shareCount));
            milieuAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, and EventBus throws if the same
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy means bus messages still update rows while the activity
        // is stopped in the background.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Weibo share results need no handling here, so all three callbacks are empty.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微博客户端返回的数据
        weiboShareHandler.doResultIntent(intent, this);
    }

    /**
     * Receives QQ share results. The private constructor means only code inside this activity
     * creates it, and of its three callbacks only onError acts, showing a toast with the SDK's
     * error message.
     */
    public class QqShareListener implements IUiListener {
        private QqShareListener() {}

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {
            showToast("分享错误"+uiError.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    }
}
