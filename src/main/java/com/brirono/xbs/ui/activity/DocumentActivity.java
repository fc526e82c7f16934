/*
 * Form for publishing a document to the community library. File details come from intent extras.
 * Labels and a document type are picked in child activities and come back through onActivityResult
 * under request codes 160 and 150. Price, privacy, labels and classify sit in fields that are
 * filled by listeners and results and read only when sending. Sending checks the form and login,
 * then either submits the given remote path directly (showType "1") or first uploads the local
 * file through CloudUploader and submits the uploaded URL (showType "2"). A successful submit
 * opens CommitOverActivity and closes this screen.
 */
package com.brirono.xbs.ui.activity;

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

import com.brirono.http.LoginState;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.lableview.FlowView;
import com.brirono.xbs.R;
import com.brirono.xbs.upload.CloudUploader;
import com.brirono.xbs.callback.UploadCallback;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.CloudFile;
import com.brirono.xbs.data.bean.CommunityLibrary;
import com.brirono.xbs.data.bean.User;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.tool.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DocumentActivity extends BaseActivity implements View.OnClickListener {
    private EditText titleEdit;
    private EditText shortEdit;
    private EditText moneyEdit;
    private CheckBox privateCheck;
    private TextView typeView;
    private TextView loadView;
    private TextView userZoneView;
    private TextView addLabelView;
    private TextView editBtn;
    private TextView sendBtn;
    private LinearLayout loadLayout;
    private LinearLayout uploadLayout;
    private FlowView labelFlow;

    /**
     * From the "SHOW" extra: "1" submits filePath as is, "2" uploads localPath first, and any
     * other value makes the send button do nothing after its checks.
     */
    private String showType;
    /**
     * Sent unchanged as the file URL in remote mode.
     */
    private String filePath;
    private String localPath;
    /**
     * Remote mode sends fileSize. Local mode sends fileStrSize and also compares it with the 1 MiB
     * threshold; both default to 0 when the extra is missing.
     */
    private long fileSize;
    private long fileStrSize;
    /**
     * Returned by LabelActivity and passed back to it for editing; it stays null until the first
     * pick.
     */
    private ArrayList<String> labels;
    /**
     * Set from the type picker's "NAME" result; sending is refused while it is empty.
     */
    private String classify;
    private String fileTitle;
    private String fileSummary;
    /**
     * Holds the last price text accepted by the watcher; it stays null until something is typed,
     * and a blank value is sent as "0".
     */
    private String price;
    /**
     * "2" matches the unchecked box at start; the listener switches it to "1" while the box is
     * checked.
     */
    private String privacyFlag = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initViews();
    }


    private void initViews() {
        showType = getIntent().getStringExtra("SHOW");
        filePath = getIntent().getStringExtra("PATH");
        fileSize = getIntent().getLongExtra("FILE_SIZE", 0);
        String fileName = getIntent().getStringExtra("FILE_NAME");
        localPath = getIntent().getStringExtra("LOCAL_PATH");
        fileStrSize = getIntent().getLongExtra("FILE_STR_SIZE", 0);

        userZoneView = (TextView) findView(R.id.tv_user_zone);
        addLabelView = (TextView) findView(R.id.tv_add_label);
        editBtn = (TextView) findView(R.id.edit_btn);
        typeView = (TextView) findView(R.id.tv_type);
        loadView = (TextView) findView(R.id.tv_load);
        loadLayout = (LinearLayout) findView(R.id.rl_load);
        labelFlow = (FlowView) findView(R.id.fv_label);
        uploadLayout = (LinearLayout) findView(R.id.rl_upload);
        titleEdit = (EditText) findView(R.id.edit_title);
        shortEdit = (EditText) findView(R.id.edit_short);
        moneyEdit = (EditText) findView(R.id.edit_money);
        sendBtn = (TextView) findView(R.id.btn_send);
        privateCheck = (CheckBox) findView(R.id.check_private);

        // Without a file name the layout's own text stays.
        if (!TextUtils.isEmpty(fileName)) {
            userZoneView.setText(fileName);
        }
        //显示分享界面
        if (!isEmpty(showType) && "1".equals(showType) || "2".equals(showType)) {
            loadView.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.VISIBLE);
        }
        // With neither a remote nor a local path there is nothing to send, so the button is
        // hidden.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(localPath)) {
            sendBtn.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.VISIBLE);
        }
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceStr = s.toString();
                // A price that starts with "." or "0" is wiped. setText("") runs this watcher
                // again with "", which passes the check and sets price to "". Typing "0" therefore
                // leaves price empty, and it is later sent as "0".
                if (priceStr.startsWith(".") || priceStr.startsWith("0")) {
                    moneyEdit.setText("");
                } else {
                    price = priceStr;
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
        editBtn.setOnClickListener(this);
        loadView.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        addLabelView.setOnClickListener(this);
        findView(R.id.tv_load3).setOnClickListener(this);
        findView(R.id.tv_load4).setOnClickListener(this);
        findView(R.id.rl_type).setOnClickListener(this);
        findView(R.id.tv_cancel_send).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_cancel_send:
                finish();
                break;
            case R.id.tv_add_label:
            // Both the add entry and the edit button open LabelActivity with the current labels,
            // under request code 160.
            case R.id.edit_btn:
                intent = new Intent(this, LabelActivity.class);
                intent.putStringArrayListExtra("LABEL", labels);
                startActivityForResult(intent, 160);
                break;
            case R.id.btn_send:
                // Title and summary are stored in fields because both submit paths read them from
                // there.
                fileTitle = titleEdit.getText().toString();
                fileSummary = shortEdit.getText().toString();
                if (isEmpty(fileTitle)) {
                    showToast("标题不能为空");
                    return;
                }
                if (isEmpty(fileSummary)) {
                    showToast("简介不能为空");
                    return;
                }
                // A price that was never typed or was wiped becomes "0" rather than blocking the
                // send.
                if (isEmpty(price)) {
                    price = "0";
                }
                if (isEmpty(classify)) {
                    showToast("文档分类不能为空");
                    return;
                }
                // Login is checked after the form checks; when logged out, toLogin is called and
                // nothing is submitted.
                if (!LoginState.isLogin) {
                    toLogin();
                    return;
                }

                //上传文件
                if (!isEmpty(showType) && showType.equals("1")) {
                    submitRemoteFile();
                } else if (!isEmpty(showType) && showType.equals("2")) {
                    uploadLocalFile();
                }
                break;
            case R.id.tv_load:
                // This only reveals the two source choices below it.
                loadView.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_load3:
                loadLayout.setVisibility(View.GONE);
                // Picking a source opens that file screen and finishes this one, so anything typed
                // here is dropped.
                intent = new Intent(this, FileActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_load4:
                loadLayout.setVisibility(View.GONE);
                startActivity(new Intent(this, PcFileActivity.class));
                finish();
                break;
            case R.id.rl_type:
                intent = new Intent(this, LibraryTypeActivity.class);
                // Request code 150 returns the chosen type to onActivityResult.
                startActivityForResult(intent, 150);
                break;
        }
    }

    private void uploadLocalFile() {
        // One file is queued, so submitLibrary reads only index 0 of the uploaded list.
        ArrayList<CloudFile> files = new ArrayList<>();
        CloudFile file = new CloudFile(5, localPath, "");
        files.add(file);

        showLoading("请等待...");
        // The threshold is 1024 * 1024 = 1,048,576 bytes; for example, a fileStrSize of 2,000,000
        // gives true.
        boolean isLarge = fileStrSize > 1024 * 1024;

        CloudUploader.getInstance().init(2, 3, 3, AppConfig.userId)
                .setFiles(isLarge, files)
                .start(new UploadCallback() {
                    @Override
                    public void onProgress(int total, int current) {

                    }

                    @Override
                    public void onSuccess(List<CloudFile> files) {
                        // The uploaded files, which carry their new URLs, go on to the library
                        // submit.
                        submitLibrary(files);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The toast and dialog work is posted to the UI thread before it touches
                        // views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(msg);
                                dismissLoading();
                            }
                        });
                    }
                });
    }

    private void submitLibrary(List<CloudFile> files) {
        // The submit goes ahead only when the first file's new URL is non-empty and starts with
        // "http". Otherwise the dialog is closed on the UI thread and no message is shown.
        String singFileUrl = files.get(0).getNewUrl();
        if (isEmpty(singFileUrl) || !singFileUrl.startsWith("http")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
            return;
        }

        CommunityLibrary library = new CommunityLibrary();
        // The user is attached only when logged in; the send button has already required a login
        // to reach here.
        if (LoginState.isLogin) {
            library.setUser(new User(AppConfig.userId));
        }
        // Labels map in order to label1 to label3. Only sizes 1 to 3 match a case, so any other
        // size leaves all three unset.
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
        //标题
        library.setFileTitle(fileTitle);
        //简介
        library.setFileSummary(fileSummary);
        //云文件地址
        library.setFileUrl(singFileUrl);
        //价格
        library.setPurchasePrice(price);
        //分类
        library.setClassify(classify);
        //是否私密
        library.setIsPrivate(privacyFlag);
        //文件大小
        library.setSize(fileStrSize);

        // Local mode sends the uploaded URL and fileStrSize here; otherwise the body has the same
        // fields as in submitRemoteFile.
        String req = JsonUtils.toJson(library);

        httpClient.post(this, "a/u/communityLogin/submitCommunityLibrary", req, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                dismissLoading();
                Intent intent = new Intent(DocumentActivity.this, CommitOverActivity.class);
                // DATA_TYPE 2 is passed to CommitOverActivity on both submit paths.
                intent.putExtra("DATA_TYPE", 2);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                dismissLoading();
                // The upload dialog is closed before the error is shown, on success and on failure
                // alike.
                showError(response);
            }
        });
    }

    /**
     * Remote mode skips the upload and shows no loading dialog. It sends filePath as the URL and
     * fileSize as the size.
     */
    private void submitRemoteFile() {
        CommunityLibrary library = new CommunityLibrary();
        if (LoginState.isLogin) {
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
        //标题
        library.setFileTitle(fileTitle);
        //简介
        library.setFileSummary(fileSummary);
        //云文件地址
        library.setFileUrl(filePath);
        //价格
        library.setPurchasePrice(price);
        //分类
        library.setClassify(classify);
        //是否私密
        library.setIsPrivate(privacyFlag);
        //文件大小
        library.setSize(fileSize);

        String req = JsonUtils.toJson(library);

        httpClient.post(this, "a/u/communityLogin/submitCommunityLibrary", req, new HttpCallback() {
            @Override
            public void onSuccess(String resp, Call call, Response response) {
                Intent intent = new Intent(DocumentActivity.this, CommitOverActivity.class);
                intent.putExtra("DATA_TYPE", 2);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The error body is parsed as BaseResp and its returnMsg is toasted. With no
                // response nothing is shown, and a failed parse is only logged.
                if (response != null) {
                    try {
                        BaseResp r = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(r.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example after backing out of a picker, changes nothing for
        // either request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 150:
                // "NAME" becomes the classify that is sent, and "NAME1" is only shown as text.
                classify = data.getStringExtra("NAME");
                String name = data.getStringExtra("NAME1");
                if (!isEmpty(name)) typeView.setText(name);
                break;
            case 160:
                // The field is replaced before the check, so an empty result also clears the
                // labels that will be sent; the views are then left as they were.
                labels = data.getStringArrayListExtra("LABEL");
                if(labels ==null||labels.size() ==0) {
                    break;
                }
                // Once labels exist, the add entry gives way to the label flow and the edit
                // button.
                addLabelView.setVisibility(View.GONE);
                labelFlow.setVisibility(View.VISIBLE);
                editBtn.setVisibility(View.VISIBLE);
                showLabels(labels);
                break;
        }
    }

    private void showLabels(ArrayList<String> labels) {
        // The flow is rebuilt from scratch on each result, so editing labels again does not
        // duplicate the chips.
        labelFlow.removeAllViews();
        TextView[] tvs = new TextView[labels.size()];
        ImageView[] ivs = new ImageView[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            // The view is inflated with the flow as parent for its layout params but not attached,
            // then added explicitly with addView.
            View view = LayoutInflater.from(this).inflate(R.layout.item_labelview, labelFlow, false);
            TextView tv = (TextView) view.findViewById(R.id.tv_label);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_delete);
            tv.setText(labels.get(i));

            tvs[i] = tv;
            ivs[i] = iv;

            labelFlow.addView(view);
        }
    }
}
