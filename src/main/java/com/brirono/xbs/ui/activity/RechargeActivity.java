/*
 * Lets the user enter an amount, pick Alipay or WeChat Pay from a bottom sheet, and pay it in.
 * submitRecharge checks the amount, disables the input and posts the amount to the recharge
 * endpoint for the chosen method; the response string then goes to aliPay or wxPay. Alipay runs on
 * a worker thread and reports back through payHandler, which finishes the screen on success.
 * WeChat Pay hands a request to the WeChat client, and onResume finishes the screen when
 * PayActivity.payFinished is set. The isWxPay flag is set only by the sheet's two options and
 * decides the endpoint, the payment path and the onResume check.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.WxPay;
import com.brirono.xbs.data.resp.PayResult;
import com.brirono.xbs.data.resp.WxPayResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private BottomSheetBehavior sheetBehavior;
    /**
     * Created only when a WeChat recharge is submitted; wxPay sends its request through that
     * instance.
     */
    private IWXAPI wxApi;// 微信客户端Api
    /**
     * Starts false, so a user who never opens the selector pays by Alipay.
     */
    private boolean isWxPay;// true:微信支付,false:支付宝支付

    private ImageView payIcon;
    private TextView payLabel;
    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("充 值");

        sheetBehavior = BottomSheetBehavior.from((LinearLayout) findView(R.id.ll_pay_style));
        // The method sheet starts hidden and is opened only by tapping the method row.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        payIcon = (ImageView) findView(R.id.iv_recharge);
        payLabel = (TextView) findView(R.id.tv_recharge);

        amountInput = (EditText) findView(R.id.et_recharge);

        findView(R.id.ll_pay).setOnClickListener(this);
        findView(R.id.tv_ali_pay).setOnClickListener(this);
        findView(R.id.tv_wx_pay).setOnClickListener(this);
        findView(R.id.btn_recharge).setOnClickListener(this);
    }

    /**
     * 视图的点击事件
     *
     * @param view 被点击的View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left: // 回退
                finish();
                break;
            case R.id.btn_recharge:// 提交充值请求
                submitRecharge();
                break;
            case R.id.tv_ali_pay:// 选择支付宝支付
                // Icon and label change only when the method actually changes; either option also
                // hides the sheet.
                if (isWxPay) {
                    isWxPay = false;
                    payIcon.setImageResource(R.drawable.ic_pay_ali);
                    payLabel.setText("支付宝");
                }
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.tv_wx_pay: // 选择微信支付
                if (!isWxPay) {
                    isWxPay = true;
                    payIcon.setImageResource(R.drawable.ic_pay_wx);
                    payLabel.setText("微 信");
                }
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.ll_pay:// 选择支付方式
                // Acts as a toggle: a hidden sheet expands, and any other state hides it.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }
    }

    /**
     * 提交充值请求
     */
    private void submitRecharge() {
        // 获取用户输入的充值金额
        String amount = amountInput.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入充值金额！");
            return;
        }
        try {
            // 转换金额为DOUBLE用来校验
            double doubleAmount = Double.valueOf(amount);
            // Zero and negatives are rejected, e.g. "0" or "-5"; the parsed value is used only for
            // this check.
            if (0d >= doubleAmount) {
                showToast("充值金额必须大于0！");
                return;
            }
        } catch (Exception e) {
            // Text that is not a number, such as "1.2.3", ends the submit here without a toast.
            e.printStackTrace();
            return;
        }

        // The input stays disabled while a payment is in flight; request failure, a failed Alipay
        // result, a missing WeChat client and onResume enable it again.
        amountInput.setEnabled(false);// 禁用输入框

        // 判断请求的API
        Map<String, String> params = new HashMap<>();
        // The amount is sent as typed, not as the parsed double, e.g. "10.50" stays "10.50".
        params.put("totalFee", amount);
        String requestUrl = "a/u/user/account/aliRecharge";// 支付宝充值

        if (isWxPay) {// 微信充值
            requestUrl = "a/u/user/account/wxRecharge";

            wxApi = WXAPIFactory.createWXAPI(context, null);// 初始化APP到微信
            wxApi.registerApp("YOUR_WX_APP_ID");// 将APP注册到微信
            boolean canPay = wxApi.isWXAppInstalled()// 判断微信客户端是否已安装
                    && wxApi.isWXAppSupportAPI();// 判断客户端是否支持版本

            if (!canPay) {// 当微信客户端不存在或者版本不符合时
                amountInput.setEnabled(true);
                showToast("您还没有安装微信客户端");
                return;
            }
        }

        // 提交请求
        httpClient.postJson(this, requestUrl, new JSONObject(params).toString(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(String string, Call call, Response response) {
                        // isWxPay is read again when the response arrives, so the branch follows
                        // the method selected at that moment.
                        if (isWxPay) wxPay(string);// 执行微信支付
                        else aliPay(string);// 执行支付宝支付
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        amountInput.setEnabled(true);
                        showError(response);
                    }
                });
    }

    /**
     * 支付宝充值
     */
    private void aliPay(final String result) {
        final Runnable pay = new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    // The order string handed to Alipay is the "data" field of the server
                    // response.
                    data = new JSONObject(result).getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PayTask alipay = new PayTask(RechargeActivity.this);//构造支付Task
                // payV2 blocks until the Alipay flow ends, which is why this runs on a new thread
                // rather than the main thread.
                Map<String, String> resultMap = alipay.payV2(data, true);//回调结果

                // The result map is posted to payHandler so the outcome is handled on the main
                // thread, where the handler was created.
                Message message = new Message();
                message.what = 0;
                message.obj = resultMap;
                payHandler.sendMessage(message);
            }
        };

        new Thread(pay).start();
    }

    /**
     * Created along with the activity on the main thread; message 0 carries the Alipay result map
     * built in aliPay.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    result.getResult();

                    String resultStatus = result.getResultStatus();
                    // Only the status "9000" counts as success; any other status re-enables the
                    // input so the user can retry.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");
                        finish();
                    } else {
                        amountInput.setEnabled(true);// 设置输入框可编辑
                        showToast("支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * 微信充值
     */
    private void wxPay(String string) {
        // If the response does not parse, nothing happens here and the input stays disabled until
        // onResume enables it.
        WxPayResp wxPayResp = JsonUtils.parseObject(string, WxPayResp.class);
        if (wxPayResp == null) return;
        WxPay wxPay = wxPayResp.getData();

        PayReq req = new PayReq();
        req.appId = wxPay.getAppId();
        // The merchant id from the server fills the request's partnerId.
        req.partnerId = wxPay.getMchId();
        req.prepayId = wxPay.getPrepayId();
        req.packageValue = wxPay.getPackageValue();
        req.nonceStr = wxPay.getNonceStr();
        req.timeStamp = wxPay.getTimestamp();
        req.sign = wxPay.getSign();

        // The outcome is not returned here; it reaches this screen through PayActivity.payFinished
        // in onResume.
        wxApi.sendReq(req);
    }

    @Override
    protected void onResume() {
        // Only a WeChat recharge can end through this shared static flag; it is reset before
        // finishing so it does not also close a later recharge screen.
        if (PayActivity.payFinished && isWxPay) {
            PayActivity.payFinished = false;
            finish();
        }
        // Runs on every resume, including the return from the WeChat client, so an unfinished
        // payment leaves the amount editable.
        amountInput.setEnabled(true);
        super.onResume();
    }
}
