/*
 * Receives WeChat's callbacks. onCreate and onNewIntent pass the launching intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this object. Only sign-in answers are acted
 * on; any other answer, such as a share result, just closes the screen.
 */
package com.brirono.xbs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brirono.xbs.bean.BusMsg;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls this screen back with the answer to the sign-in (SendAuth, state
 * "client_wechat_login") and share requests. The app makes no server call that takes a WeChat
 * code, so a sign-in answer ends as "login_error" (the login screen dismisses its progress).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest callback when the running instance is
        // reused instead of created again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Every sign-in answer leads to the same event whatever its errCode. A cancel gets its
            // own toast, and every other code gets the failure toast.
            Toast.makeText(this, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消登录" : "微信登录失败",
                    Toast.LENGTH_SHORT).show();
            // Listeners receive only the "login_error" tag, with no errCode attached.
            EventBus.getDefault().post(new BusMsg("login_error"));
        }
        // Runs for every answer, so the screen never outlives the callback it handled.
        finish();
    }
}
