/*
 * Checks the service item picker on its own: opened for service rs5 with rs5-1 as the current
 * item, it lists two items. Choosing row 1 and tapping tv_right must set result code 1 with the
 * second item's id and name.
 */
package com.brirono.xbs.ui.activity.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceItemJobsTest extends AppTestBase {

    @Test
    public void job92_pickAServiceItemOfTheService() {
        ServiceItemActivity items = Robolectric.buildActivity(ServiceItemActivity.class,
                new Intent().putExtra("SERVICE_ID1", "rs5").putExtra("SERVICE_ID2", "rs5-1")).setup().get();
        RecyclerView rv = items.findViewById(R.id.rv);
        // The adapter is null until the items arrive, so both parts are checked.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        ServiceOrderJobsTest.clickRow(rv, 1, R.id.item);
        items.findViewById(R.id.tv_right).performClick();
        assertEquals(1, shadowOf(items).getResultCode());
        assertEquals("rs5-2", shadowOf(items).getResultIntent().getStringExtra("SERVICE_ID2"));
        assertEquals("电脑寄修", shadowOf(items).getResultIntent().getStringExtra("SERVICE_NAME2"));
    }
}
