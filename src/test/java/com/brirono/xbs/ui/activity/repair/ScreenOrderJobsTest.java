/*
 * Covers booking, executing and closing large-screen installation and maintenance orders. book
 * opens a booking screen from the intent order() builds, checks that a submit without a time is
 * refused, then fills the time and either a photo and voice note or a fault text, and returns the
 * stored task. Executions are run on the server through RepairRoutes.execute with JSON describing
 * the photos taken. The record screens are then walked one by one with next, and count checks that
 * each list shows as many rows as that JSON holds photos. Each test ends by cancelling, rejecting,
 * or confirming through the order detail screen.
 */
package com.brirono.xbs.ui.activity.repair;

import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.addPhotoAndVoice;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.order;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.pickAddress;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.root;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.saveAddresses;
import static com.brirono.xbs.ui.activity.repair.BookingJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.brirono.xbs.ui.activity.screen.install.BuildScreenActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenCheckActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenCheckBillActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenFaultActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenInstallActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenInstallBillActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenOrderActivity;
import com.brirono.xbs.ui.activity.screen.install.ScreenServiceActivity;
import com.brirono.xbs.ui.activity.screen.protection.BuildScreenProActivity;
import com.brirono.xbs.ui.activity.screen.protection.ProtextionServicePhotoActivity;
import com.brirono.xbs.ui.activity.screen.protection.ProtextionServicePhotoActivityNext;
import com.brirono.xbs.ui.activity.screen.protection.ScreenProServiceActivity;
import com.brirono.xbs.ui.activity.screen.protection.ScreenProServiceDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.RepairRoutes;

/** Book a large-screen installation and a maintenance, their order details and records. */
public class ScreenOrderJobsTest extends AppTestBase {

    /**
     * The live server table keyed by task id; it is created empty if it does not exist yet.
     */
    Map<String, JsonObject> tasks() {
        return server.store().table("repair.tasks", LinkedHashMap::new);
    }

    /** Books the service through its introduction and the booking screen the action opens; returns the task. */
    <T extends Activity> JsonObject book(String serviceId, String action, Class<T> screen, boolean media) throws Exception {
        // The ORDER_ID extra of this intent is the key the booked task is stored under, read again
        // at the end.
        Intent start = order(serviceId, action);
        T build = Robolectric.buildActivity(screen, start).setup().get();
        pickAddress(build);
        build.findViewById(R.id.tv_submit).performClick();
        // The first submit is made with no appointment time, so it must stop with this toast and
        // leave the screen open.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        ((TextView) build.findViewById(R.id.tv_appoint_time)).setText("2030-01-02 10:00");
        // With media, one photo and one voice note are attached. Otherwise the first child of the
        // arv group gets the fault text, which the maintenance test reads back as faultDesc.
        if (media) addPhotoAndVoice(build);
        else ((TextView) ((ViewGroup) build.findViewById(R.id.arv)).getChildAt(0)).setText("大屏黑屏");
        build.findViewById(R.id.tv_submit).performClick();
        // The booking screen finishes only after a submit that went through, so the task now
        // exists in the table.
        waitFor(build::isFinishing);
        return tasks().get(start.getStringExtra("ORDER_ID"));
    }

    /**
     * Builds the intent the order screens read. The form key is copied from the task as it is at
     * call time, so call this while the task is in the state the test wants.
     */
    static Intent detail(JsonObject task, String serviceId) {
        return new Intent().putExtra("TASK_ID", task.get("id").getAsString()).putExtra("SERVICE_ID", serviceId)
                .putExtra("FORM_KEY", task.get("formKey").getAsString());
    }

    /** Clicks "next" on a walk-through screen and opens the screen it starts. */
    static <T extends Activity> T next(Activity from, Class<T> to) {
        // tv_right is the "next" button on each walk-through screen. The started intent must name
        // the expected screen, or the assertion fails before anything is built.
        from.findViewById(R.id.tv_right).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(to, i).setup().get();
    }

    static void count(Activity a, int list, int n) {
        RecyclerView rv = a.findViewById(list);
        // Waits for an adapter to be attached as well as for the count, because the adapter may
        // not be set yet while the screen is still loading.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
    }

