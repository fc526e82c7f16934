/*
 * Shows one of five kinds of community lists the user owns, chosen by the "DATA_TYPE" intent
 * extra, in a single XRecyclerView with pull-to-refresh and load-more paging. initAdapter picks
 * the list and adapter and starts the first load. onRefresh and onLoadMore later set the shared
 * pageIndex and the isRefreshing or isLoadingMore flag, then call the matching load method, whose
 * HTTP callback hands the parsed response to a handle method that replaces or extends the list.
 * The activity also sets up WeChat, QQ and Weibo share objects and forwards their results, and it
 * turns accelerometer-driven video fullscreen on and off with the resume and pause lifecycle.
 */
package com.brirono.xbs.ui.activity;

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

import com.brirono.http.callback.HttpCallback;
import com.brirono.provider.video.JCVideoPlayer;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.CommunityLibrary;
import com.brirono.xbs.data.bean.CommunityMilieu;
import com.brirono.xbs.data.bean.CommunityQuestion;
import com.brirono.xbs.data.bean.EsCommunity;
import com.brirono.xbs.data.resp.CommunityLibraryResp;
import com.brirono.xbs.data.resp.CommunityMilieuResp;
import com.brirono.xbs.data.resp.CommunityQuestionResp;
import com.brirono.xbs.data.resp.EsCommunityResp;
import com.brirono.xbs.tool.json.JsonUtils;
import com.brirono.xbs.ui.adapter.AnswerAdapter2;
import com.brirono.xbs.ui.adapter.CollectAdapter;
import com.brirono.xbs.ui.adapter.LibraryAdapter;
import com.brirono.xbs.ui.adapter.MilieuAdapter;
import com.brirono.xbs.ui.adapter.QuestionAdapter;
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
 * Acts as its own click, list-event and Weibo share listener, so the recycler view, toolbar button
 * and share handler all call back into this one instance.
 */
public class UserZoneDetailActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener, WbShareCallback {
    /**
     * The three share clients are created once in initViews; QQ results arrive through
     * onActivityResult and Weibo results through onNewIntent.
     */
    public WbShareHandler shareHandler;
    public Tencent tencent;
    public IWXAPI wxApi;

    /**
     * One-based page number placed in every request URL; all five lists share it, since only one
     * list is active per activity.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the server; the handle methods test for a short page against the literal
     * 10, so the two must match.
     */
    private int pageSize = 10;
    /**
     * Mode flags set by the delayed runnables in onRefresh and onLoadMore and cleared by the
     * handle methods or onError; when both are false, a response is treated as a plain first load.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private XRecyclerView recyclerView;

    // 传递过来的列表数据类型
    private String dataType;

    // 圈子各种数据
    private List<CommunityMilieu> milieus;
    /**
     * Only the list matching dataType is ever allocated; the others stay null, and each adapter is
     * given the same list object that the handle methods later change in place.
     */
    private List<CommunityLibrary> libraries;
    private List<CommunityQuestion> questions;
    private List<CommunityQuestion> answers;
    private List<EsCommunity> collects;

    // 圈子各个数据列表适配器
    private MilieuAdapter milieuAdapter;
    /**
     * As with the lists, only the adapter for the current dataType is created, so any code path
     * must go through the dataType dispatch before touching one.
     */
    private LibraryAdapter libraryAdapter;
    private QuestionAdapter questionAdapter;
    private AnswerAdapter2 answerAdapter;
    private CollectAdapter collectAdapter;

    /**
     * Used only to feed accelerometer events to the video player's auto-fullscreen listener
     * between onResume and onPause.
     */
    private SensorManager sensorManager;
    private JCVideoPlayer.AutoFullscreenListener orientationListener;

