/*
 * Robolectric tests for the address screens and the real-name info screen: adding, editing,
 * deleting and choosing a default address, the list limited to serviced cities, picking an address
 * for an order, pinning a point on the map and completing a profile with or without a verified
 * mobile. Child screens are never really launched; the test builds each one from the intent its
 * parent started and hands its result back through receiveResult with the request code the parent
 * uses (6 for the city list, 7 for the map, 101 for add/edit, 105 for search). Checks read the
 * screens and the server's "addresses" table, and the user JsonObject from signIn, which shows the
 * saved fields after a save.
 */
package com.brirono.xbs.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationSetting;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Real-name info, addresses, picking one, pinning it on the map. */
public class AddressJobsTest extends UserTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The rows of a list after laying it out. */
    private static List<View> rows(RecyclerView list) {
        // Lays the list out in a 1000 × 20000 box so every address is bound as a child row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        for (View r : rows(list)) {
            if (name.equals(((TextView) r.findViewById(R.id.tv_name)).getText().toString())) return r;
        }
        // Fails the test, naming the row, when no row has that contact name.
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View r : rows(list)) names.add(((TextView) r.findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private Map<String, JsonObject> stored(JsonObject user) {
        // The server keeps addresses per user id in its "addresses" table; the result is null
        // while the user has none, which the rules test allows for.
        return server.store().<Map<String, Map<String, JsonObject>>>table("addresses", java.util.HashMap::new)
                .get(user.get("id").getAsString());
    }

    /** Fills the add/edit screen as the user does (city through the lists, point from the map) and saves it. */
    private void fill(Activity manager, Intent edit, String province, String city, String name, String door) {
        // Builds the add/edit screen from the intent the manager started, so edits carry the
        // existing address.
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class, edit).setup().get();
        if (province != null) {
            a.findViewById(R.id.rl_city).performClick();
            Intent p = shadowOf(a).getNextStartedActivity();
            // Answers the city list with request code 6, then the map with code 7 and a fixed
            // point; with a null province both steps are skipped and the saved city and point are
            // kept.
            shadowOf(a).receiveResult(p, 6, chooseCity(p, province, city));
            a.findViewById(R.id.iv_location).performClick();
            Intent map = shadowOf(a).getNextStartedActivity();
            shadowOf(a).receiveResult(map, 7, new Intent().putExtra("ADDRESS", city + "中山路1号")
                    .putExtra("LAT", 32.05).putExtra("LON", 118.78));
        }
        if (name != null) type(a, R.id.et_contact_name, name);
        type(a, R.id.et_mobile, "13812345678");
        type(a, R.id.et_door_num, door);
        a.findViewById(R.id.btn_edit_address).performClick();
        waitFor(a::isFinishing);
        // Saving closes the screen and its result goes back to the manager with code 101, after
        // which the tests wait for the list to change.
        shadowOf(manager).receiveResult(edit, 101, finished(a));
    }

    private void add(AddressManagerActivity m, String province, String city, String name) {
        m.findViewById(R.id.btn_add_address).performClick();
        fill(m, shadowOf(m).getNextStartedActivity(), province, city, name, "1栋101");
    }

    @Test
    public void job25_addSetDefaultEditDeleteAndTheOpenAreaList() {
        JsonObject user = signIn(PHONE);
        AddressManagerActivity m = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        RecyclerView list = m.findViewById(R.id.rv);
        add(m, "江苏省", "南京市", "张三");
        // The first address added is made the default without asking.
        waitFor(() -> list.getAdapter() != null && names(list).equals(List.of("张三")));
        add(m, "浙江省", "杭州市", "李四");
        waitFor(() -> names(list).equals(List.of("张三", "李四")));
        assertTrue(((CheckedTextView) row(list, "张三").findViewById(R.id.ctv)).isChecked());

        row(list, "李四").findViewById(R.id.ctv).performClick();
        // Tapping a row's check mark makes it the default at once on screen, and the server then
        // holds exactly one default address.
        assertTrue(((CheckedTextView) row(list, "李四").findViewById(R.id.ctv)).isChecked());
        waitFor(() -> stored(user).values().stream().anyMatch(a -> a.get("linkMan").getAsString().equals("李四")
                && a.get("isDefault").getAsBoolean()));
        assertEquals(1, stored(user).values().stream().filter(a -> a.get("isDefault").getAsBoolean()).count());

        row(list, "李四").findViewById(R.id.btn_edit).performClick();
        fill(m, shadowOf(m).getNextStartedActivity(), null, null, "李四四", "2栋202");
        // The edited default address is listed first, with the new door number.
        waitFor(() -> names(list).equals(List.of("李四四", "张三")));
        assertEquals("2栋202", ((TextView) row(list, "李四四").findViewById(R.id.tv_door)).getText().toString());

        row(list, "张三").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> names(list).equals(List.of("李四四")));
        // Deleting removes the address from the server as well.
        assertEquals(1, stored(user).size());

        // Only addresses in serviced cities show in the open list (Hangzhou is not serviced).
        add(m, "江苏省", "南京市", "王五");
        // IS_OPEN 1 leaves out the remaining Hangzhou address, so only the newly added one shows.
        AddressManagerActivity open = Robolectric.buildActivity(AddressManagerActivity.class,
                new Intent().putExtra("IS_OPEN", 1)).setup().get();
        RecyclerView openList = open.findViewById(R.id.rv);
        waitFor(() -> openList.getAdapter() != null && names(openList).equals(List.of("王五")));
    }

    @Test
    public void job25_addressRulesTheScreenAndServerKeep() {
        JsonObject user = signIn(PHONE);
        AddressManagerActivity m = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        m.findViewById(R.id.btn_add_address).performClick();
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        // Checks come in order: city first, then a map point also needs a city, then the detail
        // address.
        a.findViewById(R.id.btn_edit_address).performClick();
        assertEquals("请选择城市!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.iv_location).performClick();
        assertEquals("请先选择城市!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_city).performClick();
        Intent p = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(p, 6, chooseCity(p, "江苏省", "南京市"));
        type(a, R.id.et_contact_name, "张三");
        type(a, R.id.et_mobile, "12ab");
        a.findViewById(R.id.btn_edit_address).performClick();
        assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.tv_address)).setText("中山路1号");
        type(a, R.id.et_door_num, "101");
        a.findViewById(R.id.btn_edit_address).performClick();
        // "12ab" passes the screen's checks; the phone-format error arrives asynchronously, the
        // screen stays and nothing is stored.
        waitFor(() -> "联系电话格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(stored(user) == null || stored(user).isEmpty());
    }

    @Test
    public void job26_pickAnAddressForAnOrder() {
        signIn(PHONE);
        AddressManagerActivity m = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        add(m, "江苏省", "南京市", "张三");
        add(m, "上海市", "上海市", "李四");
        waitFor(() -> names(m.findViewById(R.id.rv)).size() == 2);

        AddressUserActivity pickScreen = Robolectric.buildActivity(AddressUserActivity.class,
                new Intent().putExtra("SELECT_ADDRESS", true).putExtra("IS_OPEN", 1)).setup().get();
        RecyclerView list = pickScreen.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null && names(list).size() == 2);
        assertEquals("[默认地址]南京市中山路1号",
                ((TextView) row(list, "张三").findViewById(R.id.tv_address)).getText().toString());
        row(list, "李四").performClick();
        assertTrue(pickScreen.isFinishing());
        // The pick closes the screen with result code 2 and the chosen SysUserAddress under
        // "USER_ADDRESS"; the second address's city has id 310100.
        assertEquals(2, shadowOf(pickScreen).getResultCode());
        SysUserAddress picked = (SysUserAddress) finished(pickScreen).getSerializableExtra("USER_ADDRESS");
        assertEquals("李四", picked.getLinkMan());
        assertEquals("310100", picked.getCity().getId());
    }

    @Test
    public void job27_pinOnTheMapAndSearchPlaces() {
        AddressLocationActivity map = Robolectric.buildActivity(AddressLocationActivity.class,
                new Intent().putExtra("CITY_NAME", "南京市")).setup().get();
        // The map screen first shows LocationSetting's address.
        waitFor(() -> LocationSetting.address().equals(text(map, R.id.tv_address)));

        map.findViewById(R.id.tv_right).performClick();
        Intent searchIntent = shadowOf(map).getNextStartedActivity();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, searchIntent).setup().get();
        type(search, R.id.et_search, "德基广场");
        RecyclerView results = search.findViewById(R.id.rv_search);
        waitFor(() -> rows(results).size() == 1
                && "德基广场".equals(((TextView) rows(results).get(0).findViewById(R.id.tv_address1)).getText().toString()));
        rows(results).get(0).findViewById(R.id.item).performClick();
        // The search screen's result goes back to the map with code 105, and the map then shows
        // the chosen place.
        shadowOf(map).receiveResult(searchIntent, 105, finished(search));
        waitFor(() -> "德基广场".equals(text(map, R.id.tv_address)));

        map.findViewById(R.id.btn_sure).performClick();
        Intent pinned = finished(map);
        // Confirming ends with result code 7, which fill also uses, carrying the place name and
        // LocationSetting's latitude.
        assertEquals(7, shadowOf(map).getResultCode());
        assertEquals("德基广场", pinned.getStringExtra("ADDRESS"));
        assertEquals(LocationSetting.lat(), pinned.getDoubleExtra("LAT", 0), 1e-6);
    }

    @Test
    public void job18_completeRealNameInfo() {
        JsonObject user = signIn(PHONE);
        CompleteInfoActivity c = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        // The phone comes from the signed-in account, and the verification row is hidden for a
        // user who already has a verified mobile.
        waitFor(() -> PHONE.equals(text(c, R.id.et_phone)));
        assertEquals(View.GONE, c.findViewById(R.id.rl_auth).getVisibility());
        type(c, R.id.et_user, "张师傅");
        c.findViewById(R.id.rl_city).performClick();
        Intent p = shadowOf(c).getNextStartedActivity();
        shadowOf(c).receiveResult(p, 6, chooseCity(p, "江苏省", "南京市"));
        c.findViewById(R.id.iv_location).performClick();
        Intent map = shadowOf(c).getNextStartedActivity();
        shadowOf(c).receiveResult(map, 7, new Intent().putExtra("ADDRESS", "中山路1号").putExtra("LAT", 32.05).putExtra("LON", 118.78));
        type(c, R.id.et_door_num, "101");
        c.findViewById(R.id.tv_right).performClick();
        waitFor(c::isFinishing);
        // After saving, the user's name is set and the address is stored as the default with city
        // id 320100.
        assertEquals("张师傅", user.get("name").getAsString());
        JsonObject address = stored(user).values().iterator().next();
        assertEquals("320100", address.getAsJsonObject("city").get("id").getAsString());
        assertTrue(address.get("isDefault").getAsBoolean());
    }

    @Test
    public void job18_aUserWithoutAVerifiedMobileNeedsTheSmsCode() {
        // A user created with a null mobile, so the info screen asks for an SMS check.
        String id = server.store().newUser("qq_7", null, "secret1").get("id").getAsString();
        JsonObject user = signIn2("qq_7", id);
        CompleteInfoActivity c = Robolectric.buildActivity(CompleteInfoActivity.class).setup().get();
        // Waits until the account is loaded before checking that the verification row shows.
        waitFor(() -> "qq_7".equals(com.brirono.common.https.HttpsContext.account));
        assertEquals(View.VISIBLE, c.findViewById(R.id.rl_auth).getVisibility());
        type(c, R.id.et_user, "李师傅");
        type(c, R.id.et_phone, "13911112222");
        c.findViewById(R.id.btn_auth_code).performClick();
        waitFor(() -> server.lastSmsCode("13911112222") != null);
        c.findViewById(R.id.rl_city).performClick();
        Intent p = shadowOf(c).getNextStartedActivity();
        shadowOf(c).receiveResult(p, 6, chooseCity(p, "上海市", "上海市"));
        ((TextView) c.findViewById(R.id.tv_address)).setText("南京路1号");
        type(c, R.id.et_door_num, "8号");
        c.findViewById(R.id.tv_right).performClick();
        // A missing code gives a toast before any request is made.
        assertEquals("请填写验证号码", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_auth_code, "000000".equals(server.lastSmsCode("13911112222")) ? "111111" : "000000");
        c.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the user without a mobile; the right one saves both mobile and name.
        assertFalse(user.has("mobile"));
        type(c, R.id.et_auth_code, server.lastSmsCode("13911112222"));
        c.findViewById(R.id.tv_right).performClick();
        waitFor(c::isFinishing);
        assertEquals("13911112222", user.get("mobile").getAsString());
        assertEquals("李师傅", user.get("name").getAsString());
    }
}
