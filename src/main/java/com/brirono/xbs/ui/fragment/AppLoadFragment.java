/*
 * Funnels onCreateView and visibility-hint changes into lazyLoad, which calls initData once all
 * three flags allow it. onDestroyView cancels this fragment's tagged requests and sets dataPending
 * again, so the next created view loads data again while initView still runs only once. Example: a
 * true hint that arrives before onCreateView sets userVisible, but lazyLoad does nothing until
 * onCreateView sets viewCreated and calls it again. It also owns a non-cancelable progress dialog
 * and shows long toasts.
 */
package com.brirono.xbs.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.common.AppManager;
import com.brirono.common.BaseFragment;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpResponseListener;
import com.brirono.common.view.XBSProgressDialog;
import com.brirono.xbs.R;
import com.yanzhenjie.nohttp.rest.Request;

/**
 * Lazy-loading base fragment: the layout is inflated once, and initData runs once per created view, only after the
 * fragment is both visible to the user and has a created view.
 */
public abstract class AppLoadFragment extends BaseFragment {

    /**
     * Changed only by setUserVisibleHint; it starts false, so initData waits for the first true
     * hint.
     */
    public  boolean             userVisible;
    private boolean             viewCreated;
    private boolean             dataPending;
    private View                rootView;
    private XBSProgressDialog   progressDialog;
    private Object              cancelSign;

    public AppLoadFragment() {
        this.userVisible = false;
        this.viewCreated = false;
        // True while the data is still to be loaded. lazyLoad clears it after initData, and
        // onDestroyView sets it again, so data loads once per created view.
        this.dataPending = true;
        this.cancelSign = new Object();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs only on the first inflation, while initData can run again after each
        // onDestroyView.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
        }
        // Set on every call, even when the cached view is reused, so a visibility hint that
        // arrived earlier can trigger the load now.
        viewCreated = true;
        lazyLoad();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            userVisible = true;
            lazyLoad();
        } else {
            userVisible = false;
        }
        // The flag is updated and the load is tried before the superclass records the hint.
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void lazyLoad() {
        // All three must hold. After a load, later visibility changes do not call initData again
        // until the view is destroyed.
        if (dataPending && userVisible && viewCreated) {
            initData();
            dataPending = false;
        }
    }

    protected <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Uses LENGTH_LONG for every message, including the permission toast in callPhone.
     */
    @Override
    public void showToast(@NonNull String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
    }

    public void requireLogin() {
        AppManager.getInstance().showLoginDialog(true);
    }

    public void showCallPhoneDialog(String phone) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView contentView = dialog.findViewById(R.id.tv_content);
        contentView.setText(R.string.base_call_phone);

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.findViewById(R.id.tv_sure).setOnClickListener(view -> callPhone(dialog, phone, view));
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void callPhone(AlertDialog dialog, String phone, View view) {
        dialog.dismiss();
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            showToast("您当前没有拨打电话的权限,请在设置中打开权限!");
        }
    }

    public void showProgress(String msg) {
        // When the activity is finishing, nothing is shown and the current dialog reference stays
        // as it is.
        if (!getActivity().isFinishing()) {
            // Each call closes any dialog still showing, then creates a new one and replaces the
            // reference.
            dismissProgress();
            progressDialog = new XBSProgressDialog(getContext());
            // Back cannot dismiss the dialog; only dismissProgress closes it, either directly or
            // from onStop.
            progressDialog.setCancelable(false);
            progressDialog.setMsg(msg);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public <T> void sendRequest(Request<T> request, HttpListener<T> httpListener) {
        request.setCancelSign(cancelSign);
        // Unlike AppBaseFragment, the response listener gets no activity, only the request and the
        // caller's listener.
        HttpQueue.getInstance().request(request, new HttpResponseListener(request, httpListener));
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgress();
        AppManager.getInstance().showLoginDialog(false);
    }

    @Override
    public void onDestroyView() {
        HttpQueue.getInstance().cancelRequestSign(cancelSign);
        // Re-arms the load so the next onCreateView, together with a true visibility hint, calls
        // initData again.
        dataPending = true;
        super.onDestroyView();
    }

}
