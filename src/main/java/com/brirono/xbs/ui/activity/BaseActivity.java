package com.brirono.xbs.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.brirono.xbs.tool.util.RequestHelper;

import okhttp3.Response;

/**
 * Base of the flat-style screens: view lookup, toasts and the flat request layer.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected RequestHelper requestHelper = new RequestHelper();

    public View findView(int id) {
        return findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the server's message of a failed answer, or a network error when none came. */
    public void showResponseError(Response response) {
        showToast(response == null ? "网络异常，请稍后重试" : response.message());
    }
}