    @Test
    public void job96_97_98_bookAnInstallationThenWalkItsRecordAndConfirm() throws Exception {
        signIn(server, "13900000031");
        saveAddresses(server);
        // With media on, the task must carry exactly one image and one voice note, as checked
        // below.
        JsonObject task = book("rs3", "FillInBigViewOrder", BuildScreenActivity.class, true);
        assertEquals("procBigView", task.get("proc").getAsString());
        // Right after booking, the form key is the cancel form, which is what lets the next test
        // cancel.
        assertEquals("CustomerCancelBigViewOrder", task.get("formKey").getAsString());
        assertEquals("150.00", task.get("totalFee").getAsString()); // Nanjing: 100 + 50
        assertEquals(1, task.getAsJsonArray("repairTaskImages").size());
        assertEquals(1, task.getAsJsonArray("repairTaskVoices").size());

        // `p` is one photo pointing at a file on the test server, and `box` is one check entry
        // made of two such photos. `fault` builds one fault entry whose eleven keys each hold `p`.
        String p = "{fileContent:'" + server.baseUrl() + "/p.png'}", box = "{viewLight:" + p + ",serialCode:" + p + "}";
        String fault = "{" + String.join(",", java.util.stream.Stream.of("electricity", "faultFeature", "backSerialCode", "boxHornA", "boxHornB",
                "boxHornC", "boxHornD", "receipt", "orderCode", "serialCode", "acceptanceCode").map(k -> k + ":" + p).toArray(String[]::new)) + "}";
        // The list sizes later come straight from this result. There are two check boxes with
        // hasFaultView true, one fault entry, one blue paper and two install confirmations, so the
        // counts below are 2, 1, 1 and 2.
        String serviceId = RepairRoutes.execute(server, task.get("id").getAsString(), JsonParser.parseString("{acceptName:'王工',"
                + "serviceRecord:'安装完成',serviceResult:'1',serviceResultLabel:'已安装',photos:{"
                + "checkViewPhoto:{hasFaultView:true,viewCheckPhotos:[" + box + "," + box + "]},faultViewPhoto:[" + fault + "],"
                + "checkViewBillPhoto:[" + p + "],installPhoto:{bluePapers:[" + p + "]},installBillPhoto:{installConfirms:[" + p + "," + p + "]}}}").getAsJsonObject());
        ScreenServiceActivity detail = Robolectric.buildActivity(ScreenServiceActivity.class, detail(task, serviceId)).setup().get();
        waitFor(() -> "已安装".equals(text(root(detail), R.id.tv_service_result)));
        // hasFaultView true is shown as "是" on the detail screen.
        assertEquals("是", text(root(detail), R.id.tv_screen_check));
        assertEquals("¥ 150.00", text(root(detail), R.id.tv_total_cost));

        // The record, check photos (a fault was found), fault photos, check bill, install, install bill.
        detail.findViewById(R.id.btn_service_photo).performClick();
        // btn_service_photo starts the record screen, the first of the walk-through, and it is
        // built from that intent.
        ScreenOrderActivity record = Robolectric.buildActivity(ScreenOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> "安装完成".equals(text(root(record), R.id.et_screen_service)));
        ScreenCheckActivity check = next(record, ScreenCheckActivity.class);
        count(check, R.id.rv_screen_check, 2);
        ScreenFaultActivity faults = next(check, ScreenFaultActivity.class);
        count(faults, R.id.rv_screen_fault, 1);
        ScreenCheckBillActivity bill = next(faults, ScreenCheckBillActivity.class);
        // The check bill screen has no list to count, so it only settles before "next" is tapped.
        settle();
        ScreenInstallActivity install = next(bill, ScreenInstallActivity.class);
        count(install, R.id.rv_screen1, 1);
        ScreenInstallBillActivity installBill = next(install, ScreenInstallBillActivity.class);
        count(installBill, R.id.rv_screen1, 2);

        // Confirm the executed bill; installation has no payment step.
        detail.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已完成", task.get("currentStateCodeLabelCus").getAsString());
    }

