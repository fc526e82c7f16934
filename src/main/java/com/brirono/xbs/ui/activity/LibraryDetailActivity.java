/*
 * Displays one community library document and the actions around it. On start it sends a
 * read-count request and a library-detail request. The detail reply sets the purchase and collect
 * buttons and the price, ownership and free state, then, when it holds a docId, starts a readDoc
 * request whose host and token feed a BDocView. handleReadDoc reads fileUrl, ownerId, isFree and
 * buyStatus, and these are in place because requestReadDoc is called only from handleLibrary. One
 * click handler serves the screen and its popups, and bookmarks come back from the page's script
 * through a JavaScript bridge into a local SQLite table.
 */
package com.brirono.xbs.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.brirono.http.LoginState;
import com.brirono.http.callback.FileDownloadCallback;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CommunityCollect;
import com.brirono.xbs.data.bean.CommunityLibrary;
import com.brirono.xbs.data.bean.DocumentPublishInfo;
import com.brirono.xbs.data.bean.ReadDocResponse;
import com.brirono.xbs.data.bean.ReadDocumentResponse;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.CommunityCollectResp;
import com.brirono.xbs.data.resp.CommunityLibraryResp2;
import com.brirono.xbs.data.resp.ReadDocResponseResp;
import com.brirono.xbs.tool.db.BookmarkDbHelper;
import com.brirono.xbs.tool.util.FileUtils;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.tool.share.BitmapLoader;
import com.brirono.xbs.tool.share.QqShareHelper;
import com.brirono.xbs.tool.share.WeiboShareHelper;
import com.brirono.xbs.tool.share.WxShareHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Acts as the click listener for its own views and for every popup it inflates, and as the Weibo
 * share callback, so share results are handed back to this instance.
 */
public class LibraryDetailActivity extends BaseActivity implements View.OnClickListener, WbShareCallback {

    private TextView failText;          //浏览不了
    private BDocView docView;
    private ProgressBar progressBar;
    private TextView purchaseText, dayText, nightText, transferText, downloadText;
    private TextView collectBeforeText, collectAfterText, downloadDoneText;
    private RelativeLayout contentLayout;
    private TextView totalPageText;     //总页数

    private PopupWindow menuPopup, sharePopup, readStylePopup;
    /**
     * Last brightness chosen on the read-style slider; showReadStylePopup uses it to place the
     * slider, and setBrightness stores the clamped value back here.
     */
    private int brightness = 15;
    /**
     * Raw slider progress for text size, not the scale sent to the viewer; setFontSize turns it
     * into a scale.
     */
    private int fontSize = 10;
    /**
     * Switched by the day/night buttons; it chooses which script function is called and which of
     * the two buttons is visible.
     */
    private boolean nightMode;

    /**
     * contentUrl is the link passed to every share helper, and shareUrl is the image source loaded
     * as the share thumbnail.
     */
    private String libraryUrl, contentUrl, shareUrl;
    private String libraryId;//库的id
    private String fileTitle;//库的title
    private String fileUrl;//库的url
    private String docId;//库的docId
    private String isFree;//是否是免费资料
    private String purchasePrice;//资料价格,0或者""为免费,>0为收费
    private String fileType;//文件类型
    /**
     * Boxed value unboxed in plain if tests in handleLibrary, handleReadDoc and onClick, so
     * handleLibrary must have set it before those branches run.
     */
    private Boolean buyStatus;      //是否已购买
    private String ownerId;         //所有者id
    private BookmarkDbHelper bookmarkDbHelper;
    /**
     * Taken once when the screen is set up, so every bookmark saved from this screen carries the
     * same time.
     */
    private String currentTime;

