/*
 * Drives the community zone features against the test server that AppTestBase supplies. Two tests
 * open CommunityReportActivity under Robolectric and check its toasts, whether it finishes, and
 * the report the server stored. The third test calls the community endpoints directly through
 * envelope and checks the server's answers. Each test signs in a fresh phone number first, so
 * posts, likes and follows belong to that user. When signIn is called again, every later call runs
 * as the new user.
 */
package com.brirono.xbs.ui.activity.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ZoneJobsTest extends AppTestBase {

    /** Signs a new user in the way the app keeps its session; returns the user id. */
    private String signIn(String phone) {
        return session(server.addUser(phone, "secret1"));
    }

    /**
     * Submits a text-only post as the signed-in user, then uses the id of the first entry in the
     * community list as the new post's id. text is pasted into the JSON as is, so it must contain
     * no quote or backslash.
     */
    private String post(String text) throws Exception {
        envelope("POST", "/a/u/communityLogin/submitCommunityMilieu", "{\"milieuText\":\"" + text + "\",\"uploadType\":\"1\"}");
        return envelope("POST", "/a/communityNoLogin/getALLListCommunityMilieu/1/1", "{}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void job59_reportAPostNeedsAReasonThenIsStored() throws Exception {
        signIn("13800000071");
        String postId = post("门禁坏了");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommunityReportActivity.class)
                .putExtra("REPORT_TYPE", "1").putExtra("MENU_ID", postId);
        CommunityReportActivity a = Robolectric.buildActivity(CommunityReportActivity.class, i).setup().get();
        // The first submit has the reason box empty, so the screen must refuse it with a toast
        // instead of sending.
        a.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写举报理由!", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_report)).setText("广告");
        a.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after a successful submit, so the test waits for that before it
        // reads the server's store.
        waitFor(a::isFinishing);
        List<JsonObject> reports = server.store().table("zone.reports", java.util.ArrayList::new);
        // There must be exactly one report, pointing at the post through targetId and carrying the
        // typed reason.
        assertEquals(1, reports.size());
        assertEquals(postId, reports.get(0).get("targetId").getAsString());
        assertEquals("广告", reports.get(0).get("text").getAsString());
    }

    @Test
    public void reportOfAGonePostKeepsTheScreenAndShowsWhy() throws Exception {
        signIn("13800000072");
        String postId = post("x");
        // The author deletes the post before the report screen opens, so the report targets an id
        // the server no longer has.
        envelope("GET", "/a/u/communityLogin/deleteCommunityMilieu/" + postId, null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommunityReportActivity.class)
                .putExtra("REPORT_TYPE", "1").putExtra("MENU_ID", postId);
        CommunityReportActivity a = Robolectric.buildActivity(CommunityReportActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.edit_report)).setText("广告");
        a.findViewById(R.id.tv_submit).performClick();
        // The rejection arrives later, so the test waits for the server's message to show as a
        // toast. The screen must then stay open.
        waitFor(() -> "该动态不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverRulesForLikesFollowsCommentsAndSearch() throws Exception {
        String author = signIn("13800000073");
        envelope("POST", "/a/u/communityLogin/submitCommunityMilieu",
                "{\"milieuText\":\"对讲机无声\",\"label1\":\"对讲\",\"label2\":\"维修\",\"milieuImg1\":{\"fileContent\":\"http://x/1.png\"}}");
        // 维修 appears only in label2, not in milieuText, so finding the post this way shows that
        // search also covers labels.
        String postId = envelope("POST", "/a/communityNoLogin/searchCommunity/1/6", "{\"search\":\"维修\"}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // Still signed in as the author, so this follow is of oneself and must be refused with a
        // message.
        assertEquals("不能关注自己", envelope("GET", "/a/u/communityLogin/submitCommunityFollow/" + author, null).get("returnMsg").getAsString());
        // From here on every call runs as the fan.
        String fan = signIn("13800000074");
        assertTrue(envelope("GET", "/a/u/communityLogin/submitCommunityFollow/" + author, null).get("data").getAsBoolean());
        // A first like answers the liked post's id.
        assertEquals(postId, envelope("POST", "/a/u/communityLogin/submitLikedNumRecord", "{\"milieuId\":\"" + postId + "\"}").get("data").getAsString());
        envelope("POST", "/a/u/communityLogin/submitCommunityComment", "{\"commentText\":\"重启试试\",\"communityMilieu\":{\"id\":\"" + postId + "\"}}");
        // The post as seen by the fan: following the author and liking the post both show "1", and
        // one like plus one comment give counts of 1.
        JsonObject p = envelope("GET", "/a/communityNoLogin/getMilieu/" + postId + "/" + fan, null).getAsJsonObject("data");
        assertEquals("1", p.get("followStatus").getAsString());
        assertEquals("1", p.get("likedstatus").getAsString());
        assertEquals(1, p.get("likedNumber").getAsInt());
        assertEquals(1, p.get("commentNumber").getAsInt());
        // A repeated like by the same user answers an empty string instead of the id.
        assertEquals("", envelope("POST", "/a/u/communityLogin/submitLikedNumRecord", "{\"milieuId\":\"" + postId + "\"}").get("data").getAsString());
        // The fan may not delete the author's post.
        assertEquals("只能删除自己的动态", envelope("GET", "/a/u/communityLogin/deleteCommunityMilieu/" + postId, null).get("returnMsg").getAsString());
        // A term found in neither the text nor the labels gives an empty data array.
        assertEquals(0, envelope("POST", "/a/communityNoLogin/searchCommunity/1/6", "{\"search\":\"无关\"}").getAsJsonArray("data").size());
        // The author's profile counts the fan's follow in followMe.
        assertEquals(1, envelope("GET", "/a/communityNoLogin/getCommunityUserInfo/" + author + "/0", null).getAsJsonObject("data").get("followMe").getAsInt());
    }
}
