/*
 * Lists the user's saved addresses fetched from the server in a RecyclerView. It switches to an
 * empty view when the list is missing or empty, or when the request fails. The add button opens
 * AddressAddActivity under request 102. The list is fetched again when a result with data comes
 * back for request 101 or 102.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.data.resp.SysUserAddressListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.AddressManagerAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AddressManagerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private AddressManagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_user);
        initViewB();
        loadAddresses();
    }

    private void initViewB() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        // The toolbar becomes the action bar, and the header's left text acts as back.
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findView(R.id.tv_center);
        title.setText("地址管理");
        Button addAddress = (Button) findView(R.id.btn_add_address);
        // The add button is coloured in code. AddressUserActivity uses the same layout but hides
        // this button.
        addAddress.setBackgroundColor(Color.parseColor("#34B6FF"));
        addAddress.setOnClickListener(this);

        emptyView = (RelativeLayout) findView(R.id.rl_empty);
        recyclerView = (RecyclerView) findView(R.id.rv);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_add_address:
                Intent intent = new Intent(this, AddressAddActivity.class);
                // ADD_ADDRESS is passed as true. Request 102 is one of the codes onActivityResult
                // reloads on.
                intent.putExtra("ADD_ADDRESS",true);
                startActivityForResult(intent,102);
                break;

        }
    }

    /**
     * 加载地址
     */
    public void loadAddresses() {
        // Each successful call builds a fresh adapter from the whole response instead of updating
        // the old one, so a reload replaces the list completely.
        ApiClient.request(this, "a/u/address/findUserAddress", new HttpCallback() {
            @Override
            public void onSuccess(String respJsonStr, Call call, Response response) {
                SysUserAddressListResp respData = JsonUtils.fromJson(respJsonStr, SysUserAddressListResp.class);
                // A null parse result leaves both views as they were.
                if (respData != null) {
                    List<SysUserAddress> data = respData.getData();
                    if (data == null || data.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        adapter = new AddressManagerAdapter(AddressManagerActivity.this, data);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Any failure shows the empty view, so an error looks the same as having no
                // addresses.
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Reloads only when the returned intent is non-null. A screen that just finishes
            // without setting a result leaves the list as it is.
            if (requestCode == 101 || requestCode == 102) {
                loadAddresses();
            }
        }
    }

}
