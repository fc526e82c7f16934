/*
 * Shows repair attachments as small photo tiles, each an image loaded by Glide with its
 * description text beside it. A caller hands over the list through setAttachments and must then
 * call notifyDataSetChanged, because the setter does not. The optional ClickListener gets the
 * tapped row's adapter position, which the caller maps back onto its own copy of the list.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;

import java.util.List;

public class AttachmentPhotoAdapter extends RecyclerView.Adapter<AttachmentPhotoAdapter.AttachmentViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null; then no click handler is attached to any tile.
     */
    private ClickListener listener;

    /**
     * Held by reference, not copied; a null list gives zero rows.
     */
    private List<RepairExecutedAttachment> attachments;

    public AttachmentPhotoAdapter(Context context, ClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    public void setAttachments(List<RepairExecutedAttachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAttachmentViewHolder(parent,viewType);
    }

    public AttachmentViewHolder createAttachmentViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_screen_fault1, parent, false);
        final AttachmentViewHolder viewHolder = new AttachmentViewHolder(view);
        // The handler is attached once per created holder, not on every bind, so it reads
        // getAdapterPosition at tap time to report the row the holder shows now.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(viewHolder.getAdapterPosition());
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        bindAttachmentViewHolder(holder,position);
    }

    public void bindAttachmentViewHolder(AttachmentViewHolder holder, int position) {
        // RecyclerView passes a position below getItemCount, so the list can be indexed directly.
        holder.bind(attachments.get(position));
    }

    @Override
    public int getItemCount() {
        return attachments == null?0:attachments.size();
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder  {
        private final ImageView imageView;
        private final TextView descText;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            descText = (TextView) itemView.findViewById(R.id.tv_detail);
        }

        private void bind(RepairExecutedAttachment item) {
            String fileDesc = item.getSourceFileDesc();
            String fileContent = item.getFileContent();

            descText.setText(fileDesc);
            // The request is scoped to the adapter's Context and sized to 80 by 80 pixels, with
            // fileContent as the load source; the placeholder shows until it resolves.
            Glide.with(context)
                    .load(fileContent)
                    .override(80,80)
                    .placeholder(R.drawable.ic_place_120120)
                    .into(imageView);
        }

    }

    public interface ClickListener{
        void onItemClick(int position);
    }
}
