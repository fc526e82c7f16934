/*
 * Exercises the news screens against the test server: articles and comments are seeded into or
 * read from the server's shared store, the activities are built with Robolectric, and results are
 * checked both on screen and in the store's tables. Every read or write of the store is wrapped in
 * a synchronized block on the store object, because the server handles the app's requests on other
 * threads while the test polls it. Signing in goes through the app's LoginManager and then waits
 * on the static login state, so a test must call signIn before it acts as a user. The webView and
 * hasText helpers walk view trees to find what the screens show.
 */
package com.brirono.xbs.ui.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.NewsDeviceRoutes;

public class NewsJobsTest extends AppTestBase {

    /**
     * Both signIn overloads register this same number, so a test signs in with it at most once;
     * the paging test uses a second number for its second user.
     */
    private static final String PHONE = "13800000010";

    private void signIn() {
        signIn(null);
    }

    /** Signs in through LoginManager; a nickname is set on the server first when given. */
    private void signIn(String nick) {
        // The nickname is written into the server's user record before login, so it is already on
        // the server when the app signs in; the wait below then holds until the app's copy matches
        // it.
        String id = server.addUser(PHONE, "secret1");
        if (nick != null) {
            synchronized (server.store()) {
                server.store().users.get(id).getAsJsonObject("userExtendInfo").addProperty("nickName", nick);
            }
        }
        // Clearing the app's nickname first means the wait cannot pass on a value left over from
        // an earlier sign-in.
        AppConfig.nickName = "";
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(PHONE).setPassword("secret1").login();
        // Waits for the login flag and, only when a nickname was given, for AppConfig.nickName to
        // equal it; with nick null the flag alone is enough.
        waitFor(() -> HttpsContext.isLogin && (nick == null || nick.equals(AppConfig.nickName)));
    }

    /**
     * Adds an article whose body is the title behind a fixed prefix and returns the stored object
     * itself, which the tests later read for its id and counters.
     */
    private JsonObject news(String title) {
        synchronized (server.store()) {
            return NewsDeviceRoutes.addNews(server.store(), title, "正文" + title);
        }
    }

