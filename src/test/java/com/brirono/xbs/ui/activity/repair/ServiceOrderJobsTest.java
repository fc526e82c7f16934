/*
 * Robolectric tests drive the repair-service screens against the in-process test server from
 * AppTestBase, and assert on both the views and the task JSON held in the server's store. Each
 * test first calls signIn, which sets the shared user field. It then books through bookDirect, or
 * advances a task with RepairRoutes.execute, and opens activities in the order a customer would
 * use them. waitFor bridges the asynchronous server replies. The tests also edit store records
 * directly (fees, nickname, wallet balance) and then check what the screens show.
 */
package com.brirono.xbs.ui.activity.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.MeTaskListActivity;
import com.brirono.xbs.ui.activity.WorkRejectActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.brirono.xbs.ui.fragment.TaskListFragment;
import com.brirono.xbs.ui.fragment.service.ServiceCommentFragment;
import com.brirono.xbs.ui.fragment.service.ServiceIntroduceFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.RepairRoutes;
import server.WalletRoutes;

/** Browse, book with photo and voice, my orders, cancel, confirm, pay, evaluate. */
public class ServiceOrderJobsTest extends AppTestBase {

    /**
     * The store's record for the user signed in by signIn; later steps add properties to it and
     * read its id for wallet postings.
     */
    JsonObject user;

    /**
     * Registers the phone with a fixed password, logs in through LoginManager as the app does, and
     * blocks until HttpsContext.isLogin is set and AppConfig.userId equals the new id. Passing
     * realName false leaves the record without a name, which bookingNeedsRealNameInfo relies on.
     */
    void signIn(String phone, boolean realName) {
        String id = server.addUser(phone, "secret1");
        user = server.store().users.get(id);
        if (realName) user.addProperty("name", "张三");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(phone).setPassword("secret1").login();
        waitFor(() -> HttpsContext.isLogin && id.equals(AppConfig.userId));
    }

    /** Lays out a list and clicks the view id in row i. */
    static void clickRow(RecyclerView rv, int i, int id) {
        // A detached RecyclerView binds no view holders until it is measured and laid out. Exact
        // 1080x4000 specs leave room for every row, so findViewHolderForAdapterPosition can find
        // row i.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        View row = rv.findViewHolderForAdapterPosition(i).itemView;
        // An id of -1 only lays out the list, 0 clicks the whole row, and any other value clicks
        // that child view. Position 0 is the refresh header, so the first data row is position 1.
        if (id != -1) (id == 0 ? row : row.findViewById(id)).performClick();
    }

    Map<String, JsonObject> tasks() {
        // Creates the table as an insertion-ordered map keyed by task id when it is absent, so
        // every test sees the same map the server writes to.
        return server.store().table("repair.tasks", java.util.LinkedHashMap::new);
    }

    /** Calls the server as the app does (token header); returns the envelope's data. */
    com.google.gson.JsonElement call(String method, String path, String body) {
        JsonObject env = envelope(method, path, body);
        // A returnCode other than "0" fails the test, and the whole envelope is the failure
        // message.
        assertEquals(env.toString(), "0", env.get("returnCode").getAsString());
        return env.get("data");
    }

    /** Books the service with the body the booking screen posts (that screen waits for CommitOverActivity). */
    String bookDirect(String serviceId, String proc, String voiceUrl) throws Exception {
        // Asking the proc controller for record 0 yields a fresh task, and its id is then used to
        // fill in the bill.
        String id = call("GET", "/a/u/repair/" + proc + "/get/0", null).getAsJsonObject().get("id").getAsString();
        // With no voice URL the fragment is empty, so the body carries no repairTaskVoices entry
        // at all.
        String voices = voiceUrl == null ? "" : ",repairTaskVoices:[{fileContent:'" + voiceUrl + "',fileStatus:'add'}]";
        // Relaxed JSON with single quotes and unquoted keys. serviceCount 2 is what makes the fee
        // checks 30 + 2 x 20 and 20 + 2 x 15 come out.
        call("POST", "/a/u/repair/customer/procOperation/fillInTaskBill", "{id:'" + id + "',newRecord:true,appointToDoorTime:'2030-01-02 10:00:00',"
                + "faultDesc:'打印机卡纸',serviceCount:2,city:{id:'320100'},linkMan:'李四',linkTel:'13800000009',detailAddress:'中山路1号',"
                + "houseNumer:'501',repairService:{id:'" + serviceId + "'},repairServiceItem:{},repairTaskImages:[{fileContent:'"
                + server.baseUrl() + "/p.png',fileStatus:'add'}]" + voices + "}");
        return id;
    }

