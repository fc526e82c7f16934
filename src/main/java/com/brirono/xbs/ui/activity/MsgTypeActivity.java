package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.xrecyclerview.XRecyclerView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.msg.Msg;
import com.brirono.xbs.data.resp.MsgListResp;
import com.brirono.xbs.tool.util.JsonUtils;
import com.brirono.xbs.ui.adapter.MsgAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 系统、业务消息
 */
public class MsgTypeActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.IRecyclerViewListener {
    /**
     * Pages start at 1 and hold 10 items.
     */
    private XRecyclerView recyclerView;
    private int pageIndex = 1;
    private int pageSize = 10;
    private int msgType;
    private MsgAdapter msgAdapter;
    private List<Msg> msgList;
    /**
     * These flags tell the shared response handlers which gesture started the request. They are
     * set only in the delayed runnables, so the first load has both false.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_type);
        initViews();
        loadData();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView centerTextView = findView(R.id.tv_center);
        recyclerView = findView(R.id.xrv_msg);
        recyclerView.setXRecyclerViewListener(this);
        recyclerView.setRefresh(true);      // 下拉刷新
        recyclerView.setLoadMore(true);     // 上拉加载更多

        msgList = new ArrayList<>();
        msgAdapter = new MsgAdapter(this, msgList);
        recyclerView.setAdapter(msgAdapter);
        // 1 loads system messages and 2 loads business messages; any other value sets no title and
        // loads nothing.
        msgType = getIntent().getIntExtra("MSG_TYPE", 0);
        if (msgType == 1) {
            centerTextView.setText("系统消息");
        } else if (msgType == 2) {
            centerTextView.setText("业务消息");
        }
        handler = new Handler();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                if (msgAdapter != null) {
                    Intent intent = new Intent();
                    // Both counts are always returned, and the caller reads only the one that
                    // matches its request code.
                    intent.putExtra("READ_SYS_COUNT", msgAdapter.textMsgReadCount);
                    intent.putExtra("READ_WORK_COUNT", msgAdapter.workflowHandledCount);
                    setResult(12, intent);
                }
                finish();
                break;
        }
    }

    private void loadData() {
        if (msgType == 1) {
            loadSysMsg();
        } else if (msgType == 2) {
            loadBusMsg();
        }
    }

    private void loadSysMsg() {
        // Page and size go in the path, e.g. findSysMsg/2/10 for the second page.
        apiClient.get(this, "a/u/msgBox/findSysMsg/" + pageIndex + "/" + pageSize, new HttpCallback() {
            @Override
            public void onSuccess(String string, Call call, Response response) {
                MsgListResp msgListResp = JsonUtils.parseObject(string, MsgListResp.class);
                onSysMsgLoaded(msgListResp); // 系统消息已加载
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // Clearing the flags here keeps a failed refresh or load-more from being treated
                // as one by the next response.
                if (refreshing) {
                    refreshing = false;
                    recyclerView.stopRefresh(false);
                }
                if (loadingMore) {
                    loadingMore = false;
                    --pageIndex;
                    recyclerView.stopLoadMore();
                }
            }
        });

    }


    private void loadBusMsg() {
        apiClient.get(this, "a/u/msgBox/findBusMsg/" + pageIndex + "/" + pageSize, new HttpCallback() {
            @Override
            public void onSuccess(String string, Call call, Response response) {
                MsgListResp msgListResp = JsonUtils.parseObject(string, MsgListResp.class);
                onBusMsgLoaded(msgListResp); // 业务消息已加载
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (refreshing) {
                    refreshing = false;
                    recyclerView.stopRefresh(false);
                }
                if (loadingMore) {
                    loadingMore = false;
                    --pageIndex;
                    recyclerView.stopLoadMore();
                }
            }
        });
    }


    private void onSysMsgLoaded(MsgListResp msgListResp) {
        // The indicator is stopped before parsing, so it also ends when the response is null.
        if (refreshing) {
            recyclerView.stopRefresh(true);
        } else if (loadingMore) {
            recyclerView.stopLoadMore();
        }
        if (msgListResp == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        List<Msg> msgs = msgListResp.getData();
        if (msgs == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        // A page with fewer than 10 items is taken as the last one, e.g. 7 items turn load-more
        // off.
        if (msgs.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        if (refreshing) {
            refreshing = false;
            msgList.clear();
            msgList.addAll(msgs);
            msgAdapter.notifyDataSetChanged();
        } else if (loadingMore) {
            loadingMore = false;
            msgList.addAll(msgList.size(), msgs);
            msgAdapter.notifyDataSetChanged();
        } else {
            msgList.addAll(msgs);
            msgAdapter.notifyDataSetChanged();
        }
    }


    private void onBusMsgLoaded(MsgListResp msgListResp) {
        if (refreshing) {
            recyclerView.stopRefresh(true);
        } else if (loadingMore) {
            recyclerView.stopLoadMore();
        }
        if (msgListResp == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        List<Msg> msgs = msgListResp.getData();
        if (msgs == null) {
            recyclerView.setLoadMore(false);
            return;
        }
        // Same last-page rule as the system list.
        if (msgs.size() < 10) {
            recyclerView.setLoadMore(false);
        } else {
            recyclerView.setLoadMore(true);
        }
        if (refreshing) {
            refreshing = false;
            msgList.clear();
            msgList.addAll(msgs);
            msgAdapter.setMessages(msgList);
        } else if (loadingMore) {
            loadingMore = false;
            // Load-more appends the new page at the end of the list.
            msgList.addAll(msgList.size(), msgs);
            msgAdapter.notifyDataSetChanged();
        } else {
            msgList.addAll(msgs);
            msgAdapter.setMessages(msgList);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same read counts as the toolbar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && msgAdapter != null) {
            Intent intent = new Intent();
            intent.putExtra("READ_SYS_COUNT", msgAdapter.textMsgReadCount);
            intent.putExtra("READ_WORK_COUNT", msgAdapter.workflowHandledCount);
            setResult(12, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Reloads after a 2 s delay. Page 1 and the refreshing flag are set before loadData so the
        // handler replaces the list.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                refreshing = true;
                loadData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number advances before the request is sent.
                ++pageIndex;
                loadingMore = true;
                loadData();
            }
        }, 2000);
    }
}
