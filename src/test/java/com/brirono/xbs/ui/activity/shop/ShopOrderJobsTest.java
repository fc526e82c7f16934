/*
 * Robolectric tests that drive the shop-order screens against the test server from AppTestBase,
 * checking both the views and the server's order state after each tap. Each test signs in a new
 * user with signIn, builds orders straight through the server with order, then opens the order
 * list, order page, review, pay or refund screen and clicks through it. signIn sets the userId
 * field that order reads, so it must run first in every test. The states the tests assert are 1
 * unpaid, 2 paid, 3 shipped and 4 received, plus 5 after a review, 6 after a cancel and 7 after a
 * refund request.
 */
package com.brirono.xbs.ui.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.SearchActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.brirono.xbs.ui.activity.zone.CommitOverActivity;
import com.brirono.xbs.ui.fragment.MeFragment;
import com.brirono.xbs.ui.fragment.shop.ShopStatusFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.model.PickActivity;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ShopRoutes;
import server.WalletRoutes;

/** The user's shop orders, an order's page, its review and a refund. */
public class ShopOrderJobsTest extends AppTestBase {

    /**
     * Id of the user signed in last; order passes it to ShopRoutes.orderIds, so it stays null
     * until signIn runs, and a second signIn in a test replaces it.
     */
    private String userId;

    // ---- helpers

    /** Signs in as the app does, with 5000 on the balance. */
    private void signIn(String phone) {
        // addUser returns the new user's id, which the login wait below must then see in
        // AppConfig.
        userId = server.addUser(phone, "secret1");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(phone).setPassword("secret1").login();
        // Waits for both the login flag and the matching AppConfig.userId, so later requests run
        // as this user and not as one signed in earlier.
        waitFor(() -> HttpsContext.isLogin && userId.equals(com.brirono.xbs.base.AppConfig.userId));
        // The wallet write goes to the server's store directly, so it holds the store's lock to
        // keep it from interleaving with the server's own use of that store.
        synchronized (server.store()) {
            // Credits 5000 to the "u:" account of this user, so that balance payments in order and
            // payFromBalance succeed, for example the 699.0 paid in job44.
            WalletRoutes.post(server.store(), "u:" + userId, 1, new BigDecimal("5000"), "充值", "测试", "B1", userId);
        }
    }

    private String call(String path, String json) {
        // A null body means GET and any body means POST, so callers pass "{}" when a POST needs no
        // fields.
        return request(json == null ? "GET" : "POST", path, json);
    }

