/*
 * Shows the user's saved addresses in a list and opens the add screen. It fetches the list over
 * HTTP when it starts and again after a child screen returns data. The IS_OPEN extra chooses
 * between two list endpoints and is forwarded to the add screen. A failed request or an empty list
 * both swap the list for an empty-state view.
 */
package com.brirono.xbs.ui.activity.user;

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

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.SysUserAddress;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.AddressAdapter2;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

/**
 * 地址管理主页面
 */
public class AddressManagerActivity extends AppBaseActivity implements View.OnClickListener {

    private RelativeLayout emptyView;
    private RecyclerView recyclerView;

    /**
     * Replaced with a new instance on every successful load rather than updated in place.
     */
    private AddressAdapter2 adapter;

    /**
     * Set inside loadAddresses from the launching intent, so it is valid once the first load has
     * started.
     */
    private int isOpen;//1:查询开通地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_user);
        initViews();
        loadAddresses();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        findViewById(R.id.tv_left).setOnClickListener(this);

        TextView centerText = findViewById(R.id.tv_center);
        centerText.setText("地址管理");

        Button addAddress = findViewById(R.id.btn_add_address);
        addAddress.setBackgroundColor(Color.parseColor("#34B6FF"));
        addAddress.setOnClickListener(this);

        emptyView = findViewById(R.id.rl_empty);
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.btn_add_address:
                //添加地址
                Intent intent = new Intent(this, AddressAddActivity.class);
                // isOpen is already set because loadAddresses runs from onCreate before any click
                // can arrive.
                intent.putExtra("IS_OPEN", isOpen);
                intent.putExtra("ADD_ADDRESS", true);
                startActivityForResult(intent, 102);
                break;
        }
    }

    /**
     * 加载地址
     */
    public void loadAddresses() {
        // Re-read on every load. Value 1 selects the open-address endpoint; any other value,
        // including the missing-extra default 0, selects the full list.
        isOpen = getIntent().getIntExtra("IS_OPEN", 0);
        String url = isOpen == 1 ? "/a/u/address/findUserOpenAddress"
                : "/a/u/address/findUserAddress";
        BeanListRequest<SysUserAddress> request = new BeanListRequest<>(url
                , RequestMethod.GET, SysUserAddress.class);
        sendRequest(request, new HttpListener<BaseResp<List<SysUserAddress>>>() {
            @Override
            public void onSucceed(BaseResp<List<SysUserAddress>> response) {
                handleAddresses(response);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            private void handleAddresses(BaseResp<List<SysUserAddress>> response) {
                List<SysUserAddress> list = response.getData();
                // A null or empty list is shown as empty-state rather than as an empty
                // RecyclerView.
                if (list == null || list.size() == 0) {
                    //数据为空，展示缺省图
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new AddressAdapter2(AddressManagerActivity.this, list);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * 地址添加和编辑完成后返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The add screen returns an empty but non-null Intent on success, while back navigation
        // gives null. So only successful saves reload.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Both request codes lead to the same reload. Code 102 is the one used for the add
            // screen here.
            case 101:
            case 102:
                //重新加载列表
                loadAddresses();
                break;
        }
    }

}
