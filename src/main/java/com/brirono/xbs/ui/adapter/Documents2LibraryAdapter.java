/*
 * Shows community library documents in a read-only list owned by a Documents2Fragment, using the
 * same row filling as the other library adapters but a different item layout. setLibraries
 * replaces the list and redraws every row. bind copies the row's id, title and user fields into
 * holder fields, and the only click, on the detail area, passes them to the library detail screen.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.TimeUtils;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.ui.activity.doc.LibraryDetailActivity;
import com.brirono.xbs.ui.fragment.doc.Documents2Fragment;

import java.util.List;

public class Documents2LibraryAdapter extends RecyclerView.Adapter<Documents2LibraryAdapter.Documents2ViewHolder> {

    /**
     * Serves as the Glide lifecycle owner, supplies the Activity for formatting and intents, and
     * starts the detail screen.
     */
    private Documents2Fragment fragment;
    /**
     * Null until setLibraries is called, and getItemCount then reports zero rows.
     */
    private List<CommunityLibrary> libraries;

    public Documents2LibraryAdapter(Documents2Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLibraries(List<CommunityLibrary> libraries) {
        this.libraries = libraries;
        // Every row is redrawn because the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    @Override
    public Documents2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the item_list_library1 layout, which differs from the one
        // Documents1LibraryAdapter uses.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_library1, parent, false);
        return new Documents2ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(Documents2ViewHolder holder, int position) {
        holder.bind(libraries.get(position));
    }

    @Override
    public int getItemCount() {
        return libraries == null ? 0 : libraries.size();
    }

    public class Documents2ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout detailLayout;
        private CircleImageView userLogo;
        private TextView engineerName;
        private TextView createTime;
        private TextView libraryTitle;
        private TextView librarySummary;
        private TextView readNum;
        private TextView fileSize;
        private TextView label1View;
        private TextView label2View;
        private TextView label3View;
        private ImageView fileIcon;

        /**
         * These are refreshed on every bind because holders are reused across rows, so a click
         * always sends the current row's values.
         */
        private String libraryId;
        private String fileTitle;
        private String userId;
        private String userName;
        private String userPhoto;

        public Documents2ViewHolder(View view) {
            super(view);
            detailLayout = (LinearLayout) view.findViewById(R.id.rl_detail);
            userLogo = (CircleImageView) view.findViewById(R.id.icon_user_logo);
            engineerName = (TextView) view.findViewById(R.id.tv_engineer_name);
            createTime = (TextView) view.findViewById(R.id.tv_create_time);
            libraryTitle = (TextView) view.findViewById(R.id.tv_library_title);
            librarySummary = (TextView) view.findViewById(R.id.tv_library_short);
            readNum = (TextView) view.findViewById(R.id.tv_read_num);
            fileSize = (TextView) view.findViewById(R.id.tv_file_size);
            label1View = (TextView) view.findViewById(R.id.tv_labels1);
            label2View = (TextView) view.findViewById(R.id.tv_labels2);
            label3View = (TextView) view.findViewById(R.id.tv_labels3);
            fileIcon = (ImageView) view.findViewById(R.id.icon_file);

            // Only the detail area gets a listener, so taps on the avatar or elsewhere in the row
            // do nothing.
            detailLayout.setOnClickListener(this);
        }

        public void bind(CommunityLibrary library) {
            libraryId = library.getId();
            User user = library.getUser();
            if (user != null) {
                userId = user.getId();
                userName = user.getName();
                userPhoto = user.getPhoto();
            } else {
                // Clearing the fields stops a reused holder from showing or sending the previous
                // row's user.
                userId = null;
                userName = null;
                userPhoto = null;
            }
            engineerName.setText(userName);
            Glide.with(fragment).load(userPhoto).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(userLogo);
            createTime.setText(TimeUtils.timeFormat(library.getCreateDate()));
            // The read count is joined to a fixed suffix; for example, 5 reads becomes "5"
            // followed by that suffix.
            readNum.setText(library.getReadNumber() + "人阅读");
            fileTitle = library.getFileTitle();
            libraryTitle.setText(fileTitle);
            librarySummary.setText(library.getFileSummary());
            long really_size= library.getSize();
            // A positive byte count is formatted by Formatter and prefixed with " - ". Zero or
            // less hides the text with INVISIBLE, which keeps its space in the row.
            if (really_size > 0) {
                String file_size = Formatter.formatFileSize(fragment.getActivity(), really_size);
                fileSize.setText(" - " + file_size);
                fileSize.setVisibility(View.VISIBLE);
            }
            else {
                fileSize.setVisibility(View.INVISIBLE);
            }
            String url = library.getFileUrl();
            // The file icon follows the URL's ending, checked in order and case-sensitively. A URL
            // with none of these endings, such as one ending in ".zip", gets the generic icon.
            if (url.endsWith(".doc") || url.endsWith(".docx")) {
                fileIcon.setImageResource(R.drawable.icon_small_word);
            } else if (url.endsWith(".xls") || url.endsWith(".xlsx")) {
                fileIcon.setImageResource(R.drawable.icon_small_excel);
            } else if (url.endsWith(".pptx") || url.endsWith(".ppt")) {
                fileIcon.setImageResource(R.drawable.icon_small_ppt);
            } else if (url.endsWith(".pdf")) {
                fileIcon.setImageResource(R.drawable.icon_small_pdf);
            } else if (url.endsWith(".txt")) {
                fileIcon.setImageResource(R.drawable.icon_small_txt);
            } else {
                fileIcon.setImageResource(R.drawable.icon_small_common);
            }
            String label1 = library.getLabel1();
            String label2 = library.getLabel2();
            String label3 = library.getLabel3();
            // Null and empty labels both count as missing and are set GONE, so the labels that
            // remain sit together.
            if (!TextUtils.isEmpty(label1)) {
                label1View.setVisibility(View.VISIBLE);
                label1View.setText(label1);
            } else {
                label1View.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(label2)) {
                label2View.setVisibility(View.VISIBLE);
                label2View.setText(label2);
            } else {
                label2View.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(label3)) {
                label3View.setVisibility(View.VISIBLE);
                label3View.setText(label3);
            }  else {
                label3View.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_detail:
                    Intent intent = new Intent(fragment.getActivity(), LibraryDetailActivity.class);
                    intent.putExtra("LIBRARY_ID", libraryId);
                    intent.putExtra("FILE_TITLE", fileTitle);
                    intent.putExtra("PHOTO", userPhoto);
                    intent.putExtra("NAME", userName);
                    // The activity is started through the fragment, not through its Activity.
                    fragment.startActivity(intent);
                    break;
            }
        }
    }
}
