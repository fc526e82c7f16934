/*
 * Shows a payment screen for one order, picks a payment mode, and runs the payment through the
 * wallet balance, Alipay or WeChat Pay. onCreate reads the intent: business type 101 loads a
 * payment breakdown by service id, while types 102 to 104 take a pay id and cost from the intent
 * and fetch the user balance. Either path sets balance and cost, and chooses mode 1 only when
 * balance is strictly above cost, otherwise Alipay. The pay button dispatches on payMode and
 * businessType to one of six request methods. Success finishes the screen, and for type 101 it
 * also posts a "service" event that this registered activity receives too.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.PayTask;
import com.bumptech.glide.Glide;
import com.brirono.common.ThreadManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.pay.OrgPay;
import com.brirono.xbs.bean.pay.PayResult;
import com.brirono.xbs.bean.pay.PayType;
import com.brirono.xbs.bean.pay.PersonalPay;
import com.brirono.xbs.bean.pay.WxPay;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fields balance, cost and payMode are written by the loading callbacks and read when the user
 * taps pay, so paying before the first response sees payMode 0 and does nothing.
 */
public class PayActivity extends AppBaseActivity implements View.OnClickListener {

    private ImageView payIconView;
    private TextView titleText, costMoneyText, payNameText, payHintText, allCostText, favourMoneyText, payCostText, vipPayText;
    private BottomSheetBehavior payStyleSheet;

    /**
     * logoUrl is set only in the organisation branch of showPayType. payName is the label checked
     * after a repair balance payment. serviceId feeds the type 101 endpoints and payId those of
     * types 102 to 104.
     */
    private String logoUrl, payName, serviceId, payId;
    /**
     * Both stay null until a response arrives. They are compared with compareTo, so values that
     * differ only in scale, such as 35.5 and 35.50, count as equal.
     */
    private BigDecimal balance, cost;
    private int businessType;
    // 支付方式 : 1 余额   2 支付宝  3 微信
    private int payMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Views must be bound before initData, because loadBalanceThenPay writes payHintText and
        // the price texts synchronously.
        initViews();
        initData();
        // Registered so onBusMsg can close the screen; onDestroy undoes this.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.tv_left).setOnClickListener(this);

        titleText = findViewById(R.id.tv_center);
        titleText.setText("支  付");

        costMoneyText = findViewById(R.id.tv_cost_money);
        payIconView = findViewById(R.id.iv_pay);
        payNameText = findViewById(R.id.tv_pay_name);
        payHintText = findViewById(R.id.tv_pay_hint);

        allCostText = findViewById(R.id.tv_all_cost);
        favourMoneyText = findViewById(R.id.tv_favour_money);
        payCostText = findViewById(R.id.tv_pay_cost);

        // The payment style sheet starts hidden, is toggled by the rl_pay row, and is hidden again
        // by each select method.
        payStyleSheet = BottomSheetBehavior.from((LinearLayout) findViewById(R.id.ll_pay_style));
        payStyleSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        findViewById(R.id.rl_pay).setOnClickListener(this);
        findViewById(R.id.rl_favor).setOnClickListener(this);

        findViewById(R.id.tv_ali_pay).setOnClickListener(this);
        findViewById(R.id.tv_wx_pay).setOnClickListener(this);
        vipPayText = findViewById(R.id.tv_vip_pay);
        vipPayText.setOnClickListener(this);

