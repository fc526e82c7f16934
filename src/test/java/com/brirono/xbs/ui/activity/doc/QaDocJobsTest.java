/*
 * Exercises the question-and-answer and document-library screens against the test server. It
 * covers posting and browsing questions, following, collecting and answering, paid and free
 * document previews, wallet purchases, bookmarks, and uploading from the phone or over a PC link.
 * Helpers seed data through the same endpoints the screens call and read results straight from the
 * server's tables, and last() takes the newest key of an insertion-ordered table as the new
 * record's id. signIn switches the current account, so a test that alternates users acts as
 * whoever signed in last. Private screen state is read by reflection through field().
 */
package com.brirono.xbs.ui.activity.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brirono.common.https.HttpsContext;
import com.brirono.widget.button.SwitchButton;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.FileActivity;
import com.brirono.xbs.ui.activity.LibraryShitActivity;
import com.brirono.xbs.ui.activity.LibraryTypeActivity;
import com.brirono.xbs.ui.activity.PcFileActivity;
import com.brirono.xbs.ui.activity.QuestionActivity;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
import com.brirono.xbs.ui.activity.answer.AnswerDetailActivity;
import com.brirono.xbs.ui.activity.answer.QuestionDetail1Activity;
import com.brirono.xbs.ui.activity.answer.QuestionDetail2Activity;
import com.brirono.xbs.ui.activity.user.LoginActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.fragment.answer.Know1Fragment;
import com.brirono.xbs.ui.fragment.answer.Know2Fragment;
import com.brirono.xbs.ui.fragment.doc.Documents1Fragment;
import com.brirono.xbs.ui.fragment.doc.Documents2Fragment;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WalletRoutes;

/** Questions and answers, the document library, bookmarks and uploading documents. */
public class QaDocJobsTest extends AppTestBase {

    /** Signs a new user in the way the app keeps its session; returns the user id. */
    private String signIn(String phone) {
        // Reuses the account already stored for the phone and adds one only when none exists,
        // because orElseGet runs lazily. A test can therefore sign back in as an earlier user
        // without creating a duplicate.
        return session(server.store().users.values().stream().filter(u -> phone.equals(u.get("loginName").getAsString()))
                .map(u -> u.get("id").getAsString()).findFirst().orElseGet(() -> server.addUser(phone, "secret1")));
    }

    /** Calls the server as another client would (with the current session); returns the data. */
    private JsonObject call(String method, String path, String json) {
        JsonObject e = envelope(method, path, json);
        // Fails with the whole envelope as the message whenever returnCode is not 0, and returns
        // the full envelope rather than only its data part.
        assertEquals(e.toString(), "0", e.get("returnCode").getAsString());
        return e;
    }

    private Map<String, JsonObject> table(String name) {
        return server.store().table(name, java.util.LinkedHashMap::new);
    }

    private String ask(String text, boolean anonymous) throws Exception {
        // questionGold is fixed at 2. isAnonymit is 1 for anonymous and 2 for named, the same
        // coding the question screen stores.
        call("POST", "/a/u/communityLogin/submitCommunityQuestion", "{\"questionText\":\"" + text + "\",\"questionGold\":\"2\",\"isAnonymit\":\""
                + (anonymous ? "1" : "2") + "\"}");
        // The new question is the table's last key.
        return last(table("zone.questions"));
    }

    private String publish(String title, String price, long size, boolean isPrivate) throws Exception {
        // isPrivate uses the same 1/2 coding. The file URL points under /f/ on the test server and
        // no file bytes are stored, unlike readerDoc.
        call("POST", "/a/u/communityLogin/submitCommunityLibrary", "{\"fileTitle\":\"" + title + "\",\"fileSummary\":\"s\",\"classify\":\"监控系统\","
                + "\"fileUrl\":\"" + server.baseUrl() + "/f/" + title + ".pdf\",\"purchasePrice\":\"" + price + "\",\"size\":" + size
                + ",\"isPrivate\":\"" + (isPrivate ? "1" : "2") + "\"}");
        return last(table("zone.libraries"));
    }