    @Test
    public void job87_88_89_90_91_myOrdersThenConfirmPayAndEvaluate() throws Exception {
        signIn("13900000011", true);
        String id = bookDirect("rs1", "procOperation", server.baseUrl() + "/v.mp3");
        JsonObject task = tasks().get(id);
        assertEquals("待接单", task.get("currentStateCodeLabelCus").getAsString());
        assertEquals("70.00", task.get("totalFee").getAsString()); // 30 + 2 x 20

        // The demand sheet plays the voice note.
        RepairServiceDemandActivity demand = Robolectric.buildActivity(RepairServiceDemandActivity.class, new Intent().putExtra("TASK_ID", id)).setup().get();
        // The audio icon becomes visible only once the task's voice note has been loaded.
        waitFor(() -> demand.findViewById(R.id.iv_audio).getVisibility() == View.VISIBLE);

        // My orders; the row's "处理" opens the action its formKey names.
        MeTaskListActivity orders = Robolectric.buildActivity(MeTaskListActivity.class).setup().get();
        FragmentActivity host = orders;
        waitFor(() -> host.getSupportFragmentManager().getFragments().size() > 0);
        TaskListFragment all = (TaskListFragment) host.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rv = all.getView().findViewById(R.id.xrv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3); // refresh header + 1 row + footer

        // The execution result the worker would submit. Its sysSellMaterialFee of 15 takes
        // totalFee from 70.00 to 85.00.
        JsonObject result = JsonParser.parseString("{acceptName:'王工',acceptMobile:'13700000000',serviceRecord:'更换电源',"
                + "serviceResultLabel:'已修复',sysSellMaterialFee:15,photos:{before:[{fileContent:'" + server.baseUrl()
                + "/b.png'}],after:[{fileContent:'" + server.baseUrl() + "/a.png'}]}}").getAsJsonObject();
        // Executes the task on the server side and returns the new execution bill id, which the
        // following screens receive as SERVICE_ID.
        String serviceId = RepairRoutes.execute(server, id, result);
        assertEquals("85.00", task.get("totalFee").getAsString());
        // An executed bill's detail and its photos.
        RepairServiceDetailActivity bill = Robolectric.buildActivity(RepairServiceDetailActivity.class, new Intent().putExtra("SERVICE_ID", serviceId)).setup().get();
        // The bill number is shown as "ZXD" followed by the service id.
        waitFor(() -> ("ZXD" + serviceId).equals(text(bill.getWindow().getDecorView(), R.id.tv_task_num)));
        RepairServicePhotoActivity photos = Robolectric.buildActivity(RepairServicePhotoActivity.class, new Intent().putExtra("SERVICE_ID", serviceId)).setup().get();
        RecyclerView after = photos.findViewById(R.id.rv_repair_after);
        // One after-photo was submitted, so the after list must reach exactly one item.
        waitFor(() -> after.getAdapter() != null && after.getAdapter().getItemCount() == 1);
        // The list still holds the pre-execution state. Refreshing and re-laying out inside the
        // wait loop lets row 1 pick up 待确认 once the reload lands.
        all.onRefresh();
        waitFor(() -> {
            clickRow(rv, 1, -1);
            return "待确认".equals(text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.task_item_status));
        });
        clickRow(rv, 1, R.id.project_dispatch);
        // The dispatch button starts an intent whose action is the task's formKey.
        Intent action = shadowOf(orders).getNextStartedActivity();
        assertEquals("CustomerConfirmOperationOrder", action.getAction());
        assertEquals(serviceId, action.getStringExtra("SERVICE_ID"));