    /**
     * Public QQ share listener instance; onActivityResult passes a newly built ShareListener to
     * the QQ SDK instead.
     */
    public ShareListener shareListener = new ShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_zone_detail);
        // initViews must run first because initAdapter reads dataType and sets the adapter on
        // recyclerView, both of which initViews assigns.
        initViews();
        initAdapter();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView tv_center = findView(R.id.tv_center);

        //圈子数据类型的获取
        dataType = getIntent().getStringExtra("DATA_TYPE");
        // The title is optional; if it is missing or empty, the toolbar keeps its layout text.
        String title = getIntent().getStringExtra("ZONE_TITLE");

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // The Weibo SDK is installed with this app key, redirect URL and scope list before the
        // share handler is created and registered.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WB_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        WbSdk.install(this, authInfo);
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // Both refresh and load-more start enabled; after each response, load-more is switched off
        // or on according to the size of the page that came back.
        recyclerView = findView(R.id.rv_zone);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);
        recyclerView.setLoadMore(true);

        // 视频横竖屏具体实现
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Created here but registered with the sensor manager only in onResume.
        orientationListener = new JCVideoPlayer.AutoFullscreenListener();

        if (!TextUtils.isEmpty(title)) {
            tv_center.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // The left toolbar text is the only view wired to this listener, so it is the only case
        // and simply closes the screen.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    /**
     * 用来判断传递过来的列表数据种类，然后加载相应的适配器
     */
    private void initAdapter() {
        // The "DATA_TYPE" extra must be present, because a switch on a null String throws
        // NullPointerException; a value other than "1" to "5" leaves every list and adapter null
        // and starts no load.
        switch (dataType) {
            case "1":
                //圈子动态类型
                milieus = new ArrayList<>();
                milieuAdapter = new MilieuAdapter(this, milieus);
                recyclerView.setAdapter(milieuAdapter);
                loadMilieus();
                break;
            case "2":
                libraries = new ArrayList<>();
                libraryAdapter = new LibraryAdapter(this, libraries);
                recyclerView.setAdapter(libraryAdapter);
                loadLibraries();
                break;
            case "3":
                //问题列表类型
                questions = new ArrayList<>();
                questionAdapter = new QuestionAdapter(this, questions);
                recyclerView.setAdapter(questionAdapter);
                loadQuestions();
                break;
            case "4":
                //评论列表类型
                answers = new ArrayList<>();
                answerAdapter = new AnswerAdapter2(this, answers);
                recyclerView.setAdapter(answerAdapter);
                loadAnswers();
                break;
            case "5":
                //收藏类型
                collects = new ArrayList<>();
                collectAdapter = new CollectAdapter(this, collects);
                recyclerView.setAdapter(collectAdapter);
                loadCollects();
                break;
        }
    }

    /**
     * Requests one page of the user's collected items; for example, pageIndex 2 and pageSize 10
     * give "a/u/communityLogin/getMyCommunityCollect/2/10".
     */
    public void loadCollects() {
        String url = "a/u/communityLogin/getMyCommunityCollect/" + pageIndex + "/" + pageSize;
        apiClient.request(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // The JSON body is parsed into EsCommunityResp, and null or missing data is
                // handled downstream in handleCollectsResponse.
                EsCommunityResp resp = JsonUtils.fromJson(result, EsCommunityResp.class);
                handleCollectsResponse(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The flag of the mode in progress is cleared, so the next pull or scroll can start
                // a new request; a failed load-more also steps pageIndex back.
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Ends the pull indicator first, then merges the page into collects according to the mode flag
     * that was set when the request started.
     */
    private void handleCollectsResponse(EsCommunityResp resp) {
        // refreshComplete(true) signals success here, in contrast to the false passed on network
        // error.
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }

        // With no response object there is nothing further to show, so load-more is turned off and
        // the list is left as it is.
        if (resp == null) {
            // 没有数据
            recyclerView.setLoadMore(false);
        } else {
            List<EsCommunity> data = resp.getData();
            if (data == null) {
                // 没有数据
                recyclerView.setLoadMore(false);
            } else {
                // A page shorter than pageSize is taken as the last one: 7 items turn load-more
                // off, while exactly 10 keep it on for another request.
                if (data.size() < 10) {
                    recyclerView.setLoadMore(false);
                } else {
                    recyclerView.setLoadMore(true);
                }

                // A refresh replaces the whole list with page 1, so items loaded earlier by
                // scrolling are dropped.
                if (isRefreshing) {
                    isRefreshing = false;
                    collects.clear();
                    collects.addAll(data);
                    collectAdapter.setData(collects);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    if (data != null) {
                        // New items go at the end, and the insert notice starts at the old size;
                        // with 20 items and a page of 10, the size becomes 30 and items 20 to 29
                        // are reported.
                        collects.addAll(collects.size(), data);
                        collectAdapter.notifyItemRangeInserted(collects.size() - data.size(), data.size());
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                } else {
                    // Neither flag set means the first load from initAdapter or a reload from
                    // onActivityResult, both with pageIndex 1, so the list is replaced.
                    collects.clear();
                    collects.addAll(data);
                    collectAdapter.setData(collects);
                }
            }
        }
    }

    /**
     * 圈子动态的加载
     */
    private void loadMilieus() {
        // Same request and paging pattern as loadCollects, against the milieu endpoint, with the
        // response parsed as CommunityMilieuResp.
        String url = "a/u/communityLogin/getMyCommunityMilieu/" + pageIndex + "/" + pageSize;
        apiClient.request(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityMilieuResp milieuResp = JsonUtils.fromJson(result, CommunityMilieuResp.class);
                handleMilieusResponse(milieuResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Mirrors handleCollectsResponse for the milieu list: null response or data turns load-more
     * off, refresh or first load replaces the list, and load-more appends.
     */
    private void handleMilieusResponse(CommunityMilieuResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            // 没有数据
            recyclerView.setLoadMore(false);
        } else {
            List<CommunityMilieu> data = resp.getData();
            if (data == null) {
                // 没有数据
                recyclerView.setLoadMore(false);
            } else {
                if (data.size() < 10) {
                    recyclerView.setLoadMore(false);
                } else {
                    recyclerView.setLoadMore(true);
                }

                if (isRefreshing) {
                    isRefreshing = false;
                    milieus.clear();
                    milieus.addAll(data);
                    milieuAdapter.setData(milieus);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    if (data != null) {
                        milieus.addAll(milieus.size(), data);
                        milieuAdapter.notifyItemRangeInserted(milieus.size() - data.size(), data.size());
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                } else {
                    milieus.clear();
                    milieus.addAll(data);
                    milieuAdapter.setData(milieus);
                }
            }
        }
    }

    /**
     * 资料展示列表的加载
     */
    private void loadLibraries() {
        // Same paging pattern against the library endpoint, with the response parsed as
        // CommunityLibraryResp.
        String url = "a/u/communityLogin/getMyCommunityLibrary/" + pageIndex + "/" + pageSize;
        apiClient.request(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityLibraryResp resp = JsonUtils.fromJson(result, CommunityLibraryResp.class);
                handleLibrariesResponse(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Applies the same rules as the other handlers to the libraries list and libraryAdapter.
     */
    private void handleLibrariesResponse(CommunityLibraryResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            // 没有数据
            recyclerView.setLoadMore(false);
        } else {
            List<CommunityLibrary> data = resp.getData();
            if (data == null) {
                // 没有数据
                recyclerView.setLoadMore(false);
            } else {
                if (data.size() < 10) {
                    recyclerView.setLoadMore(false);
                } else {
                    recyclerView.setLoadMore(true);
                }
                if (isRefreshing) {
                    isRefreshing = false;
                    libraries.clear();
                    libraries.addAll(data);
                    libraryAdapter.setData(libraries);

                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    if (data != null) {
                        libraries.addAll(libraries.size(), data);
                        libraryAdapter.notifyItemRangeInserted(libraries.size() - data.size(), data.size());
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                } else {
                    libraries.clear();
                    libraries.addAll(data);
                    libraryAdapter.setData(libraries);
                }
            }
        }
    }

    /**
     * Same paging pattern against the question endpoint, with the response parsed as
     * CommunityQuestionResp.
     */
    private void loadQuestions() {
        String url = "a/u/communityLogin/getMyCommunityQuestion/" + pageIndex + "/" + pageSize;
        apiClient.request(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityQuestionResp questionResp = JsonUtils.fromJson(result, CommunityQuestionResp.class);
                handleQuestionsResponse(questionResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void handleQuestionsResponse(CommunityQuestionResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            // 没有数据
            recyclerView.setLoadMore(false);
        } else {
            List<CommunityQuestion> data = resp.getData();
            // Null data and a short page are folded into one test here, and unlike the collect,
            // milieu and library handlers, the code below still runs when data is null.
            if (data == null || data.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }

            if (isRefreshing) {
                isRefreshing = false;
                questions.clear();
                // The list is cleared and the adapter told before the null check, so a refresh
                // that returns no data leaves the question list empty instead of unchanged.
                questionAdapter.notifyDataSetChanged();
                if (data != null) {
                    questions.addAll(data);
                    questionAdapter.setData(questions);
                }
            } else if (isLoadingMore) {
                isLoadingMore = false;
                if (data != null) {
                    questions.addAll(questions.size(), data);
                    questionAdapter.notifyItemRangeInserted(questions.size() - data.size(), data.size());
                } else {
                    recyclerView.loadMoreComplete();
                }
            } else {
                // Replaces the list on a first load or a reload after an activity result, clearing
                // it even when data is null.
                questions.clear();
                questionAdapter.notifyDataSetChanged();
                if (data != null) {
                    questions.addAll(data);
                    questionAdapter.setData(questions);
                }
            }
        }
    }

    /**
     * 获取评论列表数据
     * <p/>
     * 变量 answerAdapter 延迟初始化（在 initAdapter 方法中）
     */
    public void loadAnswers() {
        // Answers come from their own endpoint but share the question model, so the response is
        // parsed as CommunityQuestionResp and held as CommunityQuestion items.
        String url = "a/u/communityLogin/getMyCommunityAnswer/" + pageIndex + "/" + pageSize;
        apiClient.request(this, url, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                CommunityQuestionResp questionResp = JsonUtils.fromJson(result, CommunityQuestionResp.class);
                handleAnswersResponse(questionResp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete(false);
                    isRefreshing = false;
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    pageIndex--;
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }

    private void handleAnswersResponse(CommunityQuestionResp resp) {
        if (isRefreshing) {
            recyclerView.refreshComplete(true);
        } else if (isLoadingMore) {
            recyclerView.loadMoreComplete();
        }
        if (resp == null) {
            // 没有数据
            recyclerView.setLoadMore(false);
        } else {
            List<CommunityQuestion> data = resp.getData();
            if (data == null || data.size() < 10) {
                recyclerView.setLoadMore(false);
            } else {
                recyclerView.setLoadMore(true);
            }

            // Every list change is guarded by this check, so null data leaves the answers
            // currently shown untouched in any mode.
            if (data != null) {
                if (isRefreshing) {
                    isRefreshing = false;
                    answers.clear();
                    answers.addAll(data);
                    answerAdapter.setData(answers);
                } else if (isLoadingMore) {
                    isLoadingMore = false;
                    if (data != null) {
                        answers.addAll(answers.size(), data);
                        answerAdapter.notifyItemRangeInserted(answers.size() - data.size(), data.size());
                    } else {
                        recyclerView.loadMoreComplete();
                    }
                } else {
                    answers.clear();
                    answers.addAll(data);
                    answerAdapter.setData(answers);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The request starts 2000 ms after the pull on a fresh Handler, and the flag and page
        // reset happen inside the runnable, just before the load, not when the gesture occurs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the load so the response handler knows to replace the list and to
                // call refreshComplete.
                isRefreshing = true;
                pageIndex = 1;
                reloadCurrentPage();
            }
        }, 2000);
    }

    /**
     * 刷新时重新加载当前列表的数据
     */
    private void reloadCurrentPage() {
        // Sends the reload to the load method for the current dataType; the caller must set
        // pageIndex and the mode flag first, because the load methods read only these fields.
        switch (dataType) {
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
                loadCollects();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoadingMore = true;
                // The page number moves forward before the request so that the URL asks for the
                // next page. Only onRefresh() and onActivityResult set it back to 1.
                pageIndex++;
                loadNextPage();
            }
        }, 2000);
    }

    /**
     * 上拉加载下一页的数据
     */
    private void loadNextPage() {
        // Same dispatch as reloadCurrentPage; the result differs only because onLoadMore has
        // already set isLoadingMore and advanced pageIndex.
        switch (dataType) {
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
                loadCollects();
                break;
        }
    }

    /**
     * Weibo share results reach these three callbacks through shareHandler.doResultIntent in
     * onNewIntent, and none of them does anything.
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

    /*只是用来视频横竖屏旋转，传感器监听的代码*/
    @Override
    protected void onResume() {
        // The default accelerometer drives JCVideoPlayer's auto-fullscreen listener at normal rate
        // while the activity is in the foreground.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops orientation events and releases every video player whenever the activity leaves
        // the foreground, so playback does not go on in the background.
        sensorManager.unregisterListener(orientationListener);
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    /* 分享需要的回调 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any of these five request codes reloads page 1 of the current list without
        // setting either flag, so the handler takes its plain-load branch and replaces the list;
        // after that, every result is passed to the QQ SDK with a new ShareListener.
        if (requestCode == 1000 || requestCode == 1100 || requestCode == 1200 || requestCode == 1300 || requestCode == 1400) {
            pageIndex = 1;
            reloadCurrentPage();
        }

        // QQ回调
        Tencent.handleResultData(data, new ShareListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The Weibo SDK returns share results in a new intent, which is handed to shareHandler
        // with this activity as the WbShareCallback.
        super.onNewIntent(intent);
        // 微博回调
        shareHandler.doResultIntent(intent, this);
    }

    /**
     * QQ share listener; its constructor is private, so only this activity creates instances, and
     * of the three callbacks only onError does anything.
     */
    public class ShareListener implements IUiListener {
        private ShareListener() {
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
            // Shows the SDK's error message after the fixed prefix, and completion or cancel give
            // the user no feedback.
            showToast("分享错误" + error.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    }
}
