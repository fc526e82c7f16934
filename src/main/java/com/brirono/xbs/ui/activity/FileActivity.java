/*
 * Lets a logged-in user find documents on external storage by file suffix, pick one and pass it to
 * DocumentActivity. A scan click checks the typed suffix against the supported list. startSearch
 * then starts a background thread that walks the storage tree through scanDirectory, and the
 * outermost scanDirectory call posts the collected files to the main-thread handler, which shows
 * either the list or the empty view. The scanning flag is set in startSearch and cleared in the
 * handler, and it stops a second scan from starting while one runs; the next button then reads the
 * adapter's selection and opens that file.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.adapter.FileListAdapter;
import com.brirono.xbs.ui.activity.doc.DocumentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileActivity extends BaseActivity implements View.OnClickListener {

    private EditText suffixInput;
    private TextView scanText, nextText, emptyText;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private List<File> fileList;
    private FileListAdapter fileAdapter;
    /**
     * True from startSearch until the handler receives the result message; while it is set,
     * further scan clicks are ignored.
     */
    private boolean scanning;
    /**
     * Recursion depth of the running scan; 0 means the current scanDirectory call is the outermost
     * one, and only that call may post the result.
     */
    private int scanDepth;

    //不同类型的文件后缀名
    private String[] supportedSuffixes = {
        //wps文件类型
        "doc",
        "docx",
        "ppt",
        "pptx",
        "xls",
        "xlsx",
        "vsd",
        "pot",
        "pps",
        "rtf",
        "wps",
        "et",
        "dps",
        "pdf",
        "txt",
        "epub",
        //包含"."的wps文件类型
        ".doc",
        ".docx",
        ".ppt",
        ".pptx",
        ".xls",
        ".xlsx",
        ".vsd",
        ".pot",
        ".pps",
        ".rtf",
        ".wps",
        ".et",
        ".dps",
        ".pdf",
        ".txt",
        ".epub",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        initView();
    }

    /**
     * fileList starts empty here so the scan and the handler always have a list; the adapter gets
     * data only when a scan result arrives.
     */
    private void initView() {
        suffixInput = (EditText) findViewById(R.id.edit_file);
        scanText = (TextView) findView(R.id.tv_scan);
        nextText = (TextView) findView(R.id.tv_next);
        progressBar = (ProgressBar) findView(R.id.progressBar);
        emptyText = (TextView) findView(R.id.tv_none);

        scanText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);

        fileList = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new FileListAdapter();
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * Created as a field on the main thread, so messages sent from the scan thread are handled on
     * the UI thread. what 0 means nothing was found or there was no directory, and what 1 carries
     * the found list in obj; both cases clear scanning so the next scan can start.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    scanning = false;
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    scanText.setVisibility(View.VISIBLE);
                    nextText.setVisibility(View.GONE);
                    break;
                case 1:
                    scanning = false;
                    progressBar.setVisibility(View.GONE);
                    // The posted list is the same object the scan filled, now taken as the current
                    // list and handed to the adapter.
                    fileList = (List<File>) msg.obj;
                    if (fileList.size() != 0) {
                        scanText.setVisibility(View.GONE);
                        nextText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        fileAdapter.setFiles(fileList);
                    } else {
                        scanText.setVisibility(View.VISIBLE);
                        nextText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始搜索文件
     */
    private void startSearch(final String suffix) {
        // A click during a running scan returns here, so a second scan thread is not started while
        // one is filling fileList.
        if (scanning) {
            return;
        }
        scanning = true;
        progressBar.setVisibility(View.VISIBLE);
        // Replaced before a new scan so hits from an earlier search are not shown again.
        fileList = new ArrayList<>();
        //获取sdcard的绝对路径
        final String strDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        //在子线程中深度遍历sdcard，查找指定后缀的文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                // deepTrace true makes every directory be read to its end instead of stopping at
                // its first file.
                scanDirectory(strDir, suffix, true);
            }
        }).start();
    }


    /**
     * 扫描文件
     *
     * @param strDir    String
     * @param suffix    String
     * @param deepTrace boolean   为false时，遇到第一个文件后即停止遍历当前目录
     */
    public void scanDirectory(String strDir, String suffix, boolean deepTrace) {
        // An empty directory path ends the scan at once with message 0, which shows the empty
        // view.
        if (TextUtils.isEmpty(strDir)) {
            handler.sendEmptyMessage(0);
            return;
        }
        //strDir：指定扫描的目录
        File[] files = new File(strDir).listFiles();
        // listFiles returns null for an unreadable path or a non-directory; that case is treated
        // as an empty folder, so the loop and the result posting still run.
        if (files == null) files = new File[0];
        //遍历扫描到的文件
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                //截取路径末尾与后缀名比较
                String strFileName = file.getPath();
                // The match compares the tail of the full path, so case matters and no dot is
                // needed. With suffix pdf, /sdcard/a.pdf matches because its last 3 chars are pdf,
                // /sdcard/notepdf also matches, and /sdcard/A.PDF does not. With .pdf, only names
                // ending in .pdf match.
                if (strFileName.substring(strFileName.length() - suffix.length()).equals(suffix)) {
                    //将扫描到的指定类型的文件添加到列表中
                    fileList.add(file);
                }
                // With deepTrace false the loop stops after the first plain file in this
                // directory, whether or not it matched, so later entries and subdirectories are
                // skipped.
                if (!deepTrace) {
                    break;
                }
            } else if (file.isDirectory()) {
                //目录中不包括"/."，即深度遍历，过滤隐藏目录
                if (file.getPath().indexOf("/.") == -1) {
                    // Nested calls do not post a message; only the top call sends the result.
                    scanDepth++;
                    // Depth is raised around the recursive call, so that call sees scanDepth > 0
                    // and hands back its findings only through the shared fileList.
                    scanDirectory(file.getPath(), suffix, deepTrace);
                    scanDepth--;
                }
            }
        }
        // Example: a scan started at /sdcard/Docs runs at depth 0, while its subfolder
        // /sdcard/Docs/2 runs at depth 1 and returns here. Only the top call goes on to post what
        // 1 with the list, or what 0 when nothing matched.
        if (scanDepth > 0) {
            return;
        }
        if (fileList.size() != 0) {
            Message message = new Message();
            message.what = 1;
            message.obj = fileList;
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_scan:
                // Scanning and opening both need a logged-in session; without one, goLogin is
                // called instead.
                if (HttpsContext.isLogin) {
                    onSearchClick();
                } else {
                    goLogin();
                }
                break;
            case R.id.tv_next:
                if (HttpsContext.isLogin) {
                    openSelectedFile();
                } else {
                    goLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 扫描点击事件监听
     */
    private void onSearchClick() {
        // Input is trimmed and lower-cased before the lookup, so " PDF" becomes pdf and .Doc
        // becomes .doc; both the dotted and undotted forms are in supportedSuffixes.
        String suffix = suffixInput.getText().toString().trim().toLowerCase();
        if (TextUtils.isEmpty(suffix)) {
            showToast("请输入文件后缀名！");
        } else if (Arrays.asList(supportedSuffixes).contains(suffix)) {
            startSearch(suffix);
        } else {
            // Any suffix not in the list, such as png, gets this toast and no scan starts.
            showToast("未找到可用文件");
        }
    }

    /**
     * 打开已选文件
     */
    private void openSelectedFile() {
        // The selection lives in the adapter: selectedPath, selectedSize and selectedName are read
        // from it, and an empty path means nothing was picked.
        if (TextUtils.isEmpty(fileAdapter.selectedPath)) {
            showToast("请选择文件！");
        } else if (fileAdapter.selectedSize > 50 * 1024 * 1024) {
            showToast("上传文件不能大于50M");
        } else {
            Intent intent = new Intent(FileActivity.this, DocumentActivity.class);
            intent.putExtra("LOCAL_PATH", fileAdapter.selectedPath);
            intent.putExtra("FILE_STR_SIZE", fileAdapter.selectedSize);
            intent.putExtra("FILE_NAME", fileAdapter.selectedName);
            intent.putExtra("SHOW", "2");
            startActivity(intent);
            // finish removes this screen, so going back from DocumentActivity does not return to
            // the file list.
            finish();
        }
    }

}
