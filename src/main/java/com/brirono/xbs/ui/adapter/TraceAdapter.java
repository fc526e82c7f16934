/*
 * Lists Trace entries in the order given, each row showing its accept station and accept time
 * beside a dot. Only row 0 gets the point_sel drawable, and every later row gets dot_shape, so the
 * first entry in the list is the marked one. Data comes only through the constructor, and a null
 * list counts as empty.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.xbs.R;
import com.brirono.xbs.bean.address.Trace;

import java.util.List;

public class TraceAdapter extends RecyclerView.Adapter<TraceAdapter.TraceViewHolder> {
    private List<Trace> traces;

    public TraceAdapter(List<Trace> traces) {
        this.traces = traces;
    }

    @Override
    public TraceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_goods_trace, parent, false);
        return new TraceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TraceViewHolder holder, int position) {
        Trace trace = traces.get(position);
        holder.positionView.setText(trace.getAcceptStation());
        holder.timeView.setText(trace.getAcceptTime());
        // Both branches set the background, so a holder recycled from position 0 to a later row
        // loses the highlight.
        if (position == 0) {
            holder.dotView.setBackgroundResource(R.drawable.point_sel);
        } else {
            holder.dotView.setBackgroundResource(R.drawable.dot_shape);
        }
    }

    @Override
    public int getItemCount() {
        return traces == null ? 0 : traces.size();
    }

    public class TraceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView dotView;
        private final TextView positionView;
        private final TextView timeView;

        public TraceViewHolder(View itemView) {
            super(itemView);

            dotView = (ImageView) itemView.findViewById(R.id.iv_dot);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
