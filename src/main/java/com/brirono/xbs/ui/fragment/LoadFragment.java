/*
 * Base fragment that inflates its layout once per instance, caches child views by id, and calls
 * the subclass's loadData only when the view exists and the page is marked visible to the user.
 * onCreateView and setUserVisibleHint both lead into loadIfReady, and they may run in either
 * order. onDestroyView cancels outstanding requests and rearms loading for the next view.
 * Subclasses supply the layout id, wire views in initView and fetch in loadData, using findView,
 * the toast and dialog helpers, and request for tagged network calls.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.http.HttpManager;
import com.brirono.https.HttpListener;
import com.brirono.https.HttpRequestListener;
import com.brirono.https.RequestTagManager;
import com.brirono.xbs.R;
import com.brirono.xbs.data.resp.BaseResp;
import com.brirono.http.ApiClient;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class LoadFragment extends Fragment {

    public String tag = getClass().getSimpleName();
    public Context appContext;
    /**
     * Replaced with a fresh ApiClient on every onCreateView, so subclasses reach the current one
     * through this field at call time.
     */
    public ApiClient loadingHelper;
    /**
     * Mirrors the last setUserVisibleHint value and starts false, so a fragment that never
     * receives a true hint never loads through loadIfReady.
     */
    public boolean isUserVisible = false;
    private View rootView;
    /**
     * Id-to-view lookup cache, created together with rootView, so it lives as long as the retained
     * view tree.
     */
    private SparseArray<View> viewCache;
    /**
     * Set true in onCreateView and never cleared, so after the first view creation only needLoad
     * and visibility gate loading.
     */
    private boolean isViewCreated = false;
    private boolean needLoad = true;
    /**
     * Per-instance cancel sign that request() attaches; onDestroyView cancels every request
     * carrying it.
     */
    private Object requestTag = new Object();

    protected abstract int getLayoutId();
    protected abstract void initView();
    protected abstract void loadData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives onDestroyView, so a recreated page gets the same tree back and
        // initView runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            viewCache = new SparseArray<>();
            initView();
        }
        loadingHelper = new ApiClient();
        isViewCreated = true;
        // Covers the case where the visibility hint arrived before the view existed; that hint
        // found isViewCreated false and did nothing.
        loadIfReady();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a true hint can start a load; a false hint just records invisibility and does not
        // stop a load already under way.
        if (isVisibleToUser) {
            isUserVisible = true;
            loadIfReady();
        } else {
            isUserVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Loads the data only once, after the view exists and the fragment is visible.
    private void loadIfReady() {
        if (needLoad) {

        }
        // onDestroyView sets needLoad back to true, so this path loads once per created view.
        if (needLoad && isUserVisible && isViewCreated) {
            loadData();
            needLoad = false;
        }
    }

    @SuppressWarnings("unchecked")
    protected <E extends View> E findView(int viewId) {
        View view = null;
        if (rootView != null) {
            view = viewCache.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
        }
        return (E) view;
    }

    public boolean isStringEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public void showToast(@NonNull String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the body once as text, since an OkHttp body can only be consumed once, then parses it
     * as BaseResp and toasts its return message; a null response, body or parsed result shows
     * nothing.
     */
    public void showResponseMessage(Response response) {
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                String json = null;
                try {
                    json = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                BaseResp resp = JsonUtils.fromJson(json, BaseResp.class);
                if (resp != null) {
                    showToast(resp.getReturnMsg());
                }
            }
        }
    }

    public void showLoginDialog() {
        // The layout is swapped in after show() because AlertDialog installs its own content when
        // first shown, which would replace anything set earlier. Tapping outside does not close
        // it; the confirm button closes it and opens LoginActivity.
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView contentView = dialog.findViewById(R.id.tv_content);
        contentView.setText(R.string.hint_login);
        TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureView = dialog.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    public void showCallDialog(final String phone) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Translucent_NoTitle).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.view_dialog2);
        TextView contentView = dialog.findViewById(R.id.tv_content);
        contentView.setText(R.string.base_call_phone);

        TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureView = dialog.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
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

    /**
     * Attaches requestTag, then hands the request to RequestTagManager under the what id with the
     * callback wrapped in an HttpRequestListener; the tag lets onDestroyView cancel it along with
     * every other request from this fragment.
     */
    public <T> void request(int what, Request<T> request, HttpListener callback) {
        request.setCancelSign(requestTag);
        RequestTagManager.getInstance().add(what, request, new HttpRequestListener(request, callback));
    }

    @Override
    public void onDestroyView() {
        // Cancels requests registered with HttpManager against this fragment, then those sent
        // through request(), before the view is torn down.
        HttpManager.getInstance().cancel(this);
        RequestTagManager.getInstance().cancelByTag(requestTag);
        needLoad = true;
        super.onDestroyView();
    }
}
