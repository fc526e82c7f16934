/*
 * Drives the mail-in service end to end against the test server that AppTestBase provides as
 * `server`, reusing sign-in, address, root-view and row-click helpers from sibling tests.
 * bookPickUp walks the introduction, the booking screen and the item picker. Each screen is built
 * by hand from the intent the previous one started, and picker results are handed back with
 * receiveResult. It then reads the created task straight out of the server's "repair.tasks" table.
 * The two tests share that booking and then open the order screen either while it is still filled
 * in, to cancel it, or after a server-side execution, to confirm it.
 */
package com.brirono.xbs.ui.activity.repair;

import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.root;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.saveAddresses;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.signIn;
import static com.brirono.xbs.ui.activity.repair.ServiceOrderJobsTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.delivery.BuildDeliveryActivity;
import com.brirono.xbs.ui.activity.delivery.DeliveryIntroduceActivity;
import com.brirono.xbs.ui.activity.delivery.DeliveryServiceActivity;
import com.brirono.xbs.ui.activity.delivery.SelectServiceActivity;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.RepairRoutes;

/** The mail-in service's introduction, booking a pick-up, its order detail. */
public class DeliveryJobsTest extends AppTestBase {

    /**
     * Sets the text directly on the view with that id, with no key events. The two time fields are
     * filled the same way here, so no picker is opened for them.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Books a pick-up of the second service item from Suzhou (the default address) to Nanjing; returns the task. */
    JsonObject bookPickUp() throws Exception {
        // The saved addresses give the booking screen its default contact, which the wait on
        // tv_contact_name below depends on.
        saveAddresses(server);
        DeliveryIntroduceActivity intro = Robolectric.buildActivity(DeliveryIntroduceActivity.class,
                new Intent().putExtra("REPAIR_ID", "rs5")).setup().get();
        // Waits until the introduction has loaded the service and shows its name before the pager
        // and the order button are touched.
        waitFor(() -> "寄修服务".equals(text(root(intro), R.id.tv_name)));
        ((ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Moving the pager to page 1 must also check rb_comment, which shows that the pager and
        // the radio buttons stay in step.
        assertTrue(((RadioButton) intro.findViewById(R.id.rb_comment)).isChecked());
        intro.findViewById(R.id.tv_order).performClick();
        // The one-slot array lets the lambda keep the intent. getNextStartedActivity hands each
        // intent out once, and this one is needed again at the end for its ORDER_ID.
        Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = shadowOf(intro).getNextStartedActivity()) != null);
        // Built from the exact intent the introduction started, so its extras, including ORDER_ID,
        // reach the booking screen.
        BuildDeliveryActivity build = Robolectric.buildActivity(BuildDeliveryActivity.class, start[0]).setup().get();
        waitFor(() -> "王五".equals(text(root(build), R.id.tv_contact_name)));
        assertEquals("手机寄修", text(root(build), R.id.tv_appoint_type));

        build.findViewById(R.id.rl_appoint_type).performClick();
        // Kept in `pick` because receiveResult below must be given the same intent the booking
        // screen started.
        Intent pick = shadowOf(build).getNextStartedActivity();
        SelectServiceActivity items = Robolectric.buildActivity(SelectServiceActivity.class, pick).setup().get();
        RecyclerView rv = items.findViewById(R.id.rv);
        // The pull-to-refresh starts the load after a short delay and animation.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The picker lists the two items of rs5. Row 1 is the second one, whose id the test later
        // checks as "rs5-2".
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        clickRow(rv, 1, R.id.item);
        items.findViewById(R.id.tv_right).performClick();
        // Delivers the picker's result intent to the booking screen as if the picker had returned
        // with code 1; the type label must then change to that item's name.
        shadowOf(build).receiveResult(pick, 1, shadowOf(items).getResultIntent());
        assertEquals("电脑寄修", text(root(build), R.id.tv_appoint_type));

        type(build, R.id.et_weight, "3");
        type(build, R.id.et_count, "1");
        type(build, R.id.tv_get_time, "2030-01-02 09:30");
        type(build, R.id.tv_send_time, "2030-01-03 10:00");
        type(build, R.id.et_receive_name, "赵六");
        type(build, R.id.et_receive_num, "13700000001");
        build.findViewById(R.id.rl_receive_city).performClick();
        // The city picker is never built; its result is faked with only the province name, city id
        // and city name extras.
        shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivity(), 6, new Intent()
                .putExtra("PROVINCE_NAME", "江苏省").putExtra("CITY_ID", "320100").putExtra("CITY_NAME", "南京市"));
        build.findViewById(R.id.iv_receive_address).performClick();
        // The address picker is faked the same way, with a text address plus latitude and
        // longitude.
        shadowOf(build).receiveResult(shadowOf(build).getNextStartedActivity(), 7, new Intent()
                .putExtra("ADDRESS", "南京市汉中路8号").putExtra("LAT", 32.04).putExtra("LON", 118.77));
        type(build, R.id.et_receive_door, "12楼");
        type(build, R.id.et_describe, "易碎，轻拿轻放");
        build.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after its submit goes through, so finishing marks the booking
        // as stored.
        waitFor(build::isFinishing);
        // Looks the task up by the ORDER_ID the introduction put in its intent. If the table is
        // missing, it is created empty and the lookup gives null.
        return server.store().<java.util.Map<String, JsonObject>>table("repair.tasks", LinkedHashMap::new).get(start[0].getStringExtra("ORDER_ID"));
    }

    @Test
    public void job93_94_95_bookAPickUpThenCancelIt() throws Exception {
        // Each test signs in with its own phone number, so the user and its tasks are new in each
        // one.
        signIn(server, "13900000041");
        JsonObject task = bookPickUp();
        // The proc field names which server process the booking went to; mail-in uses
        // procDelivery.
        assertEquals("procDelivery", task.get("proc").getAsString());
        assertEquals("rs5-2", task.getAsJsonObject("repairServiceItem").get("id").getAsString());
        assertEquals("南京市", task.getAsJsonObject("receiveCity").get("name").getAsString());
        assertEquals("赵六", task.get("receiver").getAsString());
        assertEquals("30.00", task.get("totalFee").getAsString()); // Suzhou's pick-up: 15 + 3 kg x 5

        // A filled-in pick-up is cancelled from its order screen.
        DeliveryServiceActivity detail = Robolectric.buildActivity(DeliveryServiceActivity.class, new Intent()
                .putExtra("TASK_ID", task.get("id").getAsString()).putExtra("SERVICE_ID", task.get("execId").getAsString())
                .putExtra("FORM_KEY", task.get("formKey").getAsString())).setup().get();
        // Lets the order screen finish loading before its description field is read.
        settle();
        assertEquals("易碎，轻拿轻放", text(root(detail), R.id.tv_service_describe));
        // While the order is only filled in, btn_action cancels it.
        detail.findViewById(R.id.btn_action).performClick();
        waitFor(detail::isFinishing);
        // `task` is the same object the server's table holds, so the cancel shows up here without
        // looking the task up again.
        assertEquals("已取消", task.get("currentStateCodeLabelCus").getAsString());

    }

    @Test
    public void job95_confirmAnExecutedPickUp() throws Exception {
        signIn(server, "13900000042");
        JsonObject task = bookPickUp();
        // Runs the job on the server with an empty result and returns the id of the new execution
        // bill, which the order screen needs as SERVICE_ID.
        String serviceId = RepairRoutes.execute(server, task.get("id").getAsString(), new JsonObject());
        DeliveryServiceActivity detail = Robolectric.buildActivity(DeliveryServiceActivity.class, new Intent()
                .putExtra("TASK_ID", task.get("id").getAsString()).putExtra("SERVICE_ID", serviceId)
                .putExtra("FORM_KEY", "CustomerConfirmDeliveryOrder")).setup().get();
        settle();
        // After execution, the screen opened with the confirm form key offers btn_confirm, and
        // confirming completes the order.
        detail.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已完成", task.get("currentStateCodeLabelCus").getAsString());
    }
}
