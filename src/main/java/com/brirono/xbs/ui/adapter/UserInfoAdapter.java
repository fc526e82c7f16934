/*
 * Lists UserInfo2 entries with an avatar, a name and a code, and opens UserInfoImActivity for the
 * tapped user. setUsers replaces the list and refreshes every row, and before it is called the
 * count is zero. Each holder is its own click listener and keeps the id from its last bind. A tap
 * passes that id as USER_ID.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.im.UserInfo2;
import com.brirono.xbs.ui.activity.UserInfoImActivity;

import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.UserInfoViewHolder> {
    private List<UserInfo2> users;
    private Activity activity;

    public UserInfoAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setUsers(List<UserInfo2> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    @Override
    public UserInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.item_msg1, null);
        return new UserInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserInfoViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    public class UserInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CircleImageView avatarView;
        private final TextView nameView;
        private final TextView contentView;

        /**
         * Both fields are set in bind. Only userId leaves the holder, through onClick.
         */
        private String userId;
        private String userName;

        public UserInfoViewHolder(View itemView) {
            super(itemView);

            // The listener is on the rl_msg1 view only, and onClick checks for that id.
            itemView.findViewById(R.id.rl_msg1).setOnClickListener(this);

            avatarView = (CircleImageView) itemView.findViewById(R.id.iv_msg_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
        }

        public void bind(UserInfo2 user2) {
            // A null entry returns early, so the views and userId keep the values from this
            // holder's previous bind.
            if (user2 == null) {
                return;
            }
            userName = user2.getName();
            nameView.setText(userName);
            userId = user2.getId();
            contentView.setText(user2.getCode());

            // When a photo is present, Glide center-crops it to 44 by 44 pixels without a fade and
            // shows the default avatar until the load finishes.
            if (user2.getPhoto() != null) {
                Glide.with(activity).load(user2.getPhoto()).centerCrop().dontAnimate().override(44, 44).placeholder(R.drawable.ic_user_avatar).into(avatarView);
            } else {
                // Without a photo, any pending request on this recycled view is cleared first, so
                // an earlier load cannot later replace the default avatar.
                Glide.clear(avatarView);
                avatarView.setImageResource(R.drawable.ic_user_avatar);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_msg1) {
                Intent intent = new Intent(activity, UserInfoImActivity.class);
                intent.putExtra("USER_ID", userId);
                activity.startActivity(intent);
            }
        }
    }
}
