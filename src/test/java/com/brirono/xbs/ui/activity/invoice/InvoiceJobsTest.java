/*
 * Drives the invoice flow under Robolectric: the Me page of MainActivity opens the invoice list,
 * the list's right-hand menu opens the request screen, and Back then closes the menu before it
 * closes the list. Each activity is built from the intent the previous one started, so the intents
 * checked along the way are what link the screens. The test sets the login flag directly rather
 * than signing in.
 */
package com.brirono.xbs.ui.activity.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InvoiceJobsTest extends AppTestBase {

    @Test
    public void job102_invoicesOpenFromTheMeTabAndLeadToTheRequestScreen() {
        // The static login flag is set by hand rather than through a sign-in, and the assertion
        // below expects the invoice list to open while it is set; being static, it stays set for
        // whatever runs after this in the same process.
        HttpsContext.isLogin = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main, MeFragment.class).findViewById(R.id.tv_me_invoice).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InvoiceListActivity.class.getName(), open.getComponent().getClassName());

        InvoiceListActivity list = Robolectric.buildActivity(InvoiceListActivity.class, open).setup().get();
        list.findViewById(R.id.tv_right).performClick();
        // The menu is read back from the application shadow as the most recent popup, so it has to
        // be fetched right after the click that shows it, before any other popup appears.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View request = menu.getContentView().findViewById(R.id.tv_service_invoice);
        request.performClick();
        assertEquals(InvoiceWrite1Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The request screen is only built here to show it sets up from a plain intent; nothing
        // about it is asserted.
        Robolectric.buildActivity(InvoiceWrite1Activity.class).setup();

        // Back first closes the menu and keeps the list; with no menu, Back leaves the list.
        back(list);
        assertFalse(menu.isShowing());
        assertFalse(list.isFinishing());
        back(list);
        assertTrue(list.isFinishing());
    }

    /**
     * Sends a full down-then-up pair, because an activity's Back handling normally fires on the
     * key-up that follows a tracked key-down, so a lone down event would do nothing.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