        // Confirm, then pay from the balance.
        RepairServiceActivity detail = Robolectric.buildActivity(RepairServiceActivity.class, action).setup().get();
        waitFor(() -> "已修复".equals(text(detail.getWindow().getDecorView(), R.id.tv_service_result)));
        // Matches the 85.00 total derived above.
        assertEquals("¥ 85.00", text(detail.getWindow().getDecorView(), R.id.tv_total_cost));
        detail.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        // Confirming moves the task's formKey on to the pay step.
        assertEquals("CustomerPayOperationOrder", task.get("formKey").getAsString());
        RepairServiceActivity pay = Robolectric.buildActivity(RepairServiceActivity.class, new Intent()
                .putExtra("TASK_ID", id).putExtra("SERVICE_ID", serviceId).putExtra("FORM_KEY", "CustomerPayOperationOrder")).setup().get();
        pay.findViewById(R.id.btn_action).performClick();
        Intent payIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(101, payIntent.getIntExtra("PAY_TYPE", 0));
        // Locks the store while crediting 100 to the "u:"-prefixed wallet of this user, so the pay
        // screen's balance hint reads 100.00.
        synchronized (server.store()) {
            WalletRoutes.post(server.store(), "u:" + user.get("id").getAsString(), 1, new java.math.BigDecimal("100"), "充值", "测试", "B1", user.get("id").getAsString());
        }
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        waitFor(() -> "余额：¥ 100.00".equals(text(payScreen.getWindow().getDecorView(), R.id.tv_pay_hint)));
        payScreen.findViewById(R.id.tv_pay_action).performClick();
        waitFor(payScreen::isFinishing);
        // Paying from the balance completes the task.
        assertEquals("已完成", task.get("currentStateCodeLabelCus").getAsString());

        // Evaluate; the review shows among the service's reviews.
        RepairServiceActivity done = Robolectric.buildActivity(RepairServiceActivity.class, new Intent()
                .putExtra("TASK_ID", id).putExtra("SERVICE_ID", serviceId)).setup().get();
        waitFor(() -> "评价".equals(text(done.getWindow().getDecorView(), R.id.btn_action)));
        done.findViewById(R.id.btn_action).performClick();
        RepairServiceCommentActivity comment = Robolectric.buildActivity(RepairServiceCommentActivity.class,
                shadowOf(done).getNextStartedActivity()).setup().get();
        // Sets the nickname in both AppConfig and the stored user, so the review is recorded and
        // shown under 张三.
        AppConfig.nickName = "张三";
        user.getAsJsonObject("userExtendInfo").addProperty("nickName", "张三");
        ((TextView) comment.findViewById(R.id.et_comment)).setText("师傅很专业");
        ((android.widget.RatingBar) comment.findViewById(R.id.rb_service)).setRating(4.5f);
        comment.findViewById(R.id.btn_submit).performClick();
        waitFor(comment::isFinishing);
        assertEquals("已评价", task.get("currentStateCodeLabelCus").getAsString());
        // Evaluations are kept per service id as a list, and this review is the first one under
        // rs1.
        assertEquals("师傅很专业", server.store().<Map<String, java.util.List<JsonObject>>>table("repair.evaluations", java.util.HashMap::new)
                .get("rs1").get(0).get("comment").getAsString());

        // The service's reviews show the rate and the reviewer's nickname.
        RepairIntroduceActivity intro = Robolectric.buildActivity(RepairIntroduceActivity.class,
                new Intent().putExtra("REPAIR_ID", "rs1")).setup().get();
        ((android.support.v4.view.ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The reviews tab is the pager's second page, selected just above.
        View reviews = page(intro, ServiceCommentFragment.class);
        // The only review, rated 4.5, gives a 100.00% good rate.
        waitText(reviews, R.id.tv_service_rate, "好评率: 100.00%");
        RecyclerView rows = reviews.findViewById(R.id.rv_service);
        waitFor(() -> {
            // Zero specs are UNSPECIFIED, and each retry lays the list out again so the loop sees
            // the rows that are bound so far.
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView nick = rows.getChildAt(i).findViewById(R.id.tv_nick_name);
                if (nick != null && "张三".equals(nick.getText().toString())) return true;
            }
            return false;
        });
    }

