/*
 * End-to-end tests of the message centre, the system and business message boxes, friend search and
 * friend requests, and contacting customer service. Each test creates users a and b on the server
 * and signs one of them in by setting the session and IM token and syncing contacts. It then
 * drives the screens by clicking views and building each next activity from the intent the
 * previous one started. Checks read screen texts and toasts, plus the server store's im.friends
 * and im.msgs tables.
 */
package com.brirono.xbs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.repair.RepairIntroduceActivity;
import com.brirono.xbs.sync.ContactSyncManager;
import com.brirono.xbs.ui.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.RongIM;
import server.ImRoutes;

public class ImJobsTest extends AppTestBase {

    /**
     * Ids of the two users made by twoUsers. JUnit builds a new instance for each test, so they
     * start unset every time.
     */
    private String a, b;

    @Before
    public void noChats() {
        // Ends any IM session left by an earlier test before this test signs anyone in.
        RongIM.getInstance().logout();
    }

    private String signUp(String phone, String name) {
        // addUser returns the new id, and the display name is then set directly on the stored user
        // object.
        String id = server.addUser(phone, "secret1");
        server.store().users.get(id).addProperty("name", name);
        return id;
    }

    private void twoUsers() {
        a = signUp("13800000001", "张三");
        b = signUp("13800000002", "李四");
    }

