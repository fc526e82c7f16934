/*
 * Binds news comments to RecyclerView rows that show the author's avatar and name, the formatted
 * creation time and the comment text. The hosting activity supplies the list at construction and
 * replaces it through setComments, which redraws every row. Each holder looks up its four views
 * once and bindItem refills them on every bind.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.TimeUtils;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.news.SysNewsComment;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.ui.activity.news.NewsCommentActivity;

import java.util.List;

public class NewsCommentAdapter extends RecyclerView.Adapter<NewsCommentAdapter.CommentViewHolder> {
    private List<SysNewsComment> comments;

    private NewsCommentActivity activity;

    public NewsCommentAdapter(NewsCommentActivity activity, List<SysNewsComment> comments) {
        this.comments = comments;
        this.activity = activity;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setComments(List<SysNewsComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so bindItem is never called.
        return comments == null ? 0 : comments.size();
    }

    public CommentViewHolder inflateViewHolder(ViewGroup parent, int i) {
        // The comment rows reuse the item_circle_detail layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_detail, parent, false);
        CommentViewHolder viewHolder = new CommentViewHolder(itemView);
        return viewHolder;
    }


    /**
     * Each field is set from the comment. With a null user, or an empty photo, time or text, that
     * field is reset so a recycled holder shows nothing from the previous comment.
     */
    public void bindItem(CommentViewHolder viewHolder, int position) {
        User user = comments.get(position).getUser();
        String image = user != null ? user.getPhoto() : null;
        if (!TextUtils.isEmpty(image)) {
            // The default avatar is shown as a placeholder while the photo loads.
            Glide.with(activity).load(image).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(viewHolder.avatarView);
        } else {
            // Cancels any pending load from the holder's previous comment, so it cannot overwrite
            // the default avatar set on the next line.
            Glide.clear(viewHolder.avatarView);
            viewHolder.avatarView.setImageResource(R.drawable.ic_user_avatar);
        }
        viewHolder.nameView.setText(user != null ? user.getName() : "");

        String time = comments.get(position).getCreateDate();
        if (!TextUtils.isEmpty(time)) {
            // Only a non-empty date is passed to TimeUtils.timeFormat.
            viewHolder.timeView.setText(TimeUtils.timeFormat(time));
        } else {
            viewHolder.timeView.setText("");
        }

        String content = comments.get(position).getText();
        if (!TextUtils.isEmpty(content)) {
            viewHolder.contentView.setText(content);
        } else {
            viewHolder.contentView.setText("");
        }
    }

    /**
     * Holds the four row views found once at creation, so bindItem does not search the layout
     * again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.engineer_user_logo);
            nameView = (TextView) itemView.findViewById(R.id.zone_engineer_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_technology_desc);
        }
    }
}
