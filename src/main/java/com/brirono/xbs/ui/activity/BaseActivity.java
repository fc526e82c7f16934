/*
 * Base for screens that use RequestHelper or ApiClient alongside NoHttp. Each instance owns a
 * RequestHelper, one ApiClient reachable as both apiClient and httpClient, and its own cancelSign
 * for sendRequest. Failure display reads response.message(), which RequestHelper fills with the
 * server's returnMsg, and falls back to a fixed network-error text when no response came.
 */
package com.brirono.xbs.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.brirono.xbs.tool.util.RequestHelper;

import okhttp3.Response;

/**
 * Base of screens built on it: view lookup, toasts, a loading dialog and the request helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected RequestHelper requestHelper = new RequestHelper();

    /**
     * V is inferred from the assignment target, so no cast is needed at the call site.
     */
    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    protected com.brirono.http.ApiClient apiClient = new com.brirono.http.ApiClient();
    /**
     * The same object as apiClient, not a second client.
     */
    protected com.brirono.http.ApiClient httpClient = apiClient;
    private final Object cancelSign = new Object();

    /** Sends a NoHttp request through HttpQueue, tagged with this screen's cancel sign. */
    public <T> void sendRequest(com.yanzhenjie.nohttp.rest.Request<T> request, com.brirono.common.https.HttpListener<T> listener) {
        // Tags the request with this screen's cancelSign, so HttpQueue can cancel its requests as
        // a group by that object.
        request.setCancelSign(cancelSign);
        com.brirono.common.https.HttpQueue.getInstance().request(request, new com.brirono.common.https.HttpResponseListener<>(this, request, listener));
    }

    /**
     * null becomes an empty string, and any other text is returned unchanged.
     */
    public String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
    private com.brirono.common.view.XBSProgressDialog loadingDialog;

    public boolean isEmpty(CharSequence text) {
        return android.text.TextUtils.isEmpty(text);
    }

    /** A toast from any thread. */
    public void showMessage(String msg) {
        // Switches to the UI thread, because Toast.makeText needs a thread with a Looper.
        runOnUiThread(() -> showToast(msg));
    }

    public void showLoading(String msg) {
        // Replaces any open dialog first, so repeated calls leave one dialog.
        dismissLoading();
        loadingDialog = new com.brirono.common.view.XBSProgressDialog(this);
        // The back key cannot close it, so dismissLoading must be called.
        loadingDialog.setCancelable(false);
        loadingDialog.setMsg(msg);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = null;
    }

    public void toLogin() {
        startActivity(new android.content.Intent(this, com.brirono.xbs.ui.activity.user.LoginActivity.class));
    }

    public void goLogin() {
        toLogin();
    }

    /**
     * Another name for showResponseError.
     */
    public void handleErrorResponse(Response response) {
        showResponseError(response);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the server's message of a failed answer, or a network error when none came. */
    public void showResponseError(Response response) {
        // A null response means no answer arrived, as in RequestHelper's transport failures. For a
        // returnCode other than "0", the message is the returnMsg RequestHelper copied in; for a
        // body that failed to parse, it is the original HTTP status message.
        showToast(response == null ? "网络异常，请稍后重试" : response.message());
    }

    /** A server time as "yyyy-MM-dd HH:mm". */
    public String formatTime(String time) {
        return com.brirono.common.TimeUtils.getYearMonthDayHourMin(time);
    }

    /** Places a call when CALL_PHONE is granted, else says it may not. */
    public void callPhone(String phone) {
        // The permission is only checked and never requested; without it, no call is placed.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_CALL, android.net.Uri.parse("tel:" + phone)));
        } else {
            showToast("您当前没有拨打电话的权限,请在设置中打开权限!");
        }
    }
}