    @Test
    public void job97_cancelAnInstallationBeforeItIsTaken() throws Exception {
        signIn(server, "13900000032");
        saveAddresses(server);
        JsonObject task = book("rs3", "FillInBigViewOrder", BuildScreenActivity.class, false);
        ScreenServiceActivity detail = Robolectric.buildActivity(ScreenServiceActivity.class,
                detail(task, task.get("execId").getAsString())).setup().get();
        // The label has a space between its two characters, so it is compared exactly.
        assertEquals("取 消", text(root(detail), R.id.btn_action));
        detail.findViewById(R.id.btn_action).performClick();
        waitFor(detail::isFinishing);
        assertEquals("已取消", task.get("currentStateCodeLabelCus").getAsString());
    }

    @Test
    public void job99_100_101_bookMaintenanceRejectTheFirstVisitSeeItsPhotosAndConfirm() throws Exception {
        signIn(server, "13900000033");
        saveAddresses(server);
        JsonObject task = book("rs4", "FillInBigViewOpOrder", BuildScreenProActivity.class, false);
        assertEquals("procBigViewOp", task.get("proc").getAsString());
        // Booked without media, so the fault description is the text put into the first arv field.
        assertEquals("大屏黑屏", task.get("faultDesc").getAsString());
        assertEquals("120.00", task.get("totalFee").getAsString()); // Nanjing: 80 + 40
        String id = task.get("id").getAsString();

        // The first visit is executed with an empty result, just to have a bill the customer can
        // reject.
        String first = RepairRoutes.execute(server, id, new JsonObject());
        ScreenProServiceActivity reject = Robolectric.buildActivity(ScreenProServiceActivity.class, detail(task, first)).setup().get();
        // Refusing starts WorkRejectActivity. Its result carries the reason as REJECT_ISSUE, and
        // once the screen gets it the order screen submits and finishes.
        reject.findViewById(R.id.btn_refuse).performClick();
        Intent editor = shadowOf(reject).getNextStartedActivity();
        assertEquals(WorkRejectActivity.class.getName(), editor.getComponent().getClassName());
        shadowOf(reject).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("REJECT_ISSUE", "仍有坏点"));
        waitFor(reject::isFinishing);
        // After the rejection, the task's state code must read "20".
        assertEquals("20", task.get("currentStateCode").getAsString());

        String p = "{fileContent:'" + server.baseUrl() + "/p.png'}";
        // The second visit's photos set the counts below: two "after" photos, and in the bill one
        // service bill and one fault box, with no stand info.
        String second = RepairRoutes.execute(server, id, JsonParser.parseString("{serviceRecord:'更换模组',serviceResultLabel:'已修复',"
                + "photos:{before:[" + p + "],after:[" + p + "," + p + "],bigViewOpBill:{serviceBills:[" + p + "],standInfos:[],faultBoxs:[" + p + "]}}}").getAsJsonObject());
        // The executed bill's record and its photos.
        ScreenProServiceDetailActivity record = Robolectric.buildActivity(ScreenProServiceDetailActivity.class,
                new Intent().putExtra("SERVICE_ID", second)).setup().get();
        // The record screen shows the task number as "ZXD" followed by the execution bill id,
        // which marks its load as done.
        waitFor(() -> ("ZXD" + second).equals(text(root(record), R.id.tv_task_num)));
        record.findViewById(R.id.btn_service_photo).performClick();
        ProtextionServicePhotoActivity photos = Robolectric.buildActivity(ProtextionServicePhotoActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        count(photos, R.id.rv_repair_after, 2);
        ProtextionServicePhotoActivityNext bills = next(photos, ProtextionServicePhotoActivityNext.class);
        // The bill screen has two lists; each must show one row, matching the one service bill and
        // the one fault box photo.
        count(bills, R.id.rv_screen1, 1);
        count(bills, R.id.rv_screen3, 1);

        // Confirmation is made on the second bill, since the first one was rejected.
        ScreenProServiceActivity confirm = Robolectric.buildActivity(ScreenProServiceActivity.class, detail(task, second)).setup().get();
        confirm.findViewById(R.id.btn_confirm).performClick();
        waitFor(confirm::isFinishing);
        assertEquals("已完成", task.get("currentStateCodeLabelCus").getAsString());
    }
}
