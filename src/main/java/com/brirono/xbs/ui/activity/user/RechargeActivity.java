/*
 * Top-up screen where the user enters an amount and picks Alipay or WeChat from a bottom sheet.
 * recharge validates the amount and locks the field. For WeChat it also checks that a client that
 * supports payment is installed. It then posts to the matching recharge endpoint, and the returned
 * string is either handed to the Alipay PayTask or parsed as WxPay JSON for a WeChat PayReq. A
 * successful Alipay result, or a BusMsg of type wxPay, calls refreshBalance, which stores the
 * balance in AppConfig.walletBalance and closes the screen.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import billing.PayTask;
import com.brirono.common.ThreadManager;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.convert.GsonConvert;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.BusMsg;
import com.brirono.xbs.bean.pay.PayResult;
import com.brirono.xbs.bean.pay.WxPay;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.RequestMethod;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText amountEdit;
    private BottomSheetBehavior bottomSheet;

    private ImageView payIconView;
    private TextView payNameView;
    /**
     * Defaults to false, so Alipay is selected until WeChat is chosen. It is read again inside the
     * request callback, so it is the selection at response time, not at tap time, that decides
     * which payment path runs.
     */
    private boolean isWxPay;

    /**
     * Assigned only in the WeChat branch of recharge; startWxPay uses the instance created there.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        // Registered after the views exist so onBusMsg can touch them; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //左边
        findViewById(R.id.tv_left).setOnClickListener(this);
        //中间
        TextView centerText = findViewById(R.id.tv_center);
        centerText.setText("充 值");

        LinearLayout layout = findViewById(R.id.ll_pay_style);
        bottomSheet = BottomSheetBehavior.from(layout);
        // The payment sheet starts hidden; tapping ll_pay toggles it.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        payIconView = findViewById(R.id.iv_recharge);
        payNameView = findViewById(R.id.tv_recharge);

        amountEdit = findViewById(R.id.et_recharge);

        findViewById(R.id.ll_pay).setOnClickListener(this);
        findViewById(R.id.tv_ali_pay).setOnClickListener(this);
        findViewById(R.id.tv_wx_pay).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                recharge();
                break;
            case R.id.ll_pay:
                // Any state other than hidden, such as expanded or collapsed, is treated as open
                // and hidden on tap.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                break;
            case R.id.tv_ali_pay:
                // Tapping the method that is already selected only hides the sheet and leaves the
                // icon and label alone.
                if (isWxPay) {
                    isWxPay = false;
                    payIconView.setImageResource(R.drawable.ic_pay_ali);
                    payNameView.setText("支付宝");
                }
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_wx_pay:
                if (!isWxPay) {
                    isWxPay = true;
                    payIconView.setImageResource(R.drawable.ic_pay_wx);
                    payNameView.setText("微 信");
                }
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            default:
                break;
        }
    }

    private void recharge() {
        // The text is not trimmed, and this exact string is what gets sent as totalFee.
        String amount = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入充值金额！");
            return;
        }

        try {
            // "0" or "-5" gives the toast. Text that does not parse as a number throws, is logged,
            // and returns with no message while the field stays enabled.
            if (0 >= Double.valueOf(amount)) {
                showToast("充值金额必须大于0！");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // The amount is frozen while the order is created and paid. It is unlocked again on
        // request failure, when no WeChat client is found, or when the Alipay result is not a
        // success.
        amountEdit.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        params.put("totalFee", amount);

        // The Alipay endpoint is the default and is replaced below when WeChat is selected.
        String uri = "/a/u/user/account/aliRecharge";

        if (isWxPay) {
            //检测微信客户端
            uri = "/a/u/user/account/wxRecharge";
            wxApi = WXAPIFactory.createWXAPI(this, null);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            // Both conditions are needed: the client must be installed and report a supported API
            // level at or above the pay threshold.
            boolean isWxInstalled = wxApi.isWXAppInstalled()
                    && wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
            if (!isWxInstalled) {
                amountEdit.setEnabled(true);
                showToast("您还没有安装微信客户端");
                return;
            }
        }

        BeanRequest<String> request = new BeanRequest<>(uri, RequestMethod.POST, String.class);
        request.setRequestBody(params);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleSucceed((BaseResp) o);
            }

            public void handleSucceed(BaseResp<String> response) {
                //启动支付
                if (isWxPay) {
                    startWxPay(response.getData());
                } else {
                    startAliPay(response.getData());
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                amountEdit.setEnabled(true);
            }
        });
    }

    private void startAliPay(final String orderInfo) {
        // PayTask.payV2 blocks until the payment finishes, so it runs on a network thread rather
        // than the UI thread.
        ThreadManager.executeOnNetWorkThread(() -> doAliPay(orderInfo));
    }

    private void doAliPay(final String orderInfo) {
        PayTask alipay = new PayTask(RechargeActivity.this);
        // 调用支付接口，获取支付结果
        Map<String, String> result = alipay.payV2(orderInfo, true);
        // The result is posted back to the main thread because onAliPayResult shows toasts and
        // changes views.
        ThreadManager.getMainHandler().post(() -> onAliPayResult(result));
    }

    private void onAliPayResult(Map<String, String> rawResult) {

        PayResult payResult = new PayResult(rawResult);
        String resultStatus = payResult.getResultStatus();
        // Only the status string "9000" counts as success; any other value, including null, takes
        // the failure branch.
        if (TextUtils.equals(resultStatus, "9000")) {
            showToast("支付成功");
            //支付成功，刷新钱包余额
            refreshBalance();
        } else {
            //重新激活金额输入框
            amountEdit.setEnabled(true);
            showToast("支付失败");
        }
    }

    private void startWxPay(final String data) {
        // Gson returns null for null or empty input, and the check below then stops without
        // sending anything to WeChat.
        WxPay wxPay = GsonConvert.gson.fromJson(data, WxPay.class);

        if (wxPay == null) {
            return;
        }

        // The server's WxPay fields are copied one to one into the WeChat request. sendReq only
        // hands it to the WeChat client, and the outcome is not returned here.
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

    private void refreshBalance() {
        //重新获取钱包余额
        BeanRequest<BigDecimal> request = new BeanRequest<>("/a/u/user/account/getBalance", RequestMethod.GET, BigDecimal.class);
        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleSucceed((BaseResp) o);
            }

            public void handleSucceed(BaseResp<BigDecimal> response) {
                AppConfig.walletBalance = response.getData();
                finish();
            }
        });
    }

    @Subscribe
    public void onBusMsg(BusMsg message) {
        // Only messages of type wxPay trigger a refresh; any other bus type is ignored.
        if ("wxPay".equals(message.getBusType())) {
            refreshBalance();
        }
    }

    @Override
    protected void onDestroy() {
        // The isRegistered guard keeps unregister from running for a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
