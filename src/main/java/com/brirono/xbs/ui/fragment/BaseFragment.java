/*
 * Base for the app's fragments. It inflates a layout chosen by the subclass once, keeps that view,
 * and calls initViews and initData only on that first inflation. It also creates the requestHelper
 * that subclasses use for requests, and it offers shared helpers for toasts, showing a server
 * error message, empty-string checks, a login prompt, a call prompt and a single loading dialog.
 * When the view is destroyed, pending requests tied to this fragment or to its tag are cancelled.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.http.HttpManager;
import com.brirono.https.RequestTagManager;
import com.brirono.xbs.R;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.tool.util.RequestHelper;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.yalantis.ucrop.dialog.SweetAlertDialog;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseFragment extends Fragment {
    public String className = getClass().getSimpleName();
    public Context context;
    private View rootView;
    public RequestHelper requestHelper;
    private Object requestTag = new Object();

    public SweetAlertDialog loadingDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so holding it in a field does
        // not keep a destroyed activity alive.
        context = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so when the fragment's view is created again, for
        // example on coming back from the back stack, the same view is returned and initViews and
        // initData do not run a second time.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            // requestHelper is created after initViews and before initData, so requests can be
            // started from initData but not from initViews.
            requestHelper = new RequestHelper();
            initData();
        }
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    public void showToast(@NonNull String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Nothing is shown when there is no response or body, or when the body does not parse into a
     * BaseResp. If reading the body fails, bodyText stays null.
     */
    public void showResponseError(Response response) {
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                String bodyText = null;
                try {
                    bodyText = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An OkHttp response body can be read only once, so callers must not have read it
                // before passing the response here.
                BaseResp resp = JsonUtils.fromJson(bodyText, BaseResp.class);
                if (resp != null) {
                    showToast(resp.getReturnMsg());
                }
            }
        }
    }

    public String nullToEmpty(String s) {
        // Turns both null and "" into "", so callers can show or join the result without checking
        // for null.
        return TextUtils.isEmpty(s) ? "" : s;
    }

    public boolean isEmptyText(String s) {
        return TextUtils.isEmpty(s);
    }

    //未登录弹窗
    public void showLoginDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        // The dialog is shown before its window content is replaced, because the alert layout is
        // installed the first time it is shown and would otherwise take the place of the custom
        // view_dialog2 layout.
        dialog.show();
        // Touching outside does not close the login prompt, so only its two buttons do; the call
        // prompt below keeps the default behaviour.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(R.string.hint_login);
        View btCancel = dialog.findViewById(R.id.tv_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View btSure = dialog.findViewById(R.id.tv_sure);
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    //拨打电话弹窗
    public void showCallDialog(@NonNull final String phone) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog2);
        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        content.setText(R.string.base_call_phone);
        View btCancel = dialog.findViewById(R.id.tv_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View btSure = dialog.findViewById(R.id.tv_sure);
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_CALL places the call straight away and needs the call permission at run
                // time; without it a SecurityException is thrown and caught below.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    // Without the permission the dialer is opened with the number instead.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        });
    }

    public void showLoadingDialog(String text) {
        // Returns without showing anything while the host activity is finishing, so no dialog is
        // created for a screen that is closing.
        if (getActivity().isFinishing()) {
            return;
        }
        // Each call closes the previous dialog and creates a new one. loadingDialog holds only the
        // latest one, so dismissLoadingDialog closes only that one.
        dismissLoadingDialog();
        loadingDialog = new SweetAlertDialog(getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.setTitleText(text);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog has been created yet or when the last one is no longer
        // showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    protected <V extends View> V findView(@IdRes int id) {
        // The cast is unchecked: a wrong target type fails with ClassCastException where the
        // result is assigned. rootView must already be set by onCreateView before this is called.
        return (V) rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // Both cancel calls run before super, so requests tagged with this fragment or with
        // requestTag are stopped before their callbacks can reach views that are being torn down.
        HttpManager.getInstance().cancel(this);
        RequestTagManager.getInstance().cancelByTag(requestTag);
        super.onDestroyView();
    }
}
