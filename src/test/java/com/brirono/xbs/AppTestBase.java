package com.brirono.xbs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.base.AppConfig;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.XbsServer;

/**
 * Runs each test against a fresh server replacement on a free loopback port, with the app pointed
 * at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected XbsServer server;

    @Before
    public void startServer() {
        server = XbsServer.start(0);
        HttpsContext.baseUrl = server.baseUrl();
        AppConfig.baseUrl = server.baseUrl();
        AppConfig.uploadEndpoint = server.baseUrl();
        HttpsContext.userToken = "";
        HttpsContext.isLogin = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as requests answer from their threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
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
        fail("condition not met in time");
    }
}
