/*
 * Shows one community library document in a document-rendering view and handles what a reader can
 * do with it: buy, download and open, collect, bookmark, report and share. onCreate reads the
 * intent extras and then sends three requests. The library response fills the owner, price, free
 * and purchase fields, and only after that is the read-document request sent; its response decides
 * how many pages the viewer may preview. The downloaded copy's file name is derived from the
 * download URL, so the start-up check and the download agree on one path. Bookmarks start with a
 * JavaScript call to the page, which calls back into a registered interface that writes a SQLite
 * row. Sharing loads a thumbnail on a network thread and passes it to a main-thread Handler by
 * message code.
 */
package com.brirono.xbs.ui.activity.doc;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.brirono.common.FileUtils;
import com.brirono.common.ThreadManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.EncryptUtils;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.doc.DocumentPublishInfo;
import com.brirono.xbs.bean.doc.ReadDocResponse;
import com.brirono.xbs.bean.doc.ReadDocumentResponse;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityCollect;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.util.db.BookMarkDbHelper;
import com.brirono.xbs.util.file.MimeTypeTable;
import com.brirono.xbs.util.share.BitmapLoader;
import com.brirono.xbs.util.share.QqShareHelper;
import com.brirono.xbs.util.share.WeiboShareHelper;
import com.brirono.xbs.util.share.WxShareHelper;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.LibraryShitActivity;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.zone.CommunityReportActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for its own toolbar views and for every button in its popups, and as
 * the Weibo share callback. Most of its fields stay unset until the library and read-document
 * responses arrive.
 */
public class LibraryDetailActivity extends AppBaseActivity implements View.OnClickListener, WbShareCallback {

    private BDocView docView;
    private TextView collectBeforeText;
    private TextView collectAfterText;
    private TextView downloadText;
    private TextView openLocalText;
    private TextView transferText;
    private TextView dayText;
    private TextView nightText;
    private TextView purchaseText;
    private TextView failText;
    private TextView totalPageText;
    private RelativeLayout docLayout;
    private ProgressBar progressBar;

    private PopupWindow moreMenuPopup;
    private PopupWindow sharePopup;
    private PopupWindow readStylePopup;
    private WbShareHandler weiboShareHandler;

    private boolean nightMode;
    /**
     * Screen brightness on the 1 to 255 scale that setBrightness uses. It is kept so the slider
     * reopens where it was left; the start value 15 corresponds to 15/255, about 0.06.
     */
    private int brightness = 15;
    /**
     * Raw font slider position, not the scale factor. setFontSize turns 10 into 1 + 10/25 = 1.4.
     */
    private int fontSize = 10;
    private String libraryTitle;
    private String libraryId;
    private String libraryName;
    private String photoUrl;
    private IWXAPI wxApi;
    private Tencent tencent;
    private boolean wxInstalled;
    private String downloadFormat;
    private String requestUrl;
    /**
     * Boxed and null until bindLibrary sets it. Boolean.valueOf gives true only for the text
     * "true" in any letter case, so a buy status such as "1" reads as not purchased.
     */
    private Boolean purchased;
    private String ownerId;//文档所有者的Id
    /**
     * Compared with "1" to mean free. Any other value, including null, is treated as paid.
     */
    private String isFree;//免费
    private String purchasePrice;//购买价格
    private BDocInfo docInfo;
    private String fileUrl;
    private String shareUrl;
    private String downloadUrl;
    /**
     * Absolute path where the downloaded copy is expected. It is set by loadDownloadState and
     * opened by the open-local button; until then it is null, and openFile returns at once.
     */
    private String localFilePath;
    /**
     * Total pages from the publish info. It is also the preview limit for readers with full
     * access.
     */
    private int pageCount;
    private String docId;

    /*书签部分*/
    private String bookMarkTime;
    /**
     * Opens LibraryShit.db, whose library table receives the rows written by BookMarkJsInterface.
     */
    private BookMarkDbHelper bookMarkDb;
    /**
     * Extension cut from fileUrl in showDocument. It is null before then, which makes addBookMark
     * do nothing.
     */
    private String docSuffix;
    /**
     * First page to open, from the FILE_PAGE extra with default 1. It is handed to the viewer as
     * its start page.
     */
    private int startPage = 1;
    /**
     * Page the viewer reports as current. onCurrentPageChanged writes it; addBookMark and the JS
     * interface read it.
     */
    private int currentPage = 1;

