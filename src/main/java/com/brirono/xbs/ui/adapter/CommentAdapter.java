/*
 * Displays a list of comments held by reference. setData swaps the whole list and redraws every
 * row, with no diffing or paging.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityComment;

import java.util.List;

/**
 * Comments under a community post: the writer's name, the time and the text.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
    private final Activity activity;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<CommunityComment> comments;

    public CommentAdapter(Activity activity, List<CommunityComment> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    /**
     * Replaces the reference, not the contents. Later edits to the passed list appear only after
     * another notify.
     */
    public void setData(List<CommunityComment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the activity rather than the parent's context. attachToRoot is false
        // because RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_zone_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CommunityComment comment = comments.get(position);
        // A comment without a user shows an empty name instead of failing.
        holder.name.setText(comment.getUser() == null ? "" : comment.getUser().getName());
        holder.time.setText(comment.getCreateDate());
        holder.text.setText(comment.getCommentText());
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, time, text;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_comment_name);
            time = v.findViewById(R.id.tv_comment_time);
            text = v.findViewById(R.id.tv_comment_content);
        }
    }
}
