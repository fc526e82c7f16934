/*
 * Drives the shop screens end to end against the in-process test server inherited from
 * AppTestBase: home, hot list and search, categories with sort and filter, product page, cart,
 * buy-now and cart checkout, payment, tracking, review and the order rules. The shared helpers
 * handle setup and stepping between screens. signIn logs in and saves an address, addToCart and
 * payFromBalance walk one screen each, and rows and names read lists off the screen. Tests move
 * between screens by taking each started Intent with next and opening it, and check results both
 * on screen and in the server's state through ShopRoutes.
 */
package com.brirono.xbs.ui.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.shop.CommodityInfo;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.SearchActivity;
import com.brirono.xbs.ui.activity.user.AddressUserActivity;
import com.brirono.xbs.ui.activity.user.PayActivity;
import com.brirono.xbs.ui.fragment.shop.ShopFragment;
import com.brirono.xbs.ui.fragment.shop.ShopHotFragment;
import com.brirono.xbs.ui.fragment.shop.ShopLatestFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ShopRoutes;
import server.WalletRoutes;

/**
 * Each test signs in afresh where it needs a user, so no test relies on an earlier one's cart,
 * orders or address.
 */
public class ShopJobsTest extends AppTestBase {

    /**
     * Set by signIn and used to look up this user's orders and wallet on the server; it stays null
     * in tests that never sign in.
     */
    private String userId;

    /**
     * ShopHotActivity.searchWord is static, so a keyword set by one test would still filter the
     * hot lists in the next test unless it is cleared here.
     */
    @After
    public void clearSearchWord() {
        ShopHotActivity.searchWord = null;
    }

    // ---- helpers

    /** Signs in as the app does and saves a default address in the city. */
    private void signIn(String cityId) throws Exception {
        // The server user must exist before LoginManager logs in with the same name and password.
        userId = server.addUser("13800000009", "secret1");
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName("13800000009").setPassword("secret1").login();
        // Login is asynchronous, so the address is saved only after HttpsContext.isLogin turns
        // true; saving earlier would not be tied to the signed-in user.
        waitFor(() -> HttpsContext.isLogin);
        call("/a/u/address/saveUserAddress", "{\"linkMan\":\"张三\",\"linkTel\":\"13800000009\",\"detailAddress\":\"中山路1号\","
                + "\"houseNumer\":\"101\",\"city\":{\"id\":\"" + cityId + "\"}}");
    }