    /** Opens a session for the user as sign-in does, with the friends fetched into the cache. */
    private void signIn(String id, String... friends) {
        session(id);
        // The IM token is taken from the user record the server created.
        AppConfig.imToken = server.store().users.get(id).get("imToken").getAsString();
        ContactSyncManager.getInstance().refreshContacts();
        // With no friends given, containsAll of an empty list is true at once, so the contact sync
        // is not waited for.
        waitFor(() -> AppConfig.imUserInfoCache.keySet().containsAll(Arrays.asList(friends)));
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Fails unless the last started intent names exactly the expected class, then builds it from
     * that intent so its extras arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row view at the adapter position, after laying the list out. */
    private static View row(View list, int position) {
        RecyclerView rv = (RecyclerView) list;
        // A RecyclerView attaches row views only after measure and layout. 1000 by 4000 pixels is
        // tall enough for the rows these tests read, and findViewByPosition gives null for a row
        // that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Opens a message box from the centre and waits for its first page (rows start at 1 in XRecyclerView). */
    private static MsgTypeActivity box(MsgListActivity centre, int rowId, int rows) {
        centre.findViewById(rowId).performClick();
        MsgTypeActivity box = next(centre, MsgTypeActivity.class);
        RecyclerView list = box.findViewById(R.id.xrv_msg);
        // The adapter count is the message rows plus two extra items, so 10 rows means waiting for
        // 12.
        waitFor(() -> list.getAdapter().getItemCount() == rows + 2);
        return box;
    }

    private static ListView chats(View v) {
        // Depth-first search for the first ListView in the tree under v; gives null when there is
        // none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = chats(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private boolean friends(String x, String y) {
        // Read as a map from a user id to the set of that user's friend ids.
        Map<String, Set<String>> all = server.store().table("im.friends", HashMap::new);
        // Checks only x's set, so mutual friendship needs both friends(a, b) and friends(b, a).
        return all.containsKey(x) && all.get(x).contains(y);
    }

    /** A applies to B through the search, profile and request screens. */
    private void applyAsA(String note) {
        signIn(a);
        AddFriendActivity search = open(AddFriendActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("13800000002");
        // The search answers asynchronously, so the first row is awaited before it is read.
        waitFor(() -> row(search.findViewById(R.id.rv_friend), 0) != null);
        assertEquals("李四", text(row(search.findViewById(R.id.rv_friend), 0), R.id.tv_user_name));
        row(search.findViewById(R.id.rv_friend), 0).findViewById(R.id.rl_msg1).performClick();
        UserInfoImActivity profile = next(search, UserInfoImActivity.class);
        // The profile button's label shows the relation; here it is the add-friend label, since a
        // and b are not friends yet.
        waitFor(() -> "添加为好友".equals(text(profile, R.id.btn_action)));
        profile.findViewById(R.id.btn_action).performClick();
        AuthAddFriendActivity request = next(profile, AuthAddFriendActivity.class);
        ((EditText) request.findViewById(R.id.et_auth)).setText(note);
        request.findViewById(R.id.tv_right).performClick();
        // The request screen finishes once the server has taken the request, and the toast is
        // checked after that.
        waitFor(request::isFinishing);
        assertEquals("已发送好友请求！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job114_messageCentreShowsUnreadCountsLatestNoticeAndChats() {
        twoUsers();
        ImRoutes.addSysMsg(server, a, "系统维护通知");
        ImRoutes.addSysMsg(server, a, "欢迎使用");
        signIn(a);
        // A private chat with b, started before the centre opens, gives the chat list exactly one
        // conversation.
        RongIM.getInstance().startPrivateChat(null, b, "李四");
        MsgListActivity centre = open(MsgListActivity.class);
        // Two unread system messages. The preview is the one added second, and the business count
        // stays hidden with no business messages.
        waitFor(() -> "2".equals(text(centre, R.id.tv_sys_num)));
        assertEquals("欢迎使用", text(centre, R.id.tv_msg_sys_content));
        assertEquals(View.GONE, centre.findViewById(R.id.tv_work_num).getVisibility());
        ListView list = chats(centre.findViewById(R.id.fl));
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void job115_systemMessageMarkedReadLowersTheCount() {
        twoUsers();
        ImRoutes.addSysMsg(server, a, "旧通知");
        ImRoutes.addSysMsg(server, a, "新通知");
        signIn(a);
        MsgListActivity centre = open(MsgListActivity.class);
        waitFor(() -> "2".equals(text(centre, R.id.tv_sys_num)));
        // The box lists newest first, so row 1 is the second notice added.
        MsgTypeActivity box = box(centre, R.id.rl_msg_sys, 2);
        View first = row(box.findViewById(R.id.xrv_msg), 1);
        assertEquals("新通知", text(first, R.id.tv_msg_content));
        first.findViewById(R.id.btn_msg).performClick();
        // The label changes as soon as the button is clicked, without waiting for an answer.
        assertEquals("已 读", text(first, R.id.btn_msg));
        box.findViewById(R.id.tv_left).performClick();
        // Simulates returning to the centre by delivering the box's result intent with request
        // code 12, which lowers the count at once. A new centre then loads 1 from the server,
        // proving the mark-read reached it.
        shadowOf(centre).receiveResult(new Intent(centre, MsgTypeActivity.class), 12, shadowOf(box).getResultIntent());
        assertEquals("1", text(centre, R.id.tv_sys_num));
        MsgListActivity again = open(MsgListActivity.class);
        waitFor(() -> "1".equals(text(again, R.id.tv_sys_num)));
    }

    @Test
    public void job117_findUserAndApplyAsFriend_job115_otherSideAcceptsInSystemBox() {
        twoUsers();
        applyAsA("我是张三");
        signIn(b);
        MsgListActivity centre = open(MsgListActivity.class);
        // b's system preview is a's request text, built from a's name and the note.
        waitFor(() -> "张三 请求添加你为好友：我是张三".equals(text(centre, R.id.tv_msg_sys_content)));
        MsgTypeActivity box = box(centre, R.id.rl_msg_sys, 1);
        View req = row(box.findViewById(R.id.xrv_msg), 1);
        assertEquals("同 意", text(req, R.id.btn_msg));
        req.findViewById(R.id.btn_msg).performClick();
        // Accepting waits for the server. After that, both sides are friends and a appears in b's
        // IM user cache.
        waitFor(() -> "已同意".equals(text(req, R.id.btn_msg)));
        assertTrue(friends(a, b) && friends(b, a));
        waitFor(() -> AppConfig.imUserInfoCache.containsKey(a));
    }

    @Test
    public void job116_friendListOpensProfileThatStartsTheChat() {
        twoUsers();
        // An empty note still sends the request.
        applyAsA("");
        signIn(b);
        MsgListActivity centre = open(MsgListActivity.class);
        MsgTypeActivity box = box(centre, R.id.rl_msg_sys, 1);
        row(box.findViewById(R.id.xrv_msg), 1).findViewById(R.id.btn_msg).performClick();
        waitFor(() -> friends(a, b));

        // Passing b makes the sign-in wait until b is in the IM user cache, before the friend list
        // opens.
        signIn(a, b);
        MsgListActivity home = open(MsgListActivity.class);
        home.findViewById(R.id.tv_right).performClick();
        // The centre's right button opens a popup window, and its chat action starts the friend
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_action_chat).performClick();
        FriendListActivity list = next(home, FriendListActivity.class);
        // The friend is read at position 1, not 0.
        View friend = row(list.findViewById(R.id.rv_friend), 1);
        assertEquals("李四", text(friend, R.id.tv_user_name));
        friend.findViewById(R.id.rl_msg1).performClick();
        UserInfoImActivity profile = next(list, UserInfoImActivity.class);
        waitFor(() -> "发起会话".equals(text(profile, R.id.btn_action)));
        profile.findViewById(R.id.btn_action).performClick();
        // After the chat is started from the profile, a new centre's chat list holds one
        // conversation titled with b's name.
        MsgListActivity chats = open(MsgListActivity.class);
        ListView rows = chats(chats.findViewById(R.id.fl));
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("李四", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
    }

    private ListView chatList() {
        MsgListActivity centre = open(MsgListActivity.class);
        return chats(centre.findViewById(R.id.fl));
    }

    private static void tap(int id) {
        // Clicks a view in the most recently shown dialog, which is the chooser each contact
        // action opens.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void job6_contactCustomerServiceByChatOrCall() {
        twoUsers();
        signIn(a);
        // The city id selects the customer service account: with 320500 the chat goes to cs320500,
        // whose title names that city.
        AppConfig.cityId = "320500";
        RepairIntroduceActivity intro = Robolectric.buildActivity(RepairIntroduceActivity.class,
                new Intent().putExtra("REPAIR_ID", "rs1")).setup().get();
        intro.findViewById(R.id.tv_custom).performClick();
        tap(R.id.tv_choice_chat);
        waitFor(() -> AppConfig.imUserInfoCache.containsKey("cs320500"));
        ListView list = chatList();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("客服小维(苏州)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The call path runs only with CALL_PHONE granted. The chooser's call option, then the
        // confirm button, start an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        intro.findViewById(R.id.tv_custom).performClick();
        tap(R.id.tv_choice_call);
        tap(R.id.tv_sure);
        Intent call = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // A city with no customer service gets a toast and no chat.
        AppConfig.cityId = "999999";
        intro.findViewById(R.id.tv_custom).performClick();
        tap(R.id.tv_choice_chat);
        waitFor(() -> "该城市暂无客服".equals(ShadowToast.getTextOfLatestToast()));

        // The home tab's contact row asks the same server.
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after the main screen is built, so the click uses this city whatever that screen did
        // while starting.
        AppConfig.cityId = "999999";
        page(main, HomeFragment.class).findViewById(R.id.tv_contact_custom).performClick();
        tap(R.id.tv_choice_chat);
        waitToast("该城市暂无客服");
        AppConfig.cityId = "320100";
    }

    @Test
    public void friendRules_selfDuplicateRefusalAndCrossingRequests() {
        twoUsers();
        signIn(a);
        UserInfoImActivity me = Robolectric.buildActivity(UserInfoImActivity.class,
                new Intent().putExtra("USER_ID", a)).setup().get();
        // One's own profile shows the back label instead of an add or chat action.
        waitFor(() -> "返回".equals(text(me, R.id.btn_action)));
        applyAsA("");
        AuthAddFriendActivity again = Robolectric.buildActivity(AuthAddFriendActivity.class,
                new Intent().putExtra("USER_ID", b)).setup().get();
        // A second request to b while the first is pending fails and adds no message, so im.msgs
        // still holds one entry.
        again.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "发送好友请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().<List<?>>table("im.msgs", ArrayList::new).size());

        signIn(b);
        MsgTypeActivity box = box(open(MsgListActivity.class), R.id.rl_msg_sys, 1);
        View req = row(box.findViewById(R.id.xrv_msg), 1);
        // btn_msg1 refuses the request; after that, neither side counts the other as a friend.
        req.findViewById(R.id.btn_msg1).performClick();
        waitFor(() -> "已拒绝".equals(text(req, R.id.btn_msg)));
        assertFalse(friends(a, b) || friends(b, a));

        applyAsA("再试一次");
        signIn(b);
        AuthAddFriendActivity back = Robolectric.buildActivity(AuthAddFriendActivity.class,
                new Intent().putExtra("USER_ID", a)).setup().get();
        // After a's new request, b sending a request back makes them friends at once, without b
        // accepting in the box.
        back.findViewById(R.id.tv_right).performClick();
        waitFor(() -> friends(a, b) && friends(b, a));
        waitFor(() -> AppConfig.imUserInfoCache.containsKey(a));
    }

    @Test
    public void boxRules_pagingBusinessBoxAndEmptySearch() {
        twoUsers();
        // Twelve system notices are more than one page, since the box's first page holds 10 rows.
        for (int i = 1; i <= 12; i++) ImRoutes.addSysMsg(server, a, "通知" + i);
        // One business message of type repair:workflow drives the work count and the work preview.
        ImRoutes.addMsg(server.store(), a, "bus", "repair:workflow", "您有一个待处理的维修任务", "t1");
        signIn(a);
        MsgListActivity centre = open(MsgListActivity.class);
        waitFor(() -> "12".equals(text(centre, R.id.tv_sys_num)));
        assertEquals("1", text(centre, R.id.tv_work_num));
        assertEquals("您有一个待处理的维修任务", text(centre, R.id.tv_msg_work_content));
        MsgTypeActivity box = box(centre, R.id.rl_msg_sys, 10);
        // onLoadMore fetches page 2 with the other 2 notices, so the adapter count becomes 12 rows
        // plus 2 extra items, 14.
        box.onLoadMore();
        RecyclerView list = box.findViewById(R.id.xrv_msg);
        waitFor(() -> {
            // Each pass moves the looper clock forward two seconds, so delayed refresh steps get
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return list.getAdapter().getItemCount() == 14;
        });

        AddFriendActivity search = open(AddFriendActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("王五");
        // A name matching no user shows the empty view.
        waitFor(() -> search.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.et_search)).setText("李");
        waitFor(() -> row(search.findViewById(R.id.rv_friend), 0) != null);
        // A partial name finds b, and the row's content line shows "im" followed by b's id.
        assertEquals("im" + b, text(row(search.findViewById(R.id.rv_friend), 0), R.id.tv_msg_content));
    }

    /** Books a repair as the booking screen posts it (repair area's routes); returns the task id. */
    private String bookRepair() throws Exception {
        // The first call gets a new task id from the repair routes, and the second fills in the
        // booking bill under that id.
        String id = call("GET", "/a/u/repair/procOperation/get/0", null).getAsJsonObject("data").get("id").getAsString();
        call("POST", "/a/u/repair/customer/procOperation/fillInTaskBill", "{id:'" + id + "',newRecord:true,"
                + "appointToDoorTime:'2030-01-02 10:00:00',faultDesc:'打印机卡纸',serviceCount:1,city:{id:'320100'},linkMan:'张三',"
                + "linkTel:'13800000001',detailAddress:'中山路1号',houseNumer:'501',repairService:{id:'rs1'},repairServiceItem:{}}");
        return id;
    }

    private JsonObject call(String method, String path, String body) {
        JsonObject env = envelope(method, path, body);
        // Fails the test, with the whole envelope as the message, unless returnCode is "0".
        assertEquals(env.toString(), "0", env.get("returnCode").getAsString());
        return env;
    }

    @Test
    public void job115_businessWorkflowMessageOpensItsTask() throws Exception {
        twoUsers();
        signIn(a);
        String task = bookRepair();
        // The business message refers to the booked task, whose id the handle button passes on as
        // TASK_ID.
        String msg = ImRoutes.addMsg(server.store(), a, "bus", "repair:workflow", "您的维修订单已提交", task);
        MsgListActivity centre = open(MsgListActivity.class);
        waitFor(() -> "1".equals(text(centre, R.id.tv_work_num)));
        MsgTypeActivity box = box(centre, R.id.rl_msg_work, 1);
        View row = row(box.findViewById(R.id.xrv_msg), 1);
        assertEquals("处 理", text(row, R.id.btn_msg));
        row.findViewById(R.id.btn_msg).performClick();
        // Handling closes the box and starts a task screen with a non-empty action.
        waitFor(box::isFinishing);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(task, open.getStringExtra("TASK_ID"));
        assertFalse(open.getAction().isEmpty());
        // The server's business unread count drops to 0 after handling, while the message stays
        // first in the business list.
        waitFor(() -> {
            try {
                return call("GET", "/a/u/msgBox/getMsgCount", null).getAsJsonObject("data").get("busCount").getAsInt() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(msg, call("GET", "/a/u/msgBox/findBusMsg/1/10", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString());
    }
}
