/*
 * Inflates the subclass layout once and caches the root view, so later onCreateView calls return
 * that same view and initView then initData run only on the first inflation. Subclasses supply the
 * layout id and the two init hooks, and findView searches only inside the cached root. Requests
 * sent through sendRequest are tagged with a per-instance cancel sign, which onDestroyView uses to
 * cancel them all at once. onStop dismisses any showing progress dialog and calls
 * showLoginDialog(false).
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

import com.brirono.common.AppManager;
import com.brirono.common.BaseFragment;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpResponseListener;
import com.brirono.common.view.XBSProgressDialog;
import com.brirono.xbs.R;
import com.yanzhenjie.nohttp.rest.Request;

public abstract class AppBaseFragment extends BaseFragment {

    private View                rootView;
    private XBSProgressDialog   progressDialog;
    /**
     * A fresh Object per fragment, compared by identity, so cancelRequestSign in onDestroyView
     * reaches only the requests this fragment tagged.
     */
    private Object              cancelSign;

    public AppBaseFragment() {
        this.cancelSign = new Object();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is never cleared, so a view recreated for the same fragment instance reuses the
        // old view and skips both init hooks.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView();
            initData();
        }
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Valid only after onCreateView has set rootView; the return type V is inferred from the
     * assignment target.
     */
    protected <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public void requireLogin() {
        AppManager.getInstance().showLoginDialog(true);
    }

    /**
     * 显示拨打电话的对话框
     *
     * @param phone 电话
     */
    public void showCallPhoneDialog(@NonNull String phone) {
        // The custom layout is installed after show(), because AlertDialog sets up its own content
        // when first shown; the lookups below then find the custom layout's views.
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

    private void callPhone(AlertDialog dialog, @NonNull String phone, View view) {
        dialog.dismiss();
        // ACTION_CALL dials without asking the user and needs CALL_PHONE already granted; this
        // only checks the permission and shows a toast otherwise, it never requests it.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            showToast("您当前没有拨打电话的权限,请在设置中打开权限!");
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public <T> void sendRequest(Request<T> request, HttpListener<T> httpListener) {
        // Tagging must happen before queueing so a later cancelRequestSign(cancelSign) can match
        // this request.
        request.setCancelSign(cancelSign);
        HttpQueue.getInstance().request(request, new HttpResponseListener(getActivity(), request, httpListener));
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgress();
        AppManager.getInstance().showLoginDialog(false);
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled before the view goes away, so their listeners do not
        // reach views that no longer exist.
        HttpQueue.getInstance().cancelRequestSign(cancelSign);
        super.onDestroyView();
    }

}
