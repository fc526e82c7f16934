/*
 * Shows community library documents as rows in a list owned by a Documents1Fragment. setLibraries
 * swaps in a new list and redraws every row, and each holder's bind copies the row's ids, title
 * and user fields into holder fields so later clicks act on the row the holder currently shows. A
 * click on the avatar opens the user's info screen and a click on the detail area opens the
 * document's detail screen. The follow button sends a follow request when the user is logged in,
 * or hands over to the fragment's login prompt when not; on success the fragment is told which
 * user was followed.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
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
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.circleview.CircleImageView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.user.User;
import com.brirono.xbs.bean.zone.CommunityLibrary;
import com.brirono.xbs.ui.activity.doc.LibraryDetailActivity;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
import com.brirono.xbs.ui.fragment.doc.Documents1Fragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class Documents1LibraryAdapter extends RecyclerView.Adapter<Documents1LibraryAdapter.Documents1ViewHolder> {

    /**
     * The fragment is the Glide lifecycle owner, supplies the Activity used for colours, size
     * formatting and starting screens, and carries the request, login and follow-status calls.
     */
    private Documents1Fragment fragment;
    /**
     * Stays null until setLibraries is first called. It is kept by reference, so later changes the
     * caller makes to the same list show up on the next redraw.
     */
    private List<CommunityLibrary> libraries;

    public Documents1LibraryAdapter(Documents1Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLibraries(List<CommunityLibrary> libraries) {
        this.libraries = libraries;
        // Redraws every row because there is no diff between the old and new lists.
        notifyDataSetChanged();
    }

    @Override
    public Documents1ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_library, parent, false);
        return new Documents1ViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(Documents1ViewHolder holder, int position) {
        holder.bind(libraries.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list can be attached before any data arrives.
        return libraries == null ? 0 : libraries.size();
    }

    public class Documents1ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
        private TextView followButton;

        /**
         * Holders are recycled across rows, so bind overwrites these on every call and the click
         * handlers always read the values of the latest bound row.
         */
        private String libraryId;
        private String fileTitle;
        private String userId;
        private String userName;
        private String userPhoto;

        public Documents1ViewHolder(View view) {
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
            followButton = (TextView) view.findViewById(R.id.btn_focus);

            // The holder is the single listener for all three views, and onClick tells them apart
            // by view id.
            userLogo.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        public void bind(CommunityLibrary library) {
            libraryId = library.getId();
            User user = library.getUser();
            if (user != null) {
                userId = user.getId();
                userName = user.getName();
                userPhoto = user.getPhoto();
            } else {
                userId = null;
                userName = null;
                userPhoto = null;
            }
            engineerName.setText(userName);
            // Glide.with(fragment) ties the image load to the fragment's lifecycle, and the
            // placeholder avatar shows until the photo is loaded.
            Glide.with(fragment).load(userPhoto).centerCrop().dontAnimate().placeholder(R.drawable.ic_user_avatar).into(userLogo);
            // "1" shows the followed style, "0" shows the follow style and "-1" hides the button.
            // Any other value leaves the button as the previous bind set it.
            String follow = library.getFollowStatus();
            if (follow.equals("1")) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("已关注");
                followButton.setTextColor(ActivityCompat.getColor(fragment.getActivity(), R.color.colorC));
                followButton.setBackgroundResource(R.drawable.circle_sel_shape);
            } else if (follow.equals("0")) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("+关注");
                followButton.setTextColor(ActivityCompat.getColor(fragment.getActivity(), R.color.colorBlue));
                followButton.setBackgroundResource(R.drawable.circle_normal_shape);
            } else if (follow.equals("-1")) {
                followButton.setVisibility(View.GONE);
            }
            createTime.setText(TimeUtils.timeFormat(library.getCreateDate()));
            // The read count is joined to a fixed suffix, so 12 becomes "12" followed by that
            // suffix.
            readNum.setText(library.getReadNumber() + "人阅读");
            fileTitle = library.getFileTitle();
            libraryTitle.setText(fileTitle);
            librarySummary.setText(library.getFileSummary());
            long really_size = library.getSize();
            // A size of zero or less makes the view INVISIBLE rather than GONE, so it keeps its
            // space and the row layout does not shift. A positive byte count is turned into a unit
            // string by Formatter and prefixed with " - ".
            if (really_size > 0) {
                fileSize.setVisibility(View.VISIBLE);
                String file_size = Formatter.formatFileSize(fragment.getActivity(), really_size);
                fileSize.setText(" - " + file_size);
            } else {
                fileSize.setVisibility(View.INVISIBLE);
            }
            String url = library.getFileUrl();
            // The icon is picked from the URL ending, and the first match wins; for example
            // "a.docx" gets the Word icon. The checks are case-sensitive, so "a.PDF" falls through
            // to the generic icon.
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
            // TextUtils.isEmpty treats both null and "" as missing. Each of the three labels is
            // shown or set GONE on its own, so the labels that remain close up.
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
            } else {
                label3View.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_user_logo:
                    Intent userInfoIntent = new Intent(fragment.getActivity(), CirCleUserInfoActivity.class);
                    // userId is null here when the bound row had no user.
                    userInfoIntent.putExtra("USER_ID", userId);
                    fragment.getActivity().startActivity(userInfoIntent);
                    break;
                case R.id.rl_detail:
                    Intent intent = new Intent(fragment.getActivity(), LibraryDetailActivity.class);
                    intent.putExtra("LIBRARY_ID", libraryId);
                    intent.putExtra("FILE_TITLE", fileTitle);
                    intent.putExtra("PHOTO", userPhoto);
                    intent.putExtra("NAME", userName);
                    fragment.startActivity(intent);
                    break;
                case R.id.btn_focus:
                    // A static login flag decides between sending the follow request and asking
                    // the fragment for a login.
                    if (HttpsContext.isLogin) {
                        submitFollow();
                    } else {
                        fragment.requireLogin();
                    }
                    break;
            }
        }

        private void submitFollow() {
            // The target user's id is appended to the path, and the request is a GET.
            BeanRequest request = new BeanRequest<Boolean>("/a/u/communityLogin/submitCommunityFollow/" + userId, RequestMethod.GET, Boolean.class);
            // Only the success callback is overridden here. The response body is not read, and the
            // fragment refreshes follow state for this user.
            fragment.sendRequest(request, new HttpListener() {
                @Override
                public void onSucceed(Object o) {
                    handleFollowResponse((BaseResp<Void>) o);
                }

                public void handleFollowResponse(BaseResp<Void> response) {
                    fragment.updateFollowStatus(userId);
                }
            });
        }
    }
}
