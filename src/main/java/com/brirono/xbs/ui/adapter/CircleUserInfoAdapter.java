/*
 * Binds one user's posts to item_circle1 rows and handles the like toggle. The fragment supplies
 * the three image sizes, the login prompt, the request sender and updateLike, which receives each
 * like result. The activity serves only as the context for opening screens and loading pictures. A
 * row tap or the message icon opens CircleDetailActivity with the post id and FLAG "1".
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpsContext;
import com.brirono.widget.scrollview.NoScrollGridView;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.zone.CommunityLikedNumRecord;
import com.brirono.xbs.bean.zone.CommunityMilieu;
import com.brirono.xbs.ui.activity.zone.CirCleUserInfoActivity;
import com.brirono.xbs.ui.activity.zone.CircleDetailActivity;
import com.brirono.xbs.ui.fragment.zone.CirCle2Fragment;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one user on their community page: name, time, text, labels, photos and counts. A
 * row opens the post; the thumb likes it or takes the like back.
 */
public class CircleUserInfoAdapter extends RecyclerView.Adapter<CircleUserInfoAdapter.Holder> {
    private final CirCleUserInfoActivity activity;
    private final CirCle2Fragment fragment;
    /**
     * Starts empty so getItemCount works before data arrives. setMilieus may still set it to null,
     * which also counts as 0 rows.
     */
    private List<CommunityMilieu> milieus = new ArrayList<>();

    public CircleUserInfoAdapter(CirCleUserInfoActivity activity, CirCle2Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Only swaps the list; the caller has to notify the adapter afterwards for the rows to change.
     */
    public void setMilieus(List<CommunityMilieu> milieus) {
        this.milieus = milieus;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        CommunityMilieu m = milieus.get(position);
        h.name.setText(m.getUser() == null ? "" : m.getUser().getName());
        h.time.setText(m.getCreateDate());
        h.text.setText(m.getMilieuText());
        h.shares.setText(String.valueOf(num(m.getShareNumber())));
        h.comments.setText(String.valueOf(num(m.getCommentNumber())));
        h.likes.setText(String.valueOf(num(m.getLikedNumber())));
        // Like state "1" shows the selected thumb. Any other value, null included, shows the plain
        // one.
        h.praise.setImageResource("1".equals(m.getLikedstatus()) ? R.drawable.icon_praise_sel : R.drawable.icon_praise_nor);
        // Following is not offered on this page, and the video view is hidden further down. Both
        // are reset on every bind because holders are recycled.
        h.follow.setVisibility(View.GONE);
        String[] labels = {m.getLabel1(), m.getLabel2(), m.getLabel3()};
        TextView[] labelViews = {h.label1, h.label2, h.label3};
        // Each label view is hidden when its label is null or empty and shown otherwise, so a
        // recycled row never keeps an old label visible.
        for (int i = 0; i < 3; i++) {
            labelViews[i].setVisibility(TextUtils.isEmpty(labels[i]) ? View.GONE : View.VISIBLE);
            labelViews[i].setText(labels[i]);
        }
        List<String> images = new ArrayList<>();
        // Up to nine slots are read; only those with content are kept, in order.
        for (SysFileMeta f : new SysFileMeta[]{m.getMilieuImg1(), m.getMilieuImg2(), m.getMilieuImg3(), m.getMilieuImg4(),
                m.getMilieuImg5(), m.getMilieuImg6(), m.getMilieuImg7(), m.getMilieuImg8(), m.getMilieuImg9()}) {
            if (f != null && !TextUtils.isEmpty(f.getFileContent())) images.add(f.getFileContent());
        }
        // One picture uses the fragment's large size, two the medium size, and three to nine the
        // small size.
        int size = images.size() == 1 ? fragment.largeImageSize : images.size() == 2 ? fragment.mediumImageSize : fragment.smallImageSize;
        h.grid.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        h.grid.setColumnWidth(size);
        h.grid.setAdapter(new ZoneImageListAdapter(activity, images, size));
        h.video.setVisibility(View.GONE);
        // The post m is captured per bind, so each row's listener opens the post bound to that row
        // at the time.
        View.OnClickListener open = v -> {
            Intent intent = new Intent(activity, CircleDetailActivity.class);
            intent.putExtra("DETAIL_ID", m.getId());
            intent.putExtra("FLAG", "1");
            activity.startActivity(intent);
        };
        h.detail.setOnClickListener(open);
        h.message.setOnClickListener(open);
        h.praise.setOnClickListener(v -> {
            // The position is read at click time rather than taken from position, because rows may
            // have shifted since binding. A signed-out user gets the fragment's login prompt and
            // no request is sent.
            if (HttpsContext.isLogin) like(m, h.getAdapterPosition());
            else fragment.requireLogin();
        });
    }

    /**
     * POSTs a record holding only the post id, so the server response decides the new state:
     * non-empty data means the post is now liked, empty data means the like was taken back.
     */
    private void like(CommunityMilieu m, int position) {
        CommunityLikedNumRecord record = new CommunityLikedNumRecord();
        record.setMilieuId(m.getId());
        BeanRequest<String> request = new BeanRequest<>("/a/u/communityLogin/submitLikedNumRecord", RequestMethod.POST, String.class);
        request.setRequestBody(record);
        fragment.sendRequest(request, new HttpListener<BaseResp<String>>() {
            @Override
            public void onSucceed(BaseResp<String> resp) {
                boolean liked = !TextUtils.isEmpty(resp.getData());
                // The count comes from the bound post, not the screen. For likedNumber 5, a like
                // gives "6" and an unlike gives "4"; unliking at 0 gives max(0, -1) = "0".
                fragment.updateLike(position, liked ? "1" : "0", String.valueOf(Math.max(0, num(m.getLikedNumber()) + (liked ? 1 : -1))));
            }
        });
    }

    /**
     * Null counts read as 0, both for display and for the like arithmetic.
     */
    private static int num(Integer n) {
        return n == null ? 0 : n;
    }

    @Override
    public int getItemCount() {
        return milieus == null ? 0 : milieus.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView shares, comments, likes, time, label1, label2, label3, follow, name, text;
        final ImageView praise, message;
        final NoScrollGridView grid;
        final View video, detail;

        Holder(View v) {
            super(v);
            shares = v.findViewById(R.id.tv_translate_count);
            comments = v.findViewById(R.id.tv_comment_count);
            likes = v.findViewById(R.id.tv_praise_count);
            time = v.findViewById(R.id.tv_create_time);
            praise = v.findViewById(R.id.img_praise);
            label1 = v.findViewById(R.id.tv_labels1);
            label2 = v.findViewById(R.id.tv_labels2);
            label3 = v.findViewById(R.id.tv_labels3);
            follow = v.findViewById(R.id.btn_focus);
            name = v.findViewById(R.id.zone_engineer_name);
            text = v.findViewById(R.id.tv_technology_desc);
            grid = v.findViewById(R.id.grid_zone);
            video = v.findViewById(R.id.video_player);
            message = v.findViewById(R.id.img_message);
            detail = v.findViewById(R.id.rl_detail);
        }
    }
}
