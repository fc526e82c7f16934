/*
 * Shared helpers for the user-area tests. They sign in through LoginManager and wait for the app's
 * session state, read a screen's text, hand a finished child screen's result back to its starter,
 * and drive NumberPicker dialogs. They also search a view tree, click a list row by its text, and
 * walk the province and city screens as a user would. The helpers rely on the server field and
 * waitFor from AppTestBase.
 */
package com.brirono.xbs.ui.activity.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.repair.SelectCityActivity;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in and screen-driving helpers of the user-area tests. */
public abstract class UserTestBase extends AppTestBase {

    /**
     * The default account that the profile and settings tests register and sign in with.
     */
    static final String PHONE = "13900000001";

    /** Signs in through LoginManager as the sign-in screens do; returns the user as the server keeps it. */
    JsonObject signIn(String phone) {
        // Registers the phone on the test server with password "secret1", then signs in with the
        // id the server returned.
        return signIn2(phone, server.addUser(phone, "secret1"));
    }

    /** Signs in the user with this login name and password "secret1". */
    JsonObject signIn2(String loginName, String id) {
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(loginName).setPassword("secret1").login();
        // Waits for both the login flag and a matching user id, so an earlier user's session does
        // not satisfy the wait.
        waitFor(() -> HttpsContext.isLogin && id.equals(AppConfig.userId));
        settle(); // the user info fetched after sign-in must not land after the test's own steps
        return server.store().users.get(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Finishes a started screen with a result and hands it to the starter, as Android does. */
    static Intent finished(Activity child) {
        // Fails at once if the child did not finish. The returned intent is null when the child
        // set no result data.
        assertTrue(child.isFinishing());
        return shadowOf(child).getResultIntent();
    }

    static void pick(int index) {
        // Uses the most recent dialog; a call before any dialog has been shown fails with a
        // NullPointerException.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) find(root, NumberPicker.class, null)).setValue(index);
        // Sets the first NumberPicker in the dialog to the index, then taps the first TextView
        // whose text is the confirm label.
        find(root, TextView.class, "确定").performClick();
    }

    static View find(View v, Class<?> type, String text) {
        // Returns the first match in depth-first pre-order, or null. The TextView cast happens
        // only when text is given, so callers pass a TextView type whenever they pass a text.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Goes through the province and city lists as the user does; returns the province screen's result. */
    static Intent chooseCity(Intent provinceIntent, String province, String city) {
        SelectProvinceActivity p = Robolectric.buildActivity(SelectProvinceActivity.class, provinceIntent).setup().get();
        android.support.v7.widget.RecyclerView list = p.findViewById(R.id.rv);
        // The province list loads asynchronously, so the helper waits for an adapter with rows
        // before clicking.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        clickRow(list, province);
        Intent cityIntent = shadowOf(p).getNextStartedActivity();
        SelectCityActivity c = Robolectric.buildActivity(SelectCityActivity.class, cityIntent).setup().get();
        android.support.v7.widget.RecyclerView cities = c.findViewById(R.id.rv);
        waitFor(() -> cities.getAdapter().getItemCount() > 0);
        clickRow(cities, city);
        // tv_right confirms the city choice and finishes the city screen, which finished() then
        // checks.
        c.findViewById(R.id.tv_right).performClick();
        // The city result is delivered to the province screen with request code 101. The province
        // screen then finishes with the combined choice, which is returned.
        shadowOf(p).receiveResult(cityIntent, 101, finished(c));
        return finished(p);
    }

    static void clickRow(android.support.v7.widget.RecyclerView list, String text) {
        list.measure(0, 0);
        // Laying out at 1000 by 5000 binds the rows as children so find can reach their texts.
        list.layout(0, 0, 1000, 5000);
        View row = find(list, TextView.class, text);
        while (row != null && row.getParent() != list && !row.hasOnClickListeners()) row = (View) row.getParent();
        // A text that no row shows leaves row null, and the helper then fails here.
        row.performClick();
    }
}
