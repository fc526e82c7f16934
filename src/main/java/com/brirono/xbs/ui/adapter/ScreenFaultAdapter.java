/*
 * Lists faulty screens; each row is titled with a 1-based fault-screen number and holds a nested
 * four-column grid of that screen's attachment photos. Every bind builds a new
 * AttachmentPhotoAdapter for the inner grid and gives it the holder's click listener. That
 * listener looks up the tapped grid position in the holder's current attachment list and opens
 * PhotoViewActivity with that one URL. Callers set groups with setGroups and must notify the
 * adapter themselves.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirono.widget.photoview.PhotoViewActivity;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.repair.RepairExecutedAttachment;
import com.brirono.xbs.ui.activity.screen.install.ScreenFaultActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenFaultAdapter extends RecyclerView.Adapter<ScreenFaultAdapter.ScreenFaultViewHolder> {

    private ScreenFaultActivity activity;

    /**
     * One inner list per faulty screen; the outer index picks the screen, the inner index the
     * photo.
     */
    private List<List<RepairExecutedAttachment>> groups;

    public ScreenFaultAdapter(ScreenFaultActivity activity) {
        this.activity = activity;
    }

    public void setGroups(List<List<RepairExecutedAttachment>> groups) {
        this.groups = groups;

    }

    @Override
    public ScreenFaultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createScreenFaultViewHolder(parent,viewType);
    }

    public ScreenFaultViewHolder createScreenFaultViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_fault, parent, false);
        return new ScreenFaultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScreenFaultViewHolder holder, int position) {
        bindScreenFaultViewHolder(holder,position);
    }

    public void bindScreenFaultViewHolder(ScreenFaultViewHolder holder, int position) {
        holder.bind(position,groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public class ScreenFaultViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;
        private final RecyclerView photoList;

        private int index;
        /**
         * The same list instance is handed to the inner adapter, so positions reported by its
         * click listener index into it.
         */
        private List<RepairExecutedAttachment> attachments;

        public ScreenFaultViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_screen_group);
            photoList = (RecyclerView) itemView.findViewById(R.id.rv_screen_fault1);
        }

        // 点查看照片
        private AttachmentPhotoAdapter.ClickListener photoClickListener = new AttachmentPhotoAdapter.ClickListener() {
            @Override
            public void onItemClick(int position) {
                // 查看单个照片
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                intent.putExtra("image_index", 1);
                ArrayList<String> urls = new ArrayList<>();

                RepairExecutedAttachment attachment = attachments.get(position);
                String url = attachment.getFileContent();

                // A photo with empty content is ignored and no viewer is opened.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                urls.add(url);
                intent.putExtra("image_urls", urls);
                activity.startActivity(intent);
            }
        };

        public void bind(int position, List<RepairExecutedAttachment> attachments) {
            // Position 0 gives index 1 for the title.
            index = position + 1;
            this.attachments = attachments;

            titleText.setText(String.format(Locale.CHINESE, "故障屏%d", index));

            // Each bind attaches a new four-span grid layout manager and adapter, replacing
            // whatever the recycled holder showed before.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false);
            photoList.setLayoutManager(layoutManager);
            AttachmentPhotoAdapter adapter = new AttachmentPhotoAdapter(activity, photoClickListener);
            photoList.setAdapter(adapter);

            adapter.setAttachments(attachments);
            // Needed because setAttachments does not notify the inner adapter by itself.
            adapter.notifyDataSetChanged();
        }
    }
}
