/*
 * Searches instant-messaging users by name as the user types. Every edit that leaves the search
 * box non-empty posts the text to findImUser, and the parsed list fills a RecyclerView backed by
 * UserInfoAdapter. When a response has no users, an empty-state layout is shown instead.
 */
package com.brirono.xbs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.data.resp.UserInfo2ListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.UserInfoAdapter;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlEmpty;
    private UserInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);

        findView(R.id.tv_left).setOnClickListener(this);
        ((TextView) findView(R.id.tv_center)).setText("添加好友");

        rlEmpty = findView(R.id.rl_empty);

        RecyclerView rvFriend = findView(R.id.rv_friend);
        rvFriend.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserInfoAdapter(this);
        rvFriend.setAdapter(adapter);

        EditText etSearch = findView(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString();
                // Clearing the box sends nothing, and the last results stay on screen. Each
                // non-empty change fires its own request.
                if (!TextUtils.isEmpty(name)) {
                    searchUser(name);
                }
            }
        });
    }

    /**
     * Only the back arrow is handled here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    private void searchUser(final String name) {
        // The name is wrapped in a UserInfo2 and posted as JSON. The whole body is parsed into
        // UserInfo2ListResp, so getData yields the list.
        UserInfo2 info = new UserInfo2(name);
        String json = JsonUtils.toJson(info);
        ApiClient.post(this, "a/u/im/user/findImUser", json, new HttpCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                UserInfo2ListResp resp = JsonUtils.fromJson(data, UserInfo2ListResp.class);
                showSearchResult(resp);
            }
        });
    }

    /**
     * A null response, or a null or empty list, shows rlEmpty and leaves the adapter as it was.
     * Otherwise rlEmpty is hidden and the adapter receives the new list.
     */
    private void showSearchResult(UserInfo2ListResp resp) {
        if (resp == null) {
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            List<UserInfo2> userInfo2List = resp.getData();
            if (userInfo2List == null || userInfo2List.size() == 0) {
                rlEmpty.setVisibility(View.VISIBLE);
            } else {
                rlEmpty.setVisibility(View.GONE);
                adapter.setUsers(userInfo2List);
            }
        }
    }
}
