/*
 * Shows a list of commodity evaluations, one row per EvalList, with comment text, a star rating,
 * the reviewer's nickname and a horizontal strip of attachment thumbnails. getItemCount and
 * onBindViewHolder read the list from the constructor or setEvalList directly, and setEvalList
 * refreshes every row. Each holder creates its horizontal image layout once, and bindEvaluation
 * fills the row and installs a new ThumbAdapter built from the attachments' file contents.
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

import com.brirono.xbs.R;
import com.brirono.xbs.bean.EvalList;
import com.brirono.xbs.bean.shop.CommodityEvaluateAttachment;
import com.brirono.xbs.bean.user.SysUserExtendInfo;
import com.brirono.xbs.bean.user.User;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentAdapter extends RecyclerView.Adapter<ShopCommentAdapter.ShopCommentViewHolder> {

    private Activity activity;
    /**
     * A null list yields zero rows.
     */
    private List<EvalList> evalList;

    public ShopCommentAdapter(List<EvalList> evalList, Activity activity) {
        this.evalList = evalList;
        this.activity = activity;
    }

    public void setEvalList(List<EvalList> evalList) {
        this.evalList = evalList;
        this.notifyDataSetChanged();
    }

    @Override
    public ShopCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new ShopCommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopCommentViewHolder holder, int position) {
        holder.bindEvaluation(evalList.get(position));
    }

    @Override
    public int getItemCount() {
        return evalList == null ? 0 : evalList.size();
    }

    public class ShopCommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nickNameView;
        private TextView commentView;
        private RatingBar ratingBar;
        private RecyclerView imageList;

        /**
         * The layout manager is attached once per holder, with the adapter's activity as context,
         * so later binds only swap the strip's adapter.
         */
        public ShopCommentViewHolder(View itemView) {
            super(itemView);
            nickNameView = itemView.findViewById(R.id.tv_nick_name);
            commentView = itemView.findViewById(R.id.tv_comment_word);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            imageList = itemView.findViewById(R.id.rv_image);

            LinearLayoutManager layout = new LinearLayoutManager(activity);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageList.setLayoutManager(layout);
        }

        public void bindEvaluation(EvalList eval) {
            // A null entry leaves the row showing whatever it held before.
            if (eval != null) {
                commentView.setText(eval.getComment());
                // Reads the commodity star value, not the service star value that repair
                // evaluations use.
                int stars = eval.getCommodityStar();
                ratingBar.setRating(stars / 2);

                User user = eval.getUser();
                // Reset before the lookup so a recycled row does not keep a previous reviewer's
                // name when the user or the extended info is null.
                nickNameView.setText("");
                if (user != null) {
                    SysUserExtendInfo extendInfo = user.getUserExtendInfo();
                    if (extendInfo != null) {
                        String nickName = extendInfo.getNickName();
                        nickNameView.setText(nickName);
                    }
                }

                List<CommodityEvaluateAttachment> images = eval.getCommodityEvaluateAttachments();
                // Non-empty attachments become, in order, a list of file contents for a fresh
                // ThumbAdapter; a null or empty list hides the strip with GONE.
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