    private IWXAPI wxApi;
    private boolean wxInstalled;
    private Tencent tencent;
    /**
     * One listener used for both QQ and Qzone shares; onActivityResult builds a separate one for
     * returned results.
     */
    private QqShareListener qqListener = new QqShareListener();
    private WbShareHandler weiboShareHandler;
    private BDocInfo docInfo;
    /**
     * First page shown when the document loads; it comes from the FILE_PAGE extra and defaults to
     * 1.
     */
    private int startPage = 1;      //开始阅读的位置
    /**
     * Kept in step with the viewer by onCurrentPageChanged; addBookmark passes it to the page
     * script and the bridge stores it with the bookmark.
     */
    private int currentPage = 1;    //当前页码
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_detail);

        // initViews must run first because it reads libraryId from the intent and binds the views
        // that the request callbacks update.
        initViews();
        loadData();
    }

    private void initViews() {
        libraryId = getIntent().getStringExtra("LIBRARY_ID");
        fileTitle = getIntent().getStringExtra("FILE_TITLE");
        // Lets a caller open the document at a saved page; without the extra, reading starts at
        // page 1.
        startPage = getIntent().getIntExtra("FILE_PAGE", 1);
        getIntent().getStringExtra("IS_SHOW");
        // Built with the user id held at creation time, so it does not follow a login made later
        // on this screen.
        contentUrl = AppConfig.baseUrl + "/communityLibrary/content/" + libraryId + "/" + AppConfig.userId;
        shareUrl = AppConfig.shareUrl;     //分享地址
        wxApi = WXAPIFactory.createWXAPI(context, "");
        // Checked once here; the WeChat share buttons read this cached value and do not look
        // again.
        wxInstalled = wxApi.isWXAppInstalled();
        tencent = Tencent.createInstance("", this);
        // The Weibo SDK is installed before the share handler is created and registered just
        // below.
        WbSdk.install(this, new AuthInfo(this, "", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();
        failText = findView(R.id.tv_fail);
        docView = findView(R.id.dv_doc);
        progressBar = findView(R.id.progressBar);
        purchaseText = findView(R.id.tv_purchase);
        dayText = findView(R.id.tv_day);
        nightText = findView(R.id.tv_night);
        transferText = findView(R.id.tv_transfer);
        downloadText = findView(R.id.tv_downLoad);
        downloadDoneText = findView(R.id.tv_downLoad2);
        collectBeforeText = findView(R.id.tv_collect_before);
        collectAfterText = findView(R.id.tv_collect_after);
        contentLayout = findView(R.id.relativeLayout);
        totalPageText=findView(R.id.tv_doc_totalPage);

        TextView titleText = findView(R.id.tv_library_title);
        if (!TextUtils.isEmpty(fileTitle)) {
            titleText.setText(fileTitle);
        }

        currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bookmarkDbHelper = new BookmarkDbHelper(this, "", null, 1);

        dayText.setOnClickListener(this);
        nightText.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        collectBeforeText.setOnClickListener(this);
        collectAfterText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        downloadDoneText.setOnClickListener(this);
        findView(R.id.tv_night).setOnClickListener(this);
        findView(R.id.icon_menu).setOnClickListener(this);
        findView(R.id.icon_library_back).setOnClickListener(this);

        // Returning true marks every long press as handled, so the view's own long-press behaviour
        // does not run.
        docView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //添加javascript接口，使其获得数据
        docView.addJavascriptInterface(new BookmarkJsBridge(),"androidM");
    }

    private void loadData() {
        // The two requests are independent; only requestLibrary leads on to loading the document.
        requestReadNum();
        requestLibrary();
    }

    private void requestReadDoc(String docId) {
        // Asks for the viewer's host, token and publish state of the given document.
        ApiClient.get(this, "a/doc/readDoc/" + docId, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                ReadDocResponseResp resp = JsonUtils.fromJson(responseString, ReadDocResponseResp.class);
                handleReadDoc(resp);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed readDoc request replaces the whole reading area with the failure text.
                totalPageText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                purchaseText.setVisibility(View.GONE);
                docView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                transferText.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
                handleFailure(response);
            }
        });
    }

    /**
     * Three outcomes depend on status: PUBLISHED loads the viewer, FAILED shows the failure text,
     * and any other status shows the transfer text meaning publishing is still in progress.
     */
    private void handleReadDoc(ReadDocResponseResp resp) {
        if (resp != null) {
            ReadDocResponse readDocResponse = resp.getData();
            String status = readDocResponse.getStatus();    //文档状态
            if (status.equals("PUBLISHED")) {
                final DocumentPublishInfo publishInfo = readDocResponse.getPublishInfo();
                final ReadDocumentResponse readInfo = readDocResponse.getReadInfo();
                String host = readInfo.getHost();
                String token = readInfo.getToken();
                // This docId comes from the read info and is the one passed to the viewer,
                // shadowing the docId field set from the library record.
                String docId = readInfo.getDocId();
                // The page count is used both for the total page label and for the preview limit
                // chosen below.
                pageCount = publishInfo.getPageCount();       //总页数

                // The file type is the text after the last dot of fileUrl, for example
                // files/report.pdf gives pdf; with no dot, lastIndexOf gives -1 and the whole URL
                // is used.
                fileType = fileUrl.substring(fileUrl.lastIndexOf(".") + 1, fileUrl.length());

                docInfo = new BDocInfo(host, docId, fileType, token)
                        .setLocalFileDir("")
                        .setTotalPage(pageCount)
                        .setDocTitle(fileTitle)
                        .setStartPage(startPage);     //跳转的位置

                //设置总页码数
                totalPageText.setText("" + String.valueOf(pageCount) + "");

                // The first match decides the preview limit: owner, free flag "1", bought, or
                // fewer than 3 pages each allow all pages, otherwise only 3. For example 10 pages,
                // not bought and not free gives 3, while a 2-page file gives 2.
                if (ownerId.equals(AppConfig.userId)) {
                    //资源作者
                    docInfo.enablePagePreview(pageCount);
                } else if (!isEmpty(isFree) && isFree.equals("1")) {
                    //免费资料
                    docInfo.enablePagePreview(pageCount);
                } else if (buyStatus) {
                    //已购买
                    docInfo.enablePagePreview(pageCount);
                } else if (pageCount < 3) {
                    docInfo.enablePagePreview(pageCount);        //可以查看的总页数小于3
                } else {
                    docInfo.enablePagePreview(3);       //只能浏览前3页
                }
                // The load-state callbacks post their view changes through this handler, so those
                // changes run on the looper of the thread that created it.
                final Handler handler = new Handler();
                try {
                    docView.setOnDocLoadStateListener(new BDocView.OnDocLoadStateListener() {
                        @Override
                        public void onDocLoadComplete() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    docView.setVisibility(View.VISIBLE);
                                    totalPageText.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onDocLoadFailed(String reason) {
                            // The toast depends on the prefix of the reason; a reason with none of
                            // these prefixes gets no toast but still switches to the failure view.
                            if (reason.startsWith("BDOCINFO_CHECK_FAILED")) {
                                showToast("bdocInfo is invalid");
                            } else if (reason.startsWith("LOAD_RENDER_FALED")) {
                                showToast("load render failed, please connect to Baidu Cloud");
                            } else if (reason.startsWith("RENDER_INTERNAL_ERROR")) {
                                reason.split("=")[1].replace(")", "");
                                showToast("render error, may be the token is expired");
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    totalPageText.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.GONE);
                                    docView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    failText.setVisibility(View.VISIBLE);
                                    transferText.setVisibility(View.GONE);
                                    purchaseText.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onCurrentPageChanged(int currentPage) {
                            // Only the field is updated; nothing is redrawn here.
                            LibraryDetailActivity.this.currentPage = currentPage;
                        }
                    });
                    // Any exception from setting up the listener or loading the document is only
                    // printed, so the views keep their loading state.
                    docView.loadDoc(docInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (status.equals("FAILED")) {
                //发布失败
                contentLayout.setVisibility(View.GONE);
                // A document whose publishing failed gets the same failure view as a failed
                // request.
                purchaseText.setVisibility(View.GONE);
                docView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                transferText.setVisibility(View.GONE);
                totalPageText.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
            } else {
                //发布中
                contentLayout.setVisibility(View.GONE);
                // While the document is still being published, only the transfer text stays
                // visible.
                purchaseText.setVisibility(View.GONE);
                docView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                failText.setVisibility(View.GONE);
                totalPageText.setVisibility(View.GONE);
                transferText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestLibrary() {
        // With no libraryId nothing is requested, so the document and buttons stay as laid out.
        if (!TextUtils.isEmpty(libraryId)) {
            // A logged-in user is sent with their id so the reply can report that user's purchase
            // and collect status; otherwise 0 is sent.
            if (LoginState.isLogin) {
                libraryUrl = "a/communityNoLogin/getLibrary/" + libraryId + "/" + AppConfig.userId;
            } else {
                libraryUrl = "a/communityNoLogin/getLibrary/" + libraryId + "/0" ;
            }
            // Also called again after a purchase succeeds, which refreshes buyStatus and reloads
            // the document with the new preview limit.
            ApiClient.get(this, libraryUrl, new HttpCallback() {
                @Override
                public void onSuccess(String responseString, Call call, Response response) {
                    CommunityLibraryResp2 resp = JsonUtils.fromJson(responseString, CommunityLibraryResp2.class);
                    handleLibrary(resp);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleFailure(response);
                }
            });
        }
    }

    private void requestReadNum() {
        // The reply body is not read; only a failure is passed on to handleFailure.
        ApiClient.get(this, "a/communityNoLogin/getLibraryReadNum/" + libraryId, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleFailure(response);
            }
        });
    }

    /**
     * Stores the access fields that handleReadDoc and the download button read later, then sets
     * the purchase and collect buttons and starts the document load.
     */
    private void handleLibrary(CommunityLibraryResp2 resp) {
        if (resp != null) {
            CommunityLibrary lib = resp.getData();
            isFree = lib.getIsFree();
            buyStatus = lib.getBuyStatus();      //是否已购买
            Log.e(TAG, "" + buyStatus);
            purchasePrice = lib.getPurchasePrice();
            ownerId = lib.getUser().getId();
            if (LoginState.isLogin) {
                String id = AppConfig.userId;
                // The owner check is made only for a logged-in user; when logged out only
                // buyStatus and the price decide.
                if (ownerId.equals(id)) {
                    purchaseText.setVisibility(View.GONE);
                } else {
                    if (buyStatus) {
                        //已购买
                        purchaseText.setVisibility(View.GONE);
                    } else {
                        //未购买且有价格时显示购买按钮,否则隐藏购买按钮
                        if (!TextUtils.isEmpty( purchasePrice) && !purchasePrice.equals("0")) {
                            // The button shows only for an unbought item whose price is neither
                            // empty nor "0"; for example a price of 9.9 shows the button with that
                            // price, while 0 hides it.
                            purchaseText.setVisibility(View.VISIBLE);
                            purchaseText.setText("" + purchasePrice + "");
                        } else {
                            purchaseText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                //未登录状态
                if (buyStatus) {
                    //已购买
                    purchaseText.setVisibility(View.GONE);
                } else {
                    //未购买且有价格时显示购买按钮,否则隐藏购买按钮
                    if (!TextUtils.isEmpty(purchasePrice) && !purchasePrice.equals("0")) {
                        // Same price rule as the logged-in branch, but without the owner check.
                        purchaseText.setVisibility(View.VISIBLE);
                        purchaseText.setText("" + purchasePrice + "");
                    } else {
                        purchaseText.setVisibility(View.GONE);
                    }
                }
            }

            String collectStatus = lib.getCollectStatus();
            // A status of "1" means already collected; any other value shows the collect button.
            if (collectStatus.equals("1")) {
                //已收藏
                collectBeforeText.setVisibility(View.GONE);
                collectAfterText.setVisibility(View.VISIBLE);
            } else {
                //未收藏
                collectBeforeText.setVisibility(View.VISIBLE);
                collectAfterText.setVisibility(View.GONE);
            }

            // fileUrl must be set before requestReadDoc, because handleReadDoc takes the file type
            // from it.
            fileUrl = lib.getFileUrl();
            docId = lib.getDocId();
            // Without a docId there is nothing to load, so the failure view is shown and no
            // readDoc request is made.
            if (!isEmpty(docId)) {
                requestReadDoc(docId);
            } else {
                contentLayout.setVisibility(View.GONE);
                purchaseText.setVisibility(View.GONE);
                docView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                transferText.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Serves the screen's buttons and the menu and share popups, because each popup registers
        // this activity as the click listener of its views.
        switch (v.getId()) {
            case R.id.icon_menu:
                showMenuPopup();
                break;
            case R.id.icon_library_back:
                finish();
                break;
            case R.id.tv_purchase:
                // Buying needs a login; a guest is sent to the login screen.
                if (LoginState.isLogin) {
                    showPurchaseDialog();
                } else {
                    toLogin();
                }
                break;
            // The day and night buttons form one toggle, and only one of them is visible at a
            // time; each press calls the matching function in the document page.
            case R.id.tv_day:
            case R.id.tv_night:
                if (nightMode) {
                    nightMode = false;
                    dayText.setVisibility(View.VISIBLE);
                    nightText.setVisibility(View.GONE);
                    docView.loadUrl("javascript:setLightOff()");
                } else {
                    nightMode = true;
                    dayText.setVisibility(View.GONE);
                    nightText.setVisibility(View.VISIBLE);
                    docView.loadUrl("javascript:setLightOn()");
                }
                break;
            case R.id.tv_collect_before:
            case R.id.tv_collect_after:
                if (LoginState.isLogin) {
                    submitCollect();
                } else {
                    toLogin();
                }
                break;
            // Both download buttons, including the one shown after a download ends, run the same
            // checks.
            case R.id.tv_downLoad:
            case R.id.tv_downLoad2:
                if (LoginState.isLogin) {
                    // A bought item or one whose free flag is "1" is downloaded; anything else
                    // opens the purchase dialog.
                    if (buyStatus) {
                        //已购买
                        showLoading("正在下载，请稍后");
                        downloadLibrary();
                    } else if (!isEmpty(isFree)) {
                        if (isFree.equals("1")) {
                            //免费资料
                            showLoading("正在下载，请稍后");
                            downloadLibrary();
                        } else {
                            //非免费，需支付
                            showPurchaseDialog();
                        }
                    } else {
                        //非免费，需支付
                        showPurchaseDialog();
                    }
                } else {
                    toLogin();
                }
                break;
            // The menu popup is closed before each of its actions.
            case R.id.rl_add:
                menuPopup.dismiss();
                addBookmark();
                break;
            case R.id.rl_read_setting:
                menuPopup.dismiss();
                showReadStylePopup();
                break;
            case R.id.rl_return:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.rl_collect:
                menuPopup.dismiss();
                if (LoginState.isLogin) {
                    collectLibrary();
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_report:
                menuPopup.dismiss();
                if (LoginState.isLogin) {
                    Intent reportIntent = new Intent(this, CommunityReportActivity.class);
                    reportIntent.putExtra("MENU_ID", libraryId);
                    reportIntent.putExtra("REPORT_TYPE", "2");
                    startActivity(reportIntent);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_share:
                menuPopup.dismiss();
                showSharePopup();
                break;
            // Opens another screen for the same library, passing its id under the LibraryId key.
            case R.id.rl_read:
                menuPopup.dismiss();
                Intent intent=new Intent(this,LibraryShitActivity.class);
                intent.putExtra("LibraryId",libraryId);
                startActivity(intent);
                break;
            case R.id.tv_wx_friend:
                sharePopup.dismiss();
                // WeChat sharing needs the app and a login; the share itself waits until the
                // thumbnail has loaded in loadShareThumbnail.
                if (wxInstalled) {
                    if (LoginState.isLogin) {
                        loadShareThumbnail(shareUrl, 1);
                    } else {
                        toLogin();
                    }
                } else {
                    showToast("");
                }
                break;
            case R.id.tv_wx_friends:
                sharePopup.dismiss();
                if (wxInstalled) {
                    if (LoginState.isLogin) {
                        loadShareThumbnail(shareUrl, 2);
                    } else {
                        toLogin();
                    }
                } else {
                    showToast("");
                }
                break;
            // QQ and Qzone shares go out at once and pass shareUrl to the helper, with no
            // thumbnail step.
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (LoginState.isLogin) {
                    shareToQq();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (LoginState.isLogin) {
                    shareToQzone();
                } else {
                    toLogin();
                }
                break;
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (LoginState.isLogin) {
                    // Weibo sharing also loads the thumbnail first and is picked out in
                    // shareHandler by code 3.
                    loadShareThumbnail(shareUrl, 3);
                } else {
                    toLogin();
                }
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
        }
    }

    /**
     * Does nothing until handleReadDoc has set fileType. Otherwise it asks the page script for
     * either page detail at currentPage or a page snapshot, and the script answers through
     * BookmarkJsBridge, which saves the row.
     */
    private void addBookmark(){
        if (fileType == null) {
            return;
        }
        if((!fileType.equals(""))&&(!fileType.equals(""))){
            //读取序列化书签数据
            docView.loadUrl("javascript:getBookMarkDetail("+currentPage +")");
        }else{
            //读取书签快照
            docView.loadUrl("javascript:getBookMarkPPT()");
        }
    }

    /**
     * Collect from the menu: on success it always shows the collected state, unlike submitCollect,
     * which decides by the reply's data.
     */
    private void collectLibrary() {
        CommunityCollect collect = new CommunityCollect();
        CommunityLibrary lib = new CommunityLibrary();
        lib.setId(libraryId);
        collect.setCommunityLibrary(lib);
        // Type "2" marks a library item in the collect record.
        collect.setFileType("2");     //收藏文库
        String object = JsonUtils.toJson(collect);
        ApiClient.post(this, "a/u/communityLogin/onlyCollect", object, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                showToast("");
                collectBeforeText.setVisibility(View.GONE);
                collectAfterText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleFailure(response);
            }
        });
    }

    /**
     * Builds a new popup on each call and overwrites menuPopup, so onDestroy only dismisses the
     * latest one.
     */
    private void showMenuPopup() {
        View menuView = LayoutInflater.from(this).inflate(R.layout.item_dialog_library, null);
        menuPopup = new PopupWindow(menuView, WRAP_CONTENT, WRAP_CONTENT, true);
        menuView.findViewById(R.id.rl_return).setOnClickListener(this);
        menuView.findViewById(R.id.rl_add).setOnClickListener(this);
        menuView.findViewById(R.id.rl_read).setOnClickListener(this);
        menuView.findViewById(R.id.rl_read_setting).setOnClickListener(this);
        menuView.findViewById(R.id.rl_collect).setOnClickListener(this);
        menuView.findViewById(R.id.rl_report).setOnClickListener(this);
        menuView.findViewById(R.id.rl_share).setOnClickListener(this);

        // A background plus outside touch lets a tap outside the popup close it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        View menuLayout = LayoutInflater.from(this).inflate(R.layout.activity_library_detail, null);
        menuPopup.showAtLocation(menuLayout, Gravity.CENTER, 0, 0);
        // The window is dimmed to half opacity while the menu is open, and the dismiss listener
        // sets it back to full.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Opens the brightness and text size sliders at the bottom of the screen without dimming the
     * window.
     */
    private void showReadStylePopup() {
        View style = LayoutInflater.from(this).inflate(R.layout.item_read_style, null);
        readStylePopup = new PopupWindow(style, MATCH_PARENT, WRAP_CONTENT, true);
        SeekBar brightnessBar = style.findViewById(R.id.seekLight);
        SeekBar sizeBar = style.findViewById(R.id.seekSize);

        readStylePopup.setBackgroundDrawable(new BitmapDrawable());
        readStylePopup.setOutsideTouchable(true);
        readStylePopup.setFocusable(true);
        View menuLayout = LayoutInflater.from(this).inflate(R.layout.activity_library_detail, null);
        readStylePopup.showAtLocation(menuLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        readStylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // The sliders are positioned before their listeners are attached, so this first
        // setProgress does not call setBrightness or setFontSize.
        brightnessBar.setProgress(brightness);
        sizeBar.setProgress(fontSize);
        brightnessBar.setOnSeekBarChangeListener(brightnessListener);
        sizeBar.setOnSeekBarChangeListener(fontSizeListener);
    }

    /**
     * Applies each slider move at once, whether it comes from the user or from code.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setBrightness(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public void setBrightness(int brightness) {
        // Clamps to 1..255 and then maps to the window's 0..1 brightness, for example 15 gives
        // 15/255, about 0.06, and 0 is raised to 1, about 0.004.
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > 255) {
            brightness = 255;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness / 255.0f;
        // Brightness is set only on this activity's window, not system-wide.
        getWindow().setAttributes(params);
        // The clamped value is stored, so the slider reopens at that value.
        this.brightness = brightness;
    }

    private SeekBar.OnSeekBarChangeListener fontSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setFontSize(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private void setFontSize(int progress) {
        // The scale is 1 plus progress/25, capped at 2; for example progress 10 gives 1.4, and 25
        // or more gives 2.
        float size = 1.0f + progress / 25.0f;
        size = Math.min(2, size);
        docView.setFontSize(size);
        // The raw progress is kept, not the scale, because it is what the slider is set back to.
        this.fontSize = progress;
    }

    private void showSharePopup() {
        View share = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        sharePopup = new PopupWindow(share, MATCH_PARENT, WRAP_CONTENT, true);
        share.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        share.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        share.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        share.findViewById(R.id.qq_friend).setOnClickListener(this);
        share.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        share.findViewById(R.id.tv_weibo).setOnClickListener(this);
        // This popup gets no background, unlike the menu and read-style popups.
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);
        View menuLayout = LayoutInflater.from(this).inflate(R.layout.activity_library_detail, null);
        sharePopup.showAtLocation(menuLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The share sheet dims the window to 0.3, and the dismiss listener sets it back to full.
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    private void showPurchaseDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        // The dialog is shown before its content view is set, so findViewById below looks up views
        // in the layout set on its window.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView contentText = dialog.findViewById(R.id.tv_content);
        contentText.setText("当前文档需要付费，是否购买?");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirming closes the dialog and records the purchase; cancel only closes it.
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitPurchaseRecord();
            }
        });
    }

    private void downloadLibrary() {
        // The reply is expected as a data object holding downloadUrl, and only a non-empty URL
        // leads on to downloadFile.
        ApiClient.get(this, "a/u/communityLogin/downloadLibrary/" + libraryId, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    JSONObject data = object.getJSONObject("data");
                    String downloadUrl = data.getString("downloadUrl");
                    if (!isEmpty(downloadUrl)) {
                        downloadFile(downloadUrl);
                    }
                } catch (JSONException e) {
                    // A reply in another shape ends here with only a printed stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                dismissLoading();
                handleFailure(response);
            }
        });
    }

    private void downloadFile(String downloadUrl) {
        File fileDir = FileUtils.getDirectory(context, "download");
        // The local file name is the last path part before any query, for example
        // files/a.pdf?sig=x gives a.pdf.
        String[] data = downloadUrl.split("\\?");
        String url = data[0];
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        // The file is saved in the app's download folder, and the full URL, query included, is
        // requested.
        ApiClient.get(this, downloadUrl, new FileDownloadCallback(fileDir.getAbsolutePath(), name) {
            @Override
            public void downloadProgress(long total, long current, float progress, long netSpeed) {
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                dismissLoading();
                // After a download, the done button takes the place of the download button.
                downloadText.setVisibility(View.GONE);
                downloadDoneText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                dismissLoading();
                handleFailure(response);
            }
        });
    }

    private void submitCollect() {
        CommunityCollect collect = new CommunityCollect();
        // Callers have already checked the login, and the user id is attached so the record
        // belongs to that user.
        if (LoginState.isLogin) {
            collect.setUser(new User(AppConfig.userId));
        }
        CommunityLibrary lib = new CommunityLibrary();
        lib.setId(libraryId);
        collect.setCommunityLibrary(lib);
        collect.setFileType("2");     //收藏文库
        String object = JsonUtils.toJson(collect);
        ApiClient.post(this, "a/u/communityLogin/submitCollect", object, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                CommunityCollectResp collectResp = JsonUtils.fromJson(responseString, CommunityCollectResp.class);
                // A reply with no data leaves the item shown as not collected; any data shows it
                // as collected.
                if (collectResp.getData() == null) {
                    //收藏失败
                    collectBeforeText.setVisibility(View.VISIBLE);
                    collectAfterText.setVisibility(View.GONE);
                } else {
                    //收藏成功
                    collectBeforeText.setVisibility(View.GONE);
                    collectAfterText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleFailure(response);
            }
        });
    }

    private void submitPurchaseRecord() {
        ApiClient.get(this, "a/u/communityLogin/submitCommunityPurchaseRecord/" + libraryId, new HttpCallback() {
            @Override
            public void onSuccess(String responseString, Call call, Response response) {
                // Hides the purchase button, then reloads the library so buyStatus and the preview
                // limit reflect the purchase.
                purchaseText.setVisibility(View.GONE);
                requestLibrary();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleFailure(response);
            }
        });
    }

    // libraryUrl 分享的地址
    private void loadShareThumbnail(final String libraryUrl, final int what) {
        // The image is loaded off the UI thread at 80 by 80, and the result is sent to
        // shareHandler with the share code (1 WeChat chat, 2 WeChat moments, 3 Weibo).
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapLoader.getBitmap(libraryUrl, 80, 80);
                Message msg = new Message();
                msg.what = what;
                msg.obj = bitmap;
                // The message hands the bitmap back to shareHandler, which makes the share call.
                shareHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created when the activity object is built, so it handles messages on that thread's looper;
     * each code picks one share target.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    shareToWxSession((Bitmap) msg.obj);
                    break;
                case 2:
                    shareToWxTimeline((Bitmap) msg.obj);
                    break;
                case 3:
                    shareToWeibo((Bitmap) msg.obj);
                    break;
            }
        }
    };

    private void shareToWxSession(Bitmap bitmap) {
        // Every share helper gets contentUrl as the link, the file title and the user name.
        WxShareHelper.shareToSession(wxApi, context, contentUrl, fileTitle, "" + AppConfig.userName + "", bitmap);
    }

    private void shareToWxTimeline(Bitmap bitmap) {
        WxShareHelper.shareToTimeline(wxApi, context, contentUrl, fileTitle, "" + AppConfig.userName + "", bitmap);
    }

    private void shareToQq() {
        QqShareHelper.shareToQq(tencent, this, contentUrl, fileTitle, "" + AppConfig.userName + "", 0, shareUrl, qqListener);
    }

    private void shareToQzone() {
        QqShareHelper.shareToQzone(tencent, this, contentUrl, fileTitle, "" + AppConfig.userName + "", 0, shareUrl, qqListener);
    }

    private class QqShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
            // Errors show the SDK's message; a finished share does nothing.
            showToast("" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            showToast("");
        }
    }

    private void shareToWeibo(Bitmap bitmap) {
        WeiboShareHelper.share(weiboShareHandler, this, contentUrl, fileTitle, "" + AppConfig.userName + "", bitmap);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ returns its share result through the activity result, which is handed to the Tencent
        // SDK with a new listener.
        Tencent.handleResultData(data, new QqShareListener());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns its share result as a new intent, which is passed to the handler with this
        // activity as the callback.
        weiboShareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭弹出的popupWindow
        if (menuPopup != null) {
            // Each popup still open is dismissed and cleared so its window is not left attached
            // after the activity ends.
            menuPopup.dismiss();
            menuPopup = null;
        }
        if (sharePopup != null) {
            sharePopup.dismiss();
            sharePopup = null;
        }
        if (readStylePopup != null) {
            readStylePopup.dismiss();
            readStylePopup = null;
        }
    }

    //js调用到本地的对象
    private class BookmarkJsBridge {
        //获取标签
        @JavascriptInterface
        public void getBookMarkTxt(String strBookmarkTxt) {
            //非图片格式
            SQLiteDatabase db = bookmarkDbHelper.getWritableDatabase();
            // A text bookmark: the text from the page is stored as content with the current page
            // and the time the screen was opened.
            ContentValues values = new ContentValues();
            values.put("", libraryId);
            values.put("title", fileTitle);
            values.put("content", strBookmarkTxt);
            values.put("time", currentTime);
            values.put("pages", currentPage);
            values.put("url", "");
            // replace inserts the row, or replaces an existing row that conflicts with it on a
            // unique constraint.
            db.replace("library", "", values);
        }
        //获取标签
        @JavascriptInterface
        public void getBookMarkImg(String strCurrentImgPath) {
            //图片格式
            SQLiteDatabase db = bookmarkDbHelper.getWritableDatabase();
            // An image bookmark: content is left empty and the image path from the page is stored
            // as url, with the same page and time fields.
            ContentValues values = new ContentValues();
            values.put("", libraryId);
            values.put("title", fileTitle);
            values.put("content", "");
            values.put("time", currentTime);
            values.put("pages", currentPage);
            values.put("url", strCurrentImgPath);
            db.replace("library", "", values);
        }
    }
}
