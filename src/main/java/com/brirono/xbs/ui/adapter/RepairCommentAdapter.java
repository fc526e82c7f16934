/*
 * Shows a list of repair-service evaluations, one row per EvalList, each with comment text, a star
 * rating, a formatted date, the reviewer's nickname and a horizontal strip of attachment
 * thumbnails. getItemCount and onBindViewHolder read the list from the constructor or from
 * setEvalList directly, and setEvalList calls notifyDataSetChanged so every row is rebuilt from
 * the new list. Each view holder sets up its image strip's layout manager once, and bindEvaluation
 * then fills the row and installs a new ThumbAdapter for the attachments.
 */
package com.brirono.xbs.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brirono.common.TimeUtils;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.EvalList;
import com.brirono.xbs.bean.repair.RepairServiceEvaluateAttachment;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;

import java.util.ArrayList;
import java.util.List;

public class RepairCommentAdapter extends RecyclerView.Adapter<RepairCommentAdapter.RepairCommentViewHolder> {

    private Activity activity;
    /**
     * May be null, in which case getItemCount reports zero rows and nothing is bound.
     */
    private List<EvalList> evalList;

    public RepairCommentAdapter(List<EvalList> evalList, Activity activity) {
        this.evalList = evalList;
        this.activity = activity;
    }

    public void setEvalList(List<EvalList> evalList) {
        this.evalList = evalList;
        this.notifyDataSetChanged();
    }

    @Override
    public RepairCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new RepairCommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RepairCommentViewHolder holder, int position) {
        holder.bindEvaluation(evalList.get(position));
    }

    @Override
    public int getItemCount() {
        return evalList == null ? 0 : evalList.size();
    }

    /**
     * Holds one row's views; the image strip gets its layout manager here, once per holder, so
     * rebinding only replaces the strip's adapter.
     */
    public class RepairCommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nickNameView;
        private final TextView timeView;
        private final TextView commentView;
        private final RatingBar ratingBar;
        private final RecyclerView imageList;

        public RepairCommentViewHolder(View itemView) {
            super(itemView);
            nickNameView = itemView.findViewById(R.id.tv_nick_name);
            timeView = itemView.findViewById(R.id.tv_time);
            commentView = itemView.findViewById(R.id.tv_comment_word);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            imageList = itemView.findViewById(R.id.rv_image);

            // The horizontal orientation puts the thumbnails side by side in one scrolling row,
            // and the adapter's activity serves as the context.
            LinearLayoutManager layout = new LinearLayoutManager(activity);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageList.setLayoutManager(layout);
        }

        public void bindEvaluation(EvalList eval) {
            // A null entry leaves every view as the holder's previous binding left it.
            if (eval != null) {
                commentView.setText(eval.getComment());
                int stars = eval.getServiceStar();
                // The stored star value is halved into the bar's rating, e.g. 7 gives 3.5 and 10
                // gives 5.0.
                ratingBar.setRating(stars / 2.0f);

                String date = eval.getCreateDate();
                // The raw creation date string is reduced to a year-month-day form before display.
                String dateFm = TimeUtils.getYearMonthDay(date);
                timeView.setText(dateFm);

                User user = eval.getUser();
                // Cleared first so a recycled row never keeps an earlier reviewer's name when this
                // evaluation has no user or no extended info.
                nickNameView.setText("");
                if (user != null) {
                    SysUserExtendInfo extendInfo = user.getUserExtendInfo();
                    if (extendInfo != null) {
                        String nickName = extendInfo.getNickName();
                        nickNameView.setText(nickName);
                    }
                }

                List<RepairServiceEvaluateAttachment> images = eval.getRepairServiceEvaluateAttachments();
                // When attachments exist, each one's file content is collected in order and handed
                // to a fresh ThumbAdapter; a null or empty list hides the strip with GONE so it
                // takes no space.
                if (images != null && images.size() != 0) {
                    imageList.setVisibility(View.VISIBLE);
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        String img = images.get(i).getFileContent();
                        imageUrls.add(img);
                    }
                    ThumbAdapter adapter = new ThumbAdapter(activity, imageUrls);
                    imageList.setAdapter(adapter);
                } else {
                    imageList.setVisibility(View.GONE);
                }
            }
        }
    }
}
