/*
 * Turns community search hits into flat text rows: the labels are joined into one line and the
 * counts into one summary string. A row tap opens the post's detail with FLAG "1". The list starts
 * empty and setData replaces it wholesale.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.shop.EsCommunity;
import com.brirono.xbs.ui.activity.zone.CircleDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of community search results (EsCommunity): publisher, text, labels and counts. A tap opens
 * the post.
 */
public class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.Holder> {

    private final Activity activity;
    private List<EsCommunity> communities = new ArrayList<>();

    public CommunityListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<EsCommunity> communities) {
        this.communities = communities;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final EsCommunity c = communities.get(position);
        holder.name.setText(c.getPublishUser() == null ? "" : c.getPublishUser().getName());
        // Follow status "1" shows "已关注" and "0" shows "+关注". Any other value, null included,
        // leaves the text empty. The view only displays the status; no click handler is set on it.
        holder.follow.setText("1".equals(c.getFollowStatus()) ? "已关注" : "0".equals(c.getFollowStatus()) ? "+关注" : "");
        holder.body.setText(c.getBody());
        StringBuilder labels = new StringBuilder();
        // Empty labels are skipped and each kept one becomes "#label ". trim then drops the final
        // space, so "a", "", "b" gives "#a #b" and no labels give an empty line.
        for (String l : new String[]{c.getLabel1(), c.getLabel2(), c.getLabel3()}) {
            if (!TextUtils.isEmpty(l)) labels.append('#').append(l).append(' ');
        }
        holder.labels.setText(labels.toString().trim());
        // Null counts print as 0, so a hit with no like data still reads "赞 0".
        holder.counts.setText("赞 " + num(c.getLikeNum()) + "  评论 " + num(c.getCommentNum()) + "  分享 " + num(c.getShareNum()));
        // c is final so the anonymous listener can use it. Each bind installs a new listener,
        // replacing the one left from the holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CircleDetailActivity.class);
                intent.putExtra("DETAIL_ID", c.getId());
                intent.putExtra("FLAG", "1");
                activity.startActivity(intent);
            }
        });
    }

    private static int num(Integer n) {
        return n == null ? 0 : n;
    }

    @Override
    public int getItemCount() {
        return communities == null ? 0 : communities.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, follow, body, labels, counts;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_cl_name);
            follow = v.findViewById(R.id.tv_cl_follow);
            body = v.findViewById(R.id.tv_cl_body);
            labels = v.findViewById(R.id.tv_cl_labels);
            counts = v.findViewById(R.id.tv_cl_counts);
        }
    }
}
