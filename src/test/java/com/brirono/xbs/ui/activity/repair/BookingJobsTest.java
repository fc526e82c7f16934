/*
 * Runs the repair-booking jobs against the test server: the home tab leads to the city's service
 * list and a service's introduction page, exclusive services depend on organisation membership,
 * and a full booking picks an address, a device, a time, a count, a photo and a voice note before
 * submitting. Most helpers are static and take the server or the activity as arguments, and each
 * returns only once the screen it drives has shown the server's data. The booking test ends by
 * reading the stored task from the server's repair.tasks table and fetching its uploaded files
 * over HTTP.
 */
package com.brirono.xbs.ui.activity.repair;

import static com.brirono.xbs.ui.activity.repair.ServiceOrderJobsTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.device.MyDeviceListActivity;
import com.brirono.xbs.ui.fragment.HomeFragment;
import com.google.gson.JsonObject;
import com.luck.picture.lib.model.PickActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.UserRoutes;
import server.XbsServer;

/** Browse the services from the home tab, read one, book it with device, photo and voice. */
public class BookingJobsTest extends AppTestBase {

    /**
     * The server's record for the user signed in by signIn(String); the tests read its id and
     * current organisation from it.
     */
    JsonObject user;

    void signIn(String phone) {
        user = signIn(server, phone);
    }

    /** Signs a new user with real-name info in through the app's login; returns the server's user. */
    static JsonObject signIn(XbsServer server, String phone) {
        String id = server.addUser(phone, "secret1");
        JsonObject user = server.store().users.get(id);
        user.addProperty("name", "张三");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(phone).setPassword("secret1").login();
        // Waits both for the login flag and for AppConfig.userId to equal the new user's id, so a
        // session left from another user cannot satisfy it.
        waitFor(() -> HttpsContext.isLogin && id.equals(AppConfig.userId));
        return user;
    }

    Map<String, JsonObject> tasks() {
        // The live task map, keyed by task id in insertion order; it is read here without taking
        // the store lock.
        return server.store().table("repair.tasks", LinkedHashMap::new);
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Opens a service's introduction, orders, and returns the booking intent it starts. */
    static Intent order(String serviceId, String action) {
        RepairIntroduceActivity intro = Robolectric.buildActivity(RepairIntroduceActivity.class,
                new Intent().putExtra("REPAIR_ID", serviceId)).setup().get();
        // tv_name reads "name" until the service is shown, so waiting for any other value waits
        // for the load.
        waitFor(() -> !text(root(intro), R.id.tv_name).equals("name"));
        intro.findViewById(R.id.tv_order).performClick();
        // A one-element array lets the lambda keep the intent it polls for, since the booking
        // screen may start only after a server reply.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertEquals(action, next[0].getAction());
        return next[0];
    }

    /** Keeps two open addresses for the user: the default one in Suzhou and one in Nanjing. */
    static void saveAddresses(XbsServer server) throws Exception {
        // pickAddress waits for this first address, 王五, to load as the default before it opens the
        // list.
        post(server, "/a/u/address/saveUserAddress", "{linkMan:'王五',linkTel:'13800000008',detailAddress:'苏州市干将路2号',houseNumer:'302',city:{id:'320500'},lat:31.3,lon:120.6}");
        post(server, "/a/u/address/saveUserAddress", "{linkMan:'李四',linkTel:'13800000009',detailAddress:'南京市中山路1号',houseNumer:'501',city:{id:'320100'},lat:32.05,lon:118.78}");
    }

    /** Picks the Nanjing address in the address list the booking screen opens (its default one loads first). */
    static void pickAddress(Activity build) {
        waitFor(() -> "王五".equals(text(root(build), R.id.tv_user_name)));
        build.findViewById(R.id.rl_address).performClick();
        Intent list = shadowOf(build).getNextStartedActivity();
        com.brirono.xbs.ui.activity.user.AddressUserActivity addresses =
                Robolectric.buildActivity(com.brirono.xbs.ui.activity.user.AddressUserActivity.class, list).setup().get();
        RecyclerView rv = addresses.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // The row named 李四 is chosen wherever it sits, so the order in which the server returns
        // the two addresses does not matter.
        for (int i = 0; i < 2; i++) {
            clickRow(rv, i, -1);
            if ("李四".equals(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tv_name))) clickRow(rv, i, R.id.item);
        }
        // Hands the list's result intent back to the booking screen with result code 2, after
        // which the address field must show the chosen address.
        shadowOf(build).receiveResult(list, 2, shadowOf(addresses).getResultIntent());
        assertEquals("南京市中山路1号", text(root(build), R.id.tv_address));
    }

