/*
 * Lets the user write a verification message and send a friend request to the user whose id
 * arrives in the USER_ID extra. The toolbar's left text closes the screen and the right text posts
 * the request. On a successful response, the IM connection manager is refreshed only when the
 * server's data flag is true, and the screen closes whether or not that flag could be read.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.im.CreateConnectExtra;
import com.brirono.xbs.bean.im.ImUser;
import com.brirono.xbs.bean.im.FriendConnectReq;
import com.brirono.xbs.im.ImConnectManager;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：验证好友申请
 */
public class AuthAddFriendActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;
    /**
     * Read from the USER_ID extra in initViews and sent as the target of the request.
     */
    private String userId;//对方id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_add);
        initViews();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        TextView center = (TextView) findView(R.id.tv_center);
        center.setText("验证好友申请");
        TextView right = (TextView) findView(R.id.tv_right);
        right.setText("发送");
        right.setOnClickListener(this);

        inputEdit = (EditText) findView(R.id.et_auth);

        Intent intent = getIntent();
        userId = intent.getStringExtra("USER_ID");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left: {//返回
                finish();
                break;
            }
            case R.id.tv_right: {//发送
                sendFriendRequest();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The typed message becomes the middle field of CreateConnectExtra, and the other two fields
     * are empty strings. Empty input is still sent.
     */
    private void sendFriendRequest() {
        String content = inputEdit.getText().toString();
        FriendConnectReq req = new FriendConnectReq();
        req.setImUser(new ImUser(userId));
        req.setCreateConnectExtra(new CreateConnectExtra("",content,""));
        String body = JsonUtils.toJson(req);
        httpClient.post(this, "a/u/im/user/relation/applyFriendConnect", body, new HttpCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
                // The toast appears before the body is parsed. finish runs even when parsing
                // fails, whereas onError keeps the screen open so the user can retry.
                showToast("已发送好友请求！");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    // getBoolean throws when "data" is missing or not a boolean. The catch then
                    // skips the refresh.
                    boolean data = obj.getBoolean("data");
                    if (data) {
                        ImConnectManager.getInstance().refresh();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showToast("发送好友请求失败！");
            }
        });
    }

}
