/*
 * Robolectric tests drive the app's start flow through the launcher intent. launch() grants
 * permissions, builds the splash screen and returns the intent it starts next, so each test builds
 * that screen from the returned intent and keeps going. mainScreen() builds the tab activity and
 * tab() finds a tab's fragment by class, so tests can read views inside it. Screens fetch from the
 * inherited server when they are created, so tests seed its data first. Tests also read state the
 * app keeps across screens: the "AppInfo" preferences, AppConfig.cityId and HttpsContext.deviceId.
 */
package com.brirono.xbs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirono.common.FileUtils;
import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.tool.glide.OkHttpGlideModule;
import com.brirono.xbs.tool.util.PrefsUtils;
import com.brirono.xbs.ui.activity.repair.SelectProvinceActivity;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.brirono.xbs.ui.fragment.DeviceFragment;
import com.brirono.xbs.ui.fragment.HomeFragment;
import com.brirono.xbs.ui.fragment.MeFragment;
import com.brirono.xbs.ui.fragment.ZoneFragment;
import com.brirono.xbs.ui.fragment.shop.ShopFragment;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NewsDeviceRoutes;
import server.StartRoutes;

public class StartJobsTest extends AppTestBase {

    /**
     * Application context of the test environment, used for the package manager, the "AppInfo"
     * preferences and the ad file's directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity as the system does and returns the screen it opens next. */
    private Intent launch() {
        // The four permissions are granted before the splash screen is created, so the splash
        // screen already has them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry is the splash screen, so the flow starts where
        // the system would start it.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // After setup the splash screen must have finished, having handed off to the next screen
        // whose intent is returned.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A fresh PrefsUtils bound to the "AppInfo" file, used to read back the device id the start
     * flow stored.
     */
    private PrefsUtils appInfo() {
        PrefsUtils prefs = new PrefsUtils();
        prefs.init("AppInfo");
        return prefs;
    }

    @Test
    public void job1_2_120_firstStartWelcomesThenLaterStartsGoStraightToTheTabs() {
        // The city comes from this system property and is cleared in finally. The wait stays
        // inside the try so the property is still set while the city id is being resolved.
        System.setProperty("xbs.location.city", "苏州市");
        Intent next;
        try {
            next = launch();
            waitFor(() -> "320500".equals(AppConfig.cityId));
        } finally {
            System.clearProperty("xbs.location.city");
        }
        // The home tab's location label must show the city name taken from the property.
        assertEquals("苏州市", ((TextView) tab(mainScreen(), HomeFragment.class).getView().findViewById(R.id.tv_location)).getText().toString());
        String deviceId = appInfo().getString(app, AppConfig.DEVICE_ID_KEY);
        // The generated device id is 32 characters long, is saved in "AppInfo" and is copied into
        // HttpsContext for requests.
        assertEquals(32, deviceId.length());
        assertEquals(deviceId, HttpsContext.deviceId);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Once the welcome screen has been passed, a second launch goes straight to the tabs and
        // reuses the same device id rather than generating a new one.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(deviceId, appInfo().getString(app, AppConfig.DEVICE_ID_KEY));
    }

    @Test
    public void job2_aPreparedAdShowsInItsTimeWindowThenTheTabs() throws Exception {
        // commit() writes synchronously, so the splash screen reads these values. The ad window
        // runs from one second ago to a minute ahead, so the current time falls inside it.
        app.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).edit().putBoolean("isNotNewVersion", true)
                .putBoolean("adPrepared", true).putLong("adStartTime", System.currentTimeMillis() - 1000)
                .putLong("adEndTime", System.currentTimeMillis() + 60_000).commit();
        // The ad is marked prepared, but no ad file exists yet, so the launch still goes to the
        // tabs.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        File ad = new File(FileUtils.getDir(app, "ad"), "ad.png");
        // A one-byte file is enough to count as the prepared ad. Its path must come back in the
        // AD_PATH extra.
        try (FileOutputStream out = new FileOutputStream(ad)) {
            out.write(new byte[]{1});
        }
        Intent next = launch();
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ad.getAbsolutePath(), next.getStringExtra("AD_PATH"));
        Activity adScreen = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
        // Skipping the ad leads on to the tabs.
        adScreen.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(adScreen).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Searches every fragment the tab activity holds for one of the given class and returns the
     * first match. It throws an AssertionError naming the class if none is found.
     */
    private Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void job3_aNewerVersionIsOfferedAtStart() {
        // Publishes build 2 with release notes. The update dialog opened by the tab activity must
        // show those notes as its message.
        StartRoutes.publish(server, "android", 2, "2.0", "修复问题", server.baseUrl() + "/app.apk");
        mainScreen();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("修复问题", message.getText().toString());
    }

    @Test
    public void job4_7_8_9_theTabsShowTheirScreensAndHomeListsTheServersNewsAndGoods() {
        // The news item is added before the tab activity is built, because the home tab fetches
        // its lists on creation.
        NewsDeviceRoutes.addNews(server.store(), "夏季保养指南", "内容");
        MainActivity main = mainScreen();
        HomeFragment home = (HomeFragment) tab(main, HomeFragment.class);
        RecyclerView goods = home.getView().findViewById(R.id.rv_recommend);
        RecyclerView services = home.getView().findViewById(R.id.rv_service);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0
                && services.getAdapter() != null && services.getAdapter().getItemCount() > 0);

        RadioGroup tabs = main.findViewById(R.id.rg_main);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.vp_main);
        // Same order as the radio buttons in rg_main: clicking child i must move the pager to page
        // i and give that page's fragment a view.
        Class<?>[] pages = {HomeFragment.class, ShopFragment.class, ZoneFragment.class, DeviceFragment.class, MeFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(tab(main, pages[i].asSubclass(Fragment.class)).getView());
        }
        // Signed out, the me tab leads to the sign-in screen.
        tab(main, MeFragment.class).getView().findViewById(R.id.tv_me_wallet).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job5_theChosenCityIsKeptForTheHomeTab() {
        MainActivity main = mainScreen();
        HomeFragment home = (HomeFragment) tab(main, HomeFragment.class);
        home.getView().findViewById(R.id.tv_location).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectProvinceActivity.class.getName(), pick.getComponent().getClassName());
        // The province picker is not run. The pick is handed straight to the fragment's result
        // handler, which must update AppConfig.cityId and the label.
        home.onActivityResult(100, 6, new Intent().putExtra("CITY_ID", "310100").putExtra("CITY_NAME", "上海市"));
        assertEquals("310100", AppConfig.cityId);
        assertEquals("上海市", ((TextView) home.getView().findViewById(R.id.tv_location)).getText().toString());
        // Repair is not offered for the chosen city, which the toast reports.
        home.getView().findViewById(R.id.tv_repair_home).performClick();
        assertEquals("暂未开通，敬请期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job119_theImageCacheModuleIsTheManifestsGlideModule() {
        // ManifestParser reads the Glide modules declared in the manifest's metadata. Exactly one
        // is expected, the OkHttp module.
        List<GlideModule> modules = new ManifestParser(app).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof OkHttpGlideModule);
    }
}
