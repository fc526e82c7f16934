/*
 * Tests the wallet area against the test server's ledger. Each account key ("u:" plus the user id
 * for personal, "o:" plus the org id for the organisation) has balances per numeric type; the
 * wallet screen shows types 1 to 4 as account, margin, frozen and credit. post writes ledger
 * entries straight into the store. Screens are then opened and polled until they show the server's
 * amounts, and balance reads the store to confirm what the server kept. Top-ups go through the
 * static PayTask, whose payer and recorded orders are reset after every test. userId must be set,
 * by signInNew or directly, before signIn is called.
 */
package com.brirono.xbs.ui.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.HttpsContext;
import com.brirono.xbs.AppTestBase;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.service.LoginManager;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.fragment.MeFragment;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import billing.PayTask;
import server.Store;
import server.UserRoutes;
import server.WalletRoutes;

public class WalletJobsTest extends AppTestBase {

    private static final String PHONE = "13800000006";
    /**
     * Set before signing in; signIn only returns it.
     */
    private String userId;

    /**
     * PayTask's payer and order list are static, so they are reset after each test to keep one
     * test's payer and orders from reaching the next.
     */
    @After
    public void resetPayer() {
        PayTask.payer = null;
        PayTask.orders.clear();
    }

    /** Signs in through LoginManager as the app does; returns the user id. */
    private String signIn(String login) {
        new LoginManager(RuntimeEnvironment.getApplication()).setLoginName(login).setPassword("secret1").login();
        // Waits only for the login flag, so the caller must have created the account and set
        // userId beforehand.
        waitFor(() -> HttpsContext.isLogin);
        return userId;
    }

    private String signInNew() {
        userId = server.addUser(PHONE, "secret1");
        return signIn(PHONE);
    }

    private void post(String key, int type, String fee, String issue) {
        // Writes to the store under the store's lock, as the other direct store writes here do.
        // The amount string is parsed exactly as a BigDecimal, and the issue string is the entry's
        // label.
        synchronized (server.store()) {
            WalletRoutes.post(server.store(), key, type, new BigDecimal(fee), issue, "测试", "B1", userId);
        }
    }