    /** Picks a photo through the picture picker stand-in and records a voice note with the recorder stand-in. */
    static void addPhotoAndVoice(Activity build) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fault.png");
        // Exactly five bytes are written, and the booking test later checks the uploaded image
        // comes back at exactly five bytes.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 7});
        RecyclerView images = build.findViewById(R.id.rv_img);
        clickRow(images, 0, -1);
        ((ViewGroup) images.findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick(); // the add tile
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, shadowOf(build).getNextStartedActivity()).setup().get();
        // The picker's own next started activity gets an OK result carrying the file's Uri, the
        // way a system picker returns a chosen file.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = ((ViewGroup) build.findViewById(R.id.arv)).getChildAt(1);
        record.performClick(); // asks for the permission, which is granted
        record.performClick(); // starts
        // Advances the main looper three seconds so time passes between starting and stopping the
        // recording.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.performClick(); // stops: the silent file
    }

    static void post(XbsServer server, String path, String body) {
        // Posts with the current user token and fails the test unless the response carries
        // returnCode "0".
        assertTrue(request(server, HttpsContext.userToken, "POST", path, body).contains("\"returnCode\":\"0\""));
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the raw response bytes with no decoding, so the caller can check the exact length
        // of an uploaded file.
        return ((HttpURLConnection) new URL(url).openConnection()).getInputStream().readAllBytes();
    }

    @Test
    public void job84_85_browseTheCitysServicesFromTheHomeTabAndReadOne() {
        // City name and id are set statically before the screen opens, and the price checked below
        // is the one for this city.
        AppConfig.cityName = "苏州市";
        AppConfig.cityId = "320500";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, HomeFragment.class).findViewById(R.id.tv_repair).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(RepairListActivity.class.getName(), start.getComponent().getClassName());
        RepairListActivity list = Robolectric.buildActivity(RepairListActivity.class, start).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvx);
        // At least four categories must load before row 1 is checked as the 运维服务 category.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 4);
        clickRow(rv, 1, -1);
        assertEquals("运维服务", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tv_repair_item_name));
        RecyclerView services = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_repair_item);
        // The first service in that category carries the id rs1.
        clickRow(services, 0, 0);
        Intent intro = shadowOf(list).getNextStartedActivity();
        assertEquals("rs1", intro.getStringExtra("REPAIR_ID"));
        RepairIntroduceActivity page = Robolectric.buildActivity(RepairIntroduceActivity.class, intro).setup().get();
        // Suzhou's own price for this service.
        waitFor(() -> "¥ 22 元/点".equals(text(root(page), R.id.tv_service_free)));
        assertEquals("电脑维修", text(root(page), R.id.tv_name));
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(((RadioButton) page.findViewById(R.id.rb_comment)).isChecked());
    }

    @Test
    public void job84_exclusiveServicesAreForAnOrganisationsMembers() {
        signIn("13900000021");
        AppConfig.cityId = "320100";
        // Before the user joins an organisation, the exclusive list still opens with the exclusive
        // title; its row count is kept for the comparison at the end.
        RepairListActivity personal = Robolectric.buildActivity(RepairListActivity.class, new Intent().putExtra("IS_VIP", true)).setup().get();
        settle();
        RecyclerView none = personal.findViewById(R.id.rvx);
        assertEquals("专享服务", text(root(personal), R.id.tv_center));
        // Joining an organisation on the server and setting AppConfig.orgId makes a second
        // exclusive list show more rows than the first, with exactly one service in row 1.
        JsonObject org = UserRoutes.joinNewOrg(server.store(), user.get("id").getAsString(), "南京科技有限公司", "南京科技");
        AppConfig.orgId = org.get("id").getAsString();
        RepairListActivity vip = Robolectric.buildActivity(RepairListActivity.class, new Intent().putExtra("IS_VIP", true)).setup().get();
        RecyclerView rv = vip.findViewById(R.id.rvx);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 3);
        clickRow(rv, 1, -1);
        RecyclerView services = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_repair_item);
        clickRow(services, 0, -1);
        assertEquals(1, services.getAdapter().getItemCount());
        assertTrue(none.getAdapter().getItemCount() < rv.getAdapter().getItemCount());
    }

    @Test
    public void job86_bookARepairForADeviceWithAddressPhotoAndVoice() throws Exception {
        signIn("13900000022");
        // The new user already has a current organisation on the server, and the device is saved
        // under it with classify id 106.
        String org = user.getAsJsonObject("currentOrg").get("id").getAsString();
        post(server, "/a/u/equipment/saveMyEquipment", "{code:'QR-9',deviceName:'办公电脑',sysOrg:{id:'" + org + "'},myEquipmentClassify:{id:'106'}}");
        saveAddresses(server);
        // Ordering service rs1 starts a booking intent with this action, and its ORDER_ID extra is
        // later the key of the stored task.
        Intent start = order("rs1", "FillInOperationOrder");
        BuildRepairActivity build = Robolectric.buildActivity(BuildRepairActivity.class, start).setup().get();
        assertEquals("电脑维修", text(root(build), R.id.tv_project_name));
        pickAddress(build);
        clickRow(build.findViewById(R.id.rv_scan), 0, R.id.iv_img);
        Intent pick = shadowOf(build).getNextStartedActivity();
        MyDeviceListActivity devices = Robolectric.buildActivity(MyDeviceListActivity.class, pick).setup().get();
        RecyclerView rows = devices.findViewById(R.id.rv_class);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0, R.id.item);
        devices.findViewById(R.id.tv_sure).performClick();
        // Hands the device list's result back to the booking screen with result code 5.
        shadowOf(build).receiveResult(pick, 5, shadowOf(devices).getResultIntent());
        build.findViewById(R.id.tv_submit).performClick();
        // Submitting without a time is refused with a toast, after which a time is typed straight
        // into the text view.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        ((TextView) build.findViewById(R.id.tv_appoint_time)).setText("2030-01-02 10:00");
        // A count too large for a number is ignored: the count stays 1 and + makes it 2.
        ((TextView) build.findViewById(R.id.et_count)).setText("99999999999");
        build.findViewById(R.id.iv_add).performClick();
        assertEquals("2", text(root(build), R.id.et_count));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the price refresh waits a second
        // Two units give ¥ 70.00, and the same amount is checked again as totalFee on the stored
        // task.
        waitFor(() -> "¥ 70.00 元".equals(text(root(build), R.id.tv_cost)));
        addPhotoAndVoice(build);
        build.findViewById(R.id.tv_submit).performClick();
        waitFor(build::isFinishing);
        // The task is looked up by the ORDER_ID from the booking intent, which is the key the
        // server stores it under.
        JsonObject task = tasks().get(start.getStringExtra("ORDER_ID"));
        assertEquals("待接单", task.get("currentStateCodeLabelCus").getAsString());
        assertEquals("70.00", task.get("totalFee").getAsString());
        assertEquals("李四", task.get("linkMan").getAsString());
        // The typed time is stored with seconds added.
        assertEquals("2030-01-02 10:00:00", task.get("appointToDoorTime").getAsString());
        // The task is billed to the user's current organisation, not left without one.
        assertEquals(org, task.getAsJsonObject("repairOrg").get("id").getAsString());
        assertEquals("办公电脑", server.store().<Map<String, JsonObject>>table("equipment", LinkedHashMap::new)
                .get(task.getAsJsonArray("myEquipments").get(0).getAsJsonObject().get("id").getAsString()).get("deviceName").getAsString());
        String img = task.getAsJsonArray("repairTaskImages").get(0).getAsJsonObject().get("fileContent").getAsString();
        // The image URL serves back exactly the five bytes written, and the voice file only has to
        // be non-empty.
        assertEquals(5, fetch(img).length);
        String voice = task.getAsJsonArray("repairTaskVoices").get(0).getAsJsonObject().get("fileContent").getAsString();
        assertTrue(fetch(voice).length > 0);
    }
}
