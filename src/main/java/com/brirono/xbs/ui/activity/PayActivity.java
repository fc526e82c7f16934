/*
 * Shows a payment screen for a task bill or a commodity order and pays it from an account balance,
 * with Alipay or with WeChat. The PAY_TYPE extra picks the source. Code 101 loads the bill's
 * payment info from the server, while 102 to 104 take the amount from the intent and then fetch
 * the user's balance. Both paths fill the shared balance and cost fields and set payMode. The
 * bottom sheet choices change payMode, and submitPay reads it to call one of three payWith
 * methods, each of which switches on payType again to build its endpoint. Alipay results come back
 * through payResultHandler, and a finished WeChat payment is picked up in onResume through the
 * static payFinished flag.
 */
package com.brirono.xbs.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.data.bean.OrgPay;
import com.brirono.xbs.data.bean.PayType;
import com.brirono.xbs.data.bean.PersonalPay;
import com.brirono.xbs.data.bean.WxPay;
import com.brirono.xbs.data.resp.PayResult;
import com.brirono.xbs.data.resp.PayTypeResp;
import com.brirono.xbs.data.resp.UserBalanceResp;
import com.brirono.xbs.data.resp.WxPayResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static, so it can be set without a reference to this activity. onResume reads it
     * only when payMode is 3 and clears it before finishing.
     */
    public static boolean payFinished;

    private TextView titleText;
    private TextView costMoneyText;
    private TextView payNameText;
    private TextView payHintText;
    private TextView allCostText;
    private TextView favourMoneyText;
    private TextView payCostText;
    private TextView vipPayText;
    private ImageView payIcon;

    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Copied from the PAY_TYPE extra, and -1 when the extra is absent. In that case no case in
     * initData, payWithBalance, payWithAli or payWithWx matches, so nothing is loaded or paid.
     */
    private int payType;

    /**
     * Starts at 0, which no case in submitPay matches, so the pay button does nothing until a load
     * callback or a sheet choice sets a mode.
     */
    private int payMode;//1.钱包支付｜企业支付; 2.支付宝支付; 3.微信支付;

    /**
     * Set only for payType 101 and used in every repairTaskBill endpoint; payId below is set only
     * for 102 to 104 and used in the commodity endpoints.
     */
    private String taskId;
    private String payId;


    /**
     * Stays null until a load callback runs, which is why the tv_vip_pay click checks for null.
     * Every choice compares balance with compareTo(cost) == 1, so the balance pays only when it is
     * strictly greater than cost: 50.00 against 50.00 gives 0 and falls back to Alipay.
     */
    private BigDecimal balance;

    private BigDecimal cost;

    /**
     * Set only in the organization branch of applyPayType; when it is empty, selectBalancePay
     * shows the person icon instead of loading an image.
     */
    private String logoUrl;
    /**
     * Holds "钱包" or "企业" once applyPayType runs; requestBalancePay reads it to decide whether the
     * cached user balance changes.
     */
    private String payName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initViews();
        initData();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));

        findView(R.id.tv_left).setOnClickListener(this);
        titleText = (TextView) findView(R.id.tv_center);
        titleText.setText("支  付");

        costMoneyText = (TextView) findView(R.id.tv_cost_money);

        payIcon = (ImageView) findView(R.id.iv_pay);
        payNameText = (TextView) findView(R.id.tv_pay_name);
        payHintText = (TextView) findView(R.id.tv_pay_hint);
        allCostText = (TextView) findView(R.id.tv_all_cost);
        favourMoneyText = (TextView) findView(R.id.tv_favour_money);
        payCostText = (TextView) findView(R.id.tv_pay_cost);

        // The sheet holds the Alipay, WeChat and balance choices; it starts hidden and rl_pay
        // toggles it.
        bottomSheetBehavior = BottomSheetBehavior.from((LinearLayout) findView(R.id.ll_pay_style));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        findView(R.id.rl_pay).setOnClickListener(this);
        findView(R.id.rl_favor).setOnClickListener(this);

        findView(R.id.tv_ali_pay).setOnClickListener(this);
        findView(R.id.tv_wx_pay).setOnClickListener(this);

        vipPayText = (TextView) findView(R.id.tv_vip_pay);
        vipPayText.setOnClickListener(this);

        findView(R.id.tv_pay_action).setOnClickListener(this);
    }

    private void initData() {
        // -1 is the default when the caller passed no PAY_TYPE.
        payType = getIntent().getIntExtra("PAY_TYPE", -1);

        switch (payType) {
            //任务账单支付
            case 101:
                titleText.setText("支  付");
                loadTaskPayment();
                break;
            //商品支付
            case 102:
            case 103:
            case 104:
                titleText.setText("我要支付");
                loadBalance();
                break;
        }
    }

    /**
     * 加载任务账单付款信息
     */
    private void loadTaskPayment() {
        taskId = getIntent().getStringExtra("TASK_ID");

        // The response is parsed as PayTypeResp and handed to applyPayType, which sets balance,
        // cost and the starting pay mode. An unparseable body leaves everything unset, so payMode
        // stays 0.
        httpClient.get(this, "a/u/repairTaskBill/operation/getPayment/" + taskId, new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                PayTypeResp resp = JsonUtils.fromJson(s, PayTypeResp.class);
                if (resp != null) {
                    PayType data = resp.getData();
                    applyPayType(data);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    /**
     * 加载用户余额
     */
    private void loadBalance() {
        payId = getIntent().getStringExtra("PAY_ID");
        // BigDecimal.valueOf goes through the double's shortest string form, so 12.5 becomes 12.5
        // rather than a long binary expansion. With no PAY_COST extra, cost is 0.
        double payCost = getIntent().getDoubleExtra("PAY_COST", 0);
        cost = BigDecimal.valueOf(payCost);

        // These texts show the raw double, e.g. "¥ 12.5元", before the balance request returns; the
        // hint is replaced once the balance arrives.
        payHintText.setText(String.format("余额:¥ %s", payCost));
        costMoneyText.setText("¥ " + payCost + "元");
        allCostText.setText("¥ " + payCost + "元");
        payCostText.setText("¥ " + payCost + "元");

        httpClient.get(this, "a/u/user/account/getBalance", new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                UserBalanceResp resp = JsonUtils.fromJson(s, UserBalanceResp.class);
                if (resp != null) {
                    // Caches the fetched balance in AppConfig for other screens. Null data is
                    // shown and treated as 0.00, so any positive cost then selects Alipay.
                    AppConfig.userBalance = resp.getData();
                    if (AppConfig.userBalance == null) {
                        payHintText.setText("余额：¥ 0.00");
                        balance = new BigDecimal("0.00");
                    } else {
                        payHintText.setText("余额：¥ " + AppConfig.userBalance.toString());
                        balance = AppConfig.userBalance;
                    }

                    // Sets mode 1 directly rather than through selectBalancePay. The icon and name
                    // views keep their layout state, and a later selectBalancePay call only hides
                    // the sheet because the mode is already 1.
                    if (balance.compareTo(cost) == 1) {
                        payMode = 1;
                    } else {
                        selectAliPay();
                    }
                } else {
                    // An unparseable response is treated like a zero balance: Alipay is chosen and
                    // the cache is left as it was.
                    payHintText.setText("余额：¥ 0.00");
                    balance = new BigDecimal("0.00");

                    selectAliPay();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_pay:
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                break;
            case R.id.rl_favor:
                showToast("您当前暂无优惠卷！");
                break;
            case R.id.tv_pay_action:
                submitPay();
                break;
            case R.id.tv_vip_pay:
                // balance is null until a load callback finishes. In that case, or when funds are
                // not strictly greater than cost, the choice switches to Alipay and tells the user
                // the balance is short.
                if (balance != null && balance.compareTo(cost) == 1) {
                    selectBalancePay();
                } else {
                    selectAliPay();
                    showToast("您的余额不足！");
                }
                break;
            case R.id.tv_ali_pay:
                selectAliPay();
                break;
            case R.id.tv_wx_pay:
                selectWxPay();
                break;
        }
    }

    private void selectBalancePay() {
        // Redraws the icon, name and hint only when the mode actually changes, but always hides
        // the sheet. The same pattern is used for Alipay and WeChat below.
        if (payMode != 1) {
            payMode = 1;
            if (isEmpty(logoUrl)) {
                payIcon.setImageResource(R.drawable.ic_pay_person);
            } else {
                Glide.with(this).load(logoUrl).into(payIcon);
            }
            payNameText.setText(payName);
            // Shows the BigDecimal as stored, e.g. a balance of 88.50 reads "余额: ¥ 88.50".
            payHintText.setText(String.format("余额: ¥ %s", balance));
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void selectAliPay() {
        if (payMode != 2) {
            payMode = 2;
            payIcon.setImageResource(R.drawable.ic_pay_ali);
            payNameText.setText("支付宝");
            payHintText.setText("支付宝安全支付");
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void selectWxPay() {
        if (payMode != 3) {
            payMode = 3;
            payIcon.setImageResource(R.drawable.ic_pay_wx);
            payNameText.setText("微信");
            payHintText.setText("微信安全支付");
        }
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void submitPay() {
        // Mode 0, set by no load or choice yet, matches no case, so the tap is ignored.
        switch (payMode) {
            case 1:
                payWithBalance();
                break;
            case 2:
                payWithAli();
                break;
            case 3:
                payWithWx();
                break;
        }
    }

    /**
     * When the response carries both a personal and an organization part, the personal part is
     * used. The organization branch changes the title, logo and name only when its balance
     * strictly exceeds the cost; otherwise it selects Alipay.
     */
    private void applyPayType(PayType payType) {
        if (payType != null) {
            OrgPay orgPay = payType.getOrgPay();
            PersonalPay personalPay = payType.getPersonalPay();
            if (personalPay != null) {
                titleText.setText("个人支付");
                payName = "钱包";
                // Personal payments take both balance and cost from the personal part, so the
                // comparison below uses the server's figures rather than any intent extra.
                balance = personalPay.getInfo().getBalance();

                cost = personalPay.getCost();
                if (balance.compareTo(cost) == 1) {
                    payMode = 1;
                } else {
                    selectAliPay();
                }
            } else if (orgPay != null) {
                balance = orgPay.getInfo().getBalance();

                cost = orgPay.getCost();
                if (balance.compareTo(cost) == 1) {
                    titleText.setText("企业支付");

                    logoUrl = orgPay.getInfo().getLogoUrl();
                    Glide.with(this).load(logoUrl).into(payIcon);

                    payName = "企业";
                    payNameText.setText(payName);
                    vipPayText.setText("企  业");

                    payMode = 1;
                } else {
                    selectAliPay();
                }
            }

            // Runs after either branch, so this balance text replaces the "支付宝安全支付" hint that
            // selectAliPay may have set just above.
            payHintText.setText(String.format("余额：¥ %s", balance));

            costMoneyText.setText("¥ " + cost + "元");
            allCostText.setText("¥ " + cost + "元");
            payCostText.setText("¥ " + cost + "元");

            // Runs after either branch, so the option reads "钱  包" even after the organization
            // branch set "企  业".
            vipPayText.setText("钱  包");
        }
    }

    /**
     * 钱包支付
     */
    private void payWithBalance() {
        // Each payType maps to its own balance endpoint. Task bills and commodity orders differ
        // only in URL and in how the cached balance is updated afterwards.
        switch (payType) {
            case 101:
                requestBalancePay("a/u/repairTaskBill/operation/balancePay/" + taskId);
                break;
            case 102:
            case 103:
            case 104:
                requestCommodityBalancePay("a/u/commodity/balancePay/" + payId);
                break;
        }
    }

    private void requestBalancePay(String url) {
        httpClient.post(this, url, "{}", new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                showToast("支付成功！");
                // Only personal wallet payments update the cached user balance, e.g. 100.00 minus
                // 30.00 leaves 70.00. Organization payments leave the cache untouched.
                if ("钱包".equals(payName)) {
                    AppConfig.userBalance = balance.subtract(cost);
                }
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void requestCommodityBalancePay(String url) {
        httpClient.post(this, url, "{}", new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                showToast("支付成功！");
                // Commodity payments always subtract, so with balance 100.00 and cost 30.00 the
                // cache becomes 70.00.
                AppConfig.userBalance = balance.subtract(cost);
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    /**
     * 处理支付宝支付结果
     */
    @SuppressLint("HandlerLeak")
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both Alipay threads send what 0 with the result map from payV2; other values are
            // ignored.
            switch (msg.what) {
                case 0:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only a status equal to "9000" counts as success and closes the screen. Any
                    // other status just shows a toast and leaves the screen open, so the user can
                    // pay again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        finish();
                    } else {
                        showToast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     */
    private void payWithAli() {
        switch (payType) {
            case 101:
                requestAliPay("a/u/repairTaskBill/operation/aliPay/" + taskId);
                break;
            case 102:
            case 103:
            case 104:
                requestCommodityAliPay("a/u/commodity/aliPay/" + payId);
                break;
        }
    }


    private void requestAliPay(String url) {
        // Task bills request the signed order with POST and an empty JSON body; the commodity
        // variant below uses GET.
        httpClient.post(this, url, "{}", new HttpCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The "data" member must hold the order string for the SDK. A missing key
                    // throws a JSONException, which is caught below and only printed, so the user
                    // sees no message.
                    Object data = jsonObject.get("data");

                    final String orderInfo = (String) data;   // 订单信息
                    Runnable payRun = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(PayActivity.this);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            // payV2 blocks until the Alipay flow returns, so it runs on its own
                            // thread. The result is posted to payResultHandler so the toast and
                            // finish happen on the main thread that created the handler.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            payResultHandler.sendMessage(msg);
                        }
                    };

                    // 异步调用
                    Thread payThread = new Thread(payRun);
                    payThread.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }

    private void requestCommodityAliPay(String url) {
        if (!TextUtils.isEmpty(url)) {
            httpClient.get(this, url, new HttpCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Object data = jsonObject.get("data");

                        final String orderInfo = (String) data;   // 订单信息
                        Runnable payRun = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(PayActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = result;
                                payResultHandler.sendMessage(msg);
                            }
                        };

                        // 异步调用
                        Thread payThread = new Thread(payRun);
                        payThread.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    /**
     * 微信支付
     */
    private void payWithWx() {
        switch (payType) {
            case 101:
                requestWxPay("a/u/repairTaskBill/operation/wxPay/" + taskId);
                break;
            case 102:
            case 103:
            case 104:
                requestCommodityWxPay("a/u/commodity/wxPay/" + payId);
                break;
        }
    }

    private void requestWxPay(String url) {
        final IWXAPI wxApi;
        // The WeChat API object is created and registered per call. Both the app install and API
        // support must pass before the server is asked for a prepay order; otherwise only a toast
        // is shown and no request is made.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
        boolean wxReady = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();

        if (!wxReady) {
            showToast("您还没有安装微信客户端");
        } else {
            httpClient.post(this, url, "{}", new HttpCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    WxPayResp resp = JsonUtils.fromJson(s, WxPayResp.class);
                    if (resp != null) {
                        WxPay wxPay = resp.getData();

                        // Each PayReq field is copied from the server's response, including the
                        // signature, so this client computes no signature itself.
                        PayReq req = new PayReq();
                        req.appId = wxPay.getAppId();
                        req.partnerId = wxPay.getMchId();
                        req.prepayId = wxPay.getPrepayId();
                        req.packageValue = wxPay.getPackageValue();
                        req.nonceStr = wxPay.getNonceStr();
                        req.timeStamp = wxPay.getTimestamp();
                        req.sign = wxPay.getSign();

                        // sendReq only hands the request to the WeChat app. No result comes back
                        // here, and completion is handled in onResume through payFinished.
                        wxApi.sendReq(req);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    handleError(response);
                }
            });
        }
    }

    private void requestCommodityWxPay(String url) {
        if (!TextUtils.isEmpty(url)) {
            final IWXAPI wxApi;
            wxApi = WXAPIFactory.createWXAPI(context, null);
            wxApi.registerApp("YOUR_WX_APP_ID");
            // This path checks only that WeChat is installed, not isWXAppSupportAPI, and it
            // fetches the order with GET.
            boolean wxInstalled = wxApi.isWXAppInstalled();
            if (!wxInstalled) {
                showToast("您还没有安装微信客户端");
            } else {
                httpClient.get(this, url, new HttpCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        WxPayResp resp = JsonUtils.fromJson(s, WxPayResp.class);
                        if (resp != null) {
                            WxPay wxPay = resp.getData();

                            PayReq req = new PayReq();
                            req.appId = wxPay.getAppId();
                            req.partnerId = wxPay.getMchId();
                            req.prepayId = wxPay.getPrepayId();
                            req.packageValue = wxPay.getPackageValue();
                            req.nonceStr = wxPay.getNonceStr();
                            req.timeStamp = wxPay.getTimestamp();
                            req.sign = wxPay.getSign();

                            wxApi.sendReq(req);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        handleError(response);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // Finishes only when the flag is set and WeChat was the chosen mode. The flag is shared by
        // every instance, so it is cleared first; otherwise the next payment screen would close as
        // soon as it resumes.
        if (payFinished && payMode == 3) {
            payFinished = false;
            finish();
        }
        super.onResume();
    }
}
