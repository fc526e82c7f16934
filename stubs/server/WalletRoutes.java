/*
 * Part of the stand-in for the app's HTTP server: wallets (personal and organisation accounts
 * with balance, margin, frozen and credit flows), top-up orders for Alipay / WeChat Pay (created
 * unpaid), withdrawal to a bound bank card, bank card binding, and paying the orders other areas
 * register with Store.payable(...) from the balance or through Alipay / WeChat Pay.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletRoutes implements XbsServer.Routes {

    /** Flow types as the app numbers them (STATE_TYPE): 1 balance, 2 margin, 3 frozen, 4 credit. */
    static final String[] TYPE_LABELS = {"", "账户余额", "保证金", "冻结资金", "信用额度"};
    static final BigDecimal ZERO = new BigDecimal("0.00");

    /** One account (gson writes it as the app's BalanceExtendInfo). */
    static class Account {
        String id;
        BigDecimal balance = ZERO, freezeBalance = ZERO, depositBalance = ZERO, creditPoint = ZERO;
        transient boolean org;
        transient JsonObject bank;
        transient final List<JsonObject> flows = new ArrayList<>();

        BigDecimal get(int type) {
            return type == 1 ? balance : type == 2 ? depositBalance : type == 3 ? freezeBalance : creditPoint;
        }

        void set(int type, BigDecimal v) {
            if (type == 1) balance = v;
            else if (type == 2) depositBalance = v;
            else if (type == 3) freezeBalance = v;
            else creditPoint = v;
        }
    }

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        for (String who : new String[]{"user", "org"}) {
            String a = "/a/u/" + who + "/account/";
            s.route("GET", a + "getAccountInfo", c -> c.ok(account(c, who)));
            s.route("GET", a + "accountFlowList/{type}/{page}/{size}", c -> flowList(c, account(c, who)));
            s.route("GET", a + "getAccountFlowDetail/{type}/{id}", c -> flowDetail(c, account(c, who)));
            s.route("GET", a + "getDefaultWithdrawBank", c -> c.ok(bankInfo(account(c, who))));
            s.route("POST", a + "withdraw2Bank", c -> withdraw(c, account(c, who)));
        }
        s.route("GET", "/a/u/user/account/getBalance", c -> c.ok(account(c, "user").balance));
        s.route("POST", "/a/u/user/account/aliRecharge", c -> c.ok(aliOrder(recharge(c), "账户充值")));
        s.route("POST", "/a/u/user/account/wxRecharge", c -> c.ok(Ctx.GSON.toJson(wxOrder(recharge(c), "账户充值"))));
        s.route("POST", "/a/u/user/setUserBankInfo", c -> setUserBank(c, null));
        s.route("POST", "/a/u/user/setUserBankInfo/{code}", c -> setUserBank(c, c.param("code")));
        s.route("POST", "/a/u/org/setBankInfo", this::setOrgBank);
        String r = "/a/u/repair/customer/procOperation/";
        s.route("GET", r + "getPayment/{id}", this::payment);
        s.route("POST", r + "balancePay/{id}", this::balancePay);
        s.route("POST", r + "aliPrePay/{id}", c -> c.ok(aliOrder(prePay(c), "维修服务费")));
        s.route("POST", r + "wxPrePay/{id}", c -> c.ok(wxOrder(prePay(c), "维修服务费")));
        s.route("POST", "/a/u/commodity/balancePay/{id}", this::balancePay);
        s.route("GET", "/a/u/commodity/aliPay/{id}", c -> c.ok(aliOrder(prePay(c), "商品订单")));
        s.route("GET", "/a/u/commodity/wxPay/{id}", c -> c.ok(wxOrder(prePay(c), "商品订单")));
    }

    // ---- accounts and flows

    /** The account under key "u:<userId>" or "o:<orgId>", made empty on first use. */
    static Account account(Store store, String key) {
        Map<String, Account> all = store.table("wallet.accounts", HashMap::new);
        return all.computeIfAbsent(key, k -> {
            Account a = new Account();
            a.id = store.nextId();
            a.org = k.startsWith("o:");
            return a;
        });
    }

    /** The amount of the type (1-4) on the account "u:<userId>" / "o:<orgId>". */
    public static BigDecimal balance(Store store, String key, int type) {
        synchronized (store) {
            return account(store, key).get(type);
        }
    }

    private Account account(Ctx c, String who) {
        return account(store, "user".equals(who) ? "u:" + c.userId
                : "o:" + c.user.getAsJsonObject("currentOrg").get("id").getAsString());
    }

    /**
     * Moves fee (signed) on the account's type (1-4), records the flow and returns it; refuses
     * what would take the balance below zero. Tests and other areas may call it (under the store's lock).
     */
    public static JsonObject post(Store store, String key, int type, BigDecimal fee, String issue, String billType,
                                  String billCode, String userId) {
        Account a = account(store, key);
        BigDecimal now = a.get(type).add(fee).setScale(2, RoundingMode.HALF_UP);
        if (now.signum() < 0) throw new Ctx.Fail("500", "余额不足");
        a.set(type, now);
        if (!a.org && type == 1) {
            JsonObject ext = store.users.get(key.substring(2)).getAsJsonObject("userExtendInfo");
            if (ext != null) ext.addProperty("balance", now);
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", store.nextId());
        f.addProperty("type", type);
        f.addProperty("expensesType", fee.signum() < 0 ? 2 : 1);
        f.addProperty("feeLabel", (fee.signum() < 0 ? "" : "+") + fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
        f.addProperty("changeIssue", issue);
        f.addProperty("billTypeLabel", billType);
        f.addProperty("billCode", billCode);
        f.addProperty("balanceTypeLabel", TYPE_LABELS[type]);
        f.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        f.addProperty("userId", userId);
        a.flows.add(0, f);
        return f;
    }

    private static int type(Ctx c) {
        String t = c.param("type");
        c.require(t.matches("[1-4]"), "流水类型错误");
        return Integer.parseInt(t);
    }

    private void flowList(Ctx c, Account a) {
        int type = type(c);
        int page = Integer.parseInt(c.param("page")), size = Integer.parseInt(c.param("size"));
        c.require(page >= 1 && size >= 1, "分页参数错误");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : a.flows) {
            if (f.get("type").getAsInt() == type) list.add(f);
        }
        List<JsonObject> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"id", "changeIssue", "createDate", "feeLabel"}) row.add(k, list.get(i).get(k));
            out.add(row);
        }
        c.ok(out);
    }

    private void flowDetail(Ctx c, Account a) {
        int type = type(c);
        for (JsonObject f : a.flows) {
            if (f.get("id").getAsString().equals(c.param("id")) && f.get("type").getAsInt() == type) {
                JsonObject d = f.deepCopy();
                d.addProperty("showUser", a.org);
                JsonObject u = store.users.get(f.get("userId").getAsString());
                if (a.org && u != null) {
                    JsonObject who = new JsonObject();
                    who.add("name", u.has("name") ? u.get("name") : u.get("loginName"));
                    d.add("user", who);
                }
                c.ok(d);
                return;
            }
        }
        throw c.fail("流水不存在");
    }

    /** A positive amount of at most two decimals from the body's totalFee. */
    static BigDecimal amount(Ctx c) {
        BigDecimal fee;
        try {
            fee = new BigDecimal(String.valueOf(c.str("totalFee")));
        } catch (NumberFormatException e) {
            throw c.fail("金额格式错误");
        }
        c.require(fee.signum() > 0, "金额必须大于0");
        c.require(fee.scale() <= 2, "金额最多两位小数");
        return fee.setScale(2, RoundingMode.HALF_UP);
    }

    // ---- bank cards and withdrawal

    private JsonObject bankInfo(Account a) {
        JsonObject b = new JsonObject();
        b.addProperty("hasBank", a.bank != null);
        if (a.bank != null) {
            b.add("bankCode", a.bank.get("bankAccount"));
            b.add("bankSubbranch", a.bank.get("bankSubbranch"));
            b.add("bankUserName", a.bank.get("bankName"));
            b.add("idCardNo", a.bank.get("idcardNo"));
            b.add("taxNo", a.bank.get("taxNo"));
        }
        return b;
    }

    private static String need(Ctx c, JsonObject o, String key, String msg) {
        JsonElement e = o == null ? null : o.get(key);
        String v = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        c.require(!v.isEmpty(), msg);
        return v;
    }

    private static JsonObject bank(Ctx c, JsonObject info) {
        JsonObject b = new JsonObject();
        b.addProperty("bankSubbranch", need(c, info, "bankSubbranch", "请填写开户支行名"));
        String account = need(c, info, "bankAccount", "请填写开户账号");
        c.require(account.matches("\\d{12,19}"), "银行卡号格式错误");
        b.addProperty("bankAccount", account);
        b.addProperty("bankName", need(c, info, "bankName", "请填写开户名"));
        return b;
    }

    /** A user whose verified mobile is the one posted needs no code; else the SMS code sent to it. */
    private void setUserBank(Ctx c, String code) {
        String name = need(c, c.obj(), "name", "请输入联系人");
        String mobile = need(c, c.obj(), "mobile", "请输入手机号");
        c.require(mobile.matches("1\\d{10}"), "手机号格式错误");
        JsonObject info = c.obj().getAsJsonObject("userExtendInfo");
        JsonObject b = bank(c, info);
        String idCard = need(c, info, "idcardNo", "请输入身份证号");
        c.require(idCard.matches("\\d{17}[\\dXx]"), "身份证号格式错误");
        b.addProperty("idcardNo", idCard);
        JsonElement known = c.user.get("mobile");
        if (known == null || !mobile.equals(known.getAsString())) {
            c.require(code != null && store.checkSms("user", mobile, code, true), "验证码错误");
            c.user.addProperty("mobile", mobile);
        }
        if (!c.user.has("name")) c.user.addProperty("name", name);
        account(c, "user").bank = b;
    }

    private void setOrgBank(Ctx c) {
        JsonObject b = bank(c, c.obj());
        b.addProperty("taxNo", need(c, c.obj(), "taxNo", "请填写企业税号"));
        account(c, "org").bank = b;
    }

    /** Needs a bound card and enough balance: the amount leaves the balance and is frozen until paid out. */
    private void withdraw(Ctx c, Account a) {
        BigDecimal fee = amount(c);
        c.require(!a.org || c.user.getAsJsonObject("currentOrg").get("withdrawAble").getAsBoolean(), "该组织不可提现");
        c.require(a.bank != null, "请先绑定银行卡");
        c.require(a.balance.compareTo(fee) >= 0, "余额不足，可提现余额为" + a.balance.toPlainString() + "元");
        String key = (a.org ? "o:" : "u:") + (a.org ? c.user.getAsJsonObject("currentOrg").get("id").getAsString() : c.userId);
        String bill = "W" + store.nextId();
        String card = a.bank.get("bankAccount").getAsString();
        String issue = "提现到银行卡(尾号" + card.substring(card.length() - 4) + ")";
        post(store, key, 1, fee.negate(), issue, "提现", bill, c.userId);
        post(store, key, 3, fee, issue, "提现", bill, c.userId);
    }

    // ---- top-up and order payment

    /** A trade handed to Alipay / WeChat Pay: a top-up (payable null) or a registered order. */
    static class Trade {
        String no, userId;
        BigDecimal amount;
        Store.Payable payable;
        boolean paid;
    }

    private Trade trade(String userId, BigDecimal amount, Store.Payable p) {
        Trade t = new Trade();
        t.no = "T" + store.nextId();
        t.userId = userId;
        t.amount = amount.setScale(2, RoundingMode.HALF_UP);
        t.payable = p;
        store.<Map<String, Trade>>table("wallet.trades", HashMap::new).put(t.no, t);
        return t;
    }

    private Trade recharge(Ctx c) {
        return trade(c.userId, amount(c), null);
    }

    private Store.Payable payable(Ctx c) {
        Store.Payable p = store.<Map<String, Store.Payable>>table("payments", HashMap::new).get(c.param("id"));
        c.require(p != null && p.userId.equals(c.userId), "订单不存在");
        c.require(!p.paid, "订单已支付");
        return p;
    }

    private Trade prePay(Ctx c) {
        Store.Payable p = payable(c);
        return trade(c.userId, p.amount, p);
    }

    /** The order string the Alipay SDK takes. */
    private static String aliOrder(Trade t, String subject) {
        String biz = "{\"out_trade_no\":\"" + t.no + "\",\"total_amount\":\"" + t.amount.toPlainString()
                + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        // The string carries no sign, sign_type, timestamp or version, which Alipay requires of a
        // real app payment order string, so the Alipay SDK cannot complete a payment with it.
        // Here, completion comes only through providerPaid.
        return "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + URLEncoder.encode(biz, StandardCharsets.UTF_8);
    }

    /** The prepay answer WeChat Pay's PayReq is built from (the app's WxPay). */
    private static JsonObject wxOrder(Trade t, String subject) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.no);
        o.addProperty("appId", "YOUR_WECHAT_APP_ID");
        o.addProperty("mchId", "YOUR_WX_MCH_ID");
        // The prepayId is made from the trade number rather than obtained from WeChat Pay's order
        // API, and sign below is a SHA-256 prefix rather than WeChat Pay's signature over the
        // request parameters. WeChat cannot accept this answer, so payment completes only through
        // providerPaid.
        o.addProperty("prepayId", "wx" + t.no);
        o.addProperty("packageValue", "Sign=WXPay");
        o.addProperty("nonceStr", Store.sha256(t.no).substring(0, 16));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("sign", Store.sha256(t.no + t.amount + subject).substring(0, 32).toUpperCase());
        return o;
    }

    private String payerKey(Store.Payable p) {
        return p.orgId == null ? "u:" + p.userId : "o:" + p.orgId;
    }

    /** What the pay screen shows for a repair order: the personal or the organisation account and the cost. */
    private void payment(Ctx c) {
        Store.Payable p = payable(c);
        Account a = account(store, payerKey(p));
        JsonObject info = new JsonObject();
        info.addProperty("balance", a.balance);
        JsonObject pay = new JsonObject();
        pay.addProperty("cost", p.amount.setScale(2, RoundingMode.HALF_UP));
        pay.add("info", info);
        JsonObject type = new JsonObject();
        type.add(p.orgId == null ? "personalPay" : "orgPay", pay);
        c.ok(type);
    }

    private void balancePay(Ctx c) {
        Store.Payable p = payable(c);
        post(store, payerKey(p), 1, p.amount.negate(), "余额支付", "订单支付", p.id, c.userId);
        paid(p);
    }

    private static void paid(Store.Payable p) {
        p.paid = true;
        if (p.onPaid != null) p.onPaid.run();
    }

    /**
     * What Alipay / WeChat Pay's notice of a completed payment does: a top-up is credited to the
     * balance, an order is marked paid. Only a test's own call plays that notice.
     */
    public static void providerPaid(Store store, String tradeNo) {
        synchronized (store) {
            Trade t = store.<Map<String, Trade>>table("wallet.trades", HashMap::new).get(tradeNo);
            if (t == null || t.paid) throw new IllegalStateException("no unpaid trade " + tradeNo);
            t.paid = true;
            if (t.payable == null) post(store, "u:" + t.userId, 1, t.amount, "账户充值", "充值", t.no, t.userId);
            else paid(t.payable);
        }
    }
}