    /** Calls the server expecting a refusal; returns its message. */
    private String failure(String method, String path) {
        JsonObject e = envelope(method, path, null);
        // Any returnCode other than 0 counts as a refusal, and returnMsg carries its text.
        assertFalse("0".equals(e.get("returnCode").getAsString()));
        return e.get("returnMsg").getAsString();
    }

    private static String last(Map<String, JsonObject> t) {
        // Copies the keys so the final one can be indexed; this depends on the table keeping
        // insertion order. An empty table raises IndexOutOfBoundsException at index -1.
        return new ArrayList<>(t.keySet()).get(t.size() - 1);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due in that span,
        // such as delayed posts and queued broadcasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent i = new Intent();
        // Extras come as key, value pairs: open(X, "CONTENT_ID", qid, "USER_ID", asker) puts two
        // string extras. An odd count runs past the array at k + 1.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static View popup() {
        // The overflow menus open as popup windows, so their items are found on the latest popup's
        // content view, not in the activity.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int rows(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Reports 0 while no adapter is set, so polling can start before the list has loaded.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The answer rows the screen's answer adapter (field name) holds. */
    private static int answersShown(Activity screen, String adapterField) {
        // The adapter is a private field of the screen and is read through field().
        return ((RecyclerView.Adapter<?>) field(screen, adapterField)).getItemCount();
    }

    private <F extends Fragment> F show(F fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Marks the fragment visible before adding it, then advances the main looper a second so
        // posts made during start-up run before the test looks at the view.
        fragment.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(1000);
        return fragment;
    }

    @Test
    public void job63_askQuestionWithLabelsRewardPhotoAndAnonymity() throws Exception {
        String me = signIn("13800000063");
        QuestionActivity a = open(QuestionActivity.class);
        type(a, R.id.limit_edit, "门禁无法开门怎么办");
        type(a, R.id.edit_money, "5");
        ((SwitchButton) a.findViewById(R.id.switch_btn)).setChecked(true);
        a.findViewById(R.id.tv_add_label).performClick();
        // The label picker is bypassed: a reply carrying a LABEL list of two labels is delivered
        // as the result of the start the button made.
        Intent labels = new Intent().putStringArrayListExtra("LABEL", new ArrayList<>(Arrays.asList("门禁", "维修")));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, labels);
        // Writes a 300-byte .jpg into the cache so the upload has a real file, then hands it to
        // the screen's private selection callback as if the picture picker had returned it.
        java.io.File photo = new java.io.File(a.getCacheDir(), "door.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[300]);
        ((com.luck.picture.lib.model.PictureConfig.OnSelectResultCallback) field(a, "selectCallback")).onSelectSuccess(
                new ArrayList<>(Arrays.asList(new com.yalantis.ucrop.entity.LocalMedia(1, "1", photo.getPath(), photo.getPath()))));
        a.findViewById(R.id.commit_data).performClick();
        waitFor(a::isFinishing);
        JsonObject q = table("zone.questions").values().iterator().next();
        // The stored question carries uploadType 2 and an uploaded image whose URL ends in .jpg.
        assertEquals("2", q.get("uploadType").getAsString());
        assertTrue(q.getAsJsonObject("questionImg1").get("fileContent").getAsString().endsWith(".jpg"));
        assertEquals(me, q.get("userId").getAsString());
        assertEquals("门禁无法开门怎么办", q.get("questionText").getAsString());
        assertEquals("5", q.get("questionGold").getAsString());
        assertEquals("1", q.get("isAnonymit").getAsString());
        // label2 holds the second picked label, 维修.
        assertEquals("维修", q.get("label2").getAsString());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommitOverActivity.class.getName(), next.getComponent().getClassName());
        // The confirmation screen receives DATA_TYPE 3 here; the document upload test expects 2.
        assertEquals(3, next.getIntExtra("DATA_TYPE", 0));
    }

    @Test
    public void job63_shortTextIsRefusedAndGuestsAreSentToLogin() {
        QuestionActivity a = open(QuestionActivity.class);
        type(a, R.id.limit_edit, "门禁坏");
        a.findViewById(R.id.commit_data).performClick();
        // 门禁坏 has three characters and fails the length rule. The seven-character text passes it,
        // and only then does the guest check send the user to login.
        assertEquals("提问内容请在5个字以上", ShadowToast.getTextOfLatestToast());
        type(a, R.id.limit_edit, "门禁坏了怎么修");
        a.findViewById(R.id.commit_data).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Neither attempt reached the server.
        assertTrue(table("zone.questions").isEmpty());
    }

