/*
 * Publishes a document to the community library. The launching intent supplies the file name, a
 * remote path or a local path with their sizes, and a show mode. The user fills in title, summary,
 * price and privacy, picks a classify in LibraryTypeActivity and picks labels in LabelActivity. On
 * send the fields are checked. Mode "1" then submits the remote path at once, while mode "2" first
 * uploads the local file through CloudUploader and submits the URL it returns. Both paths build a
 * CommunityLibrary, POST it to the same endpoint and, on success, post a "refresh" BusMsg, open
 * CommitOverActivity and finish.
 */
package com.brirono.xbs.ui.activity.doc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.CloudFile;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.callback.CloudFileListener;
import com.brirono.xbs.service.CloudUploader;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.activity.FileActivity;
import com.brirono.xbs.ui.activity.LibraryTypeActivity;
import com.brirono.xbs.ui.activity.PcFileActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.activity.zone.LabelActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络文档
 */
public class DocumentActivity extends AppBaseActivity implements View.OnClickListener {
    private TextView classifyView;
    private TextView labelButton1;
    private TextView fileNameView;
    private TextView loadTv;
    private LinearLayout loadPanel;
    private LinearLayout uploadPanel;
    private FlowView labelLay;
    private EditText titleEdit;
    private EditText summaryEdit;
    private EditText priceEdit;
    private TextView submitButton;

    private CheckBox privateCheck;
    private String privacyFlag = "2";//隐私 1：是，2：否 默认否
    private TextView labelButton2;

