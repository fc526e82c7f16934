/*
 * Lists CommunityLabel texts for LabelActivity and hands a tapped label back to it through
 * addLabel. The adapter also holds the tip view and the RecyclerView it fills. Binding any row
 * makes that list visible, and a successful tap hides the tip and the list. setLabels swaps in a
 * new list and refreshes every row, and a null list counts as empty.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityLabel;
import com.brirono.xbs.ui.activity.zone.LabelActivity;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
    private LabelActivity activity;

    private List<CommunityLabel> labels;
    private TextView tipView;
    private RecyclerView labelList;

    public LabelAdapter(LabelActivity activity, List<CommunityLabel> labels, TextView tipView, RecyclerView labelList) {
        this.activity = activity;
        this.labels = labels;
        this.tipView = tipView;
        this.labelList = labelList;
    }

    public void setLabels(List<CommunityLabel> labels) {
        this.labels = labels;
        this.notifyDataSetChanged();
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_label, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LabelViewHolder holder, final int position) {
        final String labelText = labels.get(position).getLabelText();
        final ArrayList<String> selected = new ArrayList<>();

        // Every bind makes the list visible again, so the list reappears on any later bind after a
        // tap has hidden it.
        labelList.setVisibility(View.VISIBLE);
        // An empty label text skips setText, so a recycled row keeps its earlier text.
        if (!TextUtils.isEmpty(labelText)) {
            holder.labelNameView.setText(labelText);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected.add(labelText);
                if (selected.size() > 3) {
                    Toast.makeText(activity, "最多选择3个标签", Toast.LENGTH_SHORT).show();
                } else {
                    // On success the label goes to the activity. The tip becomes GONE and gives up
                    // its space, while the list becomes INVISIBLE and keeps its space in the
                    // layout.
                    activity.addLabel(labels.get(position).getLabelText());
                    tipView.setVisibility(View.GONE);
                    labelList.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView labelNameView;

        public LabelViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_label);
            labelNameView = (TextView) itemView.findViewById(R.id.tv_label_name);
        }
    }
}
