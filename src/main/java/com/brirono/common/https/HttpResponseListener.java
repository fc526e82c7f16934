/*
 * Adapts NoHttp's OnResponseListener to HttpListener. A BaseResp answer is checked for success,
 * and anything else passes straight through. Failures reach the listener only after the session
 * has been cleared or the toast shown; onStart and onFinish do nothing.
 */
package com.brirono.common.https;

import android.content.Context;
import android.widget.Toast;

import com.brirono.common.AppManager;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Turns a queued request's outcome into HttpListener calls. A "401" answer ends the session and
 * asks for a sign-in; any other failure is shown as a toast, through the application's context
 * when no context was given.
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {

    private final Context         context;
    private final Request<?>      request;
    private final HttpListener<T> listener;

    public HttpResponseListener(Context context, Request<?> request, HttpListener<T> listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
    }

    public HttpResponseListener(Request<?> request, HttpListener<T> listener) {
        this(null, request, listener);
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        T result = response.get();
        // A result that is not a BaseResp has no code to check and counts as success.
        BaseResp<?> resp = result instanceof BaseResp ? (BaseResp<?>) result : null;
        if (resp == null || resp.isSuccess()) {
            listener.onSucceed(result);
            return;
        }
        if (BaseResp.CODE_LOGIN.equals(resp.getReturnCode())) {
            // The session fields are cleared before the prompt and before listener.onFailed, so
            // the listener already sees a signed-out state; a 401 shows no toast.
            HttpsContext.isLogin = false;
            HttpsContext.userToken = "";
            AppManager.getInstance().showLoginDialog(true);
        } else {
            toast(resp.getReturnMsg());
        }
        listener.onFailed(resp.getReturnCode(), resp.getReturnMsg());
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        toast("网络连接失败，请稍后重试");
        Exception e = response.getException();
        // Transport failures report code "-1" with the exception's message, or null when the
        // response carries no exception.
        listener.onFailed("-1", e == null ? null : e.getMessage());
    }

    @Override
    public void onFinish(int what) {
    }

    private void toast(String message) {
        Context shown = context != null ? context : AppManager.getInstance().getApplication();
        // Before AppManager.register the application is null, and empty or null messages are
        // skipped; either way no toast appears.
        if (shown != null && message != null && !message.isEmpty()) {
            Toast.makeText(shown, message, Toast.LENGTH_SHORT).show();
        }
    }
}