    /**
     * One listener is shared by both QQ share calls and by onActivityResult, so the result of
     * either share reaches the same handlers.
     */
    private QqShareListener qqShareListener = new QqShareListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_detail);
        // initView must run before loadData, because it reads libraryId and the other extras that
        // every request builds its URL from.
        initView();
        loadData();
    }

    private void initView() {
        libraryId = getIntent().getStringExtra("LIBRARY_ID");
        libraryName = getIntent().getStringExtra("NAME");
        libraryTitle = getIntent().getStringExtra("FILE_TITLE");
        photoUrl = getIntent().getStringExtra("PHOTO");
        startPage = getIntent().getIntExtra("FILE_PAGE", 1);

        // The share link embeds the library id and the current user id as path segments. It is
        // fixed once, when the screen is created.
        shareUrl = "https://www.doc-share.example/communityLibrary/content/" + libraryId + "/" + AppConfig.userId;

        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        // Checked once here; the two WeChat share buttons rely on this cached value.
        wxInstalled = wxApi.isWXAppInstalled();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        //微博分享
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write"));
        // Registering the handler lets onNewIntent later route Weibo share results back to this
        // activity's WbShareCallback methods.
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();

        failText = (TextView) findViewById(R.id.tv_fail);
        docView = (BDocView) findViewById(R.id.dv_doc);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        purchaseText = (TextView) findViewById(R.id.tv_purchase);
        dayText = (TextView) findViewById(R.id.tv_day);
        nightText = (TextView) findViewById(R.id.tv_night);
        transferText = (TextView) findViewById(R.id.tv_transfer);
        downloadText = (TextView) findViewById(R.id.tv_downLoad);
        openLocalText = (TextView) findViewById(R.id.tv_downLoad2);
        collectBeforeText = (TextView) findViewById(R.id.tv_collect_before);
        collectAfterText = (TextView) findViewById(R.id.tv_collect_after);
        docLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        totalPageText = (TextView) findViewById(R.id.tv_doc_totalPage);

        TextView libraryTitleText = (TextView) findViewById(R.id.tv_library_title);
        // When the extra is missing or empty, the layout's default title is kept.
        if (!TextUtils.isEmpty(libraryTitle)) {
            libraryTitleText.setText(libraryTitle);
        }

        /*存储书签部分*/
        bookMarkTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The timestamp just formatted is taken once per visit. Every bookmark saved while this
        // screen stays open therefore carries the time it opened, not the time of saving.
        bookMarkDb = new BookMarkDbHelper(this, "LibraryShit.db", null, 1);

        dayText.setOnClickListener(this);
        nightText.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        collectBeforeText.setOnClickListener(this);
        collectAfterText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        openLocalText.setOnClickListener(this);
        findViewById(R.id.tv_night).setOnClickListener(this);
        findViewById(R.id.icon_menu).setOnClickListener(this);
        findViewById(R.id.icon_library_back).setOnClickListener(this);

        // Returning true consumes every long click, so the view's own long-press behaviour never
        // runs.
        docView.setOnLongClickListener(view -> true);

        /*存储书签接口*/
        docView.addJavascriptInterface(new BookMarkJsInterface(),"androidM");
    }

    private void loadData() {
        // The three requests are sent back to back and answered independently; none waits for
        // another. Only loadLibrary leads on to loading the document.
        reportReadNum();
        loadLibrary();
        loadDownloadState();
    }


    /**
     * Asks the server for the rendering metadata of docId. On failure, every reading and purchase
     * control is hidden and only the failure text is shown.
     */
    private void requestReadDoc(String docId) {
        String url = "/a/doc/readDoc/" + docId;
        BeanRequest<ReadDocResponse> request = new BeanRequest<>(url, RequestMethod.GET, ReadDocResponse.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<ReadDocResponse>) response);
            }

            private void handleResponse(BaseResp<ReadDocResponse> response) {
                showDocument(response.getData());
            }

            @Override
            public void onFailed(String code, String message) {
                totalPageText.setVisibility(View.GONE);
                docLayout.setVisibility(View.GONE);
                purchaseText.setVisibility(View.GONE);
                docView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                transferText.setVisibility(View.GONE);
                failText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Depends on fields that bindLibrary set before sending this request: fileUrl for the suffix,
     * and ownerId, isFree and purchased for the preview limit. Status PUBLISHED loads the
     * document, FAILED shows the failure text, and any other status shows only the transfer
     * notice.
     */
    private void showDocument(ReadDocResponse response) {
        String status = response.getStatus();
        if (status.equals("PUBLISHED")) {
            DocumentPublishInfo publishInfo = response.getPublishInfo();
            ReadDocumentResponse readInfo = response.getReadInfo();
            String host = readInfo.getHost();
            String token = readInfo.getToken();
            String docId = readInfo.getDocId();

            //获取文件页数
            pageCount = publishInfo.getPageCount();
            // The suffix is everything after the last dot, so "files/report.pptx" gives "pptx". If
            // there is no dot, lastIndexOf returns -1 and the whole URL becomes the suffix.
            docSuffix = fileUrl.substring(fileUrl.lastIndexOf(".") + 1, fileUrl.length());
            docInfo = new BDocInfo(host, docId, docSuffix, token)
                    .setLocalFileDir("").setTotalPage(pageCount)
                    .setDocTitle(libraryTitle).setStartPage(startPage);
            // The label reads "共N页"; for example, 12 pages gives "共12页".
            totalPageText.setText("共" + String.valueOf(pageCount) + "页");

            //自己的看全部，免费的看全部，购买过的看全部，不足三页的看全部
            if (ownerId.equals(AppConfig.userId)) {
                docInfo.enablePagePreview(pageCount);
            } else if (!TextUtils.isEmpty(isFree) && isFree.equals("1")) {
                docInfo.enablePagePreview(pageCount);
            } else if (purchased) {
                docInfo.enablePagePreview(pageCount);
            } else if (pageCount < 3) {
                // For example, a reader who is not the owner opening an unpaid, non-free 10-page
                // document may preview 3 pages, while a 2-page document is shown whole because 2 <
                // 3.
                docInfo.enablePagePreview(pageCount);
            } else {
                //非本人，非免费，未购买 只显示前三页
                docInfo.enablePagePreview(3);
            }

            // This handler is bound to the looper of the thread that runs showDocument. The load
            // callbacks post their view changes through it instead of touching the views directly.
            Handler handler = new Handler();
            try {
                docView.setOnDocLoadStateListener(new BDocView.OnDocLoadStateListener() {
                    @Override
                    public void onDocLoadComplete() {
                        // On success, the spinner gives way to the document and the page-count
                        // label.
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
                    public void onDocLoadFailed(String error) {
                        // Three known error prefixes each get their own toast, and other messages
                        // get none. Every failure then ends in the same failure layout, posted
                        // below.
                        if (error.startsWith("BDOCINFO_CHECK_FAILED")) {
                            showToast("bdocInfo is invalid");
                        } else if (error.startsWith("LOAD_RENDER_FALED")) {
                            showToast("load render failed, please connect to Baidu Cloud");
                        } else if (error.startsWith("RENDER_INTERNAL_ERROR")) {
                            String[] arrays = error.split("=");
                            String errStr = arrays[1];
                            String errCode = errStr.replace(")", "");
                            showToast("render error, may be the token is expired");
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                totalPageText.setVisibility(View.GONE);
                                docLayout.setVisibility(View.GONE);
                                docView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                failText.setVisibility(View.VISIBLE);
                                transferText.setVisibility(View.GONE);
                                purchaseText.setVisibility(View.GONE);
                            }
                        });
                    }

                    /*监听页码变化*/
                    @Override
                    public void onCurrentPageChanged(int i) {
                        // Kept for bookmarks: addBookMark passes this page to the page script, and
                        // the JS interface stores it in the pages column.
                        currentPage = i;
                    }
                });
                // The listener is attached before loading starts, so every load callback has
                // somewhere to go.
                docView.loadDoc(docInfo);

            } catch (Exception e) {
                // An exception while setting up or starting the load is only logged, and the views
                // keep their current visibility.
                e.printStackTrace();
            }
        } else if (status.equals("FAILED")) {
            docLayout.setVisibility(View.GONE);
            purchaseText.setVisibility(View.GONE);
            docView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            transferText.setVisibility(View.GONE);
            totalPageText.setVisibility(View.GONE);

            failText.setVisibility(View.VISIBLE);
        } else {
            docLayout.setVisibility(View.GONE);
            purchaseText.setVisibility(View.GONE);
            docView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            failText.setVisibility(View.GONE);
            totalPageText.setVisibility(View.GONE);

            transferText.setVisibility(View.VISIBLE);
        }
    }

    private void loadLibrary() {
        // Without an id, no request is sent, bindLibrary never runs and the document is never
        // loaded.
        if (TextUtils.isEmpty(libraryId)) {
            return;
        }
        // Logged-in readers put their user id in the path; guests put 0 there.
        if (HttpsContext.isLogin) {
            requestUrl = "/a/communityNoLogin/getLibrary/" + libraryId + "/" + AppConfig.userId;
        } else {
            requestUrl = "/a/communityNoLogin/getLibrary/" + libraryId + "/0";
        }

        BeanRequest<CommunityLibrary> request = new BeanRequest<>(requestUrl, RequestMethod.GET, CommunityLibrary.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<CommunityLibrary>) response);
            }

            private void handleResponse(BaseResp<CommunityLibrary> response) {
                CommunityLibrary library = response.getData();
                // bindLibrary continues the chain toward requestReadDoc.
                bindLibrary(library);
            }

        });
    }

    /**
     * Reports one read of this library to the server. The response body is ignored, and no failure
     * handler is given.
     */
    private void reportReadNum() {
        String url = "/a/communityNoLogin/getLibraryReadNum/" + libraryId;
        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            private void handleResponse(BaseResp<Void> response) {

            }

        });
    }

    /**
     * Copies the free, purchase, price and owner values into fields, sets the purchase and collect
     * buttons, then sends the read-document request. Because that request starts here,
     * showDocument always finds these fields filled. A null library stops the chain, and the
     * document is never loaded.
     */
    private void bindLibrary(CommunityLibrary library) {
        if(library == null) return;

        /*这个文档是否可以免费1:免费 0：不免费*/
        isFree = library.getIsFree();
        // For example, a buy status of "true" gives true, and "1" or null gives false.
        purchased = Boolean.valueOf(library.getBuyStatus());
        purchasePrice = library.getPurchasePrice();

        /*这份文件所属者的信息（我自己的文件吧，又不能购买的）*/
        User user = library.getUser();
        ownerId = user.getId();

        //判断是否登录
        if (HttpsContext.isLogin) {
            // The purchase button is hidden for the reader's own document (checked only when
            // logged in), for purchased documents, and where the price is empty or "0". Otherwise
            // it shows the price; for example, price "5" gives "购买 （¥5元）".
            String myId = AppConfig.userId;
            //判断是否是自己的
            if (ownerId.equals(myId)) {
                purchaseText.setVisibility(View.GONE);
            } else {
                if (purchased) {
                    //已经购买
                    purchaseText.setVisibility(View.GONE);
                } else {
                    //没有购买
                    if (TextUtils.isEmpty(purchasePrice) || purchasePrice.equals("0")) {
                        // An empty or "0" price means there is nothing to buy, even when isFree is
                        // not "1".
                        purchaseText.setVisibility(View.GONE);
                    } else {
                        purchaseText.setVisibility(View.VISIBLE);
                        purchaseText.setText("购买 （¥" + purchasePrice + "元）");
                    }
                }
            }
        } else {
            // Guests skip the owner check and go straight to the purchase and price tests.
            if (purchased) {
                purchaseText.setVisibility(View.GONE);
            } else {
                //没有购买
                if (TextUtils.isEmpty(purchasePrice) || purchasePrice.equals("0")) {
                    purchaseText.setVisibility(View.GONE);
                } else {
                    purchaseText.setVisibility(View.VISIBLE);
                    purchaseText.setText("购买 （¥" + purchasePrice + "元）");
                }
            }
        }

        String collectStatus = library.getCollectStatus();
        // "1" means already collected, so the collected button shows and the other hides. Any
        // other value shows the uncollected button.
        if (collectStatus.equals("1")) {
            collectBeforeText.setVisibility(View.GONE);
            collectAfterText.setVisibility(View.VISIBLE);
        } else {
            collectBeforeText.setVisibility(View.VISIBLE);
            collectAfterText.setVisibility(View.GONE);
        }

        // fileUrl must be set before requestReadDoc, because showDocument cuts the suffix from it.
        fileUrl = library.getFileUrl();
        docId = library.getDocId();
        if (!TextUtils.isEmpty(docId)) {
            requestReadDoc(docId);
        } else {
            // Without a docId there is nothing to render, so only the failure text stays visible.
            docLayout.setVisibility(View.GONE);
            purchaseText.setVisibility(View.GONE);
            docView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            transferText.setVisibility(View.GONE);
            failText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the main layout and from the menu and share popups. Popup entries
        // dismiss their popup first. Actions that need an account show the login prompt instead
        // when the user is not logged in.
        switch (view.getId()) {
            case R.id.tv_collect_before:
            case R.id.tv_collect_after:
                // Both collect buttons go through submitCollect, whose reply decides which of the
                // two ends up visible.
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    submitCollect();
                }
                break;
            case R.id.icon_menu:
                showMenuPopup();
                break;
            case R.id.tv_day:
            case R.id.tv_night:
                // Either day/night button flips nightMode. The day text shows when night mode is
                // off, and the matching page script, setLightOff or setLightOn, is run in the
                // view.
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
            case R.id.icon_library_back:
                finish();
                break;
            case R.id.rl_return:
                // Opens MainActivity without finishing this screen.
                Intent intent0 = new Intent(this, MainActivity.class);
                startActivity(intent0);
                break;
            case R.id.rl_add:
                moreMenuPopup.dismiss();
                addBookMark();
                break;
            case R.id.rl_read:
                moreMenuPopup.dismiss();
                // The id goes under the key "LibraryId", which differs from the LIBRARY_ID extra
                // this screen reads.
                Intent intent5 = new Intent(this, LibraryShitActivity.class);
                intent5.putExtra("LibraryId",libraryId);
                startActivity(intent5);
                break;
            case R.id.rl_read_setting:
                moreMenuPopup.dismiss();
                showReadSettings();
                break;
            case R.id.rl_collect:
                moreMenuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    // The menu entry uses collectLibrary, which always marks the document as
                    // collected on success, unlike the toolbar buttons.
                    collectLibrary();
                }
                break;
            case R.id.rl_report:
                moreMenuPopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    Intent intent4 = new Intent(this, CommunityReportActivity.class);
                    intent4.putExtra("MENU_ID", libraryId);
                    // Sends the library id as MENU_ID with report type "2".
                    intent4.putExtra("REPORT_TYPE", "2");
                    startActivity(intent4);
                }
                break;
            case R.id.rl_share:
                moreMenuPopup.dismiss();
                showSharePopup();
                break;
            case R.id.tv_purchase:
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    showPurchaseDialog();
                }
                break;
            case R.id.tv_downLoad:
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    // Downloading is allowed when the document is purchased or isFree is "1";
                    // otherwise the purchase dialog opens. downloadUrl and downloadFormat come
                    // from loadDownloadState.
                    if (purchased) {
                        showLoading("正在下载...");
                        downloadFile(downloadUrl, downloadFormat);
                    } else {
                        //是否免费（1是免费，0是付费）
                        if ("1".equals(isFree)) {
                            showLoading("正在下载...");
                            downloadFile(downloadUrl, downloadFormat);
                        } else {
                            showPurchaseDialog();
                        }
                    }
                }
                break;
            case R.id.tv_downLoad2:
                // Opens the copy at the path that loadDownloadState computed, if any.
                openFile(localFilePath);
                break;
            case R.id.rl_cancel_share:
                sharePopup.dismiss();
                break;
            case R.id.tv_wx_friend:
                sharePopup.dismiss();
                // WeChat shares test the cached install flag before the login check.
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    // Share codes 1, 2 and 3 select WeChat friend, WeChat timeline and Weibo in
                    // shareHandler. The QQ paths below share by image URL and need no bitmap.
                    shareToPlatform(photoUrl, 1);
                }
                break;
            case R.id.tv_wx_friends:
                sharePopup.dismiss();
                if (!wxInstalled) {
                    showToast("请安装微信客户端");
                } else if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    shareToPlatform(photoUrl, 2);
                }
                break;
            case R.id.qq_friend:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    shareQq();
                }
                break;
            case R.id.tv_qqZone:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    shareQZone();
                }
                break;
            case R.id.tv_weibo:
                sharePopup.dismiss();
                if (!HttpsContext.isLogin) {
                    showLoginPrompt();
                } else {
                    shareToPlatform(photoUrl, 3);
                }
                break;
            default:
                break;
        }
    }

    /*添加书签调用JS方法*/
    private void addBookMark(){
        // A null docSuffix means showDocument has not run yet, so there is nothing to bookmark.
        if (docSuffix == null) {
            return;
        }
        // Documents other than slides ask the page for the content at currentPage, for example
        // getBookMarkDetail(4). ppt and pptx files call getBookMarkPPT with no page. The page
        // answers through BookMarkJsInterface.
        if (!(docSuffix.equals("ppt") || docSuffix.equals("pptx"))) {
            docView.loadUrl("javascript:getBookMarkDetail(" + currentPage + ")");
        } else if ((docSuffix.equals("ppt") || docSuffix.equals("pptx"))) {
            docView.loadUrl("javascript:getBookMarkPPT()");
        }
    }

    /*收藏文库*/
    private void collectLibrary() {
        // Sends only the library id and file type "2". On success, both collect buttons switch to
        // the collected state and a toast confirms it.
        CommunityCollect collect = new CommunityCollect();
        CommunityLibrary library = new CommunityLibrary();
        library.setId(libraryId);
        collect.setCommunityLibrary(library);
        collect.setFileType("2");
        BeanRequest<Void> request = new BeanRequest<>("/a/u/communityLogin/onlyCollect", RequestMethod.POST, Void.class);
        request.setRequestBody(collect);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            private void handleResponse(BaseResp<Void> response) {
                showToast("收藏成功");
                collectBeforeText.setVisibility(View.GONE);
                collectAfterText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showMenuPopup() {
        // A new popup is inflated on every opening, and each entry routes its click to onClick.
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_dialog_library, null);
        moreMenuPopup = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.rl_return).setOnClickListener(this);
        popupView.findViewById(R.id.rl_add).setOnClickListener(this);
        popupView.findViewById(R.id.rl_read).setOnClickListener(this);
        popupView.findViewById(R.id.rl_read_setting).setOnClickListener(this);
        popupView.findViewById(R.id.rl_collect).setOnClickListener(this);
        popupView.findViewById(R.id.rl_report).setOnClickListener(this);
        popupView.findViewById(R.id.rl_share).setOnClickListener(this);
        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setFocusable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_library_detail, null);
        moreMenuPopup.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen to half alpha while the menu is open. The dismiss listener below
        // restores full alpha.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void showReadSettings() {
        // Opens the reading-settings popup with a brightness slider and a font-size slider, and
        // changes apply while they move.
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_read_style, null);
        readStylePopup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        SeekBar seekLight = (SeekBar) popupView.findViewById(R.id.seekLight);
        SeekBar seekSize = (SeekBar) popupView.findViewById(R.id.seekSize);
        readStylePopup.setBackgroundDrawable(new BitmapDrawable());
        readStylePopup.setOutsideTouchable(true);
        readStylePopup.setFocusable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_library_detail, null);
        readStylePopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha stays at 1, so the page is seen at full strength while adjusting.
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        readStylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // The positions are restored before the listeners are attached, so restoring them does not
        // re-apply brightness or size.
        seekLight.setProgress(brightness);
        seekSize.setProgress(fontSize);
        seekLight.setOnSeekBarChangeListener(brightnessListener);
        seekSize.setOnSeekBarChangeListener(fontSizeListener);
    }

    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Applies each slider change at once, during the drag.
            setBrightness(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private SeekBar.OnSeekBarChangeListener fontSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            setFontSize(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Clamps to 1..255 and sets window brightness as a fraction. For example, 0 becomes 1 (about
     * 0.004), 128 gives about 0.50, and 300 becomes 255 (1.0). The clamped value is stored for the
     * next opening of the slider.
     */
    public void setBrightness(int brightness) {
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > 255) {
            brightness = 255;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        getWindow().setAttributes(lp);
        this.brightness = brightness;
    }


    private void setFontSize(int size) {
        // Scale is 1 + size/25, capped at 2: 0 gives 1.0, 10 gives 1.4, and 25 or more gives 2.0.
        // The raw slider value is what gets stored.
        float fontSize = 1 + size / 25.0f;
        fontSize = Math.min(2, fontSize);
        docView.setFontSize(fontSize);
        this.fontSize = size;
    }

    private void showSharePopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_share, null);
        // Like the menu, the share popup is rebuilt on each opening. It dims the window to 0.3
        // alpha, and resetWindowAlpha undoes that on dismiss.
        sharePopup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupView.findViewById(R.id.rl_cancel_share).setOnClickListener(this);
        popupView.findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        popupView.findViewById(R.id.tv_wx_friends).setOnClickListener(this);
        popupView.findViewById(R.id.qq_friend).setOnClickListener(this);
        popupView.findViewById(R.id.tv_qqZone).setOnClickListener(this);
        popupView.findViewById(R.id.tv_weibo).setOnClickListener(this);
        sharePopup.setBackgroundDrawable(null);
        sharePopup.setOutsideTouchable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_library_detail, null);
        sharePopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
        sharePopup.setOnDismissListener(() -> resetWindowAlpha());
    }

    private void resetWindowAlpha() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void showPurchaseDialog() {
        // The dialog is shown before its window content is replaced, and its views are looked up
        // only after that, so the lookups find the new layout.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView contentText = (TextView) dialog.findViewById(R.id.tv_content);
        contentText.setText("当前文档需要付费，是否购买?");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> onCancelPurchase(dialog, view));
        dialog.findViewById(R.id.tv_sure).setOnClickListener(view -> onConfirmPurchase(dialog, view));
    }

    /**
     * Cancelling only closes the dialog; nothing is recorded.
     */
    private static void onCancelPurchase(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Confirming closes the dialog and posts the purchase record. No payment step happens in this
     * screen.
     */
    private void onConfirmPurchase(AlertDialog dialog, View view) {
        dialog.dismiss();
        //提交购买记录，成功后更新打开的页面
        submitPurchaseRecord();
    }

    /*加载下载按钮状态*/
    private void loadDownloadState() {
        // Fetches the download URL and format. A null map leaves the buttons as they are. The
        // local name is the MD5 of the URL plus "." and the format, the same rule downloadFile
        // uses, so an existing file found here is the one a download wrote.
        String url = "/a/u/communityLogin/downloadLibrary/" + libraryId;
        BeanRequest request = new BeanRequest(url, RequestMethod.GET, Map.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Map<String, String>>) response);
            }

            private void handleResponse(BaseResp<Map<String, String>> response) {
                Map<String, String> map = response.getData();
                if (map != null) {
                    downloadUrl = map.get("downloadUrl");
                    downloadFormat = map.get("format");

                    File fileDir = FileUtils.getFileDir(getApplicationContext(), "download");
                    String fileName = EncryptUtils.MD5Encode(downloadUrl, "utf-8") + "." + downloadFormat;
                    File file = new File(fileDir, fileName);
                    localFilePath = file.getAbsolutePath();
                    // An existing regular file shows the open button in place of the download
                    // button.
                    if (file.isFile() && file.exists()) {
                        openLocalText.setVisibility(View.VISIBLE);
                        downloadText.setVisibility(View.GONE);
                    } else {
                        openLocalText.setVisibility(View.GONE);
                        downloadText.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    /*下载*/
    private void downloadFile(String downloadUrl, String format) {
        File fileDir = FileUtils.getFileDir(this, "download");
        String fileName = EncryptUtils.MD5Encode(downloadUrl, "utf-8") + "." + format;
        // Uses the same name rule as loadDownloadState. The two flags turn off range resuming and
        // delete any old file of that name. 104 is the what code handed back to each callback.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUrl, RequestMethod.GET, fileDir.getAbsolutePath(), fileName, false, true);
        HttpQueue.getInstance().download(104, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // Errors and cancels only drop the loading indicator; the download button stays as
                // it was.
                dismissLoading();
            }

            @Override
            public void onFinish(int what, String filePath) {
                // When the download finishes, the buttons swap and the file opens at once.
                dismissLoading();
                downloadText.setVisibility(View.GONE);
                openLocalText.setVisibility(View.VISIBLE);
                openFile(filePath);
            }

            @Override
            public void onCancel(int what) {
                dismissLoading();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }
        });
    }


    /**
     * Picks a MIME type from the path and asks another app to view the file.
     */
    private void openFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String type = "";
        // The first table entry whose extension text appears anywhere in the path wins. With no
        // match, the type stays empty.
        for (int i = 0; i < MimeTypeTable.mimeTypes.length; i++) {
            String[] suffix = MimeTypeTable.mimeTypes[i];
            if (filePath.contains(suffix[0])) {
                type = suffix[1];
                break;
            }
        }
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //判断是否是android N以上的系统，如果是，需要换种方式打开
            Uri uri;
            // From Android 7.0 (N) on, file URIs cannot be passed to other apps, so a FileProvider
            // content URI with a read grant is used. Its authority, package name plus
            // ".FileProvider", must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(LibraryDetailActivity.this, getPackageName() + ".FileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // NEW_TASK lets the viewer open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to build or start the intent, including no app for the type, ends in
            // this toast.
            showToast("无法打开该格式文件!");
            e.printStackTrace();
        }
    }

    /*收藏 */
    private void submitCollect() {
        // The user is attached only when logged in. A non-empty reply marks the document as
        // collected, and an empty reply as not collected, so one button pair serves both
        // directions.
        CommunityCollect collect = new CommunityCollect();
        if (HttpsContext.isLogin) {
            collect.setUser(new User(AppConfig.userId));
        }
        CommunityLibrary library = new CommunityLibrary();
        library.setId(libraryId);
        collect.setCommunityLibrary(library);
        collect.setFileType("2");
        BeanRequest<String> request = new BeanRequest<>("/a/u/communityLogin/submitCollect", RequestMethod.POST, String.class);
        request.setRequestBody(collect);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<String>) response);
            }

            private void handleResponse(BaseResp<String> response) {
                String data = response.getData();
                if (TextUtils.isEmpty(data)) {
                    collectBeforeText.setVisibility(View.VISIBLE);
                    collectAfterText.setVisibility(View.GONE);
                } else {
                    collectBeforeText.setVisibility(View.GONE);
                    collectAfterText.setVisibility(View.VISIBLE);
                }
            }

        });
    }


    /*提交购买信息*/
    private void submitPurchaseRecord() {
        // Records a purchase with a GET. On success the button is hidden and loadLibrary runs
        // again, so bindLibrary and showDocument see the new buy status, which lifts the
        // three-page preview limit.
        final String url = "/a/u/communityLogin/submitCommunityPurchaseRecord/" + libraryId;
        BeanRequest<Void> request = new BeanRequest<>(url, RequestMethod.GET, Void.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            private void handleResponse(BaseResp<Void> response) {
                purchaseText.setVisibility(View.GONE);
                //重新刷新文件
                loadLibrary();
            }

        });
    }

    /*在后台把图片地址加载成Bitmap后分享*/
    private void shareToPlatform(String picUrl, int what) {
        // The bitmap is loaded on a network thread, and the result returns to the main thread
        // through shareHandler.
        ThreadManager.executeOnNetWorkThread(() -> loadShareBitmap(picUrl, what));
    }

    private void loadShareBitmap(String picUrl, int what) {
        Bitmap bitmap;
        if (!TextUtils.isEmpty(picUrl)) {
            // Loads an 80 by 80 thumbnail from the URL, or decodes the launcher icon when there is
            // no photo URL.
            bitmap = BitmapLoader.loadBitmap(picUrl, 80, 80);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        // what carries the share code and obj carries the bitmap.
        Message message = new Message();
        message.what = what;
        message.obj = bitmap;
        shareHandler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bitmap thumb = (Bitmap) msg.obj;
                    shareWxFriend(thumb);
                    break;
                case 2:
                    Bitmap thumb1 = (Bitmap) msg.obj;
                    shareWxTimeline(thumb1);
                    break;
                case 3:
                    Bitmap thumb2 = (Bitmap) msg.obj;
                    shareWeibo(thumb2);
                    break;
                default:
                    break;
            }
        }
    };

    private void shareWxFriend(Bitmap thumb) {
        // Shares the link with the title and the description "来自<name>的动态" built from libraryName.
        WxShareHelper.shareToFriend(wxApi, getApplicationContext(), shareUrl, libraryTitle, "来自" + libraryName + "的动态", thumb);
    }

    private void shareWxTimeline(Bitmap thumb) {
        WxShareHelper.shareToTimeline(wxApi, getApplicationContext(), shareUrl, libraryTitle, "来自" + libraryName + "的动态", thumb);
    }

    private void shareQq() {
        // A missing photo URL falls back to the user's photo. The field itself is overwritten, so
        // later shares reuse that fallback.
        if (TextUtils.isEmpty(photoUrl)) {
            photoUrl = AppConfig.userPhoto;
        }
        QqShareHelper.shareToFriend(tencent, this, shareUrl, libraryTitle, "来自" + libraryName + "的动态", 0, photoUrl, qqShareListener);
    }

    private void shareQZone() {
        if (TextUtils.isEmpty(photoUrl)) {
            photoUrl = AppConfig.userPhoto;
        }
        QqShareHelper.shareToQZone(tencent, this, shareUrl, libraryTitle, "来自" + libraryName + "的动态", 0, photoUrl, qqShareListener);
    }

    private void shareWeibo(Bitmap thumb) {
        WeiboShareHelper.share(weiboShareHandler, this, shareUrl, libraryTitle, "来自" + libraryName + "的动态", thumb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the Tencent SDK so QQ share outcomes reach qqShareListener.
        Tencent.handleResultData(data, qqShareListener);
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
     * Only errors are surfaced, as a toast carrying the SDK's error message; completion and cancel
     * do nothing.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {
            showToast("分享错误" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    }

    @Subscribe
    public void onBusMsg(BusMsg msg) {
        String busType = msg.getBusType();
        // A login event reloads the download state, so the buttons match the new session.
        if ("login".equals(busType)) {
            loadDownloadState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo delivers share results through a new intent to this activity, and the handler
        // dispatches them to the onWbShare methods above.
        weiboShareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the foreground, so the check stops a
        // second registration. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each popup still showing is dismissed before its field is cleared, so none stays
        // attached to the destroyed screen.
        if (moreMenuPopup != null) {
            if (moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }
            moreMenuPopup = null;
        }
        if (sharePopup != null) {
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            sharePopup = null;
        }
        if (readStylePopup != null) {
            if (readStylePopup.isShowing()) {
                readStylePopup.dismiss();
            }
            readStylePopup = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /*存储书签，JS调用接口*/
    private class BookMarkJsInterface {
        /**
         * Called from page script with the text of the bookmarked page after getBookMarkDetail or
         * getBookMarkPPT runs. The text goes into the content column and url stays empty.
         */
        @JavascriptInterface
        public void getBookMarkTxt(String content) {
            SQLiteDatabase db = bookMarkDb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", libraryId);
            values.put("title", libraryTitle);
            values.put("content", content);
            values.put("time", bookMarkTime);
            values.put("pages", currentPage);
            values.put("url", "");
            // replace inserts the row, or replaces any existing row it conflicts with on a unique
            // constraint of the library table.
            db.replace("library","",values);
        }

        /**
         * Image variant of the text callback: the string goes into the url column and content
         * stays empty, with the same id, title, time and page.
         */
        @JavascriptInterface
        public void getBookMarkImg(String content) {
            SQLiteDatabase db = bookMarkDb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", libraryId);
            values.put("title", libraryTitle);
            values.put("content", "");
            values.put("time", bookMarkTime);
            values.put("pages", currentPage);
            values.put("url", content);
            db.replace("library","",values);
        }

    }

}
