/*
 * Opens a remote document in the BDocView reader. initViews reads the document id, title and URL
 * from the intent, then loadDocument asks the server at /a/doc/readDoc/<id> for the read info.
 * showDocument branches on the returned status and either hands a BDocInfo to the reader or
 * switches to the failure or blank state. The progress bar stays visible until one of these paths
 * hides it, and the reader's load callbacks change visibilities through a Handler created in
 * showDocument.
 */
package com.brirono.xbs.ui.activity.device;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.doc.DocumentPublishInfo;
import com.brirono.xbs.bean.doc.ReadDocResponse;
import com.brirono.xbs.bean.doc.ReadDocumentResponse;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 设备文档
 */
public class DeviceDocActivity extends AppBaseActivity {
    /**
     * Reader view; it is made visible only from the load-complete callback.
     */
    private BDocView docView;
    private ProgressBar progressBar;
    private TextView failView;
    /**
     * Filled from intent extras in initViews: docId builds the request path, docTitle sets the
     * header and reader title, and docUrl supplies the file type.
     */
    private String docId, docTitle, docUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_doc);
        initViews();
        // Must follow initViews because the request path is built from docId.
        loadDocument();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        findViewById(R.id.tv_left).setOnClickListener(this::onBackClicked);

        TextView headerText = (TextView) findViewById(R.id.tv_center);
        failView = (TextView) findViewById(R.id.tv_fail);
        docView = (BDocView) findViewById(R.id.dv_doc);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Long presses on the reader are consumed and do nothing.
        docView.setOnLongClickListener(DeviceDocActivity::onDocLongClick);

        docId = getIntent().getStringExtra("DOC_ID");
        docTitle = getIntent().getStringExtra("DOC_TITLE");
        docUrl = getIntent().getStringExtra("DOC_URL");
        headerText.setText(docTitle);
    }

    /**
     * Returning true marks the long click as handled, so no further long-click handling runs.
     */
    private static boolean onDocLongClick(View v) {
        return true;
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void loadDocument() {
        // The id is appended as a path segment; a missing extra gives the path
        // "/a/doc/readDoc/null".
        BeanRequest request = new BeanRequest("/a/doc/readDoc/" + docId,
                RequestMethod.GET, ReadDocResponse.class);
        HttpListener listener = new HttpListener() {
            @Override
            public void onSucceed(Object resp) {
                // The listener receives a plain Object, so it is cast to BaseResp, whose data was
                // requested as ReadDocResponse.
                handleResponse((BaseResp) resp);
            }

            public void handleResponse(BaseResp<ReadDocResponse> resp) {
                showDocument(resp.getData());
            }

            @Override
            public void onFailed(String code, String msg) {
                // A request failure hides the reader and spinner and shows the failure text.
                docView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                failView.setVisibility(View.VISIBLE);
            }
        };

        sendRequest(request, listener);
    }

    /**
     * Only a PUBLISHED status starts the reader. FAILED shows the failure text, and any other
     * status hides all three views, leaving the screen with neither content nor an error.
     */
    private void showDocument(ReadDocResponse readDocResponse) {

        String status = readDocResponse.getStatus();

        if ("PUBLISHED".equals(status)) {
            DocumentPublishInfo publishInfo = readDocResponse.getPublishInfo();
            ReadDocumentResponse readInfo = readDocResponse.getReadInfo();
            String serverHost = readInfo.getHost();
            String readToken = readInfo.getToken();
            // This local docId shadows the field; the reader is given the id from the server's
            // read info, not the one from the intent.
            String docId = readInfo.getDocId();

            int pageCount = publishInfo.getPageCount();
            // The type is the text after the last dot of the URL, e.g. "files/manual.pdf" gives
            // "pdf"; with no dot, lastIndexOf returns -1 and the whole URL is used.
            String docType = docUrl.substring(docUrl.lastIndexOf(".") + 1, docUrl.length());

            // 文档阅读参数
            BDocInfo bDocInfo = new BDocInfo(serverHost, docId, docType, readToken)
                    .setLocalFileDir("")
                    .setTotalPage(pageCount) // 设置总页码
                    .setDocTitle(docTitle)
                    .setStartPage(1); // 开始阅读页码

            // Bound to the Looper of the thread running showDocument; the reader callbacks post
            // their view changes through it.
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
                            }
                        });

                    }

                    @Override
                    public void onDocLoadFailed(String error) {
                        // The error prefix only selects a toast message; an error with none of
                        // these prefixes shows no toast but still switches to the failure view
                        // below.
                        if (error.startsWith("BDOCINFO_CHECK_FAILED")) {
                            showToast("bdocInfo is invalid");
                        } else if (error.startsWith("LOAD_RENDER_FALED")) {
                            showToast("load render failed, please connect to Baidu Cloud");
                        } else if (error.startsWith("RENDER_INTERNAL_ERROR")) {
                            String[] errorArr = error.split("=");
                            errorArr[1].replace(")", "");
                            showToast("render error, may be the token is expired");
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                docView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                failView.setVisibility(View.VISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onCurrentPageChanged(int currentPage) {

                    }
                });

                // Any exception from registering the listener or starting the load is only
                // printed, so the progress bar stays as it is.
                docView.loadDoc(bDocInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("FAILED".equals(status)) {
            docView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        } else {
            docView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
        }

    }
}
