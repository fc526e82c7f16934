/*
 * Drives the device screens end to end against the test server. Each test signs a user in and
 * seeds devices through the same save endpoint the add screen posts to. It then opens screens,
 * clicks views and checks both what they show and what the server's equipment table holds. The
 * Host activity mounts the device tab so its buttons can start the scanner, list and drawing
 * screens, and scan() chains the tab, the code-entry screen and the result hand-back. Reads of the
 * shared store are wrapped in blocks synchronized on the store object, and row() lays out
 * RecyclerViews before searching them so their rows exist as views.
 */
package com.brirono.xbs.ui.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.device.DeviceQr;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.fragment.DeviceFragment;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.NewsDeviceRoutes;

public class DeviceJobsTest extends AppTestBase {

    private static final String PHONE = "13800000020";

    /** A plain screen hosting the device tab. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            setContentView(new android.widget.FrameLayout(this));
            // commitNow adds the fragment before onCreate returns, so right after setup() tab()
            // finds it as the first and only fragment.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceFragment()).commitNow();
        }

        View tab() {
            // Takes the first fragment in the manager, which is the device tab because onCreate
            // adds exactly one.
            return getSupportFragmentManager().getFragments().get(0).getView();
        }
    }

    private String orgId;
    /**
     * Empty until signIn or a test assigns it. call() sends whatever token is here, so server
     * calls made before sign-in go out with an empty token.
     */
    private String token = "";

    private void signIn() {
        server.addUser(PHONE, "secret1");
        // Logs in through the app's own LoginManager so the app's session holds the login, not
        // just the test. The wait that follows polls until the shared login flag turns true.
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(PHONE).setPassword("secret1").login();
        waitFor(() -> HttpsContext.isLogin);
        // Copied after login so that call() talks to the server as the same user the screens act
        // for.
        token = HttpsContext.userToken;
        synchronized (server.store()) {
            // Takes the first user in the store as the signed-in one, which holds while signIn is
            // the only account created before it. That user's currentOrg id becomes the org every
            // seeded device is saved under.
            orgId = server.store().users.values().iterator().next().getAsJsonObject("currentOrg").get("id").getAsString();
        }
    }

    private String call(String method, String path, String json) {
        return request(server, token, method, path, json);
    }

    /** Registers a device as the add screen posts it (uploads done); returns its id. */
    private String device(String code, String name, String classId, String extra) throws Exception {
        // The extra string is spliced in just before the closing brace, so it must be empty or
        // start with a comma, as in ,"brand":"x". Every seeded device gets remarks kw.
        call("POST", "/a/u/equipment/saveMyEquipment", "{\"code\":\"" + code + "\",\"deviceName\":\"" + name
                + "\",\"remarks\":\"kw\",\"sysOrg\":{\"id\":\"" + orgId + "\"},\"myEquipmentClassify\":{\"id\":\""
                + classId + "\"}" + extra + "}");
        synchronized (server.store()) {
            // Finds the saved device by its code because the save response is not parsed. If the
            // server refused the save, no row matches and the AssertionError below reports the
            // code.
            for (JsonObject e : devices().values()) if (code.equals(e.get("code").getAsString())) return e.get("id").getAsString();
        }
        throw new AssertionError("not saved: " + code);
    }

    private Map<String, JsonObject> devices() {
        // Passes LinkedHashMap as the table's map factory, so iteration follows insertion order.
        // The register test's iterator().next() relies on that order to pick the first saved
        // device.
        return server.store().table("equipment", LinkedHashMap::new);
    }

    private JsonObject stored(String id) {
        synchronized (server.store()) {
            // deepCopy gives the caller a snapshot it can read after the lock is released, so
            // later server writes do not show through it.
            return devices().get(id).deepCopy();
        }
    }

    /**
     * The same search as row(), reduced to whether any view shows the text.
     */
    static boolean hasText(View v, String t) {
        return row(v, t) != null;
    }

