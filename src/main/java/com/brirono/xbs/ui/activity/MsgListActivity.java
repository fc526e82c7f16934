package com.brirono.xbs.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirono.http.callback.HttpCallback;
import com.brirono.widget.textview.DragPointView;
import com.brirono.xbs.R;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.msg.MsgCount;
import com.brirono.xbs.data.resp.MsgCountResp;
import com.brirono.xbs.tool.util.JsonUtils;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import com.brirono.xbs.ui.fragment.ConversationListFragmentEx;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 消息
 */
public class MsgListActivity extends BaseActivity implements View.OnClickListener, DragPointView.OnDragListener {

    /**
     * Unread counts behind the two badges; requests 1 and 2 lower them in onActivityResult, and
     * onDestroy writes their sum to AppConfig.msgTotalCount.
     */
    private DragPointView sysCountView;
    private DragPointView workCountView;
    private TextView tvMsgSysContent;
    private TextView tvMsgWorkContent;
    private int sysCount;
    private int workCount;
    private PopupWindow popupWindow;
    private TextView rightButton;
    /**
     * Created once by createConversationFragment and reused on later calls.
     */
    private ConversationListFragment conversationListFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        initViews();
        // initContent connects to RongIM before the conversation list is attached, then loads the
        // unread counts and finally opens any conversation passed in by a push.
        initContent();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        findView(R.id.tv_left).setOnClickListener(this);
        TextView centerTextView = findView(R.id.tv_center);
        centerTextView.setText("消息");
        rightButton = findView(R.id.tv_right);
        rightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_add, 0, 0, 0);
        rightButton.setOnClickListener(this);
        tvMsgSysContent = findView(R.id.tv_msg_sys_content);
        tvMsgWorkContent = findView(R.id.tv_msg_work_content);
        sysCountView = findView(R.id.tv_sys_num);
        workCountView = findView(R.id.tv_work_num);

        findView(R.id.rl_msg_sys).setOnClickListener(this);
        findView(R.id.rl_msg_work).setOnClickListener(this);
        sysCountView.setOnClickListener(this);
        sysCountView.setOnDragListener(this);
        workCountView.setOnClickListener(this);
        workCountView.setOnDragListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right: // 添加菜单
                showPopupMenu();
                break;
            case R.id.rl_msg_sys:
                Intent intentSys = new Intent(this, MsgTypeActivity.class);
                // MSG_TYPE 1 opens the system message list, and request code 1 is what
                // onActivityResult matches to lower sysCount.
                intentSys.putExtra("MSG_TYPE", 1);
                startActivityForResult(intentSys, 1);
                break;
            case R.id.rl_msg_work:
                Intent intentWork = new Intent(this, MsgTypeActivity.class);
                // MSG_TYPE 2 opens the business message list, and request code 2 is what
                // onActivityResult matches to lower workCount.
                intentWork.putExtra("MSG_TYPE", 2);
                startActivityForResult(intentWork, 2);
                break;
            case R.id.tv_action_chat:     // 发起聊天
                Intent intentChat = new Intent(this, FriendListActivity.class);
                startActivity(intentChat);
                // These three ids exist only in the popup layout, so popupWindow has always been
                // set by showPopupMenu before any of these cases runs.
                popupWindow.dismiss();
                break;
            case R.id.tv_add_friend:     // 添加朋友
                Intent intentFriend = new Intent(this, AddFriendActivity.class);
                startActivity(intentFriend);
                popupWindow.dismiss();
                break;
            case R.id.tv_create_group:     // 创建群组
                showToast("创建群组");
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 显示弹出菜单
     */
    private void showPopupMenu() {
        // Each tap builds a new PopupWindow and replaces the stored reference. onStop dismisses
        // only the latest one.
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog3, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);    // 可以点击其他地方或点击back使之取消
        view.findViewById(R.id.tv_action_chat).setOnClickListener(this);
        view.findViewById(R.id.tv_add_friend).setOnClickListener(this);
        view.findViewById(R.id.tv_create_group).setOnClickListener(this);

        popupWindow.setTouchable(true);
        // A non-null background lets the focusable popup close on an outside touch or back press,
        // which older platform versions require.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        rightButton.getLocationOnScreen(location);
        // With RIGHT|TOP gravity, x is measured from the right edge. y places the menu just under
        // the button with a 10 px overlap, e.g. button top 80 and height 48 give popY 118.
        int popX = 15;
        int popY = location[1] + rightButton.getHeight() - 10;
        // popY就是要显示在手机屏幕的多少位置
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, popX, popY);
    }

    private void initContent() {
        connectRong(AppConfig.imToken);
        Fragment conversationList = createConversationFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl, conversationList);
        fragmentTransaction.commit();
        loadMsgCount(); // 加载消息数量
        openPushConversation();
    }

    private void loadMsgCount() {
        // Only success is handled; on failure the badges and previews keep their layout defaults.
        apiClient.get(this, "a/u/msgBox/getMsgCount", new HttpCallback() {
            @Override
            public void onSuccess(String string, Call call, Response response) {
                MsgCountResp msgCountResp = JsonUtils.parseObject(string, MsgCountResp.class);
                // Unparseable or empty responses return here, leaving the badges and
                // AppConfig.msgTotalCount as they were.
                if (msgCountResp == null) return;
                MsgCount msgCount = msgCountResp.getData();
                if (msgCount == null) return;
                // The server total is stored here, but onDestroy overwrites it with sysCount +
                // workCount.
                AppConfig.msgTotalCount = msgCount.getAllCount();
                sysCount = msgCount.getSysCount();
                workCount = msgCount.getBusCount();
                updateSysBadge(sysCount); // 更新系统消息数
                updateWorkBadge(workCount); // 更新业务消息数
                // The badges are already set above, so an exception from these chained getters
                // only leaves the preview text unchanged.
                try {
                    if (msgCount.getSysLatestMsg() != null) {
                        // Type strings are matched exactly. Contact notices show getMessage() and
                        // text messages show getContent(); any other type keeps the old preview.
                        if ("RC:ContactNtf".equals(msgCount.getSysLatestMsg().getMsgType())) {
                            tvMsgSysContent.setText(msgCount.getSysLatestMsg().getContent().getMessage());
                        } else if ("RC:TxtMsg".equals(msgCount.getSysLatestMsg().getMsgType())) {
                            tvMsgSysContent.setText(msgCount.getSysLatestMsg().getContent().getContent());
                        }
                    }
                    if (msgCount.getBusLatestMsg() != null) {
                        // Workflow notices show getMessage() and text messages show getContent();
                        // any other type keeps the old preview.
                        if ("repair:workflow".equals(msgCount.getBusLatestMsg().getMsgType())) {
                            tvMsgWorkContent.setText(msgCount.getBusLatestMsg().getContent().getMessage());
                        } else if ("RC:TxtMsg".equals(msgCount.getBusLatestMsg().getMsgType())) {
                            tvMsgWorkContent.setText(msgCount.getBusLatestMsg().getContent().getContent());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 聊天会话列表
     */
    private Fragment createConversationFragment() {
        // The fragment and its adapter are built only on the first call.
        if (conversationListFragment == null) {
            ConversationListFragmentEx listFragment = new ConversationListFragmentEx();
            conversationListFragment = listFragment;
            ConversationListAdapter listAdapter = new ConversationListAdapter(RongContext.getInstance());
            listFragment.setAdapter(listAdapter);
            Uri uri;
            // Private chats are listed one per conversation; group and discussion chats are folded
            // into one aggregated entry each.
            uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(),
                            "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(),
                            "true")    //设置群组会话聚合显示
                    .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(),
                            "true")//设置讨论组会话聚合显示
                    .build();
            Conversation.ConversationType[] conversationTypes = new Conversation.ConversationType[]{
                    Conversation.ConversationType.PRIVATE,
                    Conversation.ConversationType.GROUP,
                    Conversation.ConversationType.DISCUSSION
            };
            listFragment.setUri(uri);
        }
        return conversationListFragment;
    }


    /**
     * 打开推送过来的会话
     */
    private void openPushConversation() {
        // Runs only when the launching intent carries both push extras.
        if (getIntent() != null && getIntent().hasExtra("PUSH_CONVERSATIONTYPE") && getIntent().hasExtra("PUSH_TARGETID")) {//push 过来的消息
            final String type = getIntent().getStringExtra("PUSH_CONVERSATIONTYPE");
            final String targetId = getIntent().getStringExtra("PUSH_TARGETID");
            // type must be the exact name of a ConversationType constant, otherwise valueOf throws
            // before any request is made.
            RongIM.getInstance().getConversation(Conversation.ConversationType.valueOf(type), targetId, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    openConversation(conversation);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }

                public void openConversation(Conversation conversation) {
                    // Nothing opens for an unknown conversation or one whose latest message is a
                    // contact notification.
                    if (null == conversation || conversation.getLatestMessage() instanceof ContactNotificationMessage)
                        return;
                    Uri uri1 = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(type)
                            .appendQueryParameter("targetId", targetId).build();
                    Intent intent1 = new Intent("android.intent.action.VIEW", uri1);
                    startActivity(intent1);
                }
            });
        }
    }

    private void connectRong(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                onConnected(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToast("连接失败");
            }

            public void onConnected(String s) {

            }
        });
    }

    @Override
    public void onDragStart() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. The result code is not checked, so the 12 set by
        // MsgTypeActivity is accepted like any other.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    // The read count is subtracted and clamped at zero, e.g. 5 unread with 3 read
                    // leaves 2, and with 7 read leaves 0.
                    if (sysCount > 0) {
                        int readSysCount = data.getIntExtra("READ_SYS_COUNT", 0);
                        if (sysCount - readSysCount > 0) {
                            sysCount -= readSysCount;
                        } else {
                            sysCount = 0;
                        }
                        updateSysBadge(sysCount); // 更新系统消息数
                    }
                    break;
                case 2:
                    // Same clamping as the system count, using the business read count.
                    if (workCount > 0) {
                        int readWorkCount = data.getIntExtra("READ_WORK_COUNT", 0);
                        if (workCount - readWorkCount > 0) {
                            workCount -= readWorkCount;
                        } else {
                            workCount = 0;
                        }
                        updateWorkBadge(workCount); // 更新业务消息数
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed when the activity stops so the popup is not left attached to a hidden window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 0 hides the badge, 1 to 99 shows the number, and 100 or more (or a negative value) shows
     * "...".
     */
    private void updateSysBadge(int sysCount) {
        if (sysCount == 0) {
            sysCountView.setVisibility(View.GONE);
        } else if (sysCount > 0 && sysCount < 100) {
            sysCountView.setText(String.valueOf(sysCount));
            sysCountView.setVisibility(View.VISIBLE);
        } else {
            sysCountView.setText("...");
            sysCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same ranges as updateSysBadge, applied to the business badge.
     */
    private void updateWorkBadge(int workCount) {
        if (workCount == 0) {
            workCountView.setVisibility(View.GONE);
        } else if (workCount > 0 && workCount < 100) {
            workCountView.setText(String.valueOf(workCount));
            workCountView.setVisibility(View.VISIBLE);
        } else {
            workCountView.setText("...");
            workCountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Publishes the locally adjusted unread total, so reads made in MsgTypeActivity are
        // reflected after this screen closes.
        AppConfig.msgTotalCount = sysCount + workCount;
        super.onDestroy();
    }
}
