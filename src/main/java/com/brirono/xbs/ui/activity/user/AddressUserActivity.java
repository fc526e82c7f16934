/*
 * Shows the user's saved addresses in a list, or an empty-state layout when none come back. After
 * the title bar is wired, loadAddresses reads IS_OPEN and SELECT_ADDRESS from the launching
 * intent, picks one of two endpoints and, on success, builds a new AddressAdapter over the
 * returned list. The right title button opens AddressManagerActivity with the same IS_OPEN value,
 * and any return from it triggers a full reload.
 */
package com.brirono.xbs.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.ui.adapter.AddressAdapter;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

/**
 * @brief 常用地址
 * @details 用户地址列表
 */
public class AddressUserActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * emptyLayout and recyclerView are always toggled as a pair, so exactly one of them is visible
     * once a request has finished.
     */
    private RelativeLayout emptyLayout;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    /**
     * Taken from the IS_OPEN extra, default 0; the value 1 selects the open-address endpoint, and
     * the value is forwarded unchanged to the manager screen.
     */
    private int isOpen;
    /**
     * Taken from the SELECT_ADDRESS extra; it is false when the extra is absent.
     */
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_user);
        initViews();
        loadAddresses();
    }

    private void initViews() {
        findViewById(R.id.tv_left).setOnClickListener(this);
        TextView t = (TextView) findViewById(R.id.tv_center);
        t.setText("常用地址");
        t = (TextView) findViewById(R.id.tv_right);
        t.setText("管理");
        t.setOnClickListener(this);

        findViewById(R.id.btn_add_address).setVisibility(View.GONE);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list stays hidden until the request decides between the list and the empty layout.
        recyclerView.setVisibility(View.GONE);
    }

    @Override public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_left: finish(); break;
            case R.id.tv_right :
                Intent i = new Intent(this, AddressManagerActivity.class);
                i.putExtra("IS_OPEN", isOpen);
                startActivityForResult(i, 102);
                break;
        }
    }

    private void loadAddresses() {
        // The extras are re-read on every load, so a reload after returning from the manager
        // queries the same endpoint as the first load.
        isOpen = getIntent().getIntExtra("IS_OPEN", 0);
        selectMode = getIntent().getBooleanExtra("SELECT_ADDRESS", false);
        String url = "/a/u/address/findUserAddress";
        // Any value other than 1, including the default 0, keeps the general address endpoint.
        if (isOpen==1) url = "/a/u/address/findUserOpenAddress";
        BeanListRequest<SysUserAddress> request =
                new BeanListRequest<>(url, RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener() {
            // The listener receives an untyped object, which is cast to BaseResp and handed to the
            // typed onResult; the list element type is not checked at runtime.
            @Override public void onSucceed(Object t) { onResult((BaseResp) t); }
            public void onResult(BaseResp<List<SysUserAddress>> t) {
                List<SysUserAddress> list = t.getData();
                // A null list and an empty list both show the empty layout.
                if (list==null || list.size()==0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Each successful load builds a new adapter, which replaces the previous one
                    // instead of updating it.
                    adapter = new AddressAdapter(AddressUserActivity.this, list);
                    recyclerView.setAdapter(adapter);
                }
            }
            // A failed request shows the same empty state as a successful request with no data.
            @Override public void onFailed(String code, String message) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for every request code and result code, including a cancelled return with null
        // data.
        loadAddresses();
    }
}