    private BigDecimal balance(String key, int type) {
        return WalletRoutes.balance(server.store(), key, type);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private String orgId() {
        // Reads the user's current organisation from the store; a user without currentOrg fails
        // with a NullPointerException.
        return server.store().users.get(userId).getAsJsonObject("currentOrg").get("id").getAsString();
    }

    private static List<View> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_deal);
        // Exact measure specs of 1080 by 20000 make the list lay out every loaded row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Keeps only children that have a money view, so any child without one is not counted
            // as a statement row.
            if (rv.getChildAt(i).findViewById(R.id.tv_deal_money) != null) rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void job28_walletShowsPersonalAndOrgBalances() {
        signInNew();
        // Ledger set-up: 120.50 account, 30 margin, 5 frozen and 1000 credit for the user, plus
        // 8000 for the organisation. Amounts show with two decimals, for example 30 becomes
        // "30.00".
        post("u:" + userId, 1, "120.50", "充值");
        post("u:" + userId, 2, "30", "保证金");
        post("u:" + userId, 3, "5", "冻结");
        post("u:" + userId, 4, "1000", "授信");
        post("o:" + orgId(), 1, "8000", "收款");
        MyWalletActivity wallet = open(MyWalletActivity.class, intent(MyWalletActivity.class));
        waitFor(() -> text(wallet, R.id.tv_account_money).equals("¥ 120.50"));
        assertEquals("30.00", text(wallet, R.id.tv_margin_money));
        assertEquals("5.00", text(wallet, R.id.tv_frozen_money));
        assertEquals("1000.00", text(wallet, R.id.tv_credit_money));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.btn_charge).getVisibility());
        // Loading the personal wallet also caches the account balance in AppConfig.
        assertEquals(new BigDecimal("120.50"), AppConfig.walletBalance);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The organisation wallet entry on the me tab starts the wallet screen in organisation
        // mode.
        page(main, MeFragment.class).findViewById(R.id.tv_me_org_wallet).performClick();
        MyWalletActivity org = open(MyWalletActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> text(org, R.id.tv_account_money).equals("¥ 8000.00"));
        // The organisation wallet hides the recharge button. Its credit shows 0.00 because no type
        // 4 entry was posted for it.
        assertEquals(View.GONE, org.findViewById(R.id.btn_recharge).getVisibility());
        assertEquals("0.00", text(org, R.id.tv_credit_money));
    }

    @Test
    public void job29_statementsPageEachTypeAndOpenDetail() {
        signInNew();
        // Twelve account entries of 1 to 12. The frozen entry is type 3 and must not appear in the
        // type 1 list.
        for (int i = 1; i <= 12; i++) post("u:" + userId, 1, String.valueOf(i), "充值" + i);
        post("u:" + userId, 3, "7", "冻结");
        PayStatementActivity list = open(PayStatementActivity.class,
                intent(PayStatementActivity.class).putExtra("STATE_TYPE", 1));
        waitFor(() -> rows(list).size() == 10);
        // Statements are newest first, so row 0 is the last posting (12) and shows as income
        // "+12.00".
        assertEquals("充值12", rowText(rows(list).get(0), R.id.tv_deal_tool));
        assertEquals("+12.00", rowText(rows(list).get(0), R.id.tv_deal_money));
        list.onLoadMore();
        // Idling the main looper for two seconds runs delayed posts from load-more before the
        // second page is polled for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(list).size() == 12);
        // The last of the 12 rows is the first posting.
        assertEquals("充值1", rowText(rows(list).get(11), R.id.tv_deal_tool));

        PayStatementActivity frozen = open(PayStatementActivity.class,
                intent(PayStatementActivity.class).putExtra("STATE_TYPE", 3));
        waitFor(() -> rows(frozen).size() == 1);
        // Tapping the only frozen row starts the detail screen, which is built from that intent.
        rows(frozen).get(0).performClick();
        Intent next = shadowOf(frozen).getNextStartedActivity();
        assertEquals(PayStatementDetailActivity.class.getName(), next.getComponent().getClassName());
        PayStatementDetailActivity detail = open(PayStatementDetailActivity.class, next);
        waitFor(() -> text(detail, R.id.tv_deal_extend).equals("冻结"));
        assertEquals("冻结资金", text(detail, R.id.tv_deal_type));
        assertEquals("收入", text(detail, R.id.tv_account_type));
        assertEquals("+7.00", text(detail, R.id.tv_account_money));
        // The user row of the detail screen is hidden for this entry.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_deal_user).getVisibility());
    }

    /** The order number inside an Alipay order string. */
    private static String tradeNo(String order) {
        // URL-decodes the order string, then captures the word characters of its JSON out_trade_no
        // value. The assertion fails when the field is missing.
        Matcher m = Pattern.compile("\"out_trade_no\":\"(\\w+)\"").matcher(URLDecoder.decode(order, StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void job30_topUpReachesAlipayAndWechatAndEndsUnpaid() {
        signInNew();
        // A prior balance of 50 lets the test confirm that failed payments leave the balance
        // unchanged.
        post("u:" + userId, 1, "50", "充值");
        RechargeActivity recharge = open(RechargeActivity.class, intent(RechargeActivity.class));
        type(recharge, R.id.et_recharge, "10.00");
        recharge.findViewById(R.id.btn_recharge).performClick();
        // With PayTask.payer left null, the Alipay payment comes back as failed.
        waitToast("支付失败");
        assertEquals(1, PayTask.orders.size());
        // Exactly one order string was handed to PayTask, and it carries the typed amount as
        // "10.00".
        assertTrue(URLDecoder.decode(PayTask.orders.get(0), StandardCharsets.UTF_8).contains("\"total_amount\":\"10.00\""));
        // After the failure the amount field is enabled again so the user can retry.
        assertTrue(recharge.findViewById(R.id.et_recharge).isEnabled());
        assertEquals(new BigDecimal("50.00"), balance("u:" + userId, 1));

        // Switching to WeChat changes the pay label. Without a client installed the attempt ends
        // in a toast and the screen stays open.
        recharge.findViewById(R.id.tv_wx_pay).performClick();
        assertEquals("微 信", text(recharge, R.id.tv_recharge));
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitToast("您还没有安装微信客户端");
        assertEquals(new BigDecimal("50.00"), balance("u:" + userId, 1));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void topUpPaidByTheTestsOwnPayerCreditsTheBalance() {
        signInNew();
        // The payer marks the trade paid on the server, then returns "9000", which the app takes
        // as paid (the screen finishes below).
        PayTask.payer = order -> {
            WalletRoutes.providerPaid(server.store(), tradeNo(order));
            return "9000";
        };
        RechargeActivity recharge = open(RechargeActivity.class, intent(RechargeActivity.class));
        // The amount "25.5" is credited as 25.50 both in AppConfig and on the server.
        type(recharge, R.id.et_recharge, "25.5");
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor(recharge::isFinishing);
        assertEquals(new BigDecimal("25.50"), AppConfig.walletBalance);
        assertEquals(new BigDecimal("25.50"), balance("u:" + userId, 1));
    }

    @Test
    public void topUpAmountRules() {
        signInNew();
        RechargeActivity recharge = open(RechargeActivity.class, intent(RechargeActivity.class));
        recharge.findViewById(R.id.btn_recharge).performClick();
        // An empty amount and a zero amount are refused with a toast at once.
        assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_recharge, "0.00");
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertEquals("充值金额必须大于0！", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.et_recharge, "1.234");
        recharge.findViewById(R.id.btn_recharge).performClick();
        // An amount with three decimals is refused after a wait. The field stays enabled and no
        // order reaches PayTask for any of the three cases.
        waitToast("金额最多两位小数");
        assertTrue(recharge.findViewById(R.id.et_recharge).isEnabled());
        assertTrue(PayTask.orders.isEmpty());
    }

    /** Binds a personal card through the card screen (the user's own verified mobile needs no code). */
    private void bindCardOnScreen(Intent toCard) {
        // With AppConfig.mobile equal to the signed-in phone, the card screen needs no SMS code.
        AppConfig.mobile = PHONE;
        AddUserBankCardActivity card = open(AddUserBankCardActivity.class, toCard);
        type(card, R.id.et_user_name, "张三");
        type(card, R.id.et_bank, "招商银行深圳分行");
        type(card, R.id.et_account, "6225880012345678");
        type(card, R.id.et_name, "张三");
        type(card, R.id.et_id_card, "440301199001011234");
        card.findViewById(R.id.tv_right).performClick();
        waitFor(card::isFinishing);
    }

    @Test
    public void job31_withdrawLowersBalanceAddsFlowsAndRefusesMoreThanTheBalance() {
        signInNew();
        post("u:" + userId, 1, "100", "充值");
        MyWalletActivity wallet = open(MyWalletActivity.class, intent(MyWalletActivity.class));
        waitFor(() -> text(wallet, R.id.tv_account_money).equals("¥ 100.00"));
        wallet.findViewById(R.id.btn_charge).performClick();
        // With no card bound yet, the withdraw button opens the card screen for a result instead
        // of the withdraw screen.
        waitFor(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        Intent toCard = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(AddUserBankCardActivity.class.getName(), toCard.getComponent().getClassName());

        bindCardOnScreen(toCard);
        // The extra 20 is posted after the card is bound, so the wallet showing 120.00 proves that
        // it reloads on the card screen's result.
        post("u:" + userId, 1, "20", "充值");
        // The OK result carries no data; the wallet only needs the result code to reload.
        shadowOf(wallet).receiveResult(toCard, Activity.RESULT_OK, null);
        waitFor(() -> text(wallet, R.id.tv_account_money).equals("¥ 120.00"));
        wallet.findViewById(R.id.btn_charge).performClick();
        // With a card bound, the button starts the withdraw screen and closes the wallet.
        waitFor(wallet::isFinishing);
        Intent toWithdraw = shadowOf(wallet).getNextStartedActivity();
        // The card number typed on the card screen reaches the withdraw screen as BANK_CODE.
        assertEquals("6225880012345678", toWithdraw.getStringExtra("BANK_CODE"));
        WithdrawActivity withdraw = open(WithdrawActivity.class, toWithdraw);
        View button = withdraw.findViewById(R.id.btn_balance_withdraw);
        // 120.01 exceeds the 120.00 balance by a cent, so the button turns off and a warning
        // shows. A valid 30 turns the button back on.
        type(withdraw, R.id.edit_withdraw, "120.01");
        assertFalse(button.isEnabled());
        assertEquals("金额已超过可提现余额", text(withdraw, R.id.tv_balance));
        type(withdraw, R.id.edit_withdraw, "30");
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor(withdraw::isFinishing);
        // The withdrawal moves 30 from the account (120 to 90) into the frozen type (0 to 30).
        assertEquals(new BigDecimal("90.00"), balance("u:" + userId, 1));
        assertEquals(new BigDecimal("30.00"), balance("u:" + userId, 3));

        PayStatementActivity flows = open(PayStatementActivity.class,
                intent(PayStatementActivity.class).putExtra("STATE_TYPE", 1));
        // The three rows are the 100 top-up, the 20 top-up and the withdrawal, newest first. The
        // withdrawal's row names the card by its last four digits.
        waitFor(() -> rows(flows).size() == 3);
        assertEquals("提现到银行卡(尾号5678)", rowText(rows(flows).get(0), R.id.tv_deal_tool));
        assertEquals("-30.00", rowText(rows(flows).get(0), R.id.tv_deal_money));

        // A screen opened with the old balance (120.00) lets 100 through; the server refuses it.
        WithdrawActivity stale = open(WithdrawActivity.class, toWithdraw);
        // The server checks against its own balance of 90.00 and refuses the 100. The screen stays
        // open and the balance is unchanged.
        type(stale, R.id.edit_withdraw, "100");
        stale.findViewById(R.id.btn_balance_withdraw).performClick();
        waitToast("余额不足，可提现余额为90.00元");
        assertFalse(stale.isFinishing());
        assertEquals(new BigDecimal("90.00"), balance("u:" + userId, 1));
        // A lone decimal point is no amount: the screen stays and the button turns off.
        type(stale, R.id.edit_withdraw, ".");
        assertFalse(stale.findViewById(R.id.btn_balance_withdraw).isEnabled());
    }

    @Test
    public void job32_bindPersonalCardWithSmsCodeAndOrgCard() {
        Store store = server.store();
        synchronized (store) {
            // The user is created with no mobile, so the card screen must ask for a phone number
            // and an SMS code.
            userId = store.newUser("qq_user6", null, "secret1").get("id").getAsString();
        }
        signIn("qq_user6");
        assertTrue(AppConfig.mobile == null || AppConfig.mobile.isEmpty());
        AddUserBankCardActivity card = open(AddUserBankCardActivity.class, intent(AddUserBankCardActivity.class));
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_auth).getVisibility());
        type(card, R.id.et_user_name, "李四");
        type(card, R.id.et_phone, "13900000006");
        type(card, R.id.et_bank, "建设银行广州支行");
        type(card, R.id.et_account, "6217000012340006");
        type(card, R.id.et_name, "李四");
        type(card, R.id.et_id_card, "44010619900101123X");
        type(card, R.id.et_auth_code, "000000");
        card.findViewById(R.id.tv_right).performClick();
        // A made-up code is refused by the server before any code has been sent.
        waitToast("验证码错误");
        card.findViewById(R.id.btn_auth_code).performClick();
        // Requesting a code makes the test server record it for the phone, and the test types that
        // recorded code back in.
        waitFor(() -> server.lastSmsCode("13900000006") != null);
        type(card, R.id.et_auth_code, server.lastSmsCode("13900000006"));
        card.findViewById(R.id.tv_right).performClick();
        waitFor(card::isFinishing);
        // Binding with a verified code saves the phone as the user's mobile on the server.
        assertEquals("13900000006", store.users.get(userId).get("mobile").getAsString());

        JsonObject org = UserRoutes.joinNewOrg(store, userId, "维修有限公司", "维修");
        synchronized (store) {
            // The organisation is made the user's current one in the store, so the wallet screen
            // in organisation mode uses it.
            store.users.get(userId).add("currentOrg", org);
        }
        post("o:" + org.get("id").getAsString(), 1, "500", "收款");
        // WALLET_TYPE true opens the organisation wallet, whose first withdraw tap leads to the
        // organisation card screen.
        MyWalletActivity wallet = open(MyWalletActivity.class, intent(MyWalletActivity.class).putExtra("WALLET_TYPE", true));
        waitFor(() -> text(wallet, R.id.tv_account_money).equals("¥ 500.00"));
        wallet.findViewById(R.id.btn_charge).performClick();
        waitFor(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        Intent toCard = shadowOf(wallet).getNextStartedActivityForResult().intent;
        AddOrgBankCardActivity orgCard = open(AddOrgBankCardActivity.class, toCard);
        type(orgCard, R.id.et_bank, "工商银行深圳分行");
        type(orgCard, R.id.et_account, "6222020012345678");
        type(orgCard, R.id.et_name, "维修有限公司");
        orgCard.findViewById(R.id.tv_right).performClick();
        // A missing tax number is refused with a toast at once, before any request.
        assertEquals("请填写企业税号", ShadowToast.getTextOfLatestToast());
        type(orgCard, R.id.et_tax, "91440300MA5XXXXX1X");
        orgCard.findViewById(R.id.tv_right).performClick();
        waitFor(orgCard::isFinishing);

        shadowOf(wallet).receiveResult(toCard, Activity.RESULT_OK, null);
        wallet.findViewById(R.id.btn_charge).performClick();
        waitFor(wallet::isFinishing);
        Intent toWithdraw = shadowOf(wallet).getNextStartedActivity();
        assertEquals("工商银行深圳分行", toWithdraw.getStringExtra("BANK_NAME"));
        // The withdraw intent carries the organisation card's bank name and keeps organisation
        // mode.
        assertTrue(toWithdraw.getBooleanExtra("WALLET_TYPE", false));
    }

    private Store.Payable payable(String orgId, String amount, AtomicBoolean onPaid) {
        // Creates a payable order in the store with a fresh id for the user and the org (null for
        // a personal order). When the order is paid, the callback sets the flag.
        return server.store().payable(server.store().nextId(), userId, orgId, new BigDecimal(amount), () -> onPaid.set(true));
    }

    private static Intent payIntent(int type, String id, double cost) {
        // Type 101 passes the id as SERVICE_ID and any other type as PAY_ID. For example, type 102
        // with an order id and 35.5 puts the id under PAY_ID and 35.5 under PAY_COST.
        return intent(PayActivity.class).putExtra("PAY_TYPE", type).putExtra(type == 101 ? "SERVICE_ID" : "PAY_ID", id)
                .putExtra("PAY_COST", cost);
    }

    @Test
    public void job33_payAnOrderFromTheBalanceAfterAlipayAndWechatEndUnpaid() {
        signInNew();
        post("u:" + userId, 1, "20", "充值");
        AtomicBoolean shipped = new AtomicBoolean();
        Store.Payable order = payable(null, "35.50", shipped);
        PayActivity pay = open(PayActivity.class, payIntent(102, order.id, 35.5));
        // The screen opens with Alipay selected.
        waitFor(() -> "支付宝".equals(text(pay, R.id.tv_pay_name)));
        pay.findViewById(R.id.tv_vip_pay).performClick();
        // A balance of 20 is below the 35.50 order, so choosing balance payment is refused with a
        // toast.
        assertEquals("您的余额不足！", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.tv_pay_action).performClick();
        waitToast("支付失败");
        assertTrue(URLDecoder.decode(PayTask.orders.get(0), StandardCharsets.UTF_8).contains("\"total_amount\":\"35.50\""));
        pay.findViewById(R.id.tv_wx_pay).performClick();
        pay.findViewById(R.id.tv_pay_action).performClick();
        waitToast("您还没有安装微信客户端");
        // Neither failed provider payment marks the order paid.
        assertFalse(order.paid);

        post("u:" + userId, 1, "80", "充值");
        PayActivity again = open(PayActivity.class, payIntent(102, order.id, 35.5));
        // 20 + 80 = 100 is enough, and the new screen shows the balance of 100.00.
        waitFor(() -> text(again, R.id.tv_pay_hint).equals("余额：¥ 100.00"));
        again.findViewById(R.id.tv_pay_action).performClick();
        waitFor(again::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(order.paid && shipped.get());
        // Paying from the balance leaves 100 - 35.50 = 64.50, and the order's callback has run.
        assertEquals(new BigDecimal("64.50"), balance("u:" + userId, 1));
    }

    /**
     * Bus message types received while this test object is registered with EventBus.
     */
    private final List<String> busTypes = new ArrayList<>();

    /**
     * Only receives messages inside the repair-order test, which registers and unregisters this
     * object.
     */
    @Subscribe
    public void onBusMsg(BusMsg msg) {
        busTypes.add(msg.getBusType());
    }

    @Test
    public void repairOrderPaysFromTheOrgAccountAndTheServerRefusesLowBalanceAndRepeats() {
        signInNew();
        JsonObject org = UserRoutes.joinNewOrg(server.store(), userId, "维修有限公司", "维修");
        String orgId = org.get("id").getAsString();
        post("o:" + orgId, 1, "300", "收款");
        AtomicBoolean done = new AtomicBoolean();
        Store.Payable order = payable(orgId, "120", done);
        EventBus.getDefault().register(this);
        try {
            // Type 101 is sent with cost 0, and the screen shows the 120.00 it gets from the
            // server for the order.
            PayActivity pay = open(PayActivity.class, payIntent(101, order.id, 0));
            waitFor(() -> "企业支付".equals(text(pay, R.id.tv_center)));
            assertEquals("¥ 120.00元", text(pay, R.id.tv_pay_cost));
            // Taking 250 out leaves 50, so the server refuses the 120 payment even though the
            // screen was opened with 300.
            post("o:" + orgId, 1, "-250", "转出");
            pay.findViewById(R.id.tv_pay_action).performClick();
            waitToast("余额不足");
            assertFalse(order.paid);

            // Restoring 250 brings the balance back to 300, and a new screen pays the order: 300 -
            // 120 = 180.
            post("o:" + orgId, 1, "250", "转入");
            PayActivity again = open(PayActivity.class, payIntent(101, order.id, 0));
            waitFor(() -> "企业支付".equals(text(again, R.id.tv_center)));
            again.findViewById(R.id.tv_pay_action).performClick();
            waitFor(again::isFinishing);
            // A successful service payment posts a bus message of type "service".
            assertTrue(busTypes.contains("service"));
            assertTrue(order.paid && done.get());
            assertEquals(new BigDecimal("180.00"), balance("o:" + orgId, 1));
            // An organisation payment leaves the personal account at 0.00.
            assertEquals(new BigDecimal("0.00"), balance("u:" + userId, 1));
            // The cached personal wallet balance is left as it was by an org payment.
            assertEquals(new BigDecimal("0.00"), AppConfig.walletBalance);

            open(PayActivity.class, payIntent(101, order.id, 0));
            // Paying the same order again is refused by the server as already paid.
            waitToast("订单已支付");
        } finally {
            // Unregistering in finally keeps this test object off the shared EventBus even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
