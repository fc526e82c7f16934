/*
 * Relays WeChat Pay results into the app's EventBus. The launching or new intent goes to
 * handleIntent, which calls onResp here. Pay answers are recognised by their command type, shown
 * as a toast and broadcast. The screen closes after every answer.
 */
package com.brirono.xbs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brirono.xbs.bean.BusMsg;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat Pay calls this screen back with the result of a PayReq. It posts "wxPay" (the recharge
 * screen reloads the balance) and, when paid, "service" (the pay screen closes), then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest callback when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type are ignored, apart from closing the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // ERR_OK counts as paid and ERR_USER_CANCEL as cancelled; every other code, ERR_COMM
            // for example, gets the failure toast.
            Toast.makeText(this, paid ? "支付成功" : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败",
                    Toast.LENGTH_SHORT).show();
            // The raw errCode travels with wxPay, so listeners can tell success, cancel and
            // failure apart themselves. The service event follows only on success, and always
            // after wxPay.
            EventBus.getDefault().post(new BusMsg("wxPay", resp.errCode));
            if (paid) EventBus.getDefault().post(new BusMsg("service"));
        }
        finish();
    }
}
