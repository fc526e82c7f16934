/*
 * Lists the community topics. onCreate sets up the toolbar and the list, then loadTopics POSTs to
 * the topic endpoint. On success, the returned list goes into TopicAdapter, and only then is the
 * adapter attached to the RecyclerView. The left toolbar item closes the screen.
 */
package com.brirono.xbs.ui.activity.zone;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanListRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.xbs.R;
import com.brirono.xbs.bean.zone.CommunityTopic;
import com.brirono.xbs.ui.activity.AppBaseActivity;
import com.brirono.xbs.ui.adapter.TopicAdapter;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.List;

public class TopicMoreActivity extends AppBaseActivity implements View.OnClickListener {

    private RecyclerView topicRecycler;
    private TopicAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_more);
        initViews();
        loadTopics();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.tv_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_center)).setText("话题");

        topicRecycler = findViewById(R.id.rv_topic);
        topicRecycler.setLayoutManager(new LinearLayoutManager( this));
        // The adapter is built here but not attached. loadTopics attaches it after a successful
        // response, so until then the RecyclerView has no adapter and shows nothing.
        topicAdapter = new TopicAdapter(this);
    }

    private void loadTopics() {
        BeanListRequest<CommunityTopic> request = new BeanListRequest<>("/a/communityNoLogin/getListCommunityTopic", RequestMethod.POST, CommunityTopic.class);
        // The body is an empty object, so no filter or paging values are sent.
        request.setRequestBody(new Object());
        sendRequest(request, new HttpListener<BaseResp<List<CommunityTopic>>>() {
            @Override
            public void onSucceed(BaseResp<List<CommunityTopic>> result) {
                List<CommunityTopic> list = result.getData();
                topicAdapter.setTopics(list);
                // Topics are set before the adapter is attached, so its first layout pass already
                // has the data.
                topicRecycler.setAdapter(topicAdapter);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the left toolbar item is handled; any other view reaching this listener is ignored.
        if(view.getId() == R.id.tv_left){
            finish();
        }
    }
}
