/*
 * Invoice-writing page that the invoice list opens. It inflates its layout and then runs view
 * setup before data setup; its click switch has only a default branch, so clicks have no effect.
 */
package com.brirono.xbs.ui.activity.invoice;

import android.os.Bundle;
import android.view.View;

import com.brirono.xbs.R;
import com.brirono.xbs.ui.activity.AppBaseActivity;

/**
 * 写发票
 * 页面类
 */
public class InvoiceWrite1Activity extends AppBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_invoice_write1 );
        initViews();
        initData();
    }
    private void initViews(){
    }

    private void initData(){

    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {

            default:
                break;
        }
    }
}
