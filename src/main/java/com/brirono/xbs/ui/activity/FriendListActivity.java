/*
 * Shows the user's IM friends in a pull-to-refresh list. It takes them from
 * AppConfig.imUserInfoCache when that is set and otherwise from the getImList request. Entries are
 * appended to the friends list the adapter was built with, followed by notifyDataSetChanged.
 * Refresh and load-more only stop their indicators after two seconds.
 */
package com.brirono.xbs.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.ApiClient;
import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.im.ImUser;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo1;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.data.resp.ImUserResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.ImUserAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 好友列表
 */

public class FriendListActivity extends BaseActivity
        implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {

    private XRecyclerView friendList;
    private ImUserAdapter friendAdapter;
    private List<ImUserInfo> friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        initView();
        loadFriends();
    }

    private void initView() {
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        findView(R.id.tv_left).setOnClickListener(this);
        TextView title = (TextView) findView(R.id.tv_center);
        title.setText("好友列表");

        // This list object is the one given to ImUserAdapter and later filled by loadFriends, so
        // it must exist before the adapter is built.
        friends = new ArrayList<>();
        friendList = (XRecyclerView) findView(R.id.rv_friend);
        friendList.setHasFixedSize(true);
        friendList.setRefresh(true);
        friendList.setLoadMore(true);
        friendList.setXRecyclerViewListener(this);
        friendAdapter = new ImUserAdapter(this, friends);
        friendList.setAdapter(friendAdapter);
    }

    /**
     * 加载好友信息
     */
    private void loadFriends() {
        // A cached AppConfig.imUserInfoCache map is used as is and no request is made; only when it is
        // null is the list fetched from the server.
        if (AppConfig.imUserInfoCache != null) {
            // Entries appear in the cache map's value iteration order.
            for (ImUserInfo userInfo : AppConfig.imUserInfoCache.values()) {
                friends.add(userInfo);
            }
            friendAdapter.notifyDataSetChanged();
        } else {
            ApiClient.request(this, "a/u/im/user/getImList", new HttpCallback() {
                @Override
                public void onSuccess(String result, Call call, Response response) {
                    // Each missing level of the reply (an unparsed body, no data, no friends)
                    // returns quietly, leaving the list empty and the adapter untouched.
                    ImUserResp resp = JsonUtils.fromJson(result, ImUserResp.class);
                    if (resp == null) return;
                    ImUser data = resp.getData();
                    if (data == null) return;
                    List<UserInfo1> friends = data.getFriends();
                    if (friends == null) return;
                    for (UserInfo1 f : friends) {
                        UserInfo2 friend = f.getUserInfo();
                        // The local friends list of server records shadows the field, so the field
                        // is reached through FriendListActivity.this. A null photo string stays a
                        // null Uri instead of being parsed.
                        FriendListActivity.this.friends.add(new ImUserInfo(
                                friend.getId(),
                                friend.getName(),
                                friend.getPhoto() == null ? null : Uri.parse(friend.getPhoto()),
                                friend.getCode()
                        ));
                    }
                    friendAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // No data is reloaded; the refresh indicator is closed 2000 ms later through a Handler on
        // the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                friendList.refreshComplete(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Works like refresh: the load-more footer is closed after 2000 ms and no further page is
        // requested.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                friendList.loadMoreComplete();
            }
        }, 2000);
    }
}