        findViewById(R.id.tv_pay_action).setOnClickListener(this);
    }

    private void initData() {
        serviceId = getIntent().getStringExtra("SERVICE_ID");
        // Defaults to -1 when the extra is absent, which matches no case, so nothing loads and
        // payMode stays 0.
        businessType = getIntent().getIntExtra("PAY_TYPE", -1);
        switch (businessType) {
            case 101:
                loadPaymentInfo();
                break;
            case 102:
            case 103:
            case 104:
                loadBalanceThenPay();
                break;
        }
    }

    private void loadPaymentInfo() {
        // The response can carry a personal and an organisation part; showPayType uses the
        // personal one when it is present.
        sendRequest(new BeanRequest<>("/a/u/repair/customer/procOperation/getPayment/" + serviceId, RequestMethod.GET, PayType.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<PayType>) response);
            }

            public void handleResponse(BaseResp<PayType> resp) {
                PayType d = resp.getData();
                if (d != null)
                    showPayType(d);
            }
        });
    }

    private void loadBalanceThenPay() {
        payId = getIntent().getStringExtra("PAY_ID");
        // For types 102 to 104 the cost comes from the intent, not the server; a missing extra
        // gives 0.0.
        double payCost = getIntent().getDoubleExtra("PAY_COST", 0.0);
        // BigDecimal.valueOf keeps the decimal the double stands for, e.g. 35.5.
        cost = BigDecimal.valueOf(payCost);

        payHintText.setText(String.format("余额:¥ %s", payCost));
        // The raw double is printed, so 35.5 shows as ¥ 35.5元, while the type 101 path shows the
        // BigDecimal with its scale, e.g. ¥ 35.50元.
        costMoneyText.setText("¥ " + payCost + "元");
        allCostText.setText("¥ " + payCost + "元");
        payCostText.setText("¥ " + payCost + "元");

        sendRequest(new BeanRequest<>("/a/u/user/account/getBalance", RequestMethod.GET, BigDecimal.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<BigDecimal>) response);
            }

            public void handleResponse(BaseResp<BigDecimal> resp) {
                // Stores the balance in the shared AppConfig field, which the balance payment
                // callbacks later reduce locally.
                AppConfig.walletBalance = resp.getData();
                if (AppConfig.walletBalance == null) {
                    payHintText.setText("余额：¥ 0.00");
                    balance = new BigDecimal("0.00");
                } else {
                    payHintText.setText("余额：¥ " + AppConfig.walletBalance);
                    balance = AppConfig.walletBalance;
                }

                // 如果用户的余额大于支付金额，设置支付方式为余额支付
                if (balance.compareTo(cost) == 1) {
                    // compareTo returns 1 only for strictly greater, so a balance of 35.50 against
                    // a cost of 35.50 falls to Alipay. Mode 1 is set here without changing the
                    // payer icon or name.
                    payMode = 1;
                } else {
                    selectAliPay();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.rl_favor:
                showToast("您当前暂无优惠卷！");
                break;
            case R.id.rl_pay:
                // Any state other than hidden, such as expanded or collapsed, is hidden on tap.
                if (payStyleSheet.getState() == BottomSheetBehavior.STATE_HIDDEN)
                    payStyleSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                else payStyleSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.tv_vip_pay:
                // 如果用户的余额大于支付金额，设置支付方式为余额支付
                if (balance != null && balance.compareTo(cost) == 1) {
                    // balance is null until a loading response arrives, so an early tap lands in
                    // the else branch and reports insufficient funds.
                    selectPersonalPay();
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
            case R.id.tv_pay_action:
                submitPay();
                break;
        }
    }

    /**
     * The view updates run only when the mode changes. When showPayType already set mode 1, the
     * icon and name it chose are left as they are and only the sheet is hidden. An empty logoUrl
     * falls back to the local person icon; otherwise Glide loads the logo.
     */
    private void selectPersonalPay() {
        if (payMode != 1) {
            payMode = 1;
            if (TextUtils.isEmpty(logoUrl)) payIconView.setImageResource(R.drawable.ic_pay_person);
            else {
                Glide.with(this).load(logoUrl).into(payIconView);
            }
            payNameText.setText(payName);
            payHintText.setText(String.format("余额: ¥ %s", balance));
        }
        payStyleSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Same guard pattern as selectPersonalPay; also the fallback wherever balance does not exceed
     * cost.
     */
    private void selectAliPay() {
        if (payMode != 2) {
            payMode = 2;
            payIconView.setImageResource(R.drawable.ic_pay_ali);
            payNameText.setText("支付宝");
            payHintText.setText("支付宝安全支付");
        }
        payStyleSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void selectWxPay() {
        if (payMode != 3) {
            payMode = 3;
            payIconView.setImageResource(R.drawable.ic_pay_wx);
            payNameText.setText("微信");
            payHintText.setText("微信安全支付");
        }
        payStyleSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Mode 0, before any loading result, matches no case, so the tap sends nothing.
     */
    private void submitPay() {
        switch (payMode) {
            case 1:
                payByBalance();
                break;
            case 2:
                payByAli();
                break;
            case 3:
                payByWechat();
                break;
        }
    }

    /**
     * When the organisation balance does not exceed cost, its logo, name and title are not applied
     * and Alipay is selected instead, leaving the title as the layout set it.
     */
    private void showPayType(PayType pay) {
        if (pay == null) return;
        OrgPay orgPay = pay.getOrgPay();
        PersonalPay personalPay = pay.getPersonalPay();
        if (personalPay != null) {
            titleText.setText("个人支付");
            payName = "钱包";

            balance = personalPay.getInfo().getBalance();
            cost = personalPay.getCost();

            // 如果用户的余额大于支付金额，设置支付方式为余额支付
            if (balance.compareTo(cost) == 1) {
                payMode = 1;
            } else {
                selectAliPay();
            }
        } else if (orgPay != null) {

            balance = orgPay.getInfo().getBalance();
            cost = orgPay.getCost();

            // 如果企业的余额大于支付金额，设置支付方式为企业
            if (balance.compareTo(cost) == 1) {
                titleText.setText("企业支付");
                logoUrl = orgPay.getInfo().getLogoUrl();
                Glide.with(this).load(logoUrl).into(payIconView);
                payName = "企业";
                payNameText.setText(payName);
                vipPayText.setText("企  业");
                payMode = 1;
            } else {
                selectAliPay();
            }
        }

        // Runs after either branch and overwrites the hint that selectAliPay may have just
        // written. If neither part is present, balance is still null and %s prints null.
        payHintText.setText(String.format("余额：¥ %s", balance));

        // The BigDecimal text keeps the server scale, e.g. a cost of 35.50 shows as ¥ 35.50元.
        costMoneyText.setText("¥ " + cost + "元");
        allCostText.setText("¥ " + cost + "元");
        payCostText.setText("¥ " + cost + "元");
        vipPayText.setText("钱  包");
    }

    /**
     * Type 101 pays against the service id and types 102 to 104 against the pay id; any other type
     * sends nothing.
     */
    private void payByBalance() {
        switch (businessType) {
            case 101:
                String url = "/a/u/repair/customer/procOperation/balancePay/" + serviceId;
                balancePayRepair(url);
                break;
            case 102:
            case 103:
            case 104:
                url = "/a/u/commodity/balancePay/" + payId;
                balancePayCommodity(url);
                break;
        }
    }

    private void balancePayRepair(String url) {
        BeanRequest<Void> req = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        // The POST carries an empty Object as its body.
        req.setRequestBody(new Object());
        sendRequest(req, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> resp) {
                showToast("支付成功！");
                // With default delivery this activity's own onBusMsg receives the event
                // synchronously, before finish below is reached.
                if (businessType == 101)
                    EventBus.getDefault().post(new BusMsg("service"));
                // The cached wallet balance is updated locally instead of being refetched, only
                // when the personal wallet paid. For example, 120.00 - 35.50 = 84.50.
                if ("钱包".equals(payName)) {
                    AppConfig.walletBalance = balance.subtract(cost);
                }
                finish();
            }
        });
    }

    private void balancePayCommodity(String url) {
        BeanRequest<Void> req = new BeanRequest<>(url, RequestMethod.POST, Void.class);
        req.setRequestBody(new Object());
        sendRequest(req, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<Void>) response);
            }

            public void handleResponse(BaseResp<Void> resp) {
                showToast("支付成功！");
                if (businessType == 101)
                    EventBus.getDefault().post(new BusMsg("service"));
                // Unlike the repair path, the cached balance is reduced here without checking
                // payName.
                AppConfig.walletBalance = balance.subtract(cost);
                finish();
            }
        });
    }

    private void payByAli() {
        switch (businessType) {
            case 101:
                String url = "/a/u/repair/customer/procOperation/aliPrePay/" + serviceId;
                aliPayRepair(url);
                break;
            case 102:
            case 103:
            case 104:
                url = "/a/u/commodity/aliPay/" + payId;
                aliPayCommodity(url);
                break;
        }
    }

    private void aliPayRepair(String url) {
        // The body is the literal JSON {}, and the response data is the order string passed to the
        // Alipay SDK.
        BeanRequest<String> req = new BeanRequest<>(url, RequestMethod.POST, String.class);
        req.setDefineRequestBodyForJson("{}");
        sendRequest(req, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<String>) response);
            }

            public void handleResponse(BaseResp<String> resp) {
                // payV2 blocks until the Alipay flow ends, so it runs on the network thread. The
                // status is then posted to the main handler, because showToast and finish touch
                // the UI.
                ThreadManager.executeOnNetWorkThread(() -> payInBackground(resp));
            }

            // 在后台调用支付流程,传入需要支付的订单信息
            private void payInBackground(BaseResp response) {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2((String) response.getData(), true);
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // 回到主线程更新UI
                ThreadManager.getMainHandler().post(() -> handlePayResult(resultStatus));
            }

            private void handlePayResult(String resultStatus) {
                // 判断resultStatus为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast("支付成功");
                    if (businessType == 101)
                        EventBus.getDefault().post(new BusMsg("service"));
                    finish();
                } else {
                    // Any status other than 9000 keeps the screen open, so another mode can be
                    // tried.
                    showToast("支付失败");
                }

            }
        });
    }

    private void aliPayCommodity(String url) {
        // Unlike aliPayRepair this is a GET with no body; the background call and result handling
        // are the same.
        sendRequest(new BeanRequest(url, RequestMethod.GET, String.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<String>) response);
            }

            public void handleResponse(BaseResp<String> resp) {
                ThreadManager.executeOnNetWorkThread(() -> payInBackground(resp));
            }

            // 在后台调用支付流程,传入需要支付的订单信息
            private void payInBackground(BaseResp response) {
                PayTask alipay = new PayTask(PayActivity.this);
                Log.e(TAG, "onSucceed: " + (String) response.getData());
                Map<String, String> result = alipay.payV2((String) response.getData(), true);
                PayResult payResult = new PayResult(result);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // 回到主线程更新UI
                ThreadManager.getMainHandler().post(() -> handlePayResult(resultStatus));
            }

            private void handlePayResult(String resultStatus) {
                // 判断resultStatus为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showToast("支付成功");
                    if (businessType == 101)
                        EventBus.getDefault().post(new BusMsg("service"));
                    finish();
                } else {
                    showToast("支付失败");
                }

            }
        });
    }

    private void payByWechat() {
        switch (businessType) {
            case 101:
                String url = "/a/u/repair/customer/procOperation/wxPrePay/" + serviceId;
                wechatPayRepair(url);
                break;
            case 102:
            case 103:
            case 104:
                url = "/a/u/commodity/wxPay/" + payId;
                wechatPayCommodity(url);
                break;
        }
    }

    private void wechatPayRepair(String url) {
        // The API object is created on each tap and captured by the callback, which uses it to
        // hand the pay request to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        api.registerApp("YOUR_WX_APP_ID");

        //检测手机上是否安装了微信
        //判断当前安装的微信是否支持该 API
        if (!(api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT)) {
            // Shown both when WeChat is missing and when its supported API level is below the pay
            // level.
            showToast("您还没有安装微信客户端");
            return;
        }

        BeanRequest<WxPay> req = new BeanRequest<>(url, RequestMethod.POST, WxPay.class);
        req.setRequestBody(new Object());
        sendRequest(req, new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<WxPay>) response);
            }

            public void handleResponse(BaseResp<WxPay> resp) {
                WxPay wxPay = resp.getData();
                // A missing payload ends silently, with no toast and no finish.
                if (wxPay == null) return;

                // The request is built only from server fields, sign included. sendReq hands it to
                // the WeChat app, and this method does not handle the outcome, so the screen stays
                // open.
                PayReq payReq = new PayReq();
                payReq.appId = wxPay.getAppId();
                payReq.partnerId = wxPay.getMchId();
                payReq.prepayId = wxPay.getPrepayId();
                payReq.packageValue = wxPay.getPackageValue();
                payReq.nonceStr = wxPay.getNonceStr();
                payReq.timeStamp = wxPay.getTimestamp();
                payReq.sign = wxPay.getSign();
                api.sendReq(payReq);
            }
        });
    }

    private void wechatPayCommodity(String url) {
        // Only this path guards an empty url. It checks installation but not the API level that
        // the repair path also checks.
        if (TextUtils.isEmpty(url)) return;

        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        api.registerApp("YOUR_WX_APP_ID");

        //检测手机上是否安装了微信
        boolean isWXAppInstalled = api.isWXAppInstalled();
        if (!isWXAppInstalled) {
            showToast("您还没有安装微信客户端");
            return;
        }

        sendRequest(new BeanRequest<>(url, RequestMethod.GET, WxPay.class), new HttpListener() {
            @Override
            public void onSucceed(Object response) {
                handleResponse((BaseResp<WxPay>) response);
            }

            public void handleResponse(BaseResp<WxPay> resp) {
                WxPay wxPay = resp.getData();
                if (wxPay == null) return;

                PayReq payReq = new PayReq();
                payReq.appId = wxPay.getAppId();
                payReq.partnerId = wxPay.getMchId();
                payReq.prepayId = wxPay.getPrepayId();
                payReq.packageValue = wxPay.getPackageValue();
                payReq.nonceStr = wxPay.getNonceStr();
                payReq.timeStamp = wxPay.getTimestamp();
                payReq.sign = wxPay.getSign();
                api.sendReq(payReq);
            }
        });
    }

    @Subscribe
    public void onBusMsg(BusMsg msg) {
        // Any other bus type is ignored.
        if ("service".equals(msg.getBusType())) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only while registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