    /** Buys n of the goods (as the order screen does) and brings the order up to the state: 1 unpaid, 2 paid, 3 shipped, 4 received. */
    private String order(String goodsId, int n, int state) throws Exception {
        // Sends the same JSON the order screen builds: the goods id, buyUnit n, and fixed contact,
        // city id 320100 and address fields.
        String bought = call("/a/u/commodity/buyCommodity", "{\"commodity\":{\"id\":\"" + goodsId + "\"},\"buyUnit\":" + n
                + ",\"linkMan\":\"张三\",\"tel\":\"13800000009\",\"city\":{\"id\":\"320100\"},\"address\":\"中山路1号\",\"houseNum\":\"101\"}");
        // Takes index 0 of the user's order ids as the order just bought; the tests make several
        // orders per user and rely on this.
        String id = ShopRoutes.orderIds(server, userId).get(0);
        // The payment id comes from the buy response's data.id and differs from the order id:
        // balancePay takes the payment id, while ship and confirmOrder take the order id.
        String payId = JsonParser.parseString(bought).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        // The steps add up, so state 4 passes through pay, ship and confirm in turn; shipping goes
        // straight to the server because no user screen does it.
        if (state >= 2) call("/a/u/commodity/balancePay/" + payId, "{}");
        if (state >= 3) ShopRoutes.ship(server, id);
        if (state >= 4) call("/a/u/commodity/confirmOrder/" + id, null);
        // Fails early if a step did not take effect, before any screen is opened on a wrong state.
        assertEquals(state, ShopRoutes.state(server, id));
        return id;
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static View popup() {
        // Returns the content of the latest popup window Robolectric recorded, so it must be
        // called right after the click that opens the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<View> rows(ViewGroup list) {
        // Measures and lays out at 20000 px each way so the RecyclerView binds every order as a
        // child, not only the rows that would fit on a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps only children that hold an order-status view and skips any other child the
            // list adds.
            if (list.getChildAt(i).findViewById(R.id.tv_order_status) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        // Row names in list order; tab compares this list with the expected one, so the order
        // matters.
        for (View row : rows(list)) names.add(text(row, R.id.tv_shop_name));
        return names;
    }

    /** The order list of the status tab with that value, once its orders are on screen. */
    private static RecyclerView tab(ShopStatusActivity s, String value, List<String> expected) {
        // One-element array so the lambda passed to waitFor can hand the found list back.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment f : s.getSupportFragmentManager().getFragments()) {
                // Status tabs are told apart by their "VALUE" argument: "" is the all-orders tab
                // and "1" the unpaid one in job43; a fragment without a view yet is skipped.
                if (f instanceof ShopStatusFragment && value.equals(f.getArguments().getString("VALUE")) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.xrv);
                }
            }
            // Waits until the tab's names equal the expected ones in order, so the returned list's
            // rows are already bound with server data.
            return list[0] != null && expected.equals(names(list[0]));
        });
        return list[0];
    }

    private static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // the next activity the screen started; the assert fails if it is of another class.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private static boolean gone(View root, int id) {
        // The id must exist in root; a missing view throws rather than counting as gone.
        return root.findViewById(id).getVisibility() == View.GONE;
    }

    private void payFromBalance(Intent payIntent) {
        PayActivity pay = open(PayActivity.class, payIntent);
        // Waits for the balance hint to show a loaded amount of digits and dots before choosing
        // balance pay.
        waitFor(() -> text(pay.getWindow().getDecorView(), R.id.tv_pay_hint).matches("余额：¥ [0-9.]+"));
        // Chooses balance payment first, then confirms; the pay screen finishing marks the payment
        // done.
        pay.findViewById(R.id.tv_vip_pay).performClick();
        pay.findViewById(R.id.tv_pay_action).performClick();
        waitFor(pay::isFinishing);
    }

    private ShopOrderDetailActivity detail(String orderId, String status) {
        // The order id travels under the "COMMODITY_ID" extra.
        ShopOrderDetailActivity d = open(ShopOrderDetailActivity.class, intent(ShopOrderDetailActivity.class).putExtra("COMMODITY_ID", orderId));
        // Returns only once the status text equals the given one, so the page has loaded the
        // order.
        waitText(d.getWindow().getDecorView(), R.id.tv_order_status, status);
        return d;
    }

    // ---- tests

    @Test
    public void job43_myOrdersFromTheMeTabByStatusCancelTraceConfirmAndPay() throws Exception {
        signIn("13800000043");
        // Two unpaid orders (two of goods 110, one of 111) and one shipped order of 104, made in
        // that sequence.
        String unpaid = order("110", 2, 1), dropped = order("111", 1, 1), shipped = order("104", 1, 3);
        SearchActivity host = open(SearchActivity.class, intent(SearchActivity.class));
        MeFragment me = new MeFragment();
        // MeFragment is hosted in a SearchActivity; commitNow attaches it at once so its view
        // exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.tv_me_shop_orders).performClick();
        ShopStatusActivity s = open(ShopStatusActivity.class, next(host, ShopStatusActivity.class));

        TabLayout tabs = s.findViewById(R.id.tab_list);
        // Waits for all six status tabs; tab 1 is the unpaid tab.
        waitFor(() -> tabs.getTabCount() == 6);
        assertEquals("待付款", tabs.getTabAt(1).getText().toString());
        // The unpaid tab holds only the two state-1 orders, with the later one first.
        tab(s, "1", List.of("HDMI 高清线 5米", "12V 2A 电源适配器"));
        // The all tab holds all three with the newest first, so row 0 is the shipped 104, row 1
        // the 111 and row 2 the two of 110.
        RecyclerView all = tab(s, "", List.of("海康 8路硬盘录像机", "HDMI 高清线 5米", "12V 2A 电源适配器"));
        List<View> rows = rows(all);
        assertEquals("待收货", text(rows.get(0), R.id.tv_order_status));
        // A shipped row offers no cancel but already shows the comment button.
        assertTrue(gone(rows.get(0), R.id.tv_cancel_purchase));
        assertFalse(gone(rows.get(0), R.id.tv_comment_order));

        rows.get(0).findViewById(R.id.tv_look_shop).performClick();
        // The trace screen receives the order id as "RECORD_ID".
        assertEquals(shipped, next(s, GoodsTraceActivity.class).getStringExtra("RECORD_ID"));
        // Confirming receipt from the row moves the server order to state 4 and hides the confirm
        // button, while the comment button stays.
        rows.get(0).findViewById(R.id.tv_sure_accept).performClick();
        waitFor(() -> gone(rows.get(0), R.id.tv_sure_accept));
        assertEquals(4, ShopRoutes.state(server, shipped));
        assertFalse(gone(rows.get(0), R.id.tv_comment_order));

        // Cancelling row 1 moves its order to state 6 and hides its pay button.
        rows.get(1).findViewById(R.id.tv_cancel_purchase).performClick();
        waitFor(() -> gone(rows.get(1), R.id.tv_purchase));
        assertEquals(6, ShopRoutes.state(server, dropped));

        // Paying from the list closes the list and opens PayActivity with the full cost: 2 × 19.90
        // + 6.00 postage = 45.80, with pay type 104.
        rows.get(2).findViewById(R.id.tv_purchase).performClick();
        waitFor(s::isFinishing);
        Intent pay = next(s, PayActivity.class);
        assertEquals(45.8, pay.getDoubleExtra("PAY_COST", 0), 0.001);
        assertEquals(104, pay.getIntExtra("PAY_TYPE", 0));
        // After the balance payment the order is in state 2.
        payFromBalance(pay);
        assertEquals(2, ShopRoutes.state(server, unpaid));
    }

    @Test
    public void job44_orderPageFromTheListPaysThenConfirmsTheDelivery() throws Exception {
        signIn("13800000044");
        String id = order("104", 1, 1);
        ShopStatusActivity s = open(ShopStatusActivity.class, intent(ShopStatusActivity.class));
        // Tapping a row's content opens that order's page.
        rows(tab(s, "", List.of("海康 8路硬盘录像机"))).get(0).findViewById(R.id.rl_shop_content).performClick();
        ShopOrderDetailActivity d = open(ShopOrderDetailActivity.class, next(s, ShopOrderDetailActivity.class));
        View v = d.getWindow().getDecorView();
        waitText(v, R.id.tv_order_status, "待付款");
        assertEquals("张三", text(v, R.id.tv_accept_name));
        // The order page shows the count as "x1", with no space.
        assertEquals("x1", text(v, R.id.tv_shop_count));
        assertTrue(text(v, R.id.tv_order_num).endsWith(id));
        // An unpaid order shows no refund, buy-date or send-date rows.
        assertTrue(gone(v, R.id.rl_refund) && gone(v, R.id.rl_buy_date) && gone(v, R.id.rl_send_date));

        // Granting CALL_PHONE lets the call choice in the contact dialog start a dial intent
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.tv_link_custom).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_choice_call).performClick();
        assertEquals(Uri.parse("tel:4000000000"), shadowOf(d).getNextStartedActivity().getData());

        // One of goods 104 costs 699.0; paying from the page closes it and opens PayActivity.
        d.findViewById(R.id.tv_purchase).performClick();
        waitFor(d::isFinishing);
        Intent pay = next(d, PayActivity.class);
        assertEquals(699.0, pay.getDoubleExtra("PAY_COST", 0), 0.001);
        payFromBalance(pay);
        // Ships on the server, then reopens the page so it loads state 3.
        ShopRoutes.ship(server, id);

        ShopOrderDetailActivity shipped = detail(id, "待收货");
        View w = shipped.getWindow().getDecorView();
        // A shipped order shows the refund, send-date and trace rows, and the actual date is
        // filled in.
        assertFalse(gone(w, R.id.rl_refund) || gone(w, R.id.rl_send_date) || gone(w, R.id.tv_look_shop));
        assertFalse(text(w, R.id.tv_actual_date).isEmpty());
        // Confirming receipt closes the page and leaves the order in state 4.
        shipped.findViewById(R.id.tv_sure_accept).performClick();
        waitFor(shipped::isFinishing);
        assertEquals(4, ShopRoutes.state(server, id));

        // 3 × 19.90 with 6.00 postage, then cancelled from its page.
        String cheap = order("110", 3, 1);
        ShopOrderDetailActivity unpaid = detail(cheap, "待付款");
        View u = unpaid.getWindow().getDecorView();
        // The paid total includes postage: 59.70 for the goods plus 6.00 gives 65.70.
        assertEquals("¥ 65.70", text(u, R.id.tv_actual_pay));
        unpaid.findViewById(R.id.tv_cancel_purchase).performClick();
        // The cancel updates the status on the same page rather than closing it, and the status
        // row is then hidden.
        waitText(u, R.id.tv_order_status, "已取消");
        assertEquals(6, ShopRoutes.state(server, cheap));
        assertTrue(gone(u, R.id.rl_status));
    }

    @Test
    public void job46_reviewWithANicknameAndAPhotoShowsOnTheProduct() throws Exception {
        signIn("13800000046");
        // State 4 is shown with the awaiting-review status text passed to detail.
        String id = order("104", 1, 4);
        ShopOrderDetailActivity d = detail(id, "待评价");
        d.findViewById(R.id.tv_comment_order).performClick();
        View nick = popup();
        // An empty nickname shows a toast and starts nothing.
        nick.findViewById(R.id.tv_nick_sure).performClick();
        assertEquals("请填写昵称！", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.edit_nick)).setText("老张");
        nick.findViewById(R.id.tv_nick_sure).performClick();
        // Waits without taking the intent off the queue, since the next screen starts only after
        // the nickname step finishes; next then consumes it.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent ask = next(d, GoodsCommentActivity.class);
        // "GOODS_ID" carries the order id, not the goods id.
        assertEquals(id, ask.getStringExtra("GOODS_ID"));

        GoodsCommentActivity c = open(GoodsCommentActivity.class, ask);
        // The review screen shows the count as "x 1", with a space.
        assertEquals("x 1", text(c.getWindow().getDecorView(), R.id.tv_goods_count));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nvr.png");
        // A small file in the cache dir that the picker result will point to.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 6});
        RecyclerView photos = c.findViewById(R.id.rv_goods_comment);
        // Lays out the photo grid so its first cell exists; that cell's first child opens the
        // picker.
        photos.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 2000, 400);
        ((ViewGroup) photos.getChildAt(0)).getChildAt(0).performClick();
        PickActivity picker = open(PickActivity.class, next(c, PickActivity.class));
        // Answers the picker's own started activity with RESULT_OK and the file's URI, as a chosen
        // photo.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        c.findViewById(R.id.btn_submit).performClick();
        // Submitting without text gives a toast and stays on the screen.
        assertEquals("请输入您的评价！", ShadowToast.getTextOfLatestToast());
        ((RatingBar) c.findViewById(R.id.rb_goods)).setRating(5);
        ((RatingBar) c.findViewById(R.id.rb_service)).setRating(4);
        ((RatingBar) c.findViewById(R.id.rb_transport)).setRating(3);
        ((EditText) c.findViewById(R.id.et_comment)).setText("画面清晰，安装方便");
        // Submits with 5, 4 and 3 stars and the typed text.
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(c::isFinishing);
        Intent over = next(c, CommitOverActivity.class);
        // Success closes the screen and opens CommitOverActivity with "DATA_TYPE" 4, and the order
        // moves to state 5.
        assertEquals(4, over.getIntExtra("DATA_TYPE", 0));
        assertEquals(5, ShopRoutes.state(server, id));

        JsonObject review = JsonParser.parseString(call("/a/commodity/findEvaluates/104/1/10", null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("evalList").get(0).getAsJsonObject();
        assertEquals("画面清晰，安装方便", review.get("comment").getAsString());
        // 4 service stars are stored as 8: ratings are sent doubled, as the next test shows with
        // half stars.
        assertEquals(8, review.get("serviceStar").getAsInt());
        assertEquals("老张", review.getAsJsonObject("user").getAsJsonObject("userExtendInfo").get("nickName").getAsString());
        String url = review.getAsJsonArray("commodityEvaluateAttachments").get(0).getAsJsonObject().get("fileContent").getAsString();
        // The photo was uploaded and its attachment URL points under the server's "/cloud-files/"
        // path.
        assertTrue(url, url.startsWith(server.baseUrl() + "/cloud-files/"));
        ShopDetailActivity product = open(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra("COMMODITY_INFO_ID", "104"));
        // The product page counts the new review as one reviewer.
        waitText(product.getWindow().getDecorView(), R.id.tv_comment_count, "(1人)");
    }

    @Test
    public void job46_halfStarRatingsAreSentDoubled() throws Exception {
        signIn("13800000045");
        String id = order("110", 1, 4);
        GoodsCommentActivity c = open(GoodsCommentActivity.class, intent(GoodsCommentActivity.class).putExtra("GOODS_ID", id));
        ((RatingBar) c.findViewById(R.id.rb_goods)).setRating(3.5f);
        ((RatingBar) c.findViewById(R.id.rb_service)).setRating(1.5f);
        ((RatingBar) c.findViewById(R.id.rb_transport)).setRating(4.5f);
        ((EditText) c.findViewById(R.id.et_comment)).setText("还不错");
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(c::isFinishing);
        JsonObject review = JsonParser.parseString(call("/a/commodity/findEvaluates/110/1/10", null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("evalList").get(0).getAsJsonObject();
        // Doubling keeps half stars as whole numbers: 3.5 gives 7, 1.5 gives 3 and 4.5 gives 9.
        assertEquals(7, review.get("commodityStar").getAsInt());
        assertEquals(3, review.get("serviceStar").getAsInt());
        assertEquals(9, review.get("expressStar").getAsInt());
    }

    @Test
    public void job47_refundFromThePaidOrdersPage() throws Exception {
        signIn("13800000047");
        // Two of goods 110, paid, so the paid total is 45.80.
        String id = order("110", 2, 2);
        ShopOrderDetailActivity d = detail(id, "待发货");
        // A paid but unshipped order hides the status row.
        assertTrue(gone(d.getWindow().getDecorView(), R.id.rl_status));
        d.findViewById(R.id.tv_order_refund).performClick();
        ShopRefundActivity r = open(ShopRefundActivity.class, next(d, ShopRefundActivity.class));
        View v = r.getWindow().getDecorView();
        // The refund amount starts at the unit price 19.90, not at the 45.80 paid.
        assertEquals("19.90", text(v, R.id.edit_money));
        // Checks come in order: the reason first, then the goods state.
        r.findViewById(R.id.rl_commit).performClick();
        assertEquals("退款理由不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.edit_refund)).setText("拍错了型号");
        r.findViewById(R.id.rl_commit).performClick();
        assertEquals("货物状态不能为空", ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.rl_state).performClick();
        // This popup choice sets the goods-state text and is sent as commodityStatus "2".
        popup().findViewById(R.id.rl_nrcy).performClick();
        assertEquals("未收到货", text(v, R.id.tv_commodity_state));

        ((EditText) r.findViewById(R.id.edit_money)).setText("50");
        // An amount above the paid 45.80 is refused by a check that answers asynchronously, hence
        // the wait, and the screen stays open.
        r.findViewById(R.id.rl_commit).performClick();
        waitFor(() -> "退款金额不能超过实付金额 45.80".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());
        ((EditText) r.findViewById(R.id.edit_money)).setText("45.8");
        // 45.8 is accepted: the screen closes to MainActivity, the order goes to state 7 and the
        // refund record keeps amount, goods state and reason.
        r.findViewById(R.id.rl_commit).performClick();
        waitFor(r::isFinishing);
        next(r, MainActivity.class);
        assertEquals(7, ShopRoutes.state(server, id));
        JsonObject refund = ShopRoutes.refunds(server).get(0);
        assertEquals("45.8", refund.get("refundPrice").getAsString());
        assertEquals("2", refund.get("commodityStatus").getAsString());
        assertEquals("拍错了型号", refund.get("refundReason").getAsString());
    }

    @Test
    public void orderRules_refundAmountsUnratedReviewsAndOthersOrders() throws Exception {
        signIn("13800000048");
        String id = order("110", 1, 4);
        ShopOrderDetailActivity d = detail(id, "待评价");
        // A received order in state 4 can still ask for a refund.
        d.findViewById(R.id.tv_order_refund).performClick();
        ShopRefundActivity r = open(ShopRefundActivity.class, next(d, ShopRefundActivity.class));
        EditText money = r.findViewById(R.id.edit_money);
        // The amount field rejects input with a leading zero such as "005" or a leading dot such
        // as ".5", leaving it empty.
        money.setText("005");
        assertEquals("", money.getText().toString());
        money.setText(".5");
        assertEquals("", money.getText().toString());
        ((EditText) r.findViewById(R.id.edit_refund)).setText("质量问题");
        r.findViewById(R.id.rl_state).performClick();
        popup().findViewById(R.id.rl_received).performClick();
        r.findViewById(R.id.rl_commit).performClick();
        // With reason and goods state set, an empty amount, a trailing dot as in "12." and zero
        // each give their own toast.
        assertEquals("请输入退款金额", ShadowToast.getTextOfLatestToast());
        money.setText("12.");
        r.findViewById(R.id.rl_commit).performClick();
        assertEquals("退款金额输入不合法，请重新输入", ShadowToast.getTextOfLatestToast());
        money.setText("0");
        r.findViewById(R.id.rl_commit).performClick();
        assertEquals("退款金额不能为0", ShadowToast.getTextOfLatestToast());

        GoodsCommentActivity c = open(GoodsCommentActivity.class, intent(GoodsCommentActivity.class).putExtra("GOODS_ID", id));
        ((EditText) c.findViewById(R.id.et_comment)).setText("一般");
        // A review with text but no ratings is refused, the screen stays and the order stays in
        // state 4.
        c.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "请为商品、服务和物流打分".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        assertEquals(4, ShopRoutes.state(server, id));

        // Signs in a second user; userId now holds that user's id.
        signIn("13800000049");
        // Another user's order id yields an error toast on the page and leaves the status empty.
        ShopOrderDetailActivity other = open(ShopOrderDetailActivity.class, intent(ShopOrderDetailActivity.class).putExtra("COMMODITY_ID", id));
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(other.getWindow().getDecorView(), R.id.tv_order_status));
        // The refund route refuses the same order id for this user with the same message.
        assertTrue(call("/a/u/commodity/applyRefund", "{\"refundPrice\":\"1\",\"refundReason\":\"x\",\"commodityStatus\":\"1\","
                + "\"commodityPurchaseRecord\":{\"id\":\"" + id + "\"}}").contains("订单不存在"));
    }
}