    /**
     * Reads a counter off a stored article under the lock; the article test expects commentNum on
     * this same object to rise after a comment is posted, so the server changes it in place.
     */
    private int num(JsonObject n, String key) {
        synchronized (server.store()) {
            return n.get(key).getAsInt();
        }
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> table(String name) {
        synchronized (server.store()) {
            // Copies the named table into a new list while holding the lock, so the caller can
            // iterate it even if the server adds rows afterwards; a table with nothing posted yet
            // comes back as an empty list.
            return new ArrayList<>(server.store().<List<JsonObject>>table(name, ArrayList::new));
        }
    }

    /**
     * Depth-first search that returns the first WebView found in the tree, or null when there is
     * none; the tests use it to read the URL the page loaded.
     */
    static WebView webView(View root) {
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) root).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Content of the most recently shown popup window, so it must be called right after the click
     * that opens the popup, since a later popup replaces it.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Plain HTTP GET that reads the whole body as UTF-8; it fetches the page a promo WebView
     * pointed at straight from the test server.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds the article screen for a stored article; only WEB_ID has to match the store, while
     * the title and time extras are arbitrary.
     */
    private TopLineWebActivity article(JsonObject n) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TopLineWebActivity.class)
                .putExtra("WEB_ID", n.get("id").getAsString()).putExtra("NEWS_TITLE", "t").putExtra("TIME", "06-01");
        return Robolectric.buildActivity(TopLineWebActivity.class, i).setup().get();
    }

    @Test
    public void job73_articleShowsCountsAndCommentNeedsNicknameThenOpensComments() {
        JsonObject n = news("电梯保养");
        TopLineWebActivity a = article(n);
        // The article URL is the server base, the news content path, the article id and a trailing
        // /0.
        assertEquals(server.baseUrl() + "/news/content/" + n.get("id").getAsString() + "/0",
                shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl());
        // A new article starts at 0 reads; waiting for that text shows the counts came back from
        // the server before the comment box is used.
        waitFor(() -> "0".equals(text(a.getWindow().getDecorView(), R.id.tv_news_read)));

        a.findViewById(R.id.tv_write_comment).performClick();
        View box = popup();
        ((EditText) box.findViewById(R.id.comment_search)).setText("很实用");
        // Sending while signed out posts nothing and starts LoginActivity instead.
        box.findViewById(R.id.news_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // After signing in without a nickname, the same send opens a second popup asking for one,
        // and the comment is still not stored.
        box.findViewById(R.id.news_send).performClick();
        View nick = popup();
        ((EditText) nick.findViewById(R.id.edit_nick)).setText("老王");
        nick.findViewById(R.id.tv_nick_sure).performClick();
        waitFor(() -> "老王".equals(AppConfig.nickName));
        assertTrue(table("news.comments").isEmpty());

        // The third send, now with a nickname, stores the comment, finishes the article screen and
        // opens the comment screen for the same article id.
        box.findViewById(R.id.news_send).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(n.get("id").getAsString(), next.getStringExtra("WEB_ID"));
        JsonObject c = table("news.comments").get(0);
        assertEquals("很实用", c.get("text").getAsString());
        assertEquals("老王", c.getAsJsonObject("user").get("name").getAsString());
        // The object returned by news() is the one the server counts on, so its commentNum moves
        // from 0 to 1.
        assertEquals(1, num(n, "commentNum"));
    }

    @Test
    public void job74_commentScreenListsCommentsAndPostsOne() {
        JsonObject n = news("配电巡检");
        signIn("老王");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsCommentActivity.class)
                .putExtra("WEB_ID", n.get("id").getAsString()).putExtra("NEWS_TITLE", "配电巡检");
        NewsCommentActivity a = Robolectric.buildActivity(NewsCommentActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        // Waiting on the read count also waits for the first load to finish before the comment box
        // is opened.
        waitFor(() -> "0".equals(text(root, R.id.tv_news_read)));

        a.findViewById(R.id.tv_write_comment).performClick();
        View box = popup();
        // An empty comment is refused locally with a toast, and nothing is posted.
        box.findViewById(R.id.news_send).performClick();
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.comment_search)).setText("第一条");
        box.findViewById(R.id.news_send).performClick();
        // Both the comment count and the new row update on screen without leaving the activity.
        waitFor(() -> "1".equals(text(root, R.id.tv_news_comment)) && hasText(root, "第一条"));
        assertTrue(hasText(root, "老王"));
    }

    /**
     * Depth-first search for a TextView whose whole text equals t. A RecyclerView is first
     * measured and laid out at 1080 by 5000, because its rows only become child views after
     * layout, and the tall height lets many rows bind at once.
     */
    static boolean hasText(View v, String t) {
        if (v instanceof android.support.v7.widget.RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 5000);
        }
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), t)) return true;
            }
        }
        return false;
    }

    @Test
    public void job75_promoPagesLoadFromTheServerAndNeedButtonsOpenTheRequestForm() throws Exception {
        // Clears the static user id so the promo pages are checked with no user id set.
        AppConfig.userId = "";
        // Each row holds the int FLAG given to NewsWebActivity, the page name expected in its URL,
        // and the FLAG the request form must get; for example flag 2 loads /news/maintenance/0 and
        // opens MaintenanceActivity with FLAG "1".
        String[][] pages = {{"2", "maintenance", "1"}, {"4", "reform", "2"}};
        for (String[] p : pages) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsWebActivity.class)
                    .putExtra("FLAG", Integer.parseInt(p[0]));
            NewsWebActivity a = Robolectric.buildActivity(NewsWebActivity.class, i).setup().get();
            String url = shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl();
            assertEquals(server.baseUrl() + "/news/" + p[1] + "/0", url);
            assertEquals("我有需求", ((TextView) a.findViewById(R.id.btn_action)).getText().toString());
            // The screen's title text must appear in the HTML the test server returns for the
            // loaded URL.
            assertTrue(get(url).contains(((TextView) a.findViewById(R.id.tv_center)).getText().toString()));
            a.findViewById(R.id.btn_action).performClick();
            Intent form = shadowOf(a).getNextStartedActivity();
            assertEquals(MaintenanceActivity.class.getName(), form.getComponent().getClassName());
            // The form receives FLAG as a String, although NewsWebActivity was given an int.
            assertEquals(p[2], form.getStringExtra("FLAG"));
            assertTrue(a.isFinishing());
        }
        // FLAG 3 opens a share popup instead of a form; with the client app absent under
        // Robolectric, the friend option only shows a toast.
        NewsWebActivity invite = Robolectric.buildActivity(NewsWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsWebActivity.class).putExtra("FLAG", 3)).setup().get();
        invite.findViewById(R.id.btn_action).performClick();
        popup().findViewById(R.id.tv_wx_friend).performClick();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the request form with the given FLAG, fills the contact, phone and requirement
     * fields, and taps the right-hand submit button; the caller checks what followed.
     */
    private MaintenanceActivity form(String flag, String name, String phone, String need) {
        MaintenanceActivity a = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class).putExtra("FLAG", flag)).setup().get();
        ((EditText) a.findViewById(R.id.edit_contract)).setText(name);
        ((EditText) a.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.edit_require)).setText(need);
        a.findViewById(R.id.tv_right).performClick();
        return a;
    }

    @Test
    public void job76_maintenanceAndReformRequestsAreStored() {
        MaintenanceActivity m = form("1", "某物业公司", "025-8888888", "全年空调维保");
        // FLAG "1" gives the annual-maintenance title.
        assertEquals("年度维保", ((TextView) m.findViewById(R.id.tv_center)).getText().toString());
        waitFor(m::isFinishing);
        MaintenanceActivity r = form("2", "某工厂", "13900000000", "配电房改造");
        waitFor(r::isFinishing);
        // Stored requests keep submission order: the FLAG 1 form is stored with kind maintenance
        // and the FLAG 2 form with kind engineering.
        List<JsonObject> stored = table("news.requests");
        assertEquals("maintenance", stored.get(0).get("kind").getAsString());
        assertEquals("全年空调维保", stored.get(0).get("remarks").getAsString());
        assertEquals("engineering", stored.get(1).get("kind").getAsString());
        assertEquals("某工厂", stored.get(1).get("name").getAsString());
    }

    @Test
    public void requestFormChecksFieldsAndShowsTheServersRefusal() {
        // A phone of only spaces fails the completeness check and the toast appears at once.
        MaintenanceActivity blank = form("1", "某公司", "  ", "维保");
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        MaintenanceActivity bad = form("2", "某公司", "电话未知", "改造");
        // This refusal arrives asynchronously, hence the wait; afterwards neither form has
        // finished and no request is stored.
        waitFor(() -> "请填写正确的联系电话".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!blank.isFinishing() && !bad.isFinishing());
        assertTrue(table("news.requests").isEmpty());
    }

    @Test
    public void commentsPageNewestFirstAndUnknownArticleIsRefused() throws Exception {
        JsonObject n = news("分页");
        signIn("甲");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsCommentActivity.class).putExtra("WEB_ID", n.get("id").getAsString());
        NewsCommentActivity a = Robolectric.buildActivity(NewsCommentActivity.class, i).setup().get();
        a.findViewById(R.id.tv_write_comment).performClick();
        View box = popup();
        // Posts eleven comments one at a time, waiting for each to be stored before sending the
        // next, so they are stored in order c1 to c11.
        for (int k = 1; k <= 11; k++) {
            ((EditText) box.findViewById(R.id.comment_search)).setText("c" + k);
            box.findViewById(R.id.news_send).performClick();
            int want = k;
            waitFor(() -> table("news.comments").size() == want);
        }
        waitFor(() -> "11".equals(text(a.getWindow().getDecorView(), R.id.tv_news_comment)));
        // With ten per page and newest first, c11 down to c2 fill page 1, leaving only c1 on page
        // 2, so c11 must not appear there.
        String page2 = post("/a/sysNews/getComment/2/10", "{\"sysNews\":{\"id\":\"" + n.get("id").getAsString() + "\"}}");
        assertTrue(page2, page2.contains("\"text\":\"c1\"") && !page2.contains("c11"));
        // An unknown article id is refused with an error message rather than answered with an
        // empty page.
        assertTrue(post("/a/sysNews/getComment/1/10", "{\"sysNews\":{\"id\":\"nope\"}}").contains("该资讯不存在"));
        // A second user with no nickname signs in and replaces the first in the app's session; the
        // wait below checks the app's nickname was cleared.
        server.addUser("13800000011", "secret1");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName("13800000011").setPassword("secret1").login();
        waitFor(() -> AppConfig.nickName == null || AppConfig.nickName.isEmpty());
        // Posting straight to the endpoint shows the server itself rejects a comment from a user
        // without a nickname, and the stored count stays at eleven.
        String noNick = post("/a/u/sysNewsLogin/submitComment", "{\"sysNews\":{\"id\":\"" + n.get("id").getAsString() + "\"},\"text\":\"x\"}");
        assertTrue(noNick, noNick.contains("请先设置昵称"));
        assertEquals(11, table("news.comments").size());
    }

    /**
     * Sends the POST through AppTestBase's request helper and returns the response body as a
     * string.
     */
    private String post(String path, String json) {
        return request("POST", path, json);
    }
}
