/*
 * More Robolectric tests of the zone screens, built on the same test server and store. rows lays
 * out a RecyclerView and returns its shown children; texts and row build on it to read or find
 * rows by the text of one view. postAs and send talk to the API directly as the signed-in user.
 * clip registers a small file with ShadowMediaMetadataRetriever so the app can read a duration and
 * a first frame from it, and pick drives the picker activity to hand that file back. The tests
 * cover following, sharing, soft deletes behind a confirm dialog, comments, video posts with a
 * duration rule, collections of mixed row kinds, and documents, each checked against both the rows
 * and the store tables.
 */
package com.brirono.xbs.ui.activity.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.ui.activity.answer.AnswerActivity;
import com.google.gson.JsonObject;
import com.luck.picture.lib.model.PickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZoneJobs3Test extends AppTestBase {

    private String signIn(String phone) {
        return session(server.addUser(phone, "secret1"));
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The shown rows of the list, laid out. */
    private static List<View> rows(View list) {
        RecyclerView rv = (RecyclerView) list;
        // Without measure and layout a RecyclerView has no children to return. Rows outside the
        // 1000 by 5000 box are left out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) {
            TextView t = r.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The shown row whose view with the id holds the text. */
    private static View row(View list, int id, String text) {
        for (View r : rows(list)) {
            TextView t = r.findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return r;
        }
        // Throws instead of returning null, so a missing row fails the test at the lookup.
        throw new AssertionError("no row " + text);
    }

    private static boolean tick() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return true;
    }

    private Map<String, JsonObject> posts() {
        return server.store().table("zone.posts", LinkedHashMap::new);
    }

    private String postAs(String text) throws Exception {
        send("/a/u/communityLogin/submitCommunityMilieu", "{\"milieuText\":\"" + text + "\",\"uploadType\":\"1\"}");
        String id = null;
        // The loop keeps the last entry of the insertion-ordered table, which is the post just
        // made. It returns null when the table is empty.
        for (JsonObject p : posts().values()) id = p.get("id").getAsString();
        return id;
    }

    /** Posts the JSON as another client of the signed-in user would. */
    private void send(String path, String json) {
        // The response is discarded; callers read what they need from the store.
        request("POST", path, json);
    }

    @Test
    public void job53_aCircleRowFollowsTheAuthorAndSharesThePost() throws Exception {
        String author = signIn("13800000091");
        String postId = postAs("楼宇对讲主机黑屏");
        String fan = signIn("13800000092");
        CirCleActivity c = open(CirCleActivity.class, intent(CirCleActivity.class).putExtra("FLAG", 1));
        waitFor(() -> !c.getSupportFragmentManager().getFragments().isEmpty()
                && c.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View rv = c.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv);
        waitFor(() -> tick() && texts(rv, R.id.tv_technology_desc).contains("楼宇对讲主机黑屏"));
        // A row starts in the not-followed state before its follow button is tapped.
        assertEquals("+关注", texts(rv, R.id.btn_focus).get(0));
        rows(rv).get(0).findViewById(R.id.btn_focus).performClick();
        // Follows are keyed by follower id, colon, author id.
        waitFor(() -> server.store().<Set<String>>table("zone.follows", java.util.HashSet::new).contains(fan + ":" + author));
        waitFor(() -> "已关注".equals(texts(rv, R.id.btn_focus).get(0)));

        rows(rv).get(0).findViewById(R.id.img_trans).performClick();
        View share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking the QQ friend entry in the share popup raises the post's stored shareNumber, and
        // the row's count follows.
        share.findViewById(R.id.qq_friend).performClick();
        waitFor(() -> posts().get(postId).get("shareNumber").getAsInt() == 1);
        waitFor(() -> "1".equals(texts(rv, R.id.tv_translate_count).get(0)));
    }

    @Test
    public void job53_myPostsRowDeletesTheOwnPostOnlyAfterConfirming() throws Exception {
        signIn("13800000093");
        postAs("弱电箱进水");
        String gone = postAs("光猫指示灯红");
        UserZoneDetailActivity mine = open(UserZoneDetailActivity.class,
                intent(UserZoneDetailActivity.class).putExtra("DATA_TYPE", "1").putExtra("ZONE_TITLE", "我的圈子"));
        View list = mine.findViewById(R.id.rv_zone);
        waitFor(() -> texts(list, R.id.tv_technology_desc).size() == 2);
        row(list, R.id.tv_technology_desc, "光猫指示灯红").findViewById(R.id.btn_delete).performClick();
        // Cancelling the dialog must leave the post in place, so delete is tapped a second time to
        // reach the confirm path.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        row(list, R.id.tv_technology_desc, "光猫指示灯红").findViewById(R.id.btn_delete).performClick();
        // Pending work is drained first, so a delete sent by the cancel path would already show in
        // the store.
        settle();
        // Deletion is soft: the entry stays in zone.posts and only gains a deleted field, which is
        // why get(gone) still works after confirming.
        assertFalse(posts().get(gone).has("deleted"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> posts().get(gone).has("deleted"));
        // The deleted post also leaves the list, leaving only the other one.
        waitFor(() -> texts(list, R.id.tv_technology_desc).equals(java.util.Collections.singletonList("弱电箱进水")));
    }

    @Test
    public void job54_commentFromThePostDetailIsStoredAndListed() throws Exception {
        signIn("13800000094");
        String postId = postAs("道闸遥控失灵");
        String me = signIn("13800000095");
        AppConfig.nickName = "老李";
        CircleDetailActivity d = open(CircleDetailActivity.class, intent(CircleDetailActivity.class).putExtra("DETAIL_ID", postId).putExtra("FLAG", "1"));
        View list = d.findViewById(R.id.rv_comment_list);
        waitFor(() -> texts(list, R.id.circle_technology_desc).contains("道闸遥控失灵"));
        // The comment count opens AnswerActivity with a comment title instead of the answer title.
        d.findViewById(R.id.tv_comment_count1).performClick();
        AnswerActivity a = open(AnswerActivity.class, Shadows.shadowOf(d).getNextStartedActivity());
        assertEquals("评论", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_answer)).setText("   ");
        a.findViewById(R.id.tv_submit_answer).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_answer)).setText("换遥控电池");
        a.findViewById(R.id.tv_submit_answer).performClick();
        waitFor(a::isFinishing);
        waitFor(() -> texts(list, R.id.tv_comment_content).contains("换遥控电池"));
        // Only one comment exists, so the first entry of zone.comments is it; it links to the post
        // through milieuId.
        JsonObject m = server.store().<Map<String, JsonObject>>table("zone.comments", LinkedHashMap::new).values().iterator().next();
        assertEquals(me, m.get("userId").getAsString());
        assertEquals(postId, m.get("milieuId").getAsString());
        // Storing a comment also raises the post's commentNumber to 1.
        assertEquals(1, posts().get(postId).get("commentNumber").getAsInt());
    }

    /** A clip the device's video store would hold: its bytes, length and first frame. */
    private static File clip(String name, long millis) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Only the byte count of this file is checked after upload; the metadata below is what the
        // app reads.
        Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Duration and frame are registered under the absolute path, so the app must read the clip
        // from that same path for them to apply.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // The frame at time 1 is an 8 by 6 bitmap, and it becomes the thumbnail the upload stores.
        ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        return f;
    }

    /** Answers the picker's system intent (camera or album) with the clip. */
    private static Intent pick(Intent toPicker, String action, File clip) {
        Activity picker = Robolectric.buildActivity(PickActivity.class, toPicker).setup().get();
        Intent system = Shadows.shadowOf(picker).getNextStartedActivity();
        // The picker must ask for the expected action, capture for recording or GET_CONTENT for
        // the album, before the clip is returned as its result.
        assertEquals(action, system.getAction());
        Shadows.shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        return system;
    }

    private void assertVideoPost(String text) throws Exception {
        JsonObject p = posts().values().iterator().next();
        assertEquals(text, p.get("milieuText").getAsString());
        assertEquals("3", p.get("uploadType").getAsString());
        String video = p.getAsJsonObject("milieuVideo").get("fileContent").getAsString();
        // A video post stores two uploads: the clip and its thumbnail frame.
        String thumb = p.getAsJsonObject("milieuVideoImg").get("fileContent").getAsString();
        assertTrue(video, video.startsWith(server.baseUrl() + "/cloud-files/"));
        try (InputStream in = new URL(video).openStream()) {
            // The downloaded video must match the twelve bytes clip wrote.
            assertEquals(12, in.readAllBytes().length);
        }
        try (InputStream in = new URL(thumb).openStream()) {
            assertEquals((byte) 0x89, in.readAllBytes()[0]); // the first frame as PNG
        }
    }

    @Test
    public void job57_recordedVideoIsUploadedWithItsFrameAndPosted() throws Exception {
        signIn("13800000096");
        File f = clip("rec.mp4", 5000);
        Video1Activity v = open(Video1Activity.class, intent(Video1Activity.class));
        // Video1Activity starts the picker as soon as it opens. That intent is taken before send
        // is tapped, so the empty-video toast comes from a screen with no clip yet.
        Intent toPicker = Shadows.shadowOf(v).getNextStartedActivity();
        v.findViewById(R.id.btn_video_send).performClick();
        assertEquals("上传视频不能为空", ShadowToast.getTextOfLatestToast());
        pick(toPicker, MediaStore.ACTION_VIDEO_CAPTURE, f);
        // The play icon only becomes visible once a clip has been handed back.
        assertEquals(View.VISIBLE, v.findViewById(R.id.image_play).getVisibility());
        ((EditText) v.findViewById(R.id.edit_video)).setText("机柜走线");
        v.findViewById(R.id.btn_video_send).performClick();
        waitFor(v::isFinishing);
        assertVideoPost("机柜走线");
        assertEquals(CommitOverActivity.class.getName(), Shadows.shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job57_albumVideoMustLastThreeToSixtySecondsThenIsPosted() throws Exception {
        signIn("13800000097");
        Video2Activity v = open(Video2Activity.class, intent(Video2Activity.class));
        // A 2999 ms clip is refused with the duration toast, while the later 60999 ms clip is
        // accepted and posted.
        pick(Shadows.shadowOf(v).getNextStartedActivity(), Intent.ACTION_GET_CONTENT, clip("short.mp4", 2999));
        v.findViewById(R.id.btn_video_send).performClick();
        assertEquals("视频时长要在3到60s内", ShadowToast.getTextOfLatestToast());
        // Tapping the video icon starts the picker again, and its fresh intent is answered with
        // the second clip.
        v.findViewById(R.id.icon_video).performClick();
        pick(Shadows.shadowOf(v).getNextStartedActivity(), Intent.ACTION_GET_CONTENT, clip("long.mp4", 60999));
        ((EditText) v.findViewById(R.id.edit_video)).setText("摄像头安装");
        v.findViewById(R.id.btn_video_send).performClick();
        waitFor(v::isFinishing);
        assertVideoPost("摄像头安装");
    }

    @Test
    public void job52_ownFeedDetailShowsThePostAndDeletesIt() throws Exception {
        signIn("13800000098");
        String postId = postAs("配电箱跳闸");
        CircleDetail2Activity d = open(CircleDetail2Activity.class,
                intent(CircleDetail2Activity.class).putExtra("CIRCLE_ID", postId).putExtra("CIRCLE_POSITION", 0));
        View list = d.findViewById(R.id.rv_comment_list);
        waitFor(() -> texts(list, R.id.circle_technology_desc).contains("配电箱跳闸"));
        // The delete control sits in the post's header row of the comment list, and confirming it
        // closes the screen.
        row(list, R.id.circle_technology_desc, "配电箱跳闸").findViewById(R.id.tv_circle_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(d::isFinishing);
        assertTrue(posts().get(postId).has("deleted"));
    }

    @Test
    public void job53_collectionAndDocumentRowsLikeAndFollowWithoutOpening() throws Exception {
        String owner = signIn("13800000099");
        String postId = postAs("消防联动测试");
        // A public, free document is submitted; the ids of it and of the question are then read as
        // the first keys of their tables.
        send("/a/u/communityLogin/submitCommunityLibrary", "{\"fileTitle\":\"布线规范\",\"fileSummary\":\"s\",\"classify\":\"综合布线\","
                + "\"fileUrl\":\"" + server.baseUrl() + "/f/a.pdf\",\"purchasePrice\":\"0\",\"size\":100,\"isPrivate\":\"2\"}");
        send("/a/u/communityLogin/submitCommunityQuestion", "{\"questionText\":\"摄像头夜视发白怎么办\",\"questionGold\":\"5\"}");
        String docId = server.store().<Map<String, JsonObject>>table("zone.libraries", LinkedHashMap::new).keySet().iterator().next();
        String questionId = server.store().<Map<String, JsonObject>>table("zone.questions", LinkedHashMap::new).keySet().iterator().next();
        String fan = signIn("13800000100");
        // The second user collects one post, one document and one question, each named by a
        // different field in the body.
        send("/a/u/communityLogin/onlyCollect", "{\"communityMilieu\":{\"id\":\"" + postId + "\"}}");
        send("/a/u/communityLogin/onlyCollect", "{\"communityLibrary\":{\"id\":\"" + docId + "\"}}");
        send("/a/u/communityLogin/onlyCollect", "{\"communityQuestion\":{\"id\":\"" + questionId + "\"}}");
        // DATA_TYPE "5" lists collections, mixing post, document and question rows in one list.
        UserZoneDetailActivity kept = open(UserZoneDetailActivity.class, intent(UserZoneDetailActivity.class).putExtra("DATA_TYPE", "5"));
        View list = kept.findViewById(R.id.rv_zone);
        waitFor(() -> texts(list, R.id.circle_technology_desc).contains("消防联动测试"));
        assertEquals(View.VISIBLE, row(list, R.id.tv_library_title, "布线规范").findViewById(R.id.rl_library).getVisibility());
        // The collections list shows the gold as the bare stored value, without the suffix the
        // question list adds.
        assertEquals("5", text(row(list, R.id.question_trouble_content, "摄像头夜视发白怎么办"), R.id.question_gold_count));
        // A post row keeps its document views hidden, so row kinds do not bleed into each other.
        assertFalse(row(list, R.id.circle_technology_desc, "消防联动测试").findViewById(R.id.tv_library_title).isShown());
        Set<String> likes = server.store().table("zone.likes", java.util.HashSet::new);
        // The like toggles: the first tap stores it and shows 1, and the second removes it and
        // shows 0. likes is the live set, so it reflects both changes.
        row(list, R.id.circle_technology_desc, "消防联动测试").findViewById(R.id.circle_img_praise).performClick();
        waitFor(() -> "1".equals(texts(list, R.id.circle_praise_count).get(0)));
        assertTrue(likes.contains(fan + ":" + postId));
        row(list, R.id.circle_technology_desc, "消防联动测试").findViewById(R.id.circle_img_praise).performClick();
        waitFor(() -> "0".equals(texts(list, R.id.circle_praise_count).get(0)));
        assertFalse(likes.contains(fan + ":" + postId));

        // Documents1Fragment is hosted in a plain FragmentActivity, and its visible hint is set
        // before the add so it loads its list when attached.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.brirono.xbs.ui.fragment.doc.Documents1Fragment docs = new com.brirono.xbs.ui.fragment.doc.Documents1Fragment();
        docs.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, docs).commitNow();
        View rv = docs.getView().findViewById(R.id.rv);
        waitFor(() -> tick() && texts(rv, R.id.tv_library_title).contains("布线规范"));
        assertEquals("+关注", texts(rv, R.id.btn_focus).get(0));
        row(rv, R.id.tv_library_title, "布线规范").findViewById(R.id.btn_focus).performClick();
        waitFor(() -> "已关注".equals(texts(rv, R.id.btn_focus).get(0)));
        // Following from a document row follows the document's owner.
        assertTrue(server.store().<Set<String>>table("zone.follows", java.util.HashSet::new).contains(fan + ":" + owner));
    }

    @Test
    public void myLibraryDeletesEachTappedDocumentAfterAnEarlierRowWasDeleted() throws Exception {
        signIn("13800000101");
        for (String title : new String[]{"布线规范", "监控手册", "门禁说明"}) {
            send("/a/u/communityLogin/submitCommunityLibrary", "{\"fileTitle\":\"" + title + "\",\"fileSummary\":\"s\",\"classify\":\"综合布线\","
                    + "\"fileUrl\":\"" + server.baseUrl() + "/f/a.pdf\",\"purchasePrice\":\"0\",\"size\":100,\"isPrivate\":\"2\"}");
        }
        UserZoneDetailActivity mine = open(UserZoneDetailActivity.class, intent(UserZoneDetailActivity.class).putExtra("DATA_TYPE", "2"));
        View list = mine.findViewById(R.id.rv_zone);
        waitFor(() -> texts(list, R.id.tv_library_title).size() == 3);
        // The shown order is captured once, so the later lookups refer to documents by their
        // original positions.
        List<String> shown = texts(list, R.id.tv_library_title);
        // The first row goes, then the row of the third document: each delete removes the row tapped.
        row(list, R.id.tv_library_title, shown.get(0)).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // tick in each poll lets the list finish its refresh after the delete before its rows are
        // counted.
        waitFor(() -> tick() && texts(list, R.id.tv_library_title).size() == 2);
        row(list, R.id.tv_library_title, shown.get(2)).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // After the first and third documents are deleted, only the middle one may remain, so each
        // delete removed the row that was tapped.
        waitFor(() -> tick() && texts(list, R.id.tv_library_title).equals(java.util.Collections.singletonList(shown.get(1))));
    }

    @Test
    public void collectedQuestionAnswerScreenLeftWithBackKeepsMyCollections() throws Exception {
        signIn("13800000102");
        // One user asks the question and a second user collects it, so the collections screen
        // belongs to the second user.
        send("/a/u/communityLogin/submitCommunityQuestion", "{\"questionText\":\"电梯困人如何处置\",\"questionGold\":\"3\"}");
        String questionId = server.store().<Map<String, JsonObject>>table("zone.questions", LinkedHashMap::new).keySet().iterator().next();
        signIn("13800000103");
        send("/a/u/communityLogin/onlyCollect", "{\"communityQuestion\":{\"id\":\"" + questionId + "\"}}");
        AppConfig.nickName = "老张";
        UserZoneDetailActivity kept = open(UserZoneDetailActivity.class, intent(UserZoneDetailActivity.class).putExtra("DATA_TYPE", "5"));
        View list = kept.findViewById(R.id.rv_zone);
        waitFor(() -> texts(list, R.id.question_trouble_content).contains("电梯困人如何处置"));
        row(list, R.id.question_trouble_content, "电梯困人如何处置").findViewById(R.id.question_btn_answer).performClick();
        // The answer screen is started for a result, so the test can answer it as the back key
        // would.
        Intent answer = Shadows.shadowOf(kept).getNextStartedActivityForResult().intent;
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // Back from the answer screen returns no data; the screen stays with its list.
        Shadows.shadowOf(kept).receiveResult(answer, Activity.RESULT_CANCELED, null);
        assertFalse(kept.isFinishing());
        // The question row is still shown with its gold after the cancelled result.
        assertEquals("3", text(row(list, R.id.question_trouble_content, "电梯困人如何处置"), R.id.question_gold_count));
    }
}