    @Test
    public void job64_browseAllQuestionsAndOneUsersNamedOnes() throws Exception {
        String asker = signIn("13800000064");
        // The first user asks twice, once anonymously, and a second user asks once, making three
        // questions in all.
        ask("第一个问题内容", false);
        ask("匿名的问题内容", true);
        signIn("13800000065");
        ask("别人的问题内容", false);
        Know1Fragment all = show(new Know1Fragment());
        // The all-questions list shows three, while the asker's own list shows one, so the
        // anonymous question is left out of it.
        waitFor(() -> rows(all.getView(), R.id.rv) == 3);
        Know2Fragment one = show(Know2Fragment.newInstance(asker));
        waitFor(() -> rows(one.getView(), R.id.rv) == 1);
        RecyclerView rv = one.getView().findViewById(R.id.rv);
        // Measuring and laying out the list creates its first row as a view to read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals("第一个问题内容", text(rv.getChildAt(0), R.id.question_trouble_content));
    }

    @Test
    public void job65_questionDetailFollowCollectAndAnswer() throws Exception {
        String asker = signIn("13800000066");
        String qid = ask("摄像头没有画面", false);
        String me = signIn("13800000067");
        AppConfig.nickName = "昵称";
        // Opened as the second user viewing the first user's question, with the ids passed as
        // extras.
        QuestionDetail1Activity d = open(QuestionDetail1Activity.class, "CONTENT_ID", qid, "USER_ID", asker, "QUESTION_TEXT", "摄像头没有画面");
        waitFor(() -> "摄像头没有画面".equals(text(d.getWindow().getDecorView().getRootView(), R.id.question_trouble_content)));

        d.findViewById(R.id.tv_question_focus).performClick();
        waitFor(() -> "已关注".equals(text(d.getWindow().getDecorView(), R.id.tv_question_focus)));
        // Follows are stored as follower:followed strings.
        assertTrue(server.store().<Set<String>>table("zone.follows", java.util.HashSet::new).contains(me + ":" + asker));

        d.findViewById(R.id.icon_menu).performClick();
        // Collect sits in the overflow popup, not on the screen itself.
        popup().findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        d.findViewById(R.id.question_btn_answer).performClick();
        Intent toAnswer = shadowOf(d).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), toAnswer.getComponent().getClassName());
        // Builds the answer screen from the intent the button started, so it gets the extras the
        // detail screen chose.
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, toAnswer).setup().get();
        type(a, R.id.edit_answer, "检查电源和网线");
        a.findViewById(R.id.tv_submit_answer).performClick();
        waitFor(a::isFinishing);
        // The answer screen finishes with result code 10. The test does not forward that result,
        // yet the detail screen must reach a count of 1 and one row in its answerAdapter.
        assertEquals(10, shadowOf(a).getResultCode());
        waitFor(() -> "1".equals(text(d.getWindow().getDecorView(), R.id.question_msg_count)));
        waitFor(() -> answersShown(d, "answerAdapter") == 1);
        JsonObject answer = table("qa.answers").values().iterator().next();
        assertEquals(qid, answer.get("questionId").getAsString());
        assertEquals(me, answer.get("userId").getAsString());
    }

    @Test
    public void job66_deleteOwnQuestion() throws Exception {
        signIn("13800000068");
        String qid = ask("我自己的问题啊", false);
        QuestionDetail2Activity d = open(QuestionDetail2Activity.class, "CONTENT_ID", qid);
        waitFor(() -> "我自己的问题啊".equals(text(d.getWindow().getDecorView(), R.id.question_trouble_content)));
        d.findViewById(R.id.tv_question_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(d::isFinishing);
        // Deleting marks the question with a deleted key instead of removing it from the table.
        assertTrue(table("zone.questions").get(qid).has("deleted"));
    }

    @Test
    public void job67_answerDetailShowsQuestionAndAnswers() throws Exception {
        signIn("13800000069");
        String qid = ask("网络断了怎么办", false);
        call("POST", "/a/u/communityLogin/submitCommunityAnswer", "{\"answerText\":\"重启路由器\",\"communityQuestion\":{\"id\":\"" + qid + "\"}}");
        // Opened with the question id under ANSWER_ID; the screen must show that question together
        // with its one answer.
        AnswerDetailActivity d = open(AnswerDetailActivity.class, "ANSWER_ID", qid);
        waitFor(() -> "网络断了怎么办".equals(text(d.getWindow().getDecorView(), R.id.question_trouble_content))
                && answersShown(d, "adapter") == 1);
    }
    private String readerDoc(String title, String price, int bytes, String owner) throws Exception {
        // Stores the bytes in cloud.objects under the path that follows /cloud-files/ in fileUrl,
        // so the reader downloads exactly that many bytes. No isPrivate is sent.
        server.store().<Map<String, byte[]>>table("cloud.objects", java.util.HashMap::new).put("5/" + owner + "/" + title + ".pdf", new byte[bytes]);
        call("POST", "/a/u/communityLogin/submitCommunityLibrary", "{\"fileTitle\":\"" + title + "\",\"fileSummary\":\"s\",\"classify\":\"监控系统\","
                + "\"fileUrl\":\"" + server.baseUrl() + "/cloud-files/5/" + owner + "/" + title + ".pdf\",\"purchasePrice\":\"" + price + "\",\"size\":" + bytes + "}");
        return last(table("zone.libraries"));
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones; a missing name fails the test with an AssertionError.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void job68_browseLibraryAllAndOneUsers() throws Exception {
        String owner = signIn("13800000070");
        // The owner posts one public and one private free document, and another user posts a paid
        // public one.
        publish("公开文档", "0", 100, false);
        publish("私密文档", "0", 100, true);
        signIn("13800000071");
        publish("别人的文档", "5", 100, false);
        Documents1Fragment all = show(new Documents1Fragment());
        // The full library lists two documents because the private one is left out, and the
        // owner's list holds only the owner's public one.
        waitFor(() -> rows(all.getView(), R.id.rv) == 2);
        Documents2Fragment one = show(Documents2Fragment.newInstance(owner));
        waitFor(() -> rows(one.getView(), R.id.rv) == 1);
    }

    @Test
    public void job69_paidDocumentPreviewsThreePagesUntilBoughtThenDownloads() throws Exception {
        String owner = signIn("13800000072");
        // 40000 bytes priced at 3. In these fixtures the page count follows the size: this
        // document has 10 pages, as the 共10页 check shows, while 8000 bytes gives 2 pages and 20000
        // gives 5.
        String id = readerDoc("监控手册", "3", 40000, owner);
        String buyer = signIn("13800000073");
        LibraryDetailActivity d = open(LibraryDetailActivity.class, "LIBRARY_ID", id, "FILE_TITLE", "监控手册");
        waitFor(() -> field(d, "docInfo") != null && !d.findViewById(R.id.progressBar).isShown());
        // A non-owner who has not paid previews 3 of the 10 pages.
        assertEquals(3, field(field(d, "docInfo"), "previewPages"));
        assertEquals("共10页", text(d.getWindow().getDecorView(), R.id.tv_doc_totalPage));
        assertEquals("购买 （¥3元）", text(d.getWindow().getDecorView(), R.id.tv_purchase));
        // Opening the document counts one read.
        assertEquals(1, table("zone.libraries").get(id).get("readNumber").getAsInt());

        d.findViewById(R.id.tv_downLoad).performClick();
        assertEquals("当前文档需要付费，是否购买?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // With an empty wallet the purchase fails with 余额不足 and no purchase record appears.
        waitToast("余额不足");
        assertFalse(server.store().<Set<String>>table("doc.purchases", java.util.HashSet::new).contains(buyer + ":" + id));

        synchronized (server.store()) {
            // Credits 5 to the buyer's wallet account u:<id> directly in the store, under its
            // lock.
            WalletRoutes.post(server.store(), "u:" + buyer, 1, new BigDecimal("5"), "充值", "测试", "B1", buyer);
        }
        d.findViewById(R.id.tv_downLoad).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // After buying, the preview widens to all 10 pages.
        waitFor(() -> Integer.valueOf(10).equals(field(field(d, "docInfo"), "previewPages")));
        assertTrue(server.store().<Set<String>>table("doc.purchases", java.util.HashSet::new).contains(buyer + ":" + id));
        // The price moves between wallets: 5 - 3 leaves 2.00 for the buyer, and the owner gains
        // 3.00.
        assertEquals(new BigDecimal("2.00"), WalletRoutes.balance(server.store(), "u:" + buyer, 1));
        assertEquals(new BigDecimal("3.00"), WalletRoutes.balance(server.store(), "u:" + owner, 1));

        d.findViewById(R.id.tv_downLoad).performClick();
        // The third tap, now paid, downloads the full 40000 bytes to localFilePath and starts a
        // viewer with type application/pdf.
        waitFor(() -> d.findViewById(R.id.tv_downLoad2).getVisibility() == View.VISIBLE);
        java.io.File file = new java.io.File((String) field(d, "localFilePath"));
        assertEquals(40000, file.length());
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());

        d.findViewById(R.id.tv_collect_before).performClick();
        waitFor(() -> d.findViewById(R.id.tv_collect_after).getVisibility() == View.VISIBLE);
        // Collecting a document is stored as buyer:id in qa.collects.
        assertTrue(server.store().<Set<String>>table("qa.collects", java.util.LinkedHashSet::new).contains(buyer + ":" + id));
    }

    @Test
    public void job69_freeDocumentShowsAllAndGuestsAreAskedToSignIn() throws Exception {
        String owner = signIn("13800000074");
        String id = readerDoc("免费手册", "0", 20000, owner);
        // Clearing the login flag and the token makes the screen act for a guest.
        HttpsContext.isLogin = false;
        HttpsContext.userToken = "";
        LibraryDetailActivity d = open(LibraryDetailActivity.class, "LIBRARY_ID", id);
        waitFor(() -> field(d, "docInfo") != null);
        // A free document previews all 5 pages of its 20000 bytes and hides the purchase button. A
        // guest who asks to download is sent to login.
        assertEquals(5, field(field(d, "docInfo"), "previewPages"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_purchase).getVisibility());
        d.findViewById(R.id.tv_downLoad).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job70_bookmarkFromReaderListedAndDeleted() throws Exception {
        String owner = signIn("13800000075");
        String id = readerDoc("对讲手册", "0", 8000, owner);
        LibraryDetailActivity d = open(LibraryDetailActivity.class, "LIBRARY_ID", id, "FILE_TITLE", "对讲手册");
        waitFor(() -> field(d, "docInfo") != null);
        // Calls getBookMarkTxt on the object the document view registered as androidM, the way the
        // page's script would, passing the text to bookmark.
        Object bridge = ((Map<?, ?>) field(d.findViewById(R.id.dv_doc), "bridges")).get("androidM");
        bridge.getClass().getMethod("getBookMarkTxt", String.class).invoke(bridge, "第二页的内容");
        d.findViewById(R.id.icon_menu).performClick();
        popup().findViewById(R.id.rl_read).performClick();
        Intent toMarks = shadowOf(d).getNextStartedActivity();
        LibraryShitActivity marks = Robolectric.buildActivity(LibraryShitActivity.class, toMarks).setup().get();
        // The bookmark screen lists exactly the one bookmark just made.
        assertEquals(1, rows(marks.getWindow().getDecorView(), R.id.rv_shit));
        RecyclerView rv = marks.findViewById(R.id.rv_shit);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals("第二页的内容", text(rv.getChildAt(0), R.id.tv_content));
        rv.getChildAt(0).findViewById(R.id.icon_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Deleting the last bookmark shows the empty-list text and leaves no rows. A fresh screen
        // built from the same intent also shows none, so the delete outlasts the screen.
        assertEquals(View.VISIBLE, marks.findViewById(R.id.tv_shit).getVisibility());
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(0, rv.getChildCount());
        LibraryShitActivity again = Robolectric.buildActivity(LibraryShitActivity.class, toMarks).setup().get();
        assertEquals(0, rows(again.getWindow().getDecorView(), R.id.rv_shit));
    }

    @Test
    public void job71_uploadFromPhoneWithClassThenPublish() throws Exception {
        String me = signIn("13800000076");
        // A 5000-byte PDF under docs/ on external storage gives the file scan exactly one match.
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "docs/安装手册.pdf");
        pdf.getParentFile().mkdirs();
        java.nio.file.Files.write(pdf.toPath(), new byte[5000]);
        FileActivity files = open(FileActivity.class);
        // The scan is filtered by the type text PDF.
        type(files, R.id.edit_file, "PDF");
        files.findViewById(R.id.tv_scan).performClick();
        waitFor(() -> rows(files.getWindow().getDecorView(), R.id.rv) == 1);
        RecyclerView rv = files.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).performClick();
        files.findViewById(R.id.tv_next).performClick();
        Intent toForm = shadowOf(files).getNextStartedActivity();
        // SHOW is 2 on this phone-file route and 1 on the PC route below.
        assertEquals("2", toForm.getStringExtra("SHOW"));

        LibraryTypeActivity types = open(LibraryTypeActivity.class);
        android.widget.ListView children = types.findViewById(R.id.lv_home);
        // Three child classes load. The first one's reply names 技术资料-监控系统, and the stored classify
        // keeps only the part after the dash, 监控系统.
        waitFor(() -> children.getAdapter().getCount() == 3);
        children.getAdapter().getView(0, null, children).performClick();
        Intent picked = shadowOf(types).getResultIntent();
        assertEquals("技术资料-监控系统", picked.getStringExtra("NAME1"));

        DocumentActivity form = Robolectric.buildActivity(DocumentActivity.class, toForm).setup().get();
        type(form, R.id.edit_title, "安装手册");
        type(form, R.id.edit_short, "设备安装步骤");
        type(form, R.id.edit_money, "8");
        form.findViewById(R.id.rl_type).performClick();
        // The type picker's reply is delivered as the result of the start that rl_type made.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, picked);
        form.findViewById(R.id.btn_send).performClick();
        waitFor(form::isFinishing);
        JsonObject doc = table("zone.libraries").values().iterator().next();
        assertEquals(me, doc.get("userId").getAsString());
        assertEquals("8", doc.get("purchasePrice").getAsString());
        assertEquals("监控系统", doc.get("classify").getAsString());
        // size is the local file's 5000 bytes.
        assertEquals(5000, doc.get("size").getAsLong());
        assertTrue(doc.get("fileUrl").getAsString().endsWith(".pdf"));
        // After publishing, the form starts its next screen with DATA_TYPE 2.
        assertEquals(2, shadowOf(form).getNextStartedActivity().getIntExtra("DATA_TYPE", 0));
    }

    @Test
    public void job71_pcTransferShowsCodeThenReceivedFile() {
        String me = signIn("13800000077");
        PcFileActivity pc = open(PcFileActivity.class);
        // The screen shows a six-digit code, which the server maps to this user in doc.pcCodes.
        waitFor(() -> text(pc.getWindow().getDecorView(), R.id.tv_code).matches("\\d{6}"));
        assertEquals(me, server.store().<Map<String, String>>table("doc.pcCodes", java.util.HashMap::new).get(text(pc.getWindow().getDecorView(), R.id.tv_code)));
        // The connection and file events arrive as broadcasts limited to the app's package.
        // idle(10) lets the main looper deliver each one before its text is checked.
        pc.sendBroadcast(new Intent("uploadIsconnneted").setPackage(pc.getPackageName()));
        idle(10);
        assertEquals("连接成功", text(pc.getWindow().getDecorView(), R.id.tv_status));
        pc.sendBroadcast(new Intent("uploadReceiveFile").setPackage(pc.getPackageName())
                .putExtra("DATA", "{\"fileContent\":\"http://pc/手册.docx\",\"fileName\":\"手册.docx\",\"fileSize\":2048}"));
        idle(10);
        // fileSize 2048 is shown in kilobytes with two decimals: 2048 / 1024 = 2.00KB.
        assertEquals("2.00KB", text(pc.getWindow().getDecorView(), R.id.tv_file_size));
        pc.findViewById(R.id.tv_next).performClick();
        Intent toForm = shadowOf(pc).getNextStartedActivity();
        assertEquals("1", toForm.getStringExtra("SHOW"));
        // Next passes SHOW 1 with the received remote URL as PATH, so the form uploads nothing
        // local.
        assertEquals("http://pc/手册.docx", toForm.getStringExtra("PATH"));
    }
    @Test
    public void previewRuleOwnerAndShortDocumentsShowEveryPage() throws Exception {
        String owner = signIn("13800000078");
        String own = readerDoc("自己的文档", "9", 40000, owner);
        LibraryDetailActivity mine = open(LibraryDetailActivity.class, "LIBRARY_ID", own);
        waitFor(() -> field(mine, "docInfo") != null);
        // The owner previews all 10 pages of the owner's own paid document and sees no purchase
        // button.
        assertEquals(10, field(field(mine, "docInfo"), "previewPages"));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_purchase).getVisibility());
        String two = readerDoc("两页文档", "9", 8000, owner);
        signIn("13800000079");
        LibraryDetailActivity other = open(LibraryDetailActivity.class, "LIBRARY_ID", two);
        waitFor(() -> field(other, "docInfo") != null);
        // Another user previewing a paid 8000-byte document gets 2 pages, because it has fewer
        // pages than the 3 a paid preview allows.
        assertEquals(2, field(field(other, "docInfo"), "previewPages"));
    }

    @Test
    public void serverRefusesBuyingOwnFreeOrBoughtDocumentsAndDeletingOthersQuestions() throws Exception {
        String owner = signIn("13800000080");
        String paid = publish("收费", "2", 100, false), free = publish("免费", "0", 100, false);
        String qid = ask("别人不能删的问题", false);
        assertEquals("不能购买自己的文档", failure("GET", "/a/u/communityLogin/submitCommunityPurchaseRecord/" + paid));
        String buyer = signIn("13800000081");
        synchronized (server.store()) {
            // The buyer is funded with exactly the price of 2.
            WalletRoutes.post(server.store(), "u:" + buyer, 1, new BigDecimal("2"), "充值", "测试", "B1", buyer);
        }
        // A free document is refused, the first paid purchase succeeds and a repeat is refused, so
        // purchaseNumber counts the single sale as 1.
        assertEquals("该文档免费", failure("GET", "/a/u/communityLogin/submitCommunityPurchaseRecord/" + free));
        call("GET", "/a/u/communityLogin/submitCommunityPurchaseRecord/" + paid, null);
        assertEquals("已购买该文档", failure("GET", "/a/u/communityLogin/submitCommunityPurchaseRecord/" + paid));
        assertEquals(1, table("zone.libraries").get(paid).get("purchaseNumber").getAsInt());
        // Deleting another user's question is refused, and the question gets no deleted mark.
        assertEquals("只能删除自己发布的内容", failure("GET", "/a/u/communityLogin/deleteCommunityQuestion/" + qid));
        assertFalse(table("zone.questions").get(qid).has("deleted"));
    }

    @Test
    public void uploadFormChecksTitleSummaryAndClassBeforeSending() {
        signIn("13800000082");
        DocumentActivity form = open(DocumentActivity.class, "SHOW", "1", "PATH", "http://pc/a.pdf");
        // The form checks title, then summary, then class; each blank field stops the send with
        // its own toast, in that order.
        form.findViewById(R.id.btn_send).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_title, "标题");
        form.findViewById(R.id.btn_send).performClick();
        assertEquals("简介不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_short, "简介");
        form.findViewById(R.id.btn_send).performClick();
        assertEquals("文档分类不能为空", ShadowToast.getTextOfLatestToast());
        FileActivity files = open(FileActivity.class);
        type(files, R.id.edit_file, "exe");
        files.findViewById(R.id.tv_scan).performClick();
        // exe matches no file on the device, so the scan ends with the no-file toast.
        assertEquals("未找到可用文件", ShadowToast.getTextOfLatestToast());
        // None of the refused sends reached the library table.
        assertTrue(table("zone.libraries").isEmpty());
    }
}