    private String filePath;
    /**
     * Size from the FILE_SIZE extra, sent only by submitOnlineLibrary. It is 0 when the extra is
     * absent.
     */
    private long fileSize;
    /**
     * Size from the FILE_STR_SIZE extra. It decides whether the upload is multipart and is sent as
     * the size by submitLibrary. It is 0 when absent.
     */
    private long fileByteSize;
    /**
     * Filled from the LabelActivity result and sent back to that screen as the current choice. It
     * is null until a result arrives.
     */
    private ArrayList<String> labels;
    /**
     * Set only from the LibraryTypeActivity result. Sending is refused while it is empty.
     */
    private String classify;
    private String fileTitle;
    private String fileSummary;
    private String showMode;//show 1：文件已在线上，2：需先上传本地文件
    private String localPath;//本地路径
    private String purchasePrice;//金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initViews();
    }

    private void initViews() {
        showMode = getIntent().getStringExtra("SHOW");
        filePath = getIntent().getStringExtra("PATH");
        fileSize = getIntent().getLongExtra("FILE_SIZE", 0);
        String fileName = getIntent().getStringExtra("FILE_NAME");
        localPath = getIntent().getStringExtra("LOCAL_PATH");

        fileByteSize = getIntent().getLongExtra("FILE_STR_SIZE", 0);

        fileNameView = (TextView) findViewById(R.id.tv_user_zone);
        labelButton1 = (TextView) findViewById(R.id.tv_add_label);
        labelButton2 = (TextView) findViewById(R.id.edit_btn);
        classifyView = (TextView) findViewById(R.id.tv_type);
        loadTv = (TextView) findViewById(R.id.tv_load);
        loadPanel = (LinearLayout) findViewById(R.id.rl_load);
        labelLay = (FlowView) findViewById(R.id.fv_label);
        uploadPanel = (LinearLayout) findViewById(R.id.rl_upload);
        titleEdit = (EditText) findViewById(R.id.edit_title);
        summaryEdit = (EditText) findViewById(R.id.edit_short);
        priceEdit = (EditText) findViewById(R.id.edit_money);
        submitButton = (TextView) findViewById(R.id.btn_send);
        privateCheck = (CheckBox) findViewById(R.id.check_private);

        if (!TextUtils.isEmpty(fileName)) {
            fileNameView.setText(fileName);
        }
        // True only when showMode is "1" or "2", since the empty check adds nothing. In those two
        // modes the load entry is hidden and the upload form shown. Any other value, null
        // included, keeps the load entry.
        if ((!TextUtils.isEmpty(showMode) && "1".equals(showMode)) || "2".equals(showMode)) {
            loadTv.setVisibility(View.GONE);
            loadPanel.setVisibility(View.GONE);
            uploadPanel.setVisibility(View.VISIBLE);
        }
        // The send button appears when at least one of the two paths was given.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(localPath)) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                // A value that starts with "." or "0" is wiped, so "05" and ".5" are cleared while
                // "50" is kept. Clearing fires this callback again with "", which sets
                // purchasePrice to "", and that becomes "0" on send.
                if (s1.startsWith(".") || s1.startsWith("0")) {
                    priceEdit.setText("");
                } else {
                    purchasePrice = s1;
                }
            }
        });
        privateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    privacyFlag = "1";
                } else {
                    privacyFlag = "2";
                }
            }
        });
        labelButton2.setOnClickListener(this);
        loadTv.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        labelButton1.setOnClickListener(this);
        findViewById(R.id.tv_load3).setOnClickListener(this);
        findViewById(R.id.tv_load4).setOnClickListener(this);
        findViewById(R.id.rl_type).setOnClickListener(this);
        findViewById(R.id.tv_cancel_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                fileTitle = titleEdit.getText().toString();
                fileSummary = summaryEdit.getText().toString();
                // Checks run in the order title, summary, classify, login, and stop at the first
                // failure with a toast or the login screen. An empty price is not an error; it
                // becomes "0".
                if (TextUtils.isEmpty(fileTitle)) {
                    showToast("标题不能为空");
                    return;
                }
                if (TextUtils.isEmpty(fileSummary)) {
                    showToast("简介不能为空");
                    return;
                }
                if (TextUtils.isEmpty(purchasePrice)) {
                    purchasePrice = "0";
                }
                if (TextUtils.isEmpty(classify)) {
                    showToast("文档分类不能为空");
                    return;
                }
                if (!HttpsContext.isLogin) {
                    goToLogin();
                    return;
                }
                // A show mode other than "1" or "2" passes every check but sends nothing.
                if (!TextUtils.isEmpty(showMode) && showMode.equals("1")) {
                    submitOnlineLibrary();
                } else if (!TextUtils.isEmpty(showMode) && showMode.equals("2")) {
                    uploadAndSubmit();
                }
                break;
            case R.id.tv_load:
                loadTv.setVisibility(View.GONE);
                loadPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_load3:
                loadPanel.setVisibility(View.GONE);
                // This screen finishes after starting the picker, so going back from the picker
                // does not land here.
                Intent intent = new Intent(DocumentActivity.this, FileActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_load4:
                loadPanel.setVisibility(View.GONE);
                startActivity(new Intent(this, PcFileActivity.class));
                finish();
                break;
            case R.id.tv_cancel_send:
                finish();
                break;
            case R.id.rl_type:
                Intent intent1 = new Intent(this, LibraryTypeActivity.class);
                // Request codes 150 and 160 are matched in onActivityResult.
                startActivityForResult(intent1, 150);
                break;
            case R.id.tv_add_label:
            case R.id.edit_btn:
                Intent intent2 = new Intent(this, LabelActivity.class);
                intent2.putStringArrayListExtra("LABEL", labels);
                startActivityForResult(intent2, 160);
                break;
        }
    }

    private void uploadAndSubmit() {
        ArrayList<CloudFile> urls = new ArrayList<>();
        // A single CloudFile for the local path; submitLibrary reads only the first entry of what
        // the uploader returns.
        urls.add(new CloudFile(5, localPath, ""));
        showLoading("请等待...");
        // Files larger than 1 * 1024 * 1024 = 1,048,576 bytes are uploaded in parts. A file of
        // exactly that size, or a missing size of 0, goes up in one piece.
        boolean multipart = fileByteSize > 1 * 1024 * 1024;
        CloudUploader.getInstance().setParams(2, 3, 3, AppConfig.userId).setFilesMultipart(multipart, urls).upload(new CloudFileListener() {
            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onFilesLoaded(List<CloudFile> urls) {
                // The loading dialog shown above stays up until submitLibrary ends with a bad URL,
                // a failed request or success.
                submitLibrary(urls);
            }

            @Override
            public void onError(String message) {
                // The error comes through the listener and is shown on the UI thread with
                // runOnUiThread, as are the view calls in submitLibrary's bad-URL path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(message);
                    }
                });
            }
        });
    }

    private void submitLibrary(List<CloudFile> urls) {
        // The returned URL must be non-empty and start with "http". Anything else is treated as a
        // failed upload, and nothing is submitted. This local filePath hides the field of the same
        // name.
        String filePath = urls.get(0).getNewUrl();
        if (TextUtils.isEmpty(filePath) || !filePath.startsWith("http")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showToast("上传失败");
                }
            });
            return;
        }
        CommunityLibrary library = new CommunityLibrary();
        // The user id is attached only while logged in; onClick has already sent logged-out users
        // to the login screen.
        if (HttpsContext.isLogin) {
            library.setUser(new User(AppConfig.userId));
        }
        // Up to three labels fill label1 to label3 in order. A count outside one to three matches
        // no case and sets no label.
        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    library.setLabel1(labels.get(0));
                    break;
                case 2:
                    library.setLabel1(labels.get(0));
                    library.setLabel2(labels.get(1));
                    break;
                case 3:
                    library.setLabel1(labels.get(0));
                    library.setLabel2(labels.get(1));
                    library.setLabel3(labels.get(2));
                    break;
            }
        }
        library.setFileTitle(fileTitle);
        library.setFileSummary(fileSummary);
        library.setFileUrl(filePath);
        library.setPurchasePrice(purchasePrice);
        library.setClassify(classify);
        library.setIsPrivate(privacyFlag);
        // Uses fileByteSize here, where submitOnlineLibrary sends fileSize.
        library.setSize(fileByteSize);
        BeanRequest libraryRequest = new BeanRequest("/a/u/communityLogin/submitCommunityLibrary", RequestMethod.POST, Void.class);
        libraryRequest.setRequestBody(library);
        sendRequest(libraryRequest, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> resp) {
                hideLoading();
                // The "refresh" message goes out on the default EventBus before the result screen
                // opens with DATA_TYPE 2 and this screen closes.
                EventBus.getDefault().post(new BusMsg("refresh"));
                Intent intent = new Intent(DocumentActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 2);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorResult) {
                // Only the dialog is closed. The form keeps its values, so send can be tapped
                // again.
                hideLoading();
            }
        });

    }

    private void submitOnlineLibrary() {
        //查询到的，线上已存在
        CommunityLibrary library = new CommunityLibrary();
        if (HttpsContext.isLogin) {
            library.setUser(new User(AppConfig.userId));
        }
        if (labels != null && labels.size() != 0) {
            switch (labels.size()) {
                case 1:
                    library.setLabel1(labels.get(0));
                    break;
                case 2:
                    library.setLabel1(labels.get(0));
                    library.setLabel2(labels.get(1));
                    break;
                case 3:
                    library.setLabel1(labels.get(0));
                    library.setLabel2(labels.get(1));
                    library.setLabel3(labels.get(2));
                    break;
            }
        }
        library.setFileTitle(fileTitle);
        library.setFileSummary(fileSummary);
        library.setFileUrl(filePath);
        library.setPurchasePrice(purchasePrice);
        library.setClassify(classify);
        library.setIsPrivate(privacyFlag);
        // The size is fileSize from FILE_SIZE, and the URL is the remote filePath from the intent,
        // so nothing is uploaded first.
        library.setSize(fileSize);
        BeanRequest libraryRequest = new BeanRequest("/a/u/communityLogin/submitCommunityLibrary", RequestMethod.POST, Void.class);
        libraryRequest.setRequestBody(library);
        sendRequest(libraryRequest, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            // This path shows no loading dialog, so success goes straight to the same event,
            // result screen and finish as in submitLibrary.
            public void handleResponse(BaseResp<Void> resp) {
                EventBus.getDefault().post(new BusMsg("refresh"));
                Intent intent = new Intent(DocumentActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 2);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String errorCode, String errorResult) {
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data is ignored and earlier choices stay. resultCode is not checked.
        if (data == null) return;
        switch (requestCode) {
            case 150:
                // NAME is kept as the classify sent to the server, while NAME1, when present, is
                // only displayed.
                classify = data.getStringExtra("NAME");
                String name1 = data.getStringExtra("NAME1");
                if (!TextUtils.isEmpty(name1)) classifyView.setText(name1);
                break;
            case 160:
                // The field is replaced even by a null or empty result. The views switch from the
                // add button to the label row only when there are labels.
                labels = data.getStringArrayListExtra("LABEL");
                if (labels != null && labels.size() != 0) {
                    labelButton1.setVisibility(View.GONE);
                    labelLay.setVisibility(View.VISIBLE);
                    labelButton2.setVisibility(View.VISIBLE);
                    showLabels(labels);
                }
                break;
        }
    }

    private void showLabels(ArrayList<String> labels) {
        // Old label views are removed first so that repeated results do not stack. Each label gets
        // one item_labelview, inflated without attaching and then added to the row.
        labelLay.removeAllViews();
        TextView[] textViews = new TextView[labels.size()];
        ImageView[] imageViews = new ImageView[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_labelview, labelLay, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_label);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_delete);
            textView.setText(labels.get(i));
            textViews[i] = textView;
            imageViews[i] = imageView;
            labelLay.addView(view);
        }
    }

}
