/*
 * Shows news entries inside TopLineActivity and opens the target each entry refers to. Each bound
 * row fills its text and thumbnail from the SysNews at that position. It also gets a click
 * listener that switches on the entry's numeric refType: 1 opens the web article, 2 a repair
 * introduction and 3 the main screen. After any tap, markRead sends a GET for the entry to the
 * read-number path through the activity's sendRequest, and the reply is ignored.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.news.SysNews;
import com.brirono.xbs.ui.activity.MainActivity;
import com.brirono.xbs.ui.activity.news.TopLineActivity;
import com.brirono.xbs.ui.activity.news.TopLineWebActivity;
import com.brirono.xbs.ui.activity.repair.RepairIntroduceActivity;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class SysNewsAdapter extends RecyclerView.Adapter<SysNewsAdapter.NewsViewHolder> {

    private TopLineActivity activity;
    private List<SysNews> newsList;

    /**
     * The list may be null; getItemCount then reports no rows until setNewsList supplies one.
     */
    public SysNewsAdapter(TopLineActivity activity, List<SysNews> newsList) {
        this.activity = activity;
        this.newsList = newsList;
    }

    public void setNewsList(List<SysNews> newsList) {
        this.newsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_line, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, int position) {
        final String id = newsList.get(position).getId();
        final String refId= newsList.get(position).getRefId();
        String listTime = newsList.get(position).getListTime();
        // An empty time leaves the date view untouched, so a recycled row can keep the previous
        // entry's date.
        if (!TextUtils.isEmpty(listTime)) {
            holder.dateView.setText(String.format("%s", listTime));
        }
        final String noYearTime = newsList.get(position).getNoYearTime();
        final String newsTitle = newsList.get(position).getNewsTitle();
        // commentNum is an Integer, so a null count is shown as the text "null".
        Integer commentNum = newsList.get(position).getCommentNum();
        int readNum = newsList.get(position).getReadNum();
        holder.readView.setText(String.valueOf(readNum));
        holder.commentView.setText(String.valueOf(commentNum));
        holder.titleView.setText(newsList.get(position).getNewsTitle());
        Glide.with(activity).load(newsList.get(position).getTitleImg()).override(115,83).into(holder.imageView);
        // refType must be a numeric string; Integer.valueOf throws NumberFormatException for null
        // or non-numeric text, which would fail the bind.
        final int refType = Integer.valueOf(newsList.get(position).getRefType());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other refType opens nothing, but the entry is still marked read below.
                switch (refType){
                    case 1:
                        // The web screen gets the entry's own id, not refId, together with its
                        // title and its time without the year.
                        Intent intent = new Intent(activity,TopLineWebActivity.class);
                        intent.putExtra("WEB_ID",id);
                        intent.putExtra("NEWS_TITLE",newsTitle);
                        intent.putExtra("TIME",noYearTime);
                        activity.startActivity(intent);
                        break;
                    case 2:
                        Intent intent1 = new Intent(activity,RepairIntroduceActivity.class);
                        intent1.putExtra("REPAIR_ID",refId);
                        activity.startActivity(intent1);
                        break;
                    case 3:
                        Intent intent2 = new Intent(activity,MainActivity.class);
                        activity.startActivity(intent2);
                        break;
                }

                // This runs for every refType, after the navigation has been requested.
                markRead(id, holder.readView);
            }
        });


    }

    private void markRead(String newsId, final TextView v) {
        // The id is appended straight to the path; for example, id "42" requests
        // /a/sysNews/getReadNum/42, with Void as the expected bean type.
        BeanRequest<Void> request = new BeanRequest<Void>("/a/sysNews/getReadNum/" + newsId, RequestMethod.GET, Void.class);
        activity.sendRequest(request, new HttpListener<BaseResp<Void>>() {
            @Override
            public void onSucceed(BaseResp<Void> response) {
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return newsList == null ? 0 : newsList.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private   ImageView imageView;
        private   TextView titleView;
        private   TextView dateView;
        private   TextView commentView;
        private   TextView readView;
        private RelativeLayout layout;


        public NewsViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_top_line);
            titleView = (TextView) itemView.findViewById(R.id.tv_top_line);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            commentView = (TextView) itemView.findViewById(R.id.tv_news_comment);
            readView = (TextView) itemView.findViewById(R.id.tv_news_read);
            layout = (RelativeLayout) itemView.findViewById(R.id.rl_view);
        }
    }
}
