/*
 * Collects a contact name, phone and requirement text and posts them as JSON to one of two server
 * paths. The FLAG extra chooses both the title and the path, although only "1" and "2" set a
 * title. Success closes the screen, and errors go to handleError.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.SysNewsAnnualMaintenance;
import com.brirono.xbs.tool.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Response;

public class MaintenanceActivity extends BaseActivity implements View.OnClickListener {

    private EditText contractEdit;
    private EditText phoneEdit;
    private EditText requireEdit;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findView(R.id.toolbar1);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView tvTitle = findView(R.id.tv_center);
        TextView tvConfirm = findView(R.id.tv_right);
        tvConfirm.setText("提 交");
        tvConfirm.setOnClickListener(this);
        Intent intent = getIntent();
        flag = intent.getStringExtra("FLAG");
        if (!TextUtils.isEmpty(flag)) {
            if (flag.equals("1")) {
                tvTitle.setText("年度维保");
            } else if (flag.equals("2")) {
                tvTitle.setText("工程改造");
            }
        }
        contractEdit = findView(R.id.edit_contract);
        phoneEdit = findView(R.id.edit_phone);
        requireEdit = findView(R.id.edit_require);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                // FLAG "2" selects submitEngineering. Any other value, including a missing extra
                // (null), selects submitMaintenance, so "1" and an absent flag post to the same
                // path.
                String url = "2".equals(flag) ?
                        "a/sysNewsEngineeringReconstruction/submitEngineering" :
                        "a/sysNewsAnnualMaintenance/submitMaintenance";
                submitForm(url);
                break;
        }
    }

    private void submitForm(String url) {
        // Fields are trimmed and checked in order, so whitespace-only input counts as empty. The
        // first empty field shows the shared prompt and returns before any request is made.
        String contact = contractEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            showMessage("请填写完整");
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMessage("请填写完整");
            return;
        }
        String require = requireEdit.getText().toString().trim();
        if (TextUtils.isEmpty(require)) {
            showMessage("请填写完整");
            return;
        }
        // Both paths send the same SysNewsAnnualMaintenance shape, with name taken from
        // contractEdit, mobile from phoneEdit and remarks from requireEdit.
        SysNewsAnnualMaintenance annualMaintenance = new SysNewsAnnualMaintenance();
        annualMaintenance.setMobile(phone);
        annualMaintenance.setName(contact);
        annualMaintenance.setRemarks(require);
        ApiClient.post(this, url, JsonUtils.toJson(annualMaintenance), new HttpCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                finish();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                handleError(response);
            }
        });
    }
}
