/*
 * Builds each activity from the intent the previous one started, using the intent's explicit
 * component class. It clicks through the welcome screen and stops at MainActivity or when a screen
 * starts nothing. The looper then runs for a while so requests and delayed posts can land. Finally
 * the window is measured, laid out and drawn into a fixed-size bitmap before the server is
 * stopped.
 */
package com.brirono.xbs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.XbsServer;

/**
 * Starts the program in its host: the server replacement on loopback, then the app as the system
 * would, from the manifest's launcher activity, following each screen it opens until the main tabs
 * show. Prints the screens and writes a picture of the last one to target/main-screen.png.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the xbs.port system property, so -Dxbs.port=8080 fixes the
        // port. When the property is absent or not a number, it falls back to 0, which means any
        // free port.
        XbsServer server = XbsServer.start(Integer.getInteger("xbs.port", 0));
        HttpsContext.baseUrl = server.baseUrl();
        AppConfig.baseUrl = server.baseUrl();
        AppConfig.uploadEndpoint = server.baseUrl();
        System.out.println("server: " + server.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, so the permission checks in the screens pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Resolves the manifest's launcher activity; the result is null when there is none.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Ends at the first MainActivity or when a screen starts nothing, leaving screen on the
        // last activity built.
        while (intent != null && !(screen instanceof MainActivity)) {
            // Needs an explicit component: an intent with only an action would make getComponent
            // null here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            // The welcome screen is clicked through with its enter button so that it starts its
            // next screen.
            if (screen instanceof WelcomeActivity) {
                screen.findViewById(R.id.btn_enter).performClick();
            }
            // getNextStartedActivity takes the intent off the shadow's queue and returns null when
            // the screen started nothing.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        // 50 rounds of 100 ms looper time with a 20 ms real sleep each give the app about five
        // seconds of clock and network threads about one second of wall time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("showing: " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        // Two rounds of measure and layout at 1080 by 1920, with the looper idled between them,
        // let views that resize after the first layout settle before drawing.
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so target/ is looked up under wherever
        // the test runs.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        server.stop();
    }
}
