/*
 * Drives the app's request layer through RegisterActivity.sendRequest against the test server.
 * Each outcome is collected in a shared list, as "ok" or as the failure code. One test sends with
 * a token set and expects code 401, a cleared sign-in flag and a dialog asking the user to sign
 * in. The other stops the server so the request cannot connect, and expects code -1 with its
 * network-failure toast.
 */
package com.brirono.common.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.user.RegisterActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.XbsServer;

public class RequestLayerTest extends AppTestBase {

    /**
     * Filled from listener callbacks that arrive later, so each test waits for the list to be
     * non-empty before reading its first entry.
     */
    private final List<String> outcomes = new ArrayList<>();

    private void send(RegisterActivity activity) {
        activity.sendRequest(new BeanRequest<>("/a/u/user/getUserInfo", RequestMethod.GET, User.class),
                new HttpListener<BaseResp<User>>() {
                    @Override
                    public void onSucceed(BaseResp<User> result) {
                        outcomes.add("ok");
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        outcomes.add(code);
                    }
                });
    }

    @Test
    public void anEndedSessionSignsOutAndAsksForASignIn() {
        HttpsContext.isLogin = true;
        HttpsContext.userToken = "ended-token";
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        send(activity);
        waitFor(() -> !outcomes.isEmpty());
        assertEquals("401", outcomes.get(0));
        assertFalse(HttpsContext.isLogin);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("您还没有登录，请先登录", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noAnswerFailsWithMinusOneAndSaysSo() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The server is stopped before sending, so the request fails to connect instead of
        // receiving an error answer.
        server.stop();
        send(activity);
        waitFor(() -> !outcomes.isEmpty());
        assertEquals("-1", outcomes.get(0));
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // A new server is started because the base class's @After calls stop on the server field.
        server = XbsServer.start(0);
    }
}
