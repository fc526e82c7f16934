/*
 * Lists the people a user has referred, showing each one's photo, name and mobile number.
 * setReferrers hands in the list and redraws every row; before that call the list is null and no
 * rows appear. Rows have no click handling, and the ReferrerActivity given to the constructor is
 * the context for both inflating and Glide.
 */
package com.brirono.xbs.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.ReferrerUser;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.user.ReferrerActivity;

import java.util.List;

// 推荐人 Adapter
public class ReferrerAdapter extends RecyclerView.Adapter {

    private ReferrerActivity activity;
    private List<ReferrerUser> referrers;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((ReferrerViewHolder) vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ReferrerAdapter(ReferrerActivity activity) {
        this.activity = activity;
    }

    public void setReferrers(List<ReferrerUser> referrers) {
        this.referrers = referrers;
        notifyDataSetChanged();
    }

    public ReferrerViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_msg3, parent, false);
        return new ReferrerViewHolder(view);
    }

    public void bindViewHolder(ReferrerViewHolder vh, int position) {
        vh.bind(referrers.get(position));
    }

    @Override
    public int getItemCount() {
        return referrers == null ? 0 : referrers.size();
    }

    public class ReferrerViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView logoView;
        private final TextView nameView;
        private final TextView mobileView;

        public ReferrerViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_msg_logo);
            nameView = itemView.findViewById(R.id.tv_user_name);
            mobileView = itemView.findViewById(R.id.tv_msg_content);
        }

        public void bind(ReferrerUser referrerUser) {
            // The name, mobile and photo all come from the referred user held inside each
            // ReferrerUser record.
            User referee = referrerUser.getReferee();
            nameView.setText(referee.getName());
            mobileView.setText(referee.getMobile());
            String url = referee.getPhoto();
            // The photo is loaded at a fixed size of 44 by 44 pixels and centre-cropped, with the
            // default avatar shown until it arrives and no fade-in.
            Glide.with(activity).load(url).centerCrop().dontAnimate().override(44, 44).placeholder(R.drawable.ic_user_avatar).into(logoView);
        }
    }
}
