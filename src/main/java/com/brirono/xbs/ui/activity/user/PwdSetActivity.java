/*
 * Sets a new password for a phone number handed in through the launching Intent. The number comes
 * from the extra PHONE_NUM and is shown on screen, and a code comes from the extra MSG_CODE.
 * submit validates the two password fields, then posts the code and both passwords to an endpoint
 * with the phone number appended to its path. The screen closes when the request succeeds.
 */
package com.brirono.xbs.ui.activity.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class PwdSetActivity extends AppBaseActivity implements View.OnClickListener {

    private EditText pwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Read once in initViews from the PHONE_NUM extra; it is null when the extra is absent, and
     * the first check in submit catches that case.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        initViews();
    }

    private void initViews() {
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //左边
        findViewById(R.id.tv_left).setOnClickListener(this);
        //中间
        TextView centerText = findViewById(R.id.tv_center);
        centerText.setText("设置密码");

        TextView phoneView = findViewById(R.id.tv_phone_num);
        pwdEdit = findViewById(R.id.et_set_pwd);
        confirmPwdEdit = findViewById(R.id.et_set_confirm);

        phone = getIntent().getStringExtra("PHONE_NUM");
        phoneView.setText(phone);

        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.btn_over).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_over:
                submit();
                break;
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: phone format, empty fields, equality, then minimum length. Only the
     * first failure is reported. For example "abc12" typed twice passes the first three checks but
     * stops at the length check with 5 characters, while "abc123" passes. Passwords are trimmed
     * before all of these checks.
     */
    private void submit() {
        String pwd = pwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // The phone check tests only for exactly 11 characters, not for digits; a 10-character
        // value such as "1380013800" is rejected.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请检查账号格式！");
            return;
        }

        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confirmPwd)) {
            showToast("密码和确认密码不能为空！");
            return;
        }

        if (!pwd.equals(confirmPwd)) {
            showToast("密码与确认密码不同！");
            return;
        }

        if (pwd.length() < 6) {
            showToast("密码不能少于6位！");
            return;
        }

        // Read at submit time rather than in initViews; if the extra is absent, null goes into the
        // map under code.
        String msgCode = getIntent().getStringExtra("MSG_CODE");

        Map<String, Object> params = new HashMap<>();
        params.put("code", msgCode);
        params.put("password", pwd);
        params.put("rePassword", confirmPwd);

        // The phone number goes into the URL path, which is only reached after the 11-character
        // check above.
        BeanRequest<Void> request = new BeanRequest<>("/a/forget/editPass/" + phone, RequestMethod.POST, Void.class);
        request.setRequestBody(params);

        sendRequest(request, new HttpListener() {
            @Override
            public void onSucceed(Object o) {
                handleSucceed((BaseResp) o);
            }

            // Success just closes the screen, with no toast.
            public void handleSucceed(BaseResp<Void> response) {
                finish();
            }
        });
    }
}
