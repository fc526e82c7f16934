/*
 * Shows a code fetched from the server, then follows two upload broadcasts to show a file sent
 * from a PC and open it in DocumentActivity. onCreate builds the views, registers the receiver and
 * requests the code, in that order. The receiver switches the screen from the code view to a
 * connected state and then a received state. On receipt it stores the file's content string, name,
 * extension and size in fields. openDocument later reads those fields, so the next button always
 * acts on the last file received.
 */
package com.brirono.xbs.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.common.FileUtils;
import com.brirono.xbs.ui.activity.doc.DocumentActivity;
import com.brirono.xbs.tool.util.JsonUtils;

import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 讲 PC 文档 上传到安卓后进行查看
 */
public class PcFileActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout fileLayout;//查看文件
    private LinearLayout codeLayout;//连接码
    private TextView codeText, statusText;//连接码, 状态
    private TextView nextText;//下一步按钮
    private TextView chooseText;//选择 PC 文档按钮
    private TextView fileNameText, fileSizeText;//文件名称，文件大小
    private ImageView fileIcon;//文件图标
    private MyBroadcastReceiver receiver;//广播接收者
    /**
     * Only the receiver writes these fields; they stay null (size 0) until a file broadcast
     * arrives.
     */
    private String fileContent, fileName, fileExtension;//文件内容，名称，扩展名类型
    private long fileSize;//文件大小

    //支持的文档类型
    private String[] documentExtensions = {"doc", "docx", "ppt", "pptx", "xls", "xlsx", "vsd","pot", "pps",
            "rtf", "wps", "et", "dps", "pdf", "txt", "epub"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_file);
        initViews();
        requestCode();
    }

    private void initViews() {
        fileLayout = (RelativeLayout) findView(R.id.rl_file);
        codeLayout = (LinearLayout) findView(R.id.rl_code);
        codeText = (TextView) findView(R.id.tv_code);
        nextText = (TextView) findView(R.id.tv_next);
        fileIcon = (ImageView) findView(R.id.iv_file);
        chooseText = (TextView) findView(R.id.tv_choose_pc);
        statusText = (TextView) findView(R.id.tv_status);
        fileNameText = (TextView) findView(R.id.tv_file_name);
        fileSizeText = (TextView) findView(R.id.tv_file_size);

        nextText.setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.tv_refresh).setOnClickListener(this);

        //注册广播
        receiver = new MyBroadcastReceiver();
        // One filter carries both actions; onReceive tells them apart by comparing the intent's
        // action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("uploadIsconnneted");
        filter.addAction("uploadReceiveFile");
        // From Android 13 a runtime-registered receiver takes an export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * @description 获取连接码
     */
    private void requestCode() {
        // On success the code is the string under "data" in the reply; an empty value leaves the
        // current code on screen, and malformed JSON is only logged.
        ApiClient.post(this, "a/u/communityLogin/getCode", new HttpCallback() {

            @Override
            public void onSuccess(String data, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(data);
                    String code = object.getString("data");
                    if (!isEmpty(code)) {
                        codeText.setText(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // Error replies are parsed as BaseResp so the server's message can be toasted;
                // with no response, for example when the request never reached the server, nothing
                // is shown.
                if (response != null) {
                    try {
                        BaseResp baseResp = JsonUtils.fromJson(response.body().string(), BaseResp.class);
                        showToast(baseResp.getReturnMsg());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;

            case R.id.tv_next://浏览 PC 文件
                // Both viewing the file and refreshing the code are gated on the same login flag
                // and fall back to toLogin.
                if (HttpsContext.isLogin) {
                    openDocument();
                } else {
                    toLogin();
                }
                break;

            case R.id.tv_refresh://刷新连接码
                if (HttpsContext.isLogin) {
                    requestCode();
                } else {
                    toLogin();
                }
                break;
        }
    }

    /**
     * @description 查看 PC 文档
     */
    private void openDocument() {
        // The lookup is an exact, case-sensitive match: "Report.PDF" yields "PDF", which is not in
        // the list. Before any file arrives fileExtension is null, contains returns false, and the
        // toast is shown.
        if (Arrays.asList(documentExtensions).contains(fileExtension)) {
            Intent intent = new Intent(this, DocumentActivity.class);
            // DocumentActivity gets the received content string as PATH, plus the size and the
            // name without its extension.
            intent.putExtra("SHOW", "1");
            intent.putExtra("PATH", fileContent);
            intent.putExtra("FILE_SIZE", fileSize);
            intent.putExtra("FILE_NAME", fileName);
            startActivity(intent);
            // Finishing here means that going back from the viewer skips this pairing screen.
            finish();
        } else {
            showToast("请选择其他类型文件");
        }
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in initViews; the receiver must be released before the
        // activity is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * @description 广播处理
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected: the code and file views are hidden and only the choose prompt shows.
            if ("uploadIsconnneted".equals(intent.getAction())) {
                codeLayout.setVisibility(View.GONE);
                fileLayout.setVisibility(View.GONE);
                chooseText.setVisibility(View.VISIBLE);
                statusText.setText("连接成功");

            } else if ("uploadReceiveFile".equals(intent.getAction())) {
                // Received: the layout switches before parsing, so if the JSON fails the file card
                // still shows with whatever earlier values it held.
                codeLayout.setVisibility(View.GONE);
                chooseText.setVisibility(View.GONE);
                fileLayout.setVisibility(View.VISIBLE);
                statusText.setText("接收成功");
                nextText.setVisibility(View.VISIBLE);

                // DATA must be a JSON object with fileContent, fileName and fileSize. A missing
                // key throws JSONException, which is only logged, and fields assigned before the
                // failure keep their new values.
                String data = intent.getStringExtra("DATA");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    fileContent = jsonObject.getString("fileContent");
                    String name = jsonObject.getString("fileName");
                    // The dot is regex-escaped. "a.b.pdf" gives name "a" and extension "pdf",
                    // the last segment. A name with no dot keeps the whole name and an
                    // empty extension.
                    String[] split = name.split("\\.");
                    fileName = split[0];
                    //没有扩展名的文件
                    fileExtension = split.length > 1 ? split[split.length - 1] : "";
                    fileSize = jsonObject.getLong("fileSize");
                    String formatSize = FileUtils.formatSize(fileSize);

                    fileNameText.setText(name);
                    fileSizeText.setText(formatSize);

                    // The icon is chosen from the suffix of fileContent, not of the displayed
                    // name. Types without a branch here, such as txt or epub, get the generic file
                    // icon.
                    if (fileContent.endsWith(".doc") || fileContent.endsWith(".docx")) {
                        fileIcon.setImageResource(R.drawable.icon_word);
                    } else if (fileContent.endsWith(".pdf"))
                        fileIcon.setImageResource(R.drawable.icon_pdf);
                    else if (fileContent.endsWith(".xlsx") || fileContent.endsWith(".xls")) {
                        fileIcon.setImageResource(R.drawable.icon_excel);
                    } else if (fileContent.endsWith(".pptx") || fileContent.endsWith(".ppt")) {
                        fileIcon.setImageResource(R.drawable.icon_ppt);
                    } else {
                        fileIcon.setImageResource(R.drawable.icon_common_file);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
