/*
 * Shows chat contacts as rows with an avatar, a name and a second line holding the user's IM
 * number, and opens UserInfoImActivity for the tapped contact. Each holder keeps the user id from
 * its last bind and handles clicks on the row's container view. A click passes that id under
 * "USER_ID" and then finishes the current activity. The avatar comes from the portrait URI through
 * Glide, or from a default drawable when there is none.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.ui.activity.UserInfoImActivity;

import java.util.List;

/**
 * 个人信息 适配器
 */
public class ImUserAdapter extends RecyclerView.Adapter<ImUserAdapter.UserHolder> {
    private Activity activity;               //上下文
    private List<ImUserInfo> users;       //个人信息列表

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImUserAdapter(Activity activity, List<ImUserInfo> users) {
        this.activity = activity;
        this.users = users;
    }

    /**创建自定义ViewHolder  **/
    public UserHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_msg1, null);
        UserHolder holder = new UserHolder(view);
        return holder;
    }
    /** 绑定数据 */
    public void bindHolder(UserHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }
    /** 自定义ViewHolder */
    public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CircleImageView avatar;      //头像
        private final TextView nameView;           //姓名
        private final TextView contentView;        //内容
        /**
         * Overwritten on each bind so a recycled holder opens the user it currently shows.
         */
        private String userId;                     //个人ID
        private String name;                       //个人姓名

        public UserHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.rl_msg1);
            // Only the container with id rl_msg1 gets this listener, and onClick acts only on that
            // id.
            view.setOnClickListener(UserHolder.this);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_msg_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
        }
        /** 绑定自定义ViewHolder */
        public void bind(ImUserInfo userInfo) {
            name = userInfo.getName();
            nameView.setText(name);
            userId = userInfo.getUserId();
            contentView.setText(userInfo.getImNo());
            Uri uri = userInfo.getPortraitUri();
            // Without a portrait URI no load starts, and the avatar view shows the default picture.
            if (uri != null) {
                // No fade animation runs; the image is center-cropped to fill the view, with the
                // default avatar shown while it loads.
                Glide.with(activity)
                        .load(uri)
                        .dontAnimate()
                        .centerCrop()
                        .placeholder(R.drawable.ic_user_avatar)
                        .into(avatar);
            } else {
                // Clearing first cancels any load still running for this recycled view, so a late
                // image from its earlier row cannot replace the default picture.
                Glide.clear(avatar);
                avatar.setImageResource(R.drawable.ic_user_avatar);
            }
        }

        @Override
        public void onClick(View v) {    //点击进入个人信息界面
            switch (v.getId()) {
                case R.id.rl_msg1:
                    Intent intent1 = new Intent(activity, UserInfoImActivity.class);
                    intent1.putExtra("USER_ID", userId);
                    activity.startActivity(intent1);
                    // Finishing right after starting the info screen removes this screen from the
                    // back stack, so going back from the info screen does not return to this list.
                    activity.finish();
                    break;
            }
        }
    }

}