    @Test
    public void job88_cancelAFilledInOrderAndRejectAnExecutedOne() throws Exception {
        signIn("13900000012", true);
        // Books rs2 twice: the first booking is cancelled while still filled-in, and the second is
        // executed and then rejected.
        String first = bookDirect("rs2", "procOperation", null);
        String second = bookDirect("rs2", "procOperation", null);
        JsonObject a = tasks().get(first), b = tasks().get(second);
        // Opens the screen with the first task's own execId and formKey, so the action button
        // offers cancelling.
        RepairServiceActivity cancel = Robolectric.buildActivity(RepairServiceActivity.class, new Intent().putExtra("TASK_ID", first)
                .putExtra("SERVICE_ID", a.get("execId").getAsString()).putExtra("FORM_KEY", a.get("formKey").getAsString())).setup().get();
        assertEquals("取 消", text(cancel.getWindow().getDecorView(), R.id.btn_action));
        cancel.findViewById(R.id.btn_action).performClick();
        waitFor(cancel::isFinishing);
        assertEquals("已取消", a.get("currentStateCodeLabelCus").getAsString());
        // Cancelling clears formKey to JSON null, which leaves the task with no pending customer
        // action.
        assertTrue(a.get("formKey").isJsonNull());
        // Activity price: 20 + 2 x 15.
        assertEquals("50.00", b.get("totalFee").getAsString());

        // Executes with an empty result object, just enough to produce a bill to reject.
        String serviceId = RepairRoutes.execute(server, second, new JsonObject());
        RepairServiceActivity reject = Robolectric.buildActivity(RepairServiceActivity.class, new Intent().putExtra("TASK_ID", second)
                .putExtra("SERVICE_ID", serviceId).putExtra("FORM_KEY", "CustomerConfirmOperationOrder")).setup().get();
        reject.findViewById(R.id.btn_refuse).performClick();
        // Refusing first asks for a reason in WorkRejectActivity.
        Intent editor = shadowOf(reject).getNextStartedActivity();
        assertEquals(WorkRejectActivity.class.getName(), editor.getComponent().getClassName());
        // Feeds back the reason as that editor would. The rejection is submitted only after this
        // result arrives.
        shadowOf(reject).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("REJECT_ISSUE", "没修好"));
        waitFor(reject::isFinishing);
        // The second task's state code must read "20" after the rejection.
        assertEquals("20", b.get("currentStateCode").getAsString());
        // The customer can no longer confirm the rejected bill.
        RepairServiceActivity stale = Robolectric.buildActivity(RepairServiceActivity.class, new Intent().putExtra("TASK_ID", second)
                .putExtra("SERVICE_ID", serviceId).putExtra("FORM_KEY", "CustomerConfirmOperationOrder")).setup().get();
        // Reuses the rejected bill id, and the server's refusal surfaces as a toast.
        stale.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "执行单已失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookingNeedsRealNameInfo() {
        signIn("13900000013", false);
        org.robolectric.android.controller.ActivityController<RepairIntroduceActivity> screen = Robolectric.buildActivity(
                RepairIntroduceActivity.class, new Intent().putExtra("REPAIR_ID", "rs1")).setup();
        RepairIntroduceActivity intro = screen.get();
        // The name view keeps its "name" placeholder until the service details arrive, so ordering
        // is tried only after loading.
        waitFor(() -> !text(intro.getWindow().getDecorView(), R.id.tv_name).equals("name"));
        // Without a real name, ordering shows a dialog and neither starts an activity nor creates
        // a task.
        intro.findViewById(R.id.tv_order).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(tasks().isEmpty());
        // The page's height call still lands when the screen closes before it runs.
        for (android.support.v4.app.Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceIntroduceFragment) ((ServiceIntroduceFragment) f).reloadHeight(300);
        }
        // Destroys the screen and then drains the main looper, so any work still posted after
        // reloadHeight runs against a destroyed activity and must not throw.
        screen.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
