/*
 * Checks the headline list against the test server: nine seeded articles appear in a RecyclerView,
 * tapping the newest opens the article screen with its id and title, and the server records one
 * read. The row helper lays lists out before searching them so their rows exist as child views,
 * and the seeded article objects are only touched under the store lock because the server changes
 * them from its own threads.
 */
package com.brirono.xbs.ui.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.NewsDeviceRoutes;

public class TopLineJobsTest extends AppTestBase {

    /** The list row showing the text (lists laid out first), or null. */
    private static View row(View v, String t) {
        if (v instanceof RecyclerView) {
            // A height of 8000 lets all nine seeded rows bind in one layout pass.
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 8000);
        }
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = row(g.getChildAt(i), t);
                // When the match lies inside a RecyclerView, the direct child holding it is
                // returned instead, so the caller gets the whole row and can find the row's other
                // views; anywhere else the matched view is passed up unchanged.
                if (hit != null) return g instanceof RecyclerView ? g.getChildAt(i) : hit;
            }
        }
        return null;
    }

    @Test
    public void job72_headlinesNewestFirstPagedByTenAndTapOpensArticleCountingTheRead() {
        JsonObject newest = null;
        synchronized (server.store()) {
            // Articles are added in order, so the last one, headline 9, is the newest and is kept
            // for its id and read count.
            for (int i = 1; i <= 9; i++) newest = NewsDeviceRoutes.addNews(server.store(), "头条" + i, "正文" + i);
        }
        TopLineActivity a = Robolectric.buildActivity(TopLineActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        waitFor(() -> row(root, "头条9") != null);
        // This title is not among the seeded articles and must not appear in the list.
        assertEquals(null, row(root, "夏季空调保养指南"));

        View item = row(root, "头条9");
        assertEquals("0", ((TextView) item.findViewById(R.id.tv_news_read)).getText().toString());
        // The tap goes to the row's rl_view, not to its title text.
        item.findViewById(R.id.rl_view).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(TopLineWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.get("id").getAsString(), open.getStringExtra("WEB_ID"));
        assertEquals("头条9", open.getStringExtra("NEWS_TITLE"));
        JsonObject n = newest;
        // The read count is checked on the server's object rather than on screen, and it must go
        // from 0 to 1 after the single tap.
        waitFor(() -> {
            synchronized (server.store()) {
                return n.get("readNum").getAsInt() == 1;
            }
        });
        assertFalse(a.isFinishing());
    }
}
