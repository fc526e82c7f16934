/*
 * Base for Robolectric tests that run the app against a real in-process XbsServer. Before each
 * test it restores the static fields of AppConfig, HttpsContext and LocationTracker, starts a
 * server on port 0 and points every base url at it. After each test it cancels pending requests,
 * unregisters leftover EventBus subscribers and stops the server. Between these steps, helpers
 * open activities, find fragment views and texts, give a user a signed-in session, send direct
 * HTTP requests with the session token and pump the main looper until a condition holds.
 */
package com.brirono.xbs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.HttpQueue;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LocationTracker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.XbsServer;

/**
 * Runs each test against a fresh server replacement on a free loopback port, with the app pointed
 * at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The session fields (and the location tracker) as a fresh start leaves them, restored before each test. */
    private static final Map<Field, Object> FRESH = new HashMap<>();

    protected XbsServer server;

    @Before
    public void startServer() throws Exception {
        // Only non-final static fields are tracked; constants and instance fields are skipped.
        for (Class<?> holder : new Class<?>[]{AppConfig.class, HttpsContext.class, LocationTracker.class}) {
            for (Field field : holder.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                // The first time a field is seen, its current value is recorded. Every later time,
                // the field is reset to that recorded value.
                if (!FRESH.containsKey(field)) {
                    FRESH.put(field, field.get(null));
                } else {
                    Object fresh = FRESH.get(field);
                    // A recorded Map is never put back. The field gets a new empty HashMap, even
                    // if the recorded map held entries, so cache entries from one test can't reach
                    // the next. All other values, mutable objects included, are restored by
                    // reference.
                    field.set(null, fresh instanceof Map ? new HashMap<>() : fresh);
                }
            }
        }
        // Port 0 lets the system pick a free port, and the address actually bound is then read
        // back through baseUrl.
        server = XbsServer.start(0);
        HttpsContext.baseUrl = server.baseUrl();
        AppConfig.baseUrl = server.baseUrl();
        AppConfig.uploadEndpoint = server.baseUrl();
        // Set after the restore, so every test starts signed out with an empty token, whatever
        // values were recorded.
        HttpsContext.userToken = "";
        HttpsContext.isLogin = false;
    }

    /**
     * Ends what the test's screens left behind in the app's process-wide singletons: requests still
     * waiting (their answers would reach the next test's session and toasts) and EventBus
     * subscribers of screens never destroyed (they would act on the next test's events).
     */
    @After
    public void stopServer() throws Exception {
        HttpQueue.getInstance().cancelAll();
        // EventBus has no public list of its subscribers, so the private typesBySubscriber map is
        // read by reflection. Its key set is copied first, because unregister removes keys from
        // that map during the loop.
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        // A later subscriber would otherwise receive a sticky event posted in an earlier test.
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    /** Runs the main looper until every request of the app has been answered. */
    protected static void settle() {
        // Goes through waitFor, so it also fails after 30 seconds if some request never answers.
        waitFor(HttpQueue.getInstance()::isIdle);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of the activity's fragment of the type (a tab or a page). */
    protected static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // The first fragment of the type or a subclass wins. The result is null if that fragment
        // has no view yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // An AssertionError makes a missing fragment fail the test the same way a failed assertion
        // does.
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(View root, int id) {
        // Assumes the id exists under root and names a TextView; otherwise this throws instead of
        // returning.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitText(View root, int id, String text) {
        // The text is read again on every pass of the looper, so it matches once an asynchronous
        // answer has updated the view.
        waitFor(() -> text.equals(text(root, id)));
    }

    protected static void waitToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by a different one
        // doesn't satisfy the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Gives the user the session the app keeps once signed in (token, flag, id), without the
     * sign-in screens; returns the id.
     */
    protected String session(String userId) {
        // The server store creates a token it accepts for this user, and the app's request layer
        // reads that same token from HttpsContext.
        HttpsContext.userToken = server.store().signIn(userId);
        HttpsContext.isLogin = true;
        AppConfig.userId = userId;
        return userId;
    }

    /** A request of the current session straight to the server (a JSON body when given); returns the answer. */
    protected String request(String method, String path, String json) {
        // Uses the token the session holds right now, an empty string when signed out.
        return request(server, HttpsContext.userToken, method, path, json);
    }

    /** The answer of {@link #request(String, String, String)} as its envelope {returnCode, returnMsg, data}. */
    protected JsonObject envelope(String method, String path, String json) {
        return JsonParser.parseString(request(method, path, json)).getAsJsonObject();
    }

    /** A request with the session token to the server, as another client of that user would send it. */
    protected static String request(XbsServer server, String token, String method, String path, String json) {
        try {
            // The path is appended to the base url exactly as given, for example
            // "/a/u/msgBox/getMsgCount".
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            // The header is sent even when the token is empty.
            c.setRequestProperty("userToken", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for an HTTP error status, and that lands in the catch and
            // fails the test. Only successful answers return a body.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as requests answer from their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 30-second wall-clock deadline. Each pass runs the tasks due on the main looper, checks
        // the condition, then sleeps 10 ms so worker threads can post their answers.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due and does not advance the looper clock; delayed
            // posts need idleFor.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Throws an AssertionError with this message once the deadline has passed.
        fail("condition not met in time");
    }
}
