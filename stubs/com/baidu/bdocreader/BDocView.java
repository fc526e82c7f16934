// Stand-in for Baidu document reader's BDocView (a renderer): a plain view that shows nothing.
// loadDoc checks the BDocInfo and reports to the load listener on the main thread: load failed
// ("BDOCINFO_CHECK_FAILED ...") when host, id, type or token is empty, else load complete and the
// start page as current page. Page scripts (loadUrl "javascript:...") have no page to run in.
package com.baidu.bdocreader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BDocView extends FrameLayout {
    public interface OnDocLoadStateListener {
        void onDocLoadComplete();
        void onDocLoadFailed(String error);
        void onCurrentPageChanged(int page);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDocLoadStateListener listener;

    public BDocView(Context context) { super(context); }

    public BDocView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnDocLoadStateListener(OnDocLoadStateListener listener) { this.listener = listener; }

    /**
     * Nothing is fetched or drawn here, unlike Baidu's view, which renders the document. With no
     * listener set, the call has no effect at all.
     */
    public void loadDoc(BDocInfo info) {
        final OnDocLoadStateListener l = listener;
        if (l == null) return;
        if (TextUtils.isEmpty(info.host) || TextUtils.isEmpty(info.docId)
                || TextUtils.isEmpty(info.docType) || TextUtils.isEmpty(info.token)) {
            handler.post(() -> l.onDocLoadFailed("BDOCINFO_CHECK_FAILED (host, docId, docType and token are required)"));
            return;
        }
        handler.post(() -> {
            l.onDocLoadComplete();
            l.onCurrentPageChanged(info.startPage);
        });
    }

    /** Objects the page's scripts may call, by name (the reader's pages call them back). */
    final java.util.Map<String, Object> bridges = new java.util.HashMap<>();

    public void addJavascriptInterface(Object bridge, String name) { bridges.put(name, bridge); }

    public void loadUrl(String url) {}

    public void setFontSize(float scale) {}
}
