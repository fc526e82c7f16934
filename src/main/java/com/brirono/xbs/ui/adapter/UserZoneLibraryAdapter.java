/*
 * Lists a user's own community library documents inside a UserZoneDetailActivity and lets them
 * open or delete each one. The adapter takes its first list in the constructor, and setLibraries
 * replaces it later. Holders are recycled, so bind stores each row's id, title and user fields,
 * and the click handlers act on those values. A delete tap checks login, shows a confirmation
 * dialog, then sends a delete request; on success the matching entry is removed from the list by
 * id and only that row is animated away.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.TimeUtils;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.ui.activity.doc.LibraryDetailActivity;
import com.brirono.xbs.ui.activity.zone.UserZoneDetailActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class UserZoneLibraryAdapter extends RecyclerView.Adapter<UserZoneLibraryAdapter.UserZoneViewHolder> {

    /**
     * Serves as the Glide owner, the Context for formatting, dialogs and intents, and the sender
     * of requests and login prompts.
     */
    private UserZoneDetailActivity activity;
    /**
     * This is the caller's list object itself, so a successful delete removes the entry from the
     * caller's list too.
     */
    private List<CommunityLibrary> libraries;

    public UserZoneLibraryAdapter(UserZoneDetailActivity activity, List<CommunityLibrary> libraries) {
        this.activity = activity;
        // No notify is needed here, because the adapter has not yet been attached to a
        // RecyclerView.
        this.libraries = libraries;
    }

    public void setLibraries(List<CommunityLibrary> libraries) {
        this.libraries = libraries;
        notifyDataSetChanged();
    }

    @Override
    public UserZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_library2, parent, false);
        return new UserZoneViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(UserZoneViewHolder holder, int position) {
        // The position is passed on and stored in the holder.
        holder.bind(libraries.get(position), position);
    }

    @Override
    public int getItemCount() {
        return libraries == null ? 0 : libraries.size();
    }

    public class UserZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
        private TextView deleteButton;

        private String libraryId;
        private String fileTitle;
        private String userId;
        private String userName;
        private String userPhoto;

        private int position;

        public UserZoneViewHolder(View view) {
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
            deleteButton = (TextView) view.findViewById(R.id.btn_delete);

            userLogo.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        /**
         * The position recorded here is the index of the row bound last.
         */
        public void bind(CommunityLibrary library, int position) {
            this.position = position;
            libraryId = library.getId();
            User user = library.getUser();
            if (user != null) {
                userId = user.getId();
                userName = user.getName();
                userPhoto = user.getPhoto();
            } else {
                // Clearing keeps a reused holder from keeping the previous row's user details.
                userId = null;
                userName = null;
                userPhoto = null;
            }
            engineerName.setText(userName);
            Glide.with(activity).load(userPhoto).dontAnimate().centerCrop().placeholder(R.drawable.ic_user_avatar).into(userLogo);
            createTime.setText(TimeUtils.timeFormat(library.getCreateDate()));
            // The %d format needs an integral read count, and the number is written using the
            // default locale.
            readNum.setText(String.format("%d人阅读", library.getReadNumber()));
            fileTitle = library.getFileTitle();
            libraryTitle.setText(fileTitle);
            librarySummary.setText(library.getFileSummary());
            long really_size= library.getSize();
            // Zero or less hides the size with INVISIBLE, keeping the row layout steady. A
            // positive size becomes Formatter's unit text after " - ".
            if (really_size > 0) {
                String file_size = Formatter.formatFileSize(activity, really_size);
                fileSize.setText(" - " + file_size);
                fileSize.setVisibility(View.VISIBLE);
            }
            else {
                fileSize.setVisibility(View.INVISIBLE);
            }
            String url = library.getFileUrl();
            // The first matching ending picks the icon, and a URL that matches none gets the
            // generic one. Matching is case-sensitive.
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
            // Each label is shown when it is non-empty and set GONE when it is null or "", so the
            // remaining labels close the gap.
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
                case R.id.btn_delete:
                    // Login is checked before the dialog, so a logged-out user never sees the
                    // confirmation.
                    if (!HttpsContext.isLogin) {
                        activity.requireLogin();
                    } else {
                        confirmDelete();
                    }
                    break;
                case R.id.rl_detail:
                    Intent intent = new Intent(activity, LibraryDetailActivity.class);
                    intent.putExtra("LIBRARY_ID", libraryId);
                    intent.putExtra("FILE_TITLE", fileTitle);
                    intent.putExtra("PHOTO", userPhoto);
                    intent.putExtra("NAME", userName);
                    // Only this adapter adds the IS_SHOW extra, set to "1", to the detail intent.
                    intent.putExtra("IS_SHOW", "1");
                    activity.startActivity(intent);
                    break;
            }
        }

        private void confirmDelete() {
            AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.Translucent_NoTitle).create();
            // show() is called before the window content is replaced, because the dialog installs
            // its own content when it is first shown. The custom view_dialog2 layout goes in after
            // that, and the findViewById calls then find views in that layout.
            alertDialog.show();
            // The user has to pick one of the two buttons; a tap outside does not close the
            // dialog.
            alertDialog.setCanceledOnTouchOutside(false);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.view_dialog2);
            TextView tvContent = (TextView) alertDialog.findViewById(R.id.tv_content);
            tvContent.setText("是否要删除");
            alertDialog.findViewById(R.id.tv_cancel).setOnClickListener((View v) -> {
                alertDialog.dismiss();
            });
            alertDialog.findViewById(R.id.tv_sure).setOnClickListener((View v) -> {
                // The dialog closes first, and the delete request then goes out without waiting
                // for anything else.
                alertDialog.dismiss();
                deleteLibrary();
            });
        }

        private void deleteLibrary() {
            // The id is copied now so the response removes the library that was asked for, even if
            // this holder is rebound to another row before the reply arrives.
            final String deletedId = libraryId;
            // A GET request with the library id in the path asks the server to delete it.
            BeanRequest request = new BeanRequest<Void>("/a/u/communityLogin/deleteCommunityLibrary/" + libraryId, RequestMethod.GET, Void.class);
            activity.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleDeleteResponse((BaseResp<Void>) o);
                }

                public void handleDeleteResponse(BaseResp<Void> response) {
                    // Removes the entry with the deleted id from the shared list and animates just
                    // that row.
                    for (int i = 0; i < libraries.size(); i++) {
                        // The entry is found by id, not by the stored position, because earlier
                        // deletions may have shifted indexes since this row was bound.
                        // TextUtils.equals accepts null on either side. The search stops at the
                        // first match, and if there is no match the list is left unchanged.
                        if (TextUtils.equals(deletedId, libraries.get(i).getId())) {
                            libraries.remove(i);
                            // This is called after remove so the adapter's count already matches
                            // when the RecyclerView animates row i away.
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            });
        }

    }
}
