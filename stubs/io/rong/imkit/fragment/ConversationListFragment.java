// Stand-in for RongCloud IM kit's ConversationListFragment (support-library Fragment): a ListView
// of the conversations RongIM keeps, of the types named as query parameters of the uri (all when
// no uri), refreshed on every resume. Titles come from the user info provider when it knows the
// target. The adapter is the one set, else onResolveAdapter's.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;
    private Uri uri;

    public void setAdapter(ConversationListAdapter adapter) { this.adapter = adapter; }

    public void setUri(Uri uri) { this.uri = uri; }

    public ConversationListAdapter onResolveAdapter(Context context) { return new ConversationListAdapter(context); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) adapter = onResolveAdapter(getContext());
        ListView list = new ListView(getContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<>();
                for (Conversation c : conversations) {
                    if (uri != null && uri.getQueryParameter(c.getConversationType().getName()) == null) continue;
                    UserInfo info = RongIM.getInstance().getUserInfo(c.getTargetId());
                    rows.add(new UIConversation(c, info != null && info.getName() != null ? info.getName() : c.getConversationTitle()));
                }
                if (adapter != null) adapter.setItems(rows);
            }

            @Override public void onError(RongIMClient.ErrorCode code) {}
        });
    }
}
