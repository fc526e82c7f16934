/*
 * Shows the user's frequently used addresses from the same server call as AddressManagerActivity,
 * but with AddressAdapter, in the same layout with the add button hidden. The right header link
 * opens AddressManagerActivity. Any result coming back reloads the list, so changes made there
 * show up.
 */
package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.data.bean.SysUserAddress;
import com.brirono.xbs.data.resp.SysUserAddressListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.AddressAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AddressUserActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private AddressAdapter adapter;
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_user);
        initViewB();
        loadAddresses();
    }

    private void initViewB() {
        findView(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findView(R.id.tv_center);
        title.setText("常用地址");

        TextView right = (TextView) findView(R.id.tv_right);
        right.setText("管理");
        right.setOnClickListener(this);

        // Shares the manager's layout, so the add button is hidden here and adding happens from
        // the management screen.
        findView(R.id.btn_add_address).setVisibility(View.GONE);

        emptyView = (RelativeLayout) findView(R.id.rl_empty);
        recyclerView = (RecyclerView) findView(R.id.rv);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // Hidden until the first response decides between the list and the empty view.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, AddressManagerActivity.class);
                startActivityForResult(intent, 102);
                break;
        }
    }

    /**
     * 加载地址
     */
    private void loadAddresses() {
        // SELECT_ADDRESS defaults to false when the caller leaves it out, and is read again on
        // each reload from the same launch intent.
        selectMode = getIntent().getBooleanExtra("SELECT_ADDRESS", false);

        ApiClient.request(this, "a/u/address/findUserAddress", new HttpCallback() {
            @Override
            public void onSuccess(String respJsonStr, Call call, Response response) {
                SysUserAddressListResp respData = JsonUtils.fromJson(respJsonStr, SysUserAddressListResp.class);
                if (respData != null) {
                    List<SysUserAddress> data = respData.getData();
                    if (data == null || data.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // A new adapter is built on every successful load, replacing the previous
                        // list.
                        adapter = new AddressAdapter(AddressUserActivity.this, data);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Request failures show the empty view, the same as an empty list.
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any request code, even with null data. This matters because
        // AddressManagerActivity closes through finish() without setting a result, and its changes
        // must still show here.
        loadAddresses();
    }
}
