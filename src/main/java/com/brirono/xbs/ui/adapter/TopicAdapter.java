/*
 * Lists community topic labels inside TopicMoreActivity, and tapping one opens
 * CirCleSearchActivity with that label as its TYPE extra. setTopics swaps in a new list and
 * redraws; until it is called, the list is null and no rows show.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityTopic;
import com.brirono.xbs.ui.activity.zone.CirCleSearchActivity;
import com.brirono.xbs.ui.activity.zone.TopicMoreActivity;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private TopicMoreActivity activity;
    private List<CommunityTopic> topics;

    public TopicAdapter(TopicMoreActivity activity) {
        this.activity = activity;

    }

    public void setTopics(List<CommunityTopic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        // The title is captured on each bind, and the listener on the recycled item view is
        // replaced each time, so a tap always sends the label the row currently shows.
        final String title = topics.get(position).getTitleLabel();
        holder.titleView.setText(title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CirCleSearchActivity.class);
                // The receiving screen gets, under the key TYPE, the same label text the row
                // displays.
                intent.putExtra("TYPE", title);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before setTopics is called, counts as empty.
        return topics == null ? 0 : topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_topic_title);

        }
    }
}
