/*
 * Shows message-box entries and lets the user act on three message types: workflow notices
 * ("repair:workflow"), text messages ("RC:TxtMsg") and contact invitations ("RC:ContactNtf").
 * bindMessage copies the id, read status, type and type-specific fields into the holder and sets
 * the button labels. onClick uses those fields to open a workflow task, mark a message read, or
 * accept or reject an invitation; each request goes through the activity's sendRequest. The
 * invitation callbacks update the buttons only when the request succeeds. Actions also increment
 * the public counters textMsgReadCount and workflowHandledCount, which only grow and are never
 * reset here.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.convert.GsonConvert;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.im.CreateConnectExtra;
import com.brirono.xbs.bean.im.FriendConnectReq;
import com.brirono.xbs.bean.im.ImUser;
import com.brirono.xbs.bean.msg.Msg;
import com.brirono.xbs.bean.msg.MsgContent;
import com.brirono.xbs.bean.repair.OperationCommonTask;
import com.brirono.xbs.sync.ContactSyncManager;
import com.brirono.xbs.ui.activity.MsgTypeActivity;
import com.brirono.xbs.ui.activity.UserInfoImActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MsgViewHolder> {
    private List<Msg> messages;
    private MsgTypeActivity activity;

    /**
     * Public tallies for the hosting activity to read. Accepting or rejecting an invitation also
     * adds to textMsgReadCount, not only reading a text message.
     */
    public int textMsgReadCount = 0;
    public int workflowHandledCount = 0;

    public MsgAdapter(MsgTypeActivity activity, List<Msg> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setMessages(List<Msg> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MsgViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return messages == null ? 0 : messages.size();
    }

    public MsgViewHolder inflateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg2, parent, false);
        MsgViewHolder viewHolder = new MsgViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(MsgViewHolder viewHolder, int position) {
        Msg message = messages.get(position);
        viewHolder.bindMessage(message);
    }

    public class MsgViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView timeView;
        private final CardView cardView;
        private final ImageView logoView;
        private final TextView contentView;
        private final Button primaryButton;
        private final Button secondaryButton;

        /**
         * Refreshed from the bound Msg on every bind, so clicks and network callbacks act on the
         * message the row currently shows.
         */
        private String msgId;
        private int readStatus;
        private String msgType;

        /**
         * These are set only in the branch for their message type. onClick reads sourceId, extra
         * and result only for contact invitations, because the card click and the reject button
         * are wired only for that type.
         */
        private String sourceId;
        private String billId;
        private String extra;
        /**
         * -1 marks that no invitation result has been bound to this holder yet.
         */
        private int result = -1;


        public MsgViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            cardView = (CardView) itemView.findViewById(R.id.cv_msg);
            logoView = (ImageView) itemView.findViewById(R.id.iv_msg);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
            primaryButton = (Button) itemView.findViewById(R.id.btn_msg);
            secondaryButton = (Button) itemView.findViewById(R.id.btn_msg1);
        }

        public void bindMessage(Msg message) {
            this.msgId = message.getId();
            this.readStatus = message.getReadStatus();
            this.msgType = message.getMsgType();

            boolean showSecondaryButton = false;
            timeView.setText(message.getCreateTime());
            // Clears any card click left from an earlier binding. Only contact invitations set it
            // again below.
            cardView.setOnClickListener(null);

            MsgContent content = message.getContent();

            if ("repair:workflow".equals(msgType)) {//工作流
                // billId is kept for onClick, which passes it to openWorkflowTask. A readStatus of
                // 0 labels the button "handle"; anything else labels it "handled".
                this.billId = content.getBillId();
                contentView.setText(content.getMessage());
                Glide.with(activity).load(message.getMsgTypeLogo()).override(44, 44).into(logoView);

                if (readStatus == 0) {//未读
                    primaryButton.setText("处 理");
                } else {
                    primaryButton.setText("已处理");
                }

            } else if ("RC:TxtMsg".equals(msgType)) {//文本消息
                // Text messages show their content field rather than the message field, with the
                // button labelled "unread" for readStatus 0 and "read" otherwise.
                contentView.setText(content.getContent());
                if (readStatus == 0) {
                    primaryButton.setText("未 读");
                } else {
                    primaryButton.setText("已 读");
                }

            } else if ("RC:ContactNtf".equals(msgType)) {//联系人邀请消息
                this.sourceId = message.getSourceId();
                this.result = message.getResult();
                if (result == 0) {//0:未处理  1:同意 2:拒绝
                    // extra, the JSON payload that accepting or rejecting needs, is read only
                    // while the invitation is pending.
                    this.extra = content.getExtra();
                    primaryButton.setText("同 意");
                    showSecondaryButton = true;
                    secondaryButton.setText("拒 绝");
                } else {
                    if (result == 1) {
                        primaryButton.setText("已同意");
                    } else if (result == 2) {
                        primaryButton.setText("已拒绝");
                    } else {
                        // Any result other than 0, 1 or 2 is labelled "expired".
                        primaryButton.setText("已过期");
                    }
                }
                contentView.setText(content.getMessage());
                Glide.with(activity).load(message.getMsgTypeLogo()).into(logoView);
                cardView.setOnClickListener(this);
            }


            // The primary button is always clickable. The reject button is visible and clickable
            // only for a pending invitation, and is hidden otherwise so a recycled row cannot show
            // it.
            primaryButton.setOnClickListener(this);
            if (showSecondaryButton) {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setOnClickListener(this);
            } else {
                secondaryButton.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            switch (viewId) {
                case R.id.btn_msg://未读／处理／同意
                    if ("repair:workflow".equals(msgType)) {//工作流
                        // The task is opened every time the button is tapped. Marking read,
                        // relabelling and counting happen only while readStatus is 0.
                        openWorkflowTask(billId);
                        if (readStatus == 0) {//未读
                            markMessageRead(msgId);
                            primaryButton.setText("已处理");
                            workflowHandledCount++;
                        }
                    } else if ("RC:TxtMsg".equals(msgType)) { //文本消息
                        if (readStatus == 0) {//未读
                            markMessageRead(msgId);
                            primaryButton.setText("已 读");
                            textMsgReadCount++;
                        }
                    } else if ("RC:ContactNtf".equals(msgType) && result == 0) {//联系人 //同意
                        // Accepting is allowed only while result is 0. The labels change later,
                        // inside the request's success callback.
                        confirmFriendConnect();
                        textMsgReadCount++;
                    }
                    break;
                case R.id.btn_msg1://拒绝
                    rejectFriendConnect();
                    textMsgReadCount++;
                    break;
                case R.id.cv_msg://联系人
                    // Opens the user-info screen for the message's sourceId.
                    Intent intent = new Intent(activity, UserInfoImActivity.class);
                    intent.putExtra("USER_ID", this.sourceId);
                    activity.startActivity(intent);
                    break;
            }
        }

        private void openWorkflowTask(String taskId) {
            // Fetches the task by id. If the response has data and a non-empty formKey, the method
            // starts the screen registered for that action, passing TASK_ID and SERVICE_ID, and
            // finishes this activity. A null task or an empty formKey does nothing.
            BeanRequest<OperationCommonTask> beanRequest = new BeanRequest<>("/a/u/repair/procOperation/get/" + taskId,
                    RequestMethod.GET, OperationCommonTask.class);
            activity.sendRequest(beanRequest, new HttpListener<BaseResp<OperationCommonTask>>() {
                @Override
                public void onSucceed(BaseResp<OperationCommonTask> response) {
                    OperationCommonTask task = response.getData();
                    if (task == null) return;

                    String formKey = task.getFormKey();
                    if (!TextUtils.isEmpty(formKey)) {
                        // SERVICE_ID comes from the fetched task's current executed bill, not from
                        // the billId stored with the message.
                        String billId = task.getCurrRepairExecutedBill().getId();
                        Intent intent = new Intent();
                        // setPackage limits intent resolution to this app's own components.
                        intent.setPackage(activity.getPackageName());
                        intent.setAction(formKey);
                        intent.putExtra("TASK_ID", taskId);
                        intent.putExtra("SERVICE_ID", billId);
                        // finish runs only if startActivity returns normally. If no component
                        // matches the action, the exception is printed and the activity stays
                        // open.
                        try {
                            activity.startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        //标记消息已读
        private void markMessageRead(String msgId) {
            BeanRequest<Void> beanRequest = new BeanRequest<>("/a/u/msgBox/readMsg/" + msgId, RequestMethod.GET, Void.class);
            // The response is ignored. The button label was already changed in onClick before this
            // request was sent.
            activity.sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> response) {

                }
            });
        }

        //同意联系人请求
        private void confirmFriendConnect() {
            // Without extra, nothing is sent and the row keeps its current state.
            if (TextUtils.isEmpty(extra)) return;
            // Parsed with the shared Gson instance; malformed JSON makes fromJson throw
            // JsonSyntaxException.
            CreateConnectExtra createConnectExtra = GsonConvert.gson.fromJson(extra, CreateConnectExtra.class);

            FriendConnectReq request = new FriendConnectReq();
            request.setMsgId(msgId);
            request.setCreateConnectExtra(createConnectExtra);

            // The request carries the message id, the parsed extra and an ImUser built from the
            // message's sourceId.
            ImUser imUser = new ImUser(sourceId);
            request.setImUser(imUser);

            BeanRequest<Void> beanRequest = new BeanRequest<>("/a/u/im/user/relation/confirmFriendConnect", RequestMethod.POST, Void.class);
            beanRequest.setRequestBody(request);
            activity.sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> response) {
                    // On success, the reject button is hidden, the label becomes "agreed", and a
                    // contact sync is started.
                    secondaryButton.setVisibility(View.GONE);
                    primaryButton.setText("已同意");

                    ContactSyncManager.getInstance().syncContacts();
                }
            });
        }

        //拒绝联系人请求
        private void rejectFriendConnect() {
            if (TextUtils.isEmpty(extra)) return;
            CreateConnectExtra createConnectExtra = GsonConvert.gson.fromJson(extra, CreateConnectExtra.class);

            FriendConnectReq request = new FriendConnectReq();
            request.setMsgId(msgId);
            request.setCreateConnectExtra(createConnectExtra);

            ImUser imUser = new ImUser(sourceId);
            request.setImUser(imUser);

            BeanRequest<Void> beanRequest = new BeanRequest<>("/a/u/im/user/relation/rejectFriendConnect", RequestMethod.POST, Void.class);
            beanRequest.setRequestBody(request);
            activity.sendRequest(beanRequest, new HttpListener<BaseResp<Void>>() {
                @Override
                public void onSucceed(BaseResp<Void> response) {
                    secondaryButton.setVisibility(View.GONE);
                    primaryButton.setText("已拒绝");
                    // result becomes 2, so the accept branch in onClick, which requires result 0,
                    // no longer fires for this holder.
                    result = 2;
                }
            });
        }
    }
}
