/*
 * Every request sent through sendRequest is tagged with this screen's own cancelSign object, so
 * onDestroy can cancel exactly this screen's requests through HttpQueue. One XBSProgressDialog at
 * a time is kept in progressDialog, and each show replaces the previous one. The many login and
 * loading methods are aliases that all end in toLogin, showLoading or dismissLoading.
 */
package com.brirono.xbs.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpResponseListener;
import com.brirono.common.view.XBSProgressDialog;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.yanzhenjie.nohttp.rest.Request;

/**
 * Base of the app's screens: toasts, a waiting dialog, requests that end with the screen, the way
 * to the sign-in screen, and a phone call.
 */
public abstract class AppBaseActivity extends AppCompatActivity {

    /**
     * A plain Object used only for its identity; each screen instance gets its own, so cancelling
     * one screen's requests leaves other screens' requests running.
     */
    private final Object      cancelSign = new Object();
    private XBSProgressDialog progressDialog;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public <T> void sendRequest(Request<T> request, HttpListener<T> listener) {
        request.setCancelSign(cancelSign);
        // HttpResponseListener wraps the caller's listener together with this screen and the
        // request.
        HttpQueue.getInstance().request(request, new HttpResponseListener<>(this, request, listener));
    }

    public void showLoading(String msg) {
        // No dialog is started while the screen is finishing.
        if (isFinishing()) {
            return;
        }
        // Dismisses any earlier dialog first, so two calls in a row leave one dialog rather than
        // two stacked.
        dismissLoading();
        progressDialog = new XBSProgressDialog(this);
        // Not cancelable, so the back key cannot close it and code must call dismissLoading.
        progressDialog.setCancelable(false);
        progressDialog.setMsg(msg);
        progressDialog.show();
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next check starts from null.
        progressDialog = null;
    }

    public void showProgress(String msg) {
        showLoading(msg);
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg);
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void dismissProgress() {
        dismissLoading();
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    /** Opens the sign-in screen. */
    public void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void goLogin() {
        toLogin();
    }

    public void requestLogin() {
        toLogin();
    }

    /** Places a call when CALL_PHONE is granted, else says it may not. */
    public void callPhone(String phone) {
        // The permission is only checked and never requested here; without it, the only result is
        // the toast.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            showToast("您当前没有拨打电话的权限,请在设置中打开权限!");
        }
    }

    /**
     * Holds the simple name of the actual subclass, e.g. AboutAppActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    /** The other names the screens call to ask for a sign-in. */
    public void showLoginPrompt() {
        toLogin();
    }
    public void requireLogin() {
        toLogin();
    }
    public void showLoginRequired() {
        toLogin();
    }
    public void goToLogin() {
        toLogin();
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed first, then the pending requests tagged with cancelSign are
        // cancelled, both before the superclass tears the screen down.
        dismissLoading();
        HttpQueue.getInstance().cancelRequestSign(cancelSign);
        super.onDestroy();
    }
}
