/*
 * Collects a contact name, a phone number and a requirement text, then posts them to one of two
 * server paths chosen by the "FLAG" string extra. initViews reads the flag into submitType and
 * sets the page title from it. The toolbar's submit item reaches onClick, which picks the path,
 * and submit checks the three fields in order before sending them in a SysNewsAnnualMaintenance
 * bean. A successful response closes the page.
 */
package com.brirono.xbs.ui.activity.news;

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
import com.brirono.xbs.bean.news.SysNewsAnnualMaintenance;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

/**
 * 年度维保 / 工程改造 提交
 * 页面类
 */
public class MaintenanceActivity extends AppBaseActivity implements View.OnClickListener {
    private EditText contractEdit;
    private EditText phoneEdit;
    private EditText requireEdit;
    /**提交类型
     * 1：年度维保
     * 2：工程改造
     */
    private String submitType;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_maintenance );

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar1 );
        setSupportActionBar( toolbar );

        findViewById( R.id.tv_left ).setOnClickListener( this );
        TextView centerText = (TextView) findViewById( R.id.tv_center );
        TextView rightText = (TextView) findViewById( R.id.tv_right );
        rightText.setText( "提 交" );
        rightText.setOnClickListener(this);
        // A missing or unrecognised FLAG leaves the title unset here, but onClick still sends the
        // form to the annual-maintenance path.
        submitType = getIntent().getStringExtra("FLAG");
        if (!TextUtils.isEmpty( submitType )) {
            if (submitType.equals( "1" )) {
                centerText.setText( "年度维保" );
            } else if (submitType.equals( "2" )) {
                centerText.setText( "工程改造" );
            }
        }
        contractEdit = (EditText) findViewById(R.id.edit_contract);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        requireEdit = (EditText) findViewById(R.id.edit_require);
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                String url;
                // Calling equals on the literal avoids a NullPointerException when FLAG is absent.
                // Only "2" selects the engineering path; null, "1" or anything else posts to
                // annual maintenance.
                if ("2".equals( submitType )) {
                    url = "/a/sysNewsEngineeringReconstruction/submitEngineering";
                } else{
                    url ="/a/sysNewsAnnualMaintenance/submitMaintenance";
                }
                submit(url);
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     * @param url 提交地址
     */
    private void submit(String url) {
        // Each field is trimmed before the check, so input made only of spaces counts as empty.
        // The first empty field stops the submit with the same toast, and nothing is sent.
        String contract = contractEdit.getText().toString().trim();
        if (TextUtils.isEmpty( contract )) {
            showToast( "请填写完整" );
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty( phone )) {
            showToast( "请填写完整" );
            return;
        }
        String require = requireEdit.getText().toString().trim();
        if (TextUtils.isEmpty( require )) {
            showToast( "请填写完整" );
            return;
        }
        // Both kinds of request use the same bean: the contract text goes into name, the phone
        // into mobile and the requirement into remarks.
        SysNewsAnnualMaintenance submitBean = new SysNewsAnnualMaintenance();
        submitBean.setMobile( phone );
        submitBean.setName( contract );
        submitBean.setRemarks( require );
        BeanRequest<Void> beanRequest = new BeanRequest<>(
                url, RequestMethod.POST, Void.class );
        beanRequest.setRequestBody( submitBean );
        // Only success is handled. handleResponse ignores the contents of baseResp and closes the
        // page on any successful response.
        sendRequest( beanRequest, new HttpListener() {
            @Override
            public void onSucceed( Object response ) {
                BaseResp<Void> baseResp = (BaseResp) response;
                handleResponse( baseResp );
            }

            private void handleResponse( BaseResp<Void> baseResp ) {
                finish();
            }
        } );
    }
}