    /** The view (a list row when in a list) that shows the text, laying lists out first. */
    static View row(View v, String t) {
        if (v instanceof RecyclerView) {
            // A RecyclerView that has not been laid out has no child views for its items. It is
            // measured and laid out at 1080 by 5000 pixels first, and the 5000-pixel height leaves
            // room for many rows.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 5000);
        }
        // EditText is excluded because it extends TextView; without this, text typed into a search
        // box would count as a match.
        if (v instanceof TextView && !(v instanceof EditText) && t.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = row(g.getChildAt(i), t);
                // Inside a RecyclerView the direct child is returned instead of the deepest match.
                // Callers can then look up row-level ids such as R.id.item_sort or
                // R.id.card_device on it.
                if (hit != null) return g instanceof RecyclerView ? g.getChildAt(i) : hit;
            }
        }
        return null;
    }

    /** Waits while letting the main looper's clock run (for pull-to-refresh animations). */
    private static void settle(java.util.function.BooleanSupplier condition) {
        // Ten-second budget. Each round moves the main looper's clock 200 ms so delayed posts such
        // as refresh animations can fire, then lets other pending work run through waitFor.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            waitFor(() -> true);
        }
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a, Class<?> type) {
        // Pops the next started activity and checks its class name. The caller expects a start to
        // have happened already.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Scans a code through the stand-in scanner and hands the result back to the tab. */
    private Host scan(String code) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.tab().findViewById(R.id.btn_scan).performClick();
        // The scan button starts the code screen for a result; its intent is kept so the reply can
        // be routed back to the host.
        Intent scanner = shadowOf(host).getNextStartedActivityForResult().intent;
        // The same start also sits in the plain started-activity queue. Draining it here keeps
        // later next() calls and polling from seeing the scanner instead of the screen the scan
        // leads to.
        shadowOf(host).getNextStartedActivity();
        DeviceQRActivity qr = open(DeviceQRActivity.class, scanner);
        ((EditText) qr.findViewById(R.id.et_qr_code)).setText(code);
        qr.findViewById(R.id.btn_qr_ok).performClick();
        assertTrue(qr.isFinishing());
        // Hands the code screen's result to the host, which then acts on the code. Any screen it
        // starts, or toast it shows, follows from this call.
        shadowOf(host).receiveResult(scanner, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        return host;
    }

    @Test
    public void job79_80_scanNewCodeThenRegisterDeviceUnderOrgAndClass() {
        signIn();
        Host host = scan("QR-0001");
        Intent add = null;
        long end = System.currentTimeMillis() + 10000;
        // The add screen is started only after the tab has looked the code up on the server, so
        // this polls the started-activity queue for up to ten seconds.
        while (add == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
            add = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        // The DeviceQr handed over for an unknown code is marked addable, which is the case that
        // leads to the add screen.
        assertTrue(((DeviceQr) add.getSerializableExtra("ADD")).isAddAble());

        DeviceAddActivity a = open(DeviceAddActivity.class, add);
        // With no organisation picked, the add screen shows 个人 as its default.
        assertEquals("个人", text(a, R.id.tv_device_org));
        ((EditText) a.findViewById(R.id.et_device_name)).setText("1号空调");
        ((EditText) a.findViewById(R.id.et_device_word)).setText("格力 机房");
        ((EditText) a.findViewById(R.id.et_device_brand)).setText("格力");
        ((EditText) a.findViewById(R.id.et_worker_num)).setText("13912345678");
        a.findViewById(R.id.rl_sort).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        DeviceOrgActivity classes = open(DeviceOrgActivity.class, pick);
        waitFor(() -> hasText(root(classes), "空调"));
        row(root(classes), "空调").findViewById(R.id.ll_org_sort).performClick();
        // The class picker replies with result code 1, which is forwarded unchanged so the add
        // screen fills in the class name.
        assertEquals(1, shadowOf(classes).getResultCode());
        shadowOf(a).receiveResult(pick, 1, shadowOf(classes).getResultIntent());
        assertEquals("空调", text(a, R.id.tv_device_class));
        // A lifespan that is not a number is left out with a toast and the device is still saved.
        ((EditText) a.findViewById(R.id.et_device_life)).setText("十年");

        a.findViewById(R.id.tv_right).performClick();
        waitFor(a::isFinishing);
        // 十年 is not a number, so saving shows the format toast but still finishes the screen.
        assertEquals("设备平均寿命格式不符合!", ShadowToast.getTextOfLatestToast());
        JsonObject d;
        synchronized (server.store()) {
            d = devices().values().iterator().next().deepCopy();
        }
        assertEquals("QR-0001", d.get("code").getAsString());
        assertEquals("1号空调", d.get("deviceName").getAsString());
        // 101 is the id behind the 空调 row picked above.
        assertEquals("101", d.getAsJsonObject("myEquipmentClassify").get("id").getAsString());
        assertEquals(orgId, d.getAsJsonObject("sysOrg").get("id").getAsString());
        assertEquals(13912345678L, d.get("contact").getAsLong());
        // The unparseable lifespan leaves no averageLifeSpan key at all, while contact arrives as
        // the long 13912345678.
        assertFalse(d.has("averageLifeSpan"));
    }

    @Test
    public void job79_scanWithoutSignInOpensInfoOfKnownCodeAndRefusesUnknownOne() throws Exception {
        String uid = server.addUser(PHONE, "secret1");
        String login = call("POST", "/a/login/loginOnPassword", "{\"loginName\":\"" + PHONE + "\",\"password\":\"secret1\"}");
        // Logs in through the API directly instead of LoginManager, so the test holds a token for
        // seeding while the app stays signed out. The regex cuts the userToken value out of the
        // raw response.
        token = login.replaceAll(".*\"userToken\":\"([^\"]+)\".*", "$1");
        synchronized (server.store()) {
            orgId = server.store().users.get(uid).getAsJsonObject("currentOrg").get("id").getAsString();
        }
        // Seeds a known code in class 103 so scanning it has an existing device to open.
        device("QR-7", "配电柜A", "103", "");
        Host host = scan("QR-7");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        DeviceQr qr = (DeviceQr) next(host, DeviceInfoActivity.class).getSerializableExtra("INFO");
        // A signed-out scan of a registered device gets it read-only.
        assertFalse(qr.isEditAble());
        assertEquals("配电柜A", qr.getMyEquipment().getDeviceName());
        // Checks the server's refusal text first, so the toast awaited below is known to carry
        // that message.
        assertTrue(call("GET", "/a/qr/getMyEquipmentByCode/QR-NEW", null).contains("该设备尚未登记，请登录后扫码添加"));
        Host none = scan("QR-NEW");
        waitToast("该设备尚未登记，请登录后扫码添加");
        // The refused code starts no screen.
        assertEquals(null, shadowOf(none).getNextStartedActivity());
        scan("");
        // An empty code ends in the parse-failure toast instead of a lookup result.
        assertEquals("二维码解析失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job77_78_myDevicesByClassAndSearchOpenTheDevice() throws Exception {
        signIn();
        // Two air conditioners in class 101 differ only by brand, and one elevator sits in class
        // 102. This gives the class filter and the brand search something to separate.
        String ac = device("Q1", "1号空调", "101", ",\"brand\":\"格力\"");
        device("Q2", "2号空调", "101", ",\"brand\":\"美的\"");
        device("Q3", "客梯", "102", "");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.tab().findViewById(R.id.btn_device).performClick();
        DeviceListActivity list = open(DeviceListActivity.class, next(host, DeviceListActivity.class));
        // The list shows only classes that have devices, here 空调 and 电梯. 配电柜 has none for this
        // user and must be absent.
        waitFor(() -> hasText(root(list), "空调") && hasText(root(list), "电梯"));
        assertFalse(hasText(root(list), "配电柜"));
        row(root(list), "空调").findViewById(R.id.item_sort).performClick();
        DeviceSortActivity sort = open(DeviceSortActivity.class, next(list, DeviceSortActivity.class));
        waitFor(() -> hasText(root(sort), "1号空调") && hasText(root(sort), "2号空调"));
        assertFalse(hasText(root(sort), "客梯"));
        ((EditText) sort.findViewById(R.id.et_device_search)).setText("格力");
        sort.findViewById(R.id.tv_right).performClick();
        // 格力 matches the brand of Q1 only. The wait checks both that Q2 dropped out and that Q1
        // remained.
        waitFor(() -> !hasText(root(sort), "2号空调") && hasText(root(sort), "1号空调"));
        row(root(sort), "1号空调").findViewById(R.id.card_device).performClick();
        // The info screen receives the device id, not the record, and it must match the id
        // device() returned.
        assertEquals(ac, next(sort, DeviceInfoActivity.class).getStringExtra("DEVICE_ID"));
        // A blank search is refused, and the list it empties leaves the screen too.
        ((EditText) sort.findViewById(R.id.et_device_search)).setText("  ");
        sort.findViewById(R.id.tv_right).performClick();
        assertEquals("没有搜索就关键字或找不到分类!", ShadowToast.getTextOfLatestToast());
        assertFalse(hasText(root(sort), "1号空调"));

        list.findViewById(R.id.et_search).performClick();
        DeviceSearchActivity search = open(DeviceSearchActivity.class, next(list, DeviceSearchActivity.class));
        ((EditText) search.findViewById(R.id.et_search)).setText("梯");
        search.findViewById(R.id.tv_right).performClick();
        // A one-character query is refused; 客梯 has two characters and passes.
        assertEquals("至少要有两个关键字！", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("客梯");
        search.findViewById(R.id.tv_right).performClick();
        waitFor(() -> hasText(root(search), "客梯"));
        row(root(search), "客梯").findViewById(R.id.card_search_device).performClick();
        next(search, DeviceInfoActivity.class);

        // Twelve hits come as a page of ten, then load more adds the other two only.
        for (int i = 2; i <= 12; i++) device("L" + i, "客梯" + i, "102", "");
        RecyclerView hits = search.findViewById(R.id.rv_search_device);
        // The count is taken before the search is re-run, so the wait below can tell when the
        // refreshed result has replaced it.
        int one = hits.getAdapter().getItemCount();
        search.findViewById(R.id.tv_right).performClick();
        waitFor(() -> hits.getAdapter().getItemCount() != one);
        int firstPage = hits.getAdapter().getItemCount();
        // onLoadMore is invoked directly instead of by scrolling. settle, not waitFor, is used
        // because the list only changes once its animation time has passed on the looper clock.
        search.onLoadMore();
        settle(() -> hits.getAdapter().getItemCount() != firstPage);
        assertEquals(firstPage + 2, hits.getAdapter().getItemCount());
    }

    @Test
    public void job81_82_deviceInfoDetailsDrawingsCallRepairAndEdit() throws Exception {
        signIn();
        // Seeds a device in class 105 with a contact number, a contract start, a service life of 8
        // and one blueprint entry marked add, pointing at a file URL on the test server.
        String id = device("Q9", "3号水泵", "105", ",\"brand\":\"格兰富\",\"contact\":13800001111,\"contractStart\":\"2024-01-01 00:00:00\""
                + ",\"serviceLife\":8,\"myEquipmentBluePrint\":[{\"fileContent\":\"" + server.baseUrl() + "/f/plan.png\",\"fileStatus\":\"add\"}]");
        DeviceInfoActivity info = open(DeviceInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class).putExtra("DEVICE_ID", id));
        waitFor(() -> "3号水泵".equals(text(info, R.id.tv_device_name_content)));
        // The info screen shows only the date part of the stored contract start; the time of day
        // is dropped.
        assertEquals("2024-01-01", text(info, R.id.tv_device_start_time_content));
        // The edit action is visible because the signed-in user saved this device.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_right).getVisibility());

        info.findViewById(R.id.tv_read_more).performClick();
        DeviceDetailActivity detail = open(DeviceDetailActivity.class, next(info, DeviceDetailActivity.class));
        assertEquals("给排水泵", text(detail, R.id.tv_device_sort_content));
        // CALL_PHONE is granted so that the call path can reach its confirm dialog; confirming
        // starts a dial intent built from the contact number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.iv_device_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals("tel:13800001111", dial.getDataString());

        info.findViewById(R.id.iv_device_map).performClick();
        Intent map = next(info, DeviceLocationActivity.class);
        // The map button passes the blueprint file URLs as the PAPER string list.
        assertEquals(server.baseUrl() + "/f/plan.png", map.getStringArrayListExtra("PAPER").get(0));
        open(DeviceLocationActivity.class, map);

        info.findViewById(R.id.btn_repair).performClick();
        // Repair refuses with the incomplete-info toast. Repair-more shows a not-yet-available
        // toast yet still starts the history screen, which next() confirms below.
        assertEquals("设备信息不完善！", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.tv_device_repair_more).performClick();
        assertEquals("此功能暂未开通!", ShadowToast.getTextOfLatestToast());
        open(DeviceHistoryActivity.class, next(info, DeviceHistoryActivity.class));

        info.findViewById(R.id.tv_right).performClick();
        // Edit opens the add screen for a result; it reuses that screen under the title 编辑设备信息
        // with the stored values filled in.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        DeviceAddActivity editor = open(DeviceAddActivity.class, edit);
        assertEquals("编辑设备信息", text(editor, R.id.tv_center));
        assertEquals("格兰富", text(editor, R.id.et_device_brand));
        ((EditText) editor.findViewById(R.id.et_device_brand)).setText("威乐");
        editor.findViewById(R.id.tv_right).performClick();
        waitFor(editor::isFinishing);
        // Only the brand changes: serviceLife and the single blueprint entry survive the edit, so
        // the editor resends them rather than dropping or duplicating them.
        assertEquals("威乐", stored(id).get("brand").getAsString());
        assertEquals(8, stored(id).get("serviceLife").getAsInt());
        assertEquals(1, stored(id).getAsJsonArray("myEquipmentBluePrint").size());
        // Forwarding the editor's result to the info screen is what makes it reload and show the
        // new brand.
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> "威乐".equals(text(info, R.id.tv_device_brand_content)));
    }

    @Test
    public void job83_drawingLibraryOpensDrawingsDevicesAndDocuments() throws Exception {
        signIn();
        String plan = server.baseUrl() + "/f/floor1.png";
        // Both devices reuse the same floor-plan URL, so one drawing leads to both devices.
        String blue = ",\"myEquipmentBluePrint\":[{\"fileContent\":\"" + plan + "\",\"fileStatus\":\"add\"}]";
        String a1 = device("D1", "1号空调", "101", blue);
        device("D2", "2号空调", "101", blue);
        synchronized (server.store()) {
            // Adds an organisation document in category 操作手册, so the library lists documents next
            // to device classes.
            NewsDeviceRoutes.addOrgDocument(server.store(), orgId, "操作手册", "空调说明书", server.baseUrl() + "/f/manual.pdf", 12);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.tab().findViewById(R.id.btn_drawing).performClick();
        DevicePaperClassActivity lib = open(DevicePaperClassActivity.class, next(host, DevicePaperClassActivity.class));
        // settle rather than waitFor, because the library lists refresh through pull-to-refresh
        // animations that need the looper clock to move.
        settle(() -> hasText(root(lib), "空调") && hasText(root(lib), "操作手册"));

        row(root(lib), "空调").performClick();
        DevicePaperInfoClassActivity drawings = open(DevicePaperInfoClassActivity.class, next(lib, DevicePaperInfoClassActivity.class));
        // Each drawing is listed under its device's name followed by 图纸.
        settle(() -> hasText(root(drawings), "1号空调图纸"));
        row(root(drawings), "1号空调图纸").performClick();
        Intent loc = next(drawings, DeviceLocation2Activity.class);
        assertEquals(plan, loc.getStringExtra("DEVICE_LOCATION_URL"));
        DeviceLocation2Activity onPlan = open(DeviceLocation2Activity.class, loc);
        // Opening the plan lists every device sharing that plan URL, so both air conditioners
        // appear.
        settle(() -> hasText(root(onPlan), "1号空调") && hasText(root(onPlan), "2号空调"));
        row(root(onPlan), "1号空调").performClick();
        assertEquals(a1, next(onPlan, DeviceInfoActivity.class).getStringExtra("DEVICE_ID"));

        row(root(lib), "操作手册").performClick();
        DevicePaperInfoClassActivity docs = open(DevicePaperInfoClassActivity.class, next(lib, DevicePaperInfoClassActivity.class));
        settle(() -> hasText(root(docs), "空调说明书"));
        row(root(docs), "空调说明书").performClick();
        DeviceDocActivity doc = open(DeviceDocActivity.class, next(docs, DeviceDocActivity.class));
        // The document counts as loaded once its viewer is visible and the progress bar is gone;
        // the failure text must stay hidden.
        waitFor(() -> doc.findViewById(R.id.dv_doc).getVisibility() == View.VISIBLE
                && doc.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, doc.findViewById(R.id.tv_fail).getVisibility());
    }

    @Test
    public void saveRulesRefuseMissingClassTakenCodeAndOthersDevices() throws Exception {
        signIn();
        String id = device("R1", "电梯1", "102", "");
        // Without a class the save is refused with 请选择设备分类.
        assertTrue(call("POST", "/a/u/equipment/saveMyEquipment", "{\"code\":\"R2\",\"deviceName\":\"x\",\"sysOrg\":{\"id\":\""
                + orgId + "\"}}").contains("请选择设备分类"));
        // Reusing code R1 is refused because a device already holds it.
        assertTrue(call("POST", "/a/u/equipment/saveMyEquipment", "{\"code\":\"R1\",\"deviceName\":\"x\",\"sysOrg\":{\"id\":\""
                + orgId + "\"},\"myEquipmentClassify\":{\"id\":\"102\"}}").contains("该二维码已绑定设备"));
        server.addUser("13800000021", "secret1");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName("13800000021").setPassword("secret1").login();
        // The assignment inside the lambda keeps token current while the second login completes.
        // Polling stops once the token is non-empty and the first user's device reads as not
        // existing for this user.
        waitFor(() -> !(token = HttpsContext.userToken).isEmpty() && call0("/a/u/equipment/getMyEquipment/" + id).contains("设备不存在"));
        // Looked up by code, the device is still found but flagged not editable for another user.
        assertTrue(call("GET", "/a/u/equipment/getMyEquipmentByCode/R1", null).contains("\"editAble\":false"));
        // Saving over another user's device, even with that user's org id, is refused with the
        // choose-organisation message.
        assertTrue(call("POST", "/a/u/equipment/saveMyEquipment", "{\"id\":\"" + id + "\",\"deviceName\":\"x\",\"sysOrg\":{\"id\":\""
                + orgId + "\"},\"myEquipmentClassify\":{\"id\":\"102\"}}").contains("请选择组织"));
        // The refused save left the stored name as it was.
        assertEquals("电梯1", stored(id).get("deviceName").getAsString());
    }

    private String call0(String path) {
        // Wraps call() for use inside a lambda, turning any exception into an AssertionError.
        try {
            return call("GET", path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addScreenNeedsNameKeywordAndOrgAndClassNeedsOrgFirst() {
        signIn();
        // A DeviceQr marked addable with an empty MyEquipment opens the add screen as for an
        // unknown code, but with no code or class set.
        DeviceQr qr = new DeviceQr();
        qr.setAddAble(true);
        qr.setMyEquipment(new com.brirono.xbs.bean.device.MyEquipment());
        DeviceAddActivity a = open(DeviceAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class).putExtra("ADD", qr));
        a.findViewById(R.id.rl_sort).performClick();
        // Choosing a class is refused until an organisation has been picked.
        assertEquals("请先选择组织!", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_device_name)).setText("无组织设备");
        ((EditText) a.findViewById(R.id.et_device_word)).setText("kw");
        a.findViewById(R.id.tv_right).performClick();
        assertEquals("请请确认名称、关键字、组织是否填写！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_org).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        DeviceOrgActivity orgs = open(DeviceOrgActivity.class, pick);
        waitFor(() -> hasText(root(orgs), "个人"));
        row(root(orgs), "个人").findViewById(R.id.ll_org_sort).performClick();
        // The org picker's result is forwarded with code 0, unlike the class picker's 1.
        shadowOf(a).receiveResult(pick, 0, shadowOf(orgs).getResultIntent());
        assertEquals("个人", text(a, R.id.tv_device_org));
        a.findViewById(R.id.tv_right).performClick();
        // With name, keyword and org filled in, the save is still stopped for the missing scanned
        // code or the missing class, whichever the screen checks first. The test accepts both
        // toasts and then confirms nothing reached the equipment table.
        waitFor(() -> "请扫描设备二维码".equals(ShadowToast.getTextOfLatestToast()) || "请选择设备分类".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.store()) {
            assertTrue(devices().isEmpty());
        }
    }
}
