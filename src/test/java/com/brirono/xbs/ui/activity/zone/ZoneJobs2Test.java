/*
 * Robolectric tests that drive the zone screens end to end against the test server held by
 * AppTestBase. Each test signs in a fresh phone number, seeds posts either through the real
 * screens (publish) or straight through the API (postAs), opens activities with open, then polls
 * lists with waitFor and texts until the asynchronous loads land. Each test checks both what the
 * rows show and what the server stored in tables such as zone.posts and zone.likes. State lives in
 * that shared store and in static AppConfig fields, so the order of steps inside a test matters:
 * the author signs in and posts before the second user signs in.
 */
package com.brirono.xbs.ui.activity.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.WordActivity;
import com.brirono.xbs.ui.fragment.ZoneFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZoneJobs2Test extends AppTestBase {

    /** A plain host for the zone home. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompat widgets need an AppCompat theme, and it must be set before super.onCreate
            // so it applies when the fragment's views inflate.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // A private container id keeps the fragment away from the framework's own content
            // frame; zoneTab must add into this same id.
            root.setId(android.R.id.content + 100);
            setContentView(root);
        }
    }

    /** The zone tab, shown in a plain host. */
    public static ZoneFragment zoneTab() {
        // setup drives create, start and resume, so the fragment manager is in a state that
        // accepts commitNow.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ZoneFragment zone = new ZoneFragment();
        // commitNow runs the transaction at once, so zone.getView() is already non-null when the
        // caller gets the fragment.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 100, zone).commitNow();
        return zone;
    }

    private String signIn(String phone) {
        // Every user shares one password; the returned session value is what the tests compare
        // with stored userId fields and use as the left half of like and follow keys.
        return session(server.addUser(phone, "secret1"));
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Texts of the views with the id in the list's shown rows. */
    private static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = (RecyclerView) list;
        // A RecyclerView creates no child rows until it has been measured and laid out, so reading
        // it without this step would see zero children. The 1000 by 5000 box means only rows that
        // fit inside it are read; rows further down are missed.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            // Rows without a view of that id, such as other row kinds, are skipped rather than
            // failing.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Lets the pull-to-refresh animation run its course. */
    private static boolean tick() {
        // Advances the main looper's clock by 200 ms. Returning true lets it sit first in a
        // waitFor condition joined with &&, so every poll also moves time forward.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return true;
    }

    private Map<String, JsonObject> posts() {
        // The LinkedHashMap supplier keeps insertion order, so iterator().next() is the first post
        // stored; tests that read it that way hold exactly one post.
        return server.store().table("zone.posts", java.util.LinkedHashMap::new);
    }

    /** Publishes a text post with labels through the text-post screen. */
    private WordActivity publish(String text, String... labels) {
        // putStringArrayListExtra needs an ArrayList, so the varargs are copied into one.
        ArrayList<String> l = new ArrayList<>(java.util.Arrays.asList(labels));
        WordActivity w = open(WordActivity.class, intent(WordActivity.class));
        w.findViewById(R.id.tv_add_label).performClick();
        // The label screen started by the add-label tap is never run. Its result is answered
        // directly with the labels under "LABEL", the same key LabelActivity returns in job58.
        Shadows.shadowOf(w).receiveResult(Shadows.shadowOf(w).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("LABEL", l));
        ((EditText) w.findViewById(R.id.edit_word)).setText(text);
        w.findViewById(R.id.btn_send).performClick();
        // Returns without waiting, so callers wait on isFinishing themselves before checking the
        // store.
        return w;
    }

    @Test
    public void job55_60_62_textPostIsStoredThenTheConfirmationOpensMyPosts() {
        // A whitespace-only text is rejected with a toast, and this check is exercised before any
        // user is signed in.
        publish("  ");
        assertEquals("文字不能为空", ShadowToast.getTextOfLatestToast());
        signIn("13800000081");
        // Two labels are given; the stored record is then checked for the second one under label2.
        WordActivity w = publish("门禁读卡器不响应", "门禁", "维修");
        waitFor(w::isFinishing);
        // The send step's next started activity is the confirmation screen, opened here with that
        // same intent.
        CommitOverActivity done = open(CommitOverActivity.class, Shadows.shadowOf(w).getNextStartedActivity());
        assertEquals("发布成功！", ((TextView) done.findViewById(R.id.tv_complete)).getText().toString());
        done.findViewById(R.id.look_release).performClick();
        UserZoneDetailActivity mine = open(UserZoneDetailActivity.class, Shadows.shadowOf(done).getNextStartedActivity());
        // The user's post list loads asynchronously, so the test polls for the new text instead of
        // reading once.
        waitFor(() -> texts(mine.findViewById(R.id.rv_zone), R.id.tv_technology_desc).contains("门禁读卡器不响应"));
        JsonObject p = posts().values().iterator().next();
        assertEquals("门禁读卡器不响应", p.get("milieuText").getAsString());
        assertEquals("维修", p.get("label2").getAsString());
        // A text post is stored with uploadType "1"; the video tests expect "3".
        assertEquals("1", p.get("uploadType").getAsString());
    }

    @Test
    public void job48_zoneHomeFeedsShowThePostsAndTheShortcutsOpenTheirScreens() {
        signIn("13800000082");
        // publish runs once and its activity's isFinishing is then polled, so each post is stored
        // before the next one starts.
        waitFor(publish("监控画面花屏")::isFinishing);
        waitFor(publish("对讲无声音")::isFinishing);
        ZoneFragment zone = zoneTab();
        Host host = (Host) zone.getActivity();
        // The tab is marked visible as a pager page would be; the child feed fragment gets the
        // same treatment below.
        zone.setUserVisibleHint(true);
        ViewPager pager = zone.getView().findViewById(R.id.vp_zone);
        // Child fragments attach after the first layout, so the feed fragment is only read once
        // the list is non-empty.
        waitFor(() -> !zone.getChildFragmentManager().getFragments().isEmpty());
        android.support.v4.app.Fragment hot = zone.getChildFragmentManager().getFragments().get(0);
        hot.setUserVisibleHint(true);
        View list = hot.getView().findViewById(R.id.xrv);
        waitFor(() -> texts(list, R.id.tv_cl_body).size() == 2);
        // Two posts are shown and the later one comes first, so the feed lists newest first.
        assertEquals("对讲无声音", texts(list, R.id.tv_cl_body).get(0));
        assertEquals(4, pager.getAdapter().getCount());
        RadioGroup feeds = zone.getView().findViewById(R.id.radios);
        // The pager and the radio group are checked in both directions: moving the pager checks
        // the matching button, and clicking a button moves the pager.
        pager.setCurrentItem(3);
        assertTrue(((RadioButton) feeds.getChildAt(3)).isChecked());
        feeds.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        zone.getView().findViewById(R.id.et_search).performClick();
        // getNextStartedActivity consumes the intent it returns, so each assertion sees only the
        // screen started by the click just before it.
        assertEquals(CirCleSearchActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        zone.getView().findViewById(R.id.tv_circle).performClick();
        assertEquals(CirCleActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // An empty nickname makes the add button first show a nickname popup. After the nickname
        // is saved, the latest popup becomes the publish menu read below.
        AppConfig.nickName = "";
        zone.getView().findViewById(R.id.iv_zone_add).performClick();
        View nick = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) nick.findViewById(R.id.edit_nick)).setText("老王");
        nick.findViewById(R.id.tv_nick_sure).performClick();
        waitFor(() -> "老王".equals(AppConfig.nickName));
        // The nickname is checked in the stored user record, keyed by the AppConfig.userId the app
        // now holds.
        JsonObject user = server.store().users.get(AppConfig.userId);
        assertEquals("老王", user.getAsJsonObject("userExtendInfo").get("nickName").getAsString());
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_note).performClick();
        assertEquals(WordActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    private String postAs(String text) throws Exception {
        // Posts straight through the API as the signed-in user. It then takes the id of the first
        // element of the list call's data array, which the tests treat as the post just made.
        envelope("POST", "/a/u/communityLogin/submitCommunityMilieu", "{\"milieuText\":\"" + text + "\",\"uploadType\":\"1\"}");
        return envelope("POST", "/a/communityNoLogin/getALLListCommunityMilieu/1/1", "{}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void job52_postDetailShowsItsCommentsAndTheThumbLikesIt() throws Exception {
        signIn("13800000083");
        String postId = postAs("停车场道闸不抬杆");
        // Signing in again switches the session, so the comment and the like below belong to the
        // second user, not the author.
        String fan = signIn("13800000084");
        envelope("POST", "/a/u/communityLogin/submitCommunityComment", "{\"commentText\":\"检查地感\",\"communityMilieu\":{\"id\":\"" + postId + "\"}}");
        CircleDetailActivity d = open(CircleDetailActivity.class, intent(CircleDetailActivity.class).putExtra("DETAIL_ID", postId).putExtra("FLAG", "1"));
        View list = d.findViewById(R.id.rv_comment_list);
        waitFor(() -> texts(list, R.id.tv_comment_content).contains("检查地感"));
        waitFor(() -> texts(list, R.id.circle_technology_desc).contains("停车场道闸不抬杆"));
        d.findViewById(R.id.tv_praise_count1).performClick();
        // The store hands back the live set, so the polling below sees the like as soon as the
        // server records it; keys are user id, colon, post id.
        Object likes = server.store().table("zone.likes", java.util.HashSet::new);
        waitFor(() -> ((java.util.Set<?>) likes).contains(fan + ":" + postId));
    }

    @Test
    public void job61_62_userPagesListTheirPostsAndMyQuestions() throws Exception {
        String author = signIn("13800000085");
        postAs("弱电井布线规范");
        envelope("POST", "/a/u/communityLogin/submitCommunityQuestion", "{\"questionText\":\"摄像头夜视发白怎么办\",\"questionGold\":\"5\"}");
        // The author's id from signIn is the USER_ID extra, so the page lists that user's posts.
        CirCleUserInfoActivity u = open(CirCleUserInfoActivity.class, intent(CirCleUserInfoActivity.class).putExtra("USER_ID", author));
        waitFor(() -> !u.getSupportFragmentManager().getFragments().isEmpty()
                && u.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View posts = u.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv);
        // tick in each poll lets the list's refresh animation finish before its rows are read.
        waitFor(() -> tick() && texts(posts, R.id.tv_technology_desc).contains("弱电井布线规范"));

        // The author is still signed in, and DATA_TYPE "3" lists that user's own questions.
        UserZoneDetailActivity asked = open(UserZoneDetailActivity.class, intent(UserZoneDetailActivity.class).putExtra("DATA_TYPE", "3"));
        View rows = asked.findViewById(R.id.rv_zone);
        waitFor(() -> texts(rows, R.id.question_trouble_content).contains("摄像头夜视发白怎么办"));
        // The question list shows the stored gold "5" with a currency suffix added.
        assertEquals("5元", texts(rows, R.id.question_gold_count).get(0));
        RecyclerView rv = (RecyclerView) rows;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only rows that hold a question text are clicked, which skips other row kinds.
            if (rv.getChildAt(i).findViewById(R.id.question_trouble_content) != null) rv.getChildAt(i).performClick();
        }
        Intent open = Shadows.shadowOf(asked).getNextStartedActivity();
        assertEquals("com.brirono.xbs.ui.activity.answer.QuestionDetail2Activity", open.getComponent().getClassName());

        // Another user follows the author from the page, then the button says so.
        signIn("13800000087");
        CirCleUserInfoActivity other = open(CirCleUserInfoActivity.class, intent(CirCleUserInfoActivity.class).putExtra("USER_ID", author));
        // The button text is polled, because the follow state loads after the page opens.
        waitText(other.getWindow().getDecorView(), R.id.tv_user_focus, "关注");
        other.findViewById(R.id.tv_user_focus).performClick();
        waitText(other.getWindow().getDecorView(), R.id.tv_user_focus, "已关注");
    }

    @Test
    public void job51_50_aTopicOpensTheSearchOfItsPosts() throws Exception {
        signIn("13800000086");
        // Two posts are made, but only one holds the topic word, so the search must return exactly
        // one row.
        postAs("监控系统夜间画面卡顿");
        postAs("门禁卡失效");
        TopicMoreActivity t = open(TopicMoreActivity.class, intent(TopicMoreActivity.class));
        View topics = t.findViewById(R.id.rv_topic);
        waitFor(() -> texts(topics, R.id.tv_topic_title).contains("监控系统"));
        RecyclerView rv = (RecyclerView) topics;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if ("监控系统".equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_topic_title)).getText().toString())) rv.getChildAt(i).performClick();
        }
        Intent search = Shadows.shadowOf(t).getNextStartedActivity();
        // The chosen topic travels in the TYPE extra and is pre-filled into the search box.
        assertEquals("监控系统", search.getStringExtra("TYPE"));
        CirCleSearchActivity c = open(CirCleSearchActivity.class, search);
        View rows = c.findViewById(R.id.rv_search);
        assertEquals("监控系统", ((EditText) c.findViewById(R.id.zone_search)).getText().toString());
        c.findViewById(R.id.tv_search).performClick();
        waitFor(() -> texts(rows, R.id.tv_cl_body).size() == 1);
        assertEquals("监控系统夜间画面卡顿", texts(rows, R.id.tv_cl_body).get(0));
        ((EditText) c.findViewById(R.id.zone_search)).setText("");
        c.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) rows).getAdapter().getItemCount());
    }

    @Test
    public void job58_labelsComeFromTheServerOrTheInputAndAtMostThree() {
        LabelActivity l = open(LabelActivity.class, intent(LabelActivity.class));
        // With no label chosen, finishing is refused with a toast, and no sign-in is needed for
        // this screen.
        l.findViewById(R.id.tv_over).performClick();
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) l.findViewById(R.id.edit_label)).setText("门");
        View rows = l.findViewById(R.id.rv_labels);
        waitFor(() -> texts(rows, R.id.tv_label_name).contains("门禁"));
        RecyclerView rv = (RecyclerView) rows;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if ("门禁".equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_label_name)).getText().toString())) {
                rv.getChildAt(i).findViewById(R.id.item_label).performClick();
            }
        }
        ((EditText) l.findViewById(R.id.edit_label)).setText("道闸");
        // The save button is only shown once typed text is present, so the test waits for it
        // before tapping.
        waitFor(() -> l.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
        l.findViewById(R.id.tv_save).performClick();
        // The third label is accepted and the fourth is refused, so the latest toast is the
        // at-most-three message.
        for (String typed : new String[]{"读头", "多余"}) {
            ((EditText) l.findViewById(R.id.edit_label)).setText(typed);
            l.findViewById(R.id.tv_save).performClick();
        }
        assertEquals("最多选择3个标签", ShadowToast.getTextOfLatestToast());
        l.findViewById(R.id.tv_over).performClick();
        assertTrue(l.isFinishing());
        // The returned list keeps the order the labels were chosen in, whether picked or typed.
        assertEquals(java.util.Arrays.asList("门禁", "道闸", "读头"),
                Shadows.shadowOf(l).getResultIntent().getStringArrayListExtra("LABEL"));
    }

    @Test
    public void job56_photoPostUploadsThePhotoAndStoresItsAddress() throws Exception {
        String me = signIn("13800000087");
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "site.png");
        // A small file is written into the cache directory to act as the chosen photo; only its
        // length is checked later.
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 7});
        com.brirono.xbs.ui.activity.AlbumActivity a = open(com.brirono.xbs.ui.activity.AlbumActivity.class, intent(com.brirono.xbs.ui.activity.AlbumActivity.class));
        a.findViewById(R.id.picture_send).performClick();
        assertEquals("至少上传一张照片", ShadowToast.getTextOfLatestToast());
        // The album screen starts the picker, which is built from that intent. The picker's own
        // outgoing system intent is then answered with the file's Uri.
        android.app.Activity picker = Robolectric.buildActivity(com.luck.picture.lib.model.PickActivity.class,
                Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(picker).receiveResult(Shadows.shadowOf(picker).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        ((EditText) a.findViewById(R.id.edit_picture)).setText("机房现场");
        a.findViewById(R.id.picture_send).performClick();
        waitFor(a::isFinishing);
        JsonObject p = posts().values().iterator().next();
        assertEquals(me, p.get("userId").getAsString());
        String url = p.getAsJsonObject("milieuImg1").get("fileContent").getAsString();
        // The stored image address must point under the test server's cloud-files path, proving
        // the photo went through the upload.
        assertTrue(url, url.startsWith(server.baseUrl() + "/cloud-files/"));
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // The downloaded body must match the five bytes written above.
            assertEquals(5, in.readAllBytes().length);
        }
    }

    @Test
    public void job49_53_circleTabListsThePostsAndARowLikesOne() throws Exception {
        signIn("13800000088");
        String postId = postAs("综合布线验收标准");
        String fan = signIn("13800000089");
        // FLAG is put as an int here, unlike the string FLAG given to CircleDetailActivity.
        CirCleActivity c = open(CirCleActivity.class, intent(CirCleActivity.class).putExtra("FLAG", 1));
        ViewPager pager = c.findViewById(R.id.zone_pager);
        assertEquals(0, pager.getCurrentItem());
        waitFor(() -> !c.getSupportFragmentManager().getFragments().isEmpty()
                && c.getSupportFragmentManager().getFragments().get(0).getView() != null);
        RecyclerView rv = c.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv);
        waitFor(() -> tick() && texts(rv, R.id.tv_technology_desc).contains("综合布线验收标准"));
        // Only one post exists, so the first shown row is that post.
        rv.getChildAt(0).findViewById(R.id.img_praise).performClick();
        Object likes = server.store().table("zone.likes", java.util.HashSet::new);
        waitFor(() -> ((java.util.Set<?>) likes).contains(fan + ":" + postId));
        // The row's like count must change to 1 without reopening the screen.
        waitFor(() -> "1".equals(texts(rv, R.id.tv_praise_count).get(0)));
    }
}
