/*
 * Tracks the resumed activity through the application's lifecycle callbacks and shows at most one
 * sign-in prompt on it. register must be called with the Application first; until then
 * getCurrentActivity is null and showLoginDialog(true) does nothing. The prompt's positive button
 * opens LoginActivity from the activity it was shown on. The dialog is dismissed when that
 * activity is destroyed.
 */
package com.brirono.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.brirono.xbs.ui.activity.user.LoginActivity;

/**
 * Knows the activity in front, and asks there for a sign-in when a screen or the server says one
 * is needed. showLoginDialog(false) takes the question away again.
 */
public final class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final AppManager INSTANCE = new AppManager();

    private Application application;
    private Activity    current;
    private AlertDialog loginDialog;

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the remembered activity and dialog before listening to lifecycle events.
     */
    public void register(Application application) {
        this.application = application;
        current = null;
        loginDialog = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return current;
    }

    public void showLoginDialog(boolean show) {
        if (!show) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
            return;
        }
        final Activity activity = current;
        // No prompt is shown when nothing is resumed, the front activity is closing, LoginActivity
        // is already in front, or a prompt is already on screen. A cancelled dialog is no longer
        // showing, so the next call builds a new one.
        if (activity == null || activity.isFinishing() || activity instanceof LoginActivity
                || (loginDialog != null && loginDialog.isShowing())) {
            return;
        }
        loginDialog = new AlertDialog.Builder(activity)
                .setMessage("您还没有登录，请先登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("去登录",
                        (dialog, which) -> activity.startActivity(new Intent(activity, LoginActivity.class)))
                .show();
        // Recording the owner lets onActivityDestroyed find and dismiss this dialog when its
        // activity goes away.
        loginDialog.setOwnerActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only a resume sets the front activity; pausing leaves it in place until another activity
        // resumes or it is destroyed.
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current == activity) {
            current = null;
        }
        if (loginDialog != null && loginDialog.getOwnerActivity() == activity) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }
}
