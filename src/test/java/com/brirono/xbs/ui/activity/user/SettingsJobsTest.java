/*
 * Tests the settings screen (organisation switch, cache size and clearing, log out and log in,
 * about) and the paged referral list against the test server. Each test builds a fresh settings
 * screen through settings(), because the screen reads its state when it is created. The log-out
 * test checks that every holder of the session is emptied: the server token table, HttpsContext,
 * AppConfig, the saved preferences and the IM connection. Lists are measured and laid out by hand
 * so that RecyclerView binds rows the test can read.
 */
package com.brirono.xbs.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.SpHelper;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.AboutAppActivity;
import com.brirono.xbs.ui.activity.zone.ZoneJobs2Test;
import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.UserRoutes;

/** Settings (organisation switch, cache, log out, about) and referrals. */
public class SettingsJobsTest extends UserTestBase {

    /**
     * Builds a new screen on every call. Because the screen loads its labels at creation, tests
     * call this again after changing server state (as in the organisation test).
     */
    private UserSettingActivity settings() {
        return Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    @Test
    public void job20_switchOrganisation() {
        JsonObject user = signIn(PHONE);
        UserSettingActivity one = settings();
        one.findViewById(R.id.rl_org).performClick();
        // With only the personal identity there is nothing to switch to, so tapping shows a toast
        // instead of a picker.
        waitFor(() -> "您当前没有更多组织！".equals(ShadowToast.getTextOfLatestToast()));

        // Joining adds the organisation in the store, but the current identity stays personal, so
        // the new screen still shows the personal label.
        JsonObject org = UserRoutes.joinNewOrg(server.store(), user.get("id").getAsString(), "南京某某科技有限公司", "某某科技");
        UserSettingActivity s = settings();
        assertEquals("个人", text(s, R.id.tv_org_name));
        s.findViewById(R.id.rl_org).performClick();
        waitFor(SettingsJobsTest::isPickerShown);
        // Index 1 selects the newly joined organisation in the picker.
        pick(1);
        waitFor(() -> "某某科技".equals(AppConfig.orgShortName));
        assertEquals("某某科技", text(s, R.id.tv_org_name));
        // The switch is saved on the server's user record and also cached in AppConfig.
        assertEquals(org.get("id").getAsString(), user.getAsJsonObject("currentOrg").get("id").getAsString());
        assertEquals(org.get("id").getAsString(), AppConfig.orgId);
    }

    /**
     * getLatestDialog is null until some dialog has been created, so that is checked before
     * isShowing.
     */
    private static boolean isPickerShown() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void job21_clearCache() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glide");
        dir.mkdirs();
        // 3 KB inside a subfolder plus 1.5 KB at the top of the cache directory: 3072 + 1536 =
        // 4608 bytes, which the label shows as "4.5KB". The size is therefore counted through
        // subfolders.
        Files.write(new File(dir, "a.bin").toPath(), new byte[3 * 1024]);
        Files.write(RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve("b.bin"), new byte[1536]);
        UserSettingActivity s = settings();
        assertEquals("4.5KB", text(s, R.id.tv_app_cache));
        s.findViewById(R.id.rl_cache).performClick();
        // After clearing, the label reads "0KB" and files inside subfolders are deleted too.
        waitFor(() -> "0KB".equals(text(s, R.id.tv_app_cache)));
        assertFalse(new File(dir, "a.bin").exists());
    }

    @Test
    public void job22_logOutEndsTheSessionEverywhere() {
        JsonObject user = signIn(PHONE);
        // With no nickname set, the zone publish button shows a nickname popup first. Saving a
        // name there sets AppConfig.nickName.
        View nick = zoneAdd();
        ((EditText) nick.findViewById(R.id.edit_nick)).setText("老张");
        nick.findViewById(R.id.tv_nick_sure).performClick();
        waitFor(() -> "老张".equals(AppConfig.nickName));
        SpHelper sp = new SpHelper();
        // The IM connection must be up before logging out, so the null check afterwards proves
        // that the log-out disconnected it.
        waitFor(() -> RongIM.getInstance().getCurrentUserId() != null);
        // The token is captured before logging out so the test can check that the server dropped
        // it.
        String token = HttpsContext.userToken;
        UserSettingActivity s = settings();
        assertEquals("退出登录", text(s, R.id.tv_login_state));
        s.findViewById(R.id.tv_login_state).performClick();
        waitFor(s::isFinishing);
        // After log-out the server no longer knows the token, the login flag is off, and the
        // token, user id and saved preferences are all empty strings rather than null.
        assertFalse(server.store().tokens.containsKey(token));
        assertFalse(HttpsContext.isLogin);
        assertEquals("", HttpsContext.userToken);
        assertEquals("", AppConfig.userId);
        assertEquals("", sp.getString(s, "userToken"));
        assertEquals("", sp.getString(s, "imToken"));
        assertNull(RongIM.getInstance().getCurrentUserId());

        UserSettingActivity out = settings();
        assertEquals("登录", text(out, R.id.tv_login_state));
        out.findViewById(R.id.tv_login_state).performClick();
        // A signed-out settings screen shows the log-in label, and tapping it starts
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        // Logging out only ends the session; the user's record stays in the server store.
        assertTrue(user.has("id"));

        // The next account signed in on the phone is asked for its own nickname.
        signIn("13900000003");
        assertNotNull(zoneAdd().findViewById(R.id.edit_nick));
    }

    /** Taps the zone tab's publish button; returns the popup it shows. */
    private static View zoneAdd() {
        ZoneJobs2Test.zoneTab().getView().findViewById(R.id.iv_zone_add).performClick();
        // The popup is taken from the application's latest popup window, so this must run right
        // after the tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void job23_aboutTheApp() {
        UserSettingActivity s = settings();
        s.findViewById(R.id.rl_us).performClick();
        Intent about = shadowOf(s).getNextStartedActivity();
        AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class, about).setup().get();
        assertEquals("XBS", text(a, R.id.tv_app_name));
        assertEquals("版本 1.0", text(a, R.id.tv_version));
    }

    /**
     * Walks the view tree depth-first and appends the text of every view with the tv_user_name id,
     * in on-screen order.
     */
    private static List<String> names(View v, List<String> out) {
        if (v.getId() == R.id.tv_user_name) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) names(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void job24_myReferralsPageThroughWhatTheServerHolds() {
        JsonObject me = signIn(PHONE);
        for (int i = 0; i < 12; i++) {
            // Phone numbers are "137" followed by i padded to eight digits, for example i = 3
            // gives "13700000003".
            String id = server.addUser(String.format("137%08d", i), "pw1234");
            server.store().users.get(id).addProperty("name", "朋友" + i);
            UserRoutes.addReferral(server.store(), me.get("id").getAsString(), id);
        }
        ReferrerActivity r = Robolectric.buildActivity(ReferrerActivity.class).setup().get();
        View list = r.findViewById(R.id.rv_referrer);
        // The first page holds 10 of the 12 referrals.
        waitFor(() -> rows(list).size() == 10);
        r.onLoadMore();
        // Idling the main looper for two seconds runs delayed posts from the load-more call before
        // the second page is polled for.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> rows(list).size() == 12);
        // Row 11 is the twelfth referral, so the second page is appended in the order the server
        // holds.
        assertEquals("朋友11", rows(list).get(11));
    }

    private static List<String> rows(View list) {
        // Measuring and laying out at 1000 by 50000 makes RecyclerView bind every loaded row as a
        // child view before the names are collected.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 50000);
        return names(list, new ArrayList<>());
    }
}