    /** A request of the signed-in user straight to the server (for what no built screen sends). */
    private String call(String path, String json) {
        // A null body sends a GET, and any body, even "{}", sends a POST.
        return request(json == null ? "GET" : "POST", path, json);
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The rows of a list now on screen that hold the marker view. */
    private static List<View> rows(ViewGroup list, int marker) {
        // List views create child rows only during layout, and only as many as fit, so a forced
        // 20000 by 20000 layout attaches every row the adapter has before the children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the marker view, such as headers or footers, are skipped, so index 0 of
            // the result is the first real item row.
            if (list.getChildAt(i).findViewById(marker) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Reads the nameId text of every marker row in screen order; tests compare these lists with
     * equals, so order and duplicates both count.
     */
    private static List<String> names(ViewGroup list, int marker, int nameId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list, marker)) names.add(text(row, nameId));
        return names;
    }

    private static Intent next(Activity a, Class<?> type) {
        // Takes the oldest started Intent off the activity's queue, so each call consumes one
        // start, and it checks the target class before the test opens it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * waitFor retries until the names match; when it gives up with an AssertionError, the
     * assertEquals is repeated so the failure shows the expected and actual lists.
     */
    private static void waitRows(Supplier<List<String>> names, List<String> expected) {
        try {
            waitFor(() -> expected.equals(names.get()));
        } catch (AssertionError e) {
            assertEquals(expected, names.get());
        }
    }

    private void addToCart(String goodsId) {
        // Opening a new detail screen each time means every add goes through a fresh product load.
        ShopDetailActivity detail = open(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra("COMMODITY_INFO_ID", goodsId));
        detail.findViewById(R.id.tv_add_car).performClick();
        // Waits for the success toast so the server has the cart line before the next step, then
        // resets toasts so a later waitToast cannot match this one.
        waitToast("加入购物车成功");
        ShadowToast.reset();
    }

    /** Pays the pay screen's order from the balance. */
    private void payFromBalance(Intent payIntent) {
        PayActivity pay = open(PayActivity.class, payIntent);
        // The pay button is pressed only once the balance hint shows a figure, which means the
        // wallet has loaded; tv_vip_pay picks the balance as the method and tv_pay_action pays.
        waitFor(() -> text(pay.getWindow().getDecorView(), R.id.tv_pay_hint).matches("余额：¥ [0-9.]+"));
        pay.findViewById(R.id.tv_vip_pay).performClick();
        pay.findViewById(R.id.tv_pay_action).performClick();
        // The pay screen finishes only after the payment is done, so callers can check the order
        // state on the server right after this returns.
        waitFor(pay::isFinishing);
    }

    // ---- tests

    @Test
    public void job34_shopHomeShowsNewHotAndRecommendedGoods() {
        // SearchActivity serves only as a host for the fragment. commitNow attaches it at once,
        // and setUserVisibleHint(true) makes it load its lists.
        SearchActivity host = open(SearchActivity.class, intent(SearchActivity.class));
        ShopFragment shop = new ShopFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        shop.setUserVisibleHint(true);
        View v = shop.getView();
        waitText(v, R.id.tv_latest_name1, "HDMI 高清线 5米");
        assertEquals("超五类网线 305米", text(v, R.id.tv_latest_name2));
        waitText(v, R.id.tv_hot_name1, "12V 2A 电源适配器");
        assertEquals("¥ 19.90", text(v, R.id.tv_hot_price1));
        waitFor(() -> rows((RecyclerView) v.findViewById(R.id.rv_recommended), R.id.tv_shop_name).size() == 6);

        v.findViewById(R.id.rl_hot1).performClick();
        // Clicking the first hot tile starts the product page with that goods id, "110".
        assertEquals("110", next(host, ShopDetailActivity.class).getStringExtra("COMMODITY_INFO_ID"));
        v.findViewById(R.id.tv_shop_hot).performClick();
        // The hot "more" link opens ShopHotActivity on page 1, the same POSITION that job35 starts
        // from.
        assertEquals(1, next(host, ShopHotActivity.class).getIntExtra("POSITION", 0));
    }

    /**
     * Starts the hot screen on page 1 and checks its full list of 7, then brings a keyword back
     * from SearchActivity and checks that only matching goods remain.
     */
    @Test
    public void job35_36_hotListAndTheKeywordFromTheSearchPage() {
        ActivityController<ShopHotActivity> c = Robolectric.buildActivity(ShopHotActivity.class,
                intent(ShopHotActivity.class).putExtra("POSITION", 1)).setup();
        ShopHotActivity hot = c.get();
        assertEquals(1, ((ViewPager) hot.findViewById(R.id.zone_pager)).getCurrentItem());
        Supplier<List<String>> hotNames = () -> names(page(hot, ShopHotFragment.class).findViewById(R.id.xrv), R.id.tv_shop_desc, R.id.tv_shop_desc);
        waitFor(() -> hotNames.get().size() == 7);
        assertEquals("12V 2A 电源适配器", hotNames.get().get(0));
        // Without this, a late first response from another page could land after the keyword's
        // reply and overwrite the filtered list.
        settle(); // the other pages' first lists, so none answers after the keyword's

        hot.findViewById(R.id.et_search).performClick();
        Intent ask = next(hot, SearchActivity.class);
        SearchActivity search = open(SearchActivity.class, ask);
        search.findViewById(R.id.tv_search).performClick();
        // An empty keyword only shows a toast; the search screen stays open until a word is
        // entered.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("电源");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(33, shadowOf(search).getResultCode());
        // Robolectric does not send results back on its own, so the search screen's result code 33
        // and its Intent are handed to the hot screen by hand.
        shadowOf(hot).receiveResult(ask, 33, shadowOf(search).getResultIntent());
        assertEquals("电源", text(hot.getWindow().getDecorView(), R.id.et_search));

        // The pause and resume make the hot screen reload with the new keyword. The hot page keeps
        // the two goods that contain "电源", and the latest page shows none.
        c.pause().resume();
        waitRows(hotNames, List.of("12V 2A 电源适配器", "12V 10A 集中供电电源"));
        View latest = page(hot, ShopLatestFragment.class);
        waitFor(() -> rows(latest.findViewById(R.id.xrv), R.id.tv_shop_desc).isEmpty());
    }

    /**
     * Category menu row 2 lists "线材" and "电源", and the first of these opens ShopListActivity with
     * CLASS_ID "31". There price sort, the type filter, reset and a text search each reorder or
     * cut down the two goods.
     */
    @Test
    public void job37_38_categoriesThenSortAndFilterTheGoods() {
        ShopTypeActivity type = open(ShopTypeActivity.class, intent(ShopTypeActivity.class));
        ListView menu = type.findViewById(R.id.lv_menu);
        ViewGroup grid = type.findViewById(R.id.lv_home);
        waitFor(() -> names(grid, R.id.tv_item_name, R.id.tv_item_name).equals(List.of("网络摄像机", "硬盘录像机")));
        assertEquals(3, menu.getAdapter().getCount());
        // performItemClick needs the row view, its position and its id; 2 is passed for both, as
        // for a plain list adapter.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        waitFor(() -> names(grid, R.id.tv_item_name, R.id.tv_item_name).equals(List.of("线材", "电源")));
        rows(grid, R.id.tv_item_name).get(0).findViewById(R.id.rl_content).performClick();
        Intent listIntent = next(type, ShopListActivity.class);
        assertEquals("31", listIntent.getStringExtra("CLASS_ID"));

        ShopListActivity list = open(ShopListActivity.class, listIntent);
        RecyclerView goods = list.findViewById(R.id.xrv_goods);
        Supplier<List<String>> shown = () -> names(goods, R.id.tv_shop_desc, R.id.tv_shop_desc);
        waitRows(shown, List.of("超五类网线 305米", "HDMI 高清线 5米"));
        list.findViewById(R.id.rb_goods_price).performClick();
        // Price sort turns the default order of the two goods around.
        waitRows(shown, List.of("HDMI 高清线 5米", "超五类网线 305米"));

        list.findViewById(R.id.rb_goods_filter).performClick();
        RecyclerView filter = list.findViewById(R.id.rv_shop_filter);
        waitFor(() -> names(filter, R.id.tv_class_name, R.id.tv_class_name).equals(List.of("分类", "类型")));
        // Filter group 1 is "类型". Its own nested RecyclerView holds the checkboxes, so the rows
        // are read from inside that group row.
        RecyclerView kinds = rows(filter, R.id.tv_class_name).get(1).findViewById(R.id.rv_goods_filter);
        View cat5 = rows(kinds, R.id.cb_goods_filter).get(0);
        assertEquals("超五类", text(cat5, R.id.cb_goods_filter));
        cat5.findViewById(R.id.cb_goods_filter).performClick();
        waitRows(shown, List.of("超五类网线 305米"));

        // tv_rest clears the type filter and the list goes back to both goods, with the price
        // order kept.
        list.findViewById(R.id.tv_rest).performClick();
        waitRows(shown, List.of("HDMI 高清线 5米", "超五类网线 305米"));
        ((EditText) list.findViewById(R.id.et_center)).setText("hdmi");
        // The match ignores case: "hdmi" finds "HDMI 高清线 5米".
        list.findViewById(R.id.tv_right).performClick();
        waitRows(shown, List.of("HDMI 高清线 5米"));
    }

    /**
     * A signed-out visitor can view the product but gets a dialog on adding to the cart. Once
     * signed in, two adds of "101" become one cart line with quantity 2, and the service chat
     * reaches the shop account for the user's city.
     */
    @Test
    public void job39_productPageAddsToTheCartAndOpensTheShopsServiceChat() throws Exception {
        ShopDetailActivity anonymous = open(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra("COMMODITY_INFO_ID", "101"));
        waitText(anonymous.getWindow().getDecorView(), R.id.tv_product_name, "海康 400万网络摄像机");
        assertEquals("¥ 399.00", text(anonymous.getWindow().getDecorView(), R.id.tv_product_price));
        anonymous.findViewById(R.id.tv_add_car).performClick();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        waitText(anonymous.getWindow().getDecorView(), R.id.tv_comment_count, "(0人)");

        signIn("320100");
        addToCart("101");
        addToCart("101");
        // The cart endpoint returns its JSON as text, so a substring check suffices to see the
        // merged quantity.
        assertTrue(call("/a/u/commodity/cart/myCart/1/10", null).contains("\"purchaseAmount\":2"));

        ShopDetailActivity detail = open(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra("COMMODITY_INFO_ID", "101"));
        detail.findViewById(R.id.tv_custom).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_choice_chat).performClick();
        // The chat id "kf320100" joins "kf" with the city id passed to signIn, and the test waits
        // until its profile is cached.
        waitFor(() -> AppConfig.imUserInfoCache.containsKey("kf320100"));
        assertEquals("商城客服(南京)", AppConfig.imUserInfoCache.get("kf320100").getName());
    }

    /**
     * Buying one unit of goods 110 at 19.90 adds 6.00 postage for a total of 25.90. Submitting
     * makes order state 1 and takes stock down to 499, and paying from a 100 balance moves the
     * order to state 2.
     */
    @Test
    public void job40_buyNowThenPayFromTheBalance() throws Exception {
        signIn("320100");
        CommodityInfo goods = new CommodityInfo("110");
        goods.setName("12V 2A 电源适配器");
        goods.setMarketingPrice(new BigDecimal("19.90"));
        ShopOrderActivity order = open(ShopOrderActivity.class, intent(ShopOrderActivity.class).putExtra("GOODS_INFO", goods));
        View v = order.getWindow().getDecorView();
        waitText(v, R.id.tv_total_price, "实付 ¥ 25.90");
        assertEquals("张三", text(v, R.id.tv_user_name));
        // A second order screen for the same goods checks the quantity maths apart from the first.
        // Two clicks on iv_add give 2 × 19.90 + 6.00 = 45.80 and then 3 × 19.90 + 6.00 = 65.70,
        // and the postage stays 6.00.
        ShopOrderActivity more = open(ShopOrderActivity.class, intent(ShopOrderActivity.class).putExtra("GOODS_INFO", goods));
        View m = more.getWindow().getDecorView();
        waitText(m, R.id.tv_total_price, "实付 ¥ 25.90");
        more.findViewById(R.id.iv_add).performClick();
        waitText(m, R.id.tv_total_price, "实付 ¥ 45.80");
        more.findViewById(R.id.iv_add).performClick();
        waitText(m, R.id.tv_total_price, "实付 ¥ 65.70");
        assertEquals("¥ 6.00", text(m, R.id.tv_express_fee));
        // Only the first screen is submitted, so the pay Intent carries its cost of 25.9, not the
        // 65.70 on the second screen.
        order.findViewById(R.id.tv_submit).performClick();
        waitFor(order::isFinishing);
        Intent pay = next(order, PayActivity.class);
        assertEquals(25.9, pay.getDoubleExtra("PAY_COST", 0), 0.001);
        assertEquals(102, pay.getIntExtra("PAY_TYPE", 0));
        String orderId = ShopRoutes.orderIds(server, userId).get(0);
        assertEquals(1, ShopRoutes.state(server, orderId));
        assertEquals(499, ShopRoutes.stock(server, "110"));

        // The wallet is credited directly in the server's store. Holding the store's monitor keeps
        // this write from interleaving with requests the server is handling.
        synchronized (server.store()) {
            WalletRoutes.post(server.store(), "u:" + userId, 1, new BigDecimal("100"), "充值", "测试", "B1", userId);
        }
        payFromBalance(pay);
        assertEquals(2, ShopRoutes.state(server, orderId));
    }

    /**
     * Two cart lines have the second line's quantity raised, then go through checkout. The
     * checkout screen takes postage from the server and recalculates it when a different address
     * is picked.
     */
    @Test
    public void job41_42_cartQuantitiesThenCheckOutAtTheServersFees() throws Exception {
        signIn("320100");
        addToCart("110");
        addToCart("111");
        ShopCarActivity cart = open(ShopCarActivity.class, intent(ShopCarActivity.class));
        RecyclerView list = cart.findViewById(R.id.shop_rv);
        waitFor(() -> names(list, R.id.tv_shop_name, R.id.tv_shop_name).equals(List.of("HDMI 高清线 5米", "12V 2A 电源适配器")));
        cart.findViewById(R.id.tv_edit).performClick();
        // The quantity buttons work in edit mode. Leaving edit mode sends the new quantity, which
        // is why the server is polled until it reports 2.
        rows(list, R.id.tv_shop_name).get(1).findViewById(R.id.bt_add).performClick();
        cart.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> {
            try {
                return call("/a/u/commodity/cart/myCart/1/10", null).contains("\"purchaseAmount\":2");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        cart.findViewById(R.id.tv_cart_cal).performClick();
        // Checking out with nothing selected only shows a toast and starts no screen.
        assertEquals("请选择要提交的商品!", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.cb_all).performClick();
        // The selected total is 2 × 19.90 = 39.80 for row 1 plus the other line, giving 78.80;
        // postage is added later, on the checkout screen.
        assertEquals("¥ 78.80", text(cart.getWindow().getDecorView(), R.id.tv_total_price));
        cart.findViewById(R.id.tv_cart_cal).performClick();
        Intent checkout = next(cart, ShopOrderListActivity.class);

        ShopOrderListActivity orders = open(ShopOrderListActivity.class, checkout);
        View v = orders.getWindow().getDecorView();
        // With the 320100 address the server charges 12.00 postage, so 78.80 + 12.00 = 90.80.
        waitText(v, R.id.tv_total_price, "实付 ¥ 90.80");
        assertEquals("¥ 12.00", text(v, R.id.tv_express_fee));
        assertEquals("¥ 78.80", text(v, R.id.tv_cost));

        // Another address outside Jiangsu costs more postage; the screen shows the new fees.
        call("/a/u/address/saveUserAddress", "{\"linkMan\":\"李四\",\"linkTel\":\"13900000009\",\"detailAddress\":\"南京路1号\","
                + "\"houseNumer\":\"202\",\"city\":{\"id\":\"310100\"}}");
        orders.findViewById(R.id.rl_address).performClick();
        // The address picker is started for a result, so it is taken from the for-result queue,
        // and its result is passed back by hand once a row is tapped.
        Intent toPick = shadowOf(orders).getNextStartedActivityForResult().intent;
        AddressUserActivity pick = open(AddressUserActivity.class, toPick);
        waitFor(() -> names(pick.findViewById(R.id.rv), R.id.tv_name, R.id.tv_name).contains("李四"));
        // The "李四" row is found by name, because the saved addresses may be listed in any order.
        rows(pick.findViewById(R.id.rv), R.id.tv_name).get(names(pick.findViewById(R.id.rv), R.id.tv_name, R.id.tv_name)
                .indexOf("李四")).findViewById(R.id.item).performClick();
        shadowOf(orders).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The new address raises postage to 24.00, so 78.80 + 24.00 = 102.80.
        waitText(v, R.id.tv_total_price, "实付 ¥ 102.80");
        assertEquals("¥ 24.00", text(v, R.id.tv_express_fee));
        orders.findViewById(R.id.tv_submit).performClick();
        waitFor(orders::isFinishing);
        Intent pay = next(orders, PayActivity.class);
        assertEquals(102.8, pay.getDoubleExtra("PAY_COST", 0), 0.001);
        // After submitting, the cart comes back empty, and the server holds two orders, one for
        // each cart line.
        assertTrue(call("/a/u/commodity/cart/myCart/1/10", null).contains("\"data\":null"));
        assertEquals(2, ShopRoutes.orderIds(server, userId).size());
    }

    /**
     * Places and pays an order through the API, ships it and adds a trace step, then checks the
     * tracking screen. A review then finishes the order at state 5 and shows on the product page,
     * after which a refund is refused.
     */
    @Test
    public void job45_traceShowsTheCarrierAndItsStepsThenTheReviewShowsOnTheProduct() throws Exception {
        signIn("320100");
        String bought = call("/a/u/commodity/buyCommodity", "{\"commodity\":{\"id\":\"104\"},\"buyUnit\":1,\"linkMan\":\"张三\","
                + "\"tel\":\"13800000009\",\"city\":{\"id\":\"320100\"},\"address\":\"中山路1号\",\"houseNum\":\"101\"}");
        String id = ShopRoutes.orderIds(server, userId).get(0);
        // Before shipping, the express endpoint reports the order as not yet shipped.
        assertTrue(call("/a/u/commodity/getExpressInfo/" + id, null).contains("订单尚未发货"));
        synchronized (server.store()) {
            WalletRoutes.post(server.store(), "u:" + userId, 1, new BigDecimal("800"), "充值", "测试", "B1", userId);
        }
        // The balance payment uses the id under data in the buy response, which is not the order
        // id that ShopRoutes returns.
        String payId = com.google.gson.JsonParser.parseString(bought).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        call("/a/u/commodity/balancePay/" + payId, "{}");
        assertEquals(2, ShopRoutes.state(server, id));
        ShopRoutes.ship(server, id);
        ShopRoutes.trace(server, id, "【南京】已到达南京转运中心");

        GoodsTraceActivity trace = open(GoodsTraceActivity.class, intent(GoodsTraceActivity.class).putExtra("RECORD_ID", id));
        View v = trace.getWindow().getDecorView();
        waitText(v, R.id.tv_order_company, "顺丰速运");
        assertTrue(text(v, R.id.tv_order_num).startsWith("SF"));
        // The trace shows two steps with the newest first, so the step added by ShopRoutes.trace
        // is at index 0.
        waitFor(() -> names(trace.findViewById(R.id.rv_goods_trace), R.id.tv_position, R.id.tv_position).size() == 2);
        assertEquals("【南京】已到达南京转运中心", names(trace.findViewById(R.id.rv_goods_trace), R.id.tv_position, R.id.tv_position).get(0));

        // Its review (as the order's review screen sends it) shows on the product's review page; the order is then done.
        call("/a/u/commodity/evaluateOrder/" + id, "{\"comment\":\"画面清晰\",\"commodityStar\":10,\"serviceStar\":8,\"expressStar\":6}");
        assertEquals(5, ShopRoutes.state(server, id));
        ShopDetailActivity detail = open(ShopDetailActivity.class, intent(ShopDetailActivity.class).putExtra("COMMODITY_INFO_ID", "104"));
        waitText(detail.getWindow().getDecorView(), R.id.tv_comment_count, "(1人)");
        assertEquals("好评率: 100.00%", text(detail.getWindow().getDecorView(), R.id.tv_comment_rate));
        assertTrue(call("/a/u/commodity/applyRefund", "{\"refundPrice\":\"10\",\"refundReason\":\"不想要了\",\"commodityStatus\":\"1\","
                + "\"commodityPurchaseRecord\":{\"id\":\"" + id + "\"}}").contains("该订单不能申请退款"));
    }

    /**
     * Uses the 310100 address. Goods 103 costs 219.00 with 0.00 postage and has 3 in stock, which
     * tests the stock limit and how a cancel restores stock. It also tests which actions an unpaid
     * order refuses and the postage for goods 111 in that city.
     */
    @Test
    public void orderRules_stockPostageByCityFreeShippingCancelAndOrderStates() throws Exception {
        signIn("310100");
        CommodityInfo few = new CommodityInfo("103");
        ShopOrderActivity order = open(ShopOrderActivity.class, intent(ShopOrderActivity.class).putExtra("GOODS_INFO", few));
        View v = order.getWindow().getDecorView();
        waitText(v, R.id.tv_total_price, "实付 ¥ 219.00");
        assertEquals("¥ 0.00", text(v, R.id.tv_express_fee));
        ((EditText) order.findViewById(R.id.et_count)).setText("4");
        waitText(v, R.id.tv_total_price, "实付 ¥ 876.00");
        order.findViewById(R.id.tv_submit).performClick();
        // Asking for 4 of 3 in stock is refused with a toast, and the screen stays open so the
        // count can be changed.
        waitToast("海康 200万半球摄像机 库存不足，仅剩 3 件");
        assertFalse(order.isFinishing());
        ((EditText) order.findViewById(R.id.et_count)).setText("3");
        order.findViewById(R.id.tv_submit).performClick();
        waitFor(order::isFinishing);
        String id = ShopRoutes.orderIds(server, userId).get(0);
        // Three units take the stock to 0 when the order is placed, before any payment.
        assertEquals(0, ShopRoutes.stock(server, "103"));
        assertTrue(call("/a/u/commodity/confirmOrder/" + id, null).contains("订单尚未发货"));
        assertTrue(call("/a/u/commodity/evaluateOrder/" + id, "{\"comment\":\"好\",\"commodityStar\":10,\"serviceStar\":10,\"expressStar\":10}")
                .contains("该订单不能评价"));
        // Cancelling the unpaid order sets state 6, puts the 3 units back and leaves no pending
        // payment record. A second cancel is refused because only unpaid orders can be cancelled.
        call("/a/u/commodity/cancelOrder/" + id, null);
        assertEquals(6, ShopRoutes.state(server, id));
        assertEquals(3, ShopRoutes.stock(server, "103"));
        assertTrue(server.store().<Map<String, server.Store.Payable>>table("payments", java.util.HashMap::new).isEmpty());
        assertTrue(call("/a/u/commodity/cancelOrder/" + id, null).contains("只有待付款的订单可以取消"));

        // Goods 111 to a 310100 address totals 51.00, so this checks postage for a product other
        // than 103 in the same city.
        ShopOrderActivity remote = open(ShopOrderActivity.class, intent(ShopOrderActivity.class).putExtra("GOODS_INFO", new CommodityInfo("111")));
        waitText(remote.getWindow().getDecorView(), R.id.tv_total_price, "实付 ¥ 51.00");
    }
}
