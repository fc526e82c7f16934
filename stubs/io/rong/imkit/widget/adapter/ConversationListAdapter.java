// Stand-in for RongCloud IM kit's ConversationListAdapter: a ListView adapter whose rows are
// plain TextViews showing each conversation's title (no messages, so nothing unread to mark).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;

public class ConversationListAdapter extends BaseAdapter {
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {}

    /** Replaces the rows (called by ConversationListFragment). */
    public void setItems(List<UIConversation> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override public int getCount() { return items.size(); }
    @Override public UIConversation getItem(int position) { return items.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent.getContext(), position, parent);
        bindView(view, position, items.get(position));
        return view;
    }

    /**
     * This stub's rows are a padded TextView with only the title; RongCloud's adapter builds rows
     * with portrait, latest message, time and unread marks.
     */
    protected View newView(Context context, int position, ViewGroup group) {
        TextView row = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    protected void bindView(View view, int position, UIConversation conversation) {
        ((TextView) view).setText(conversation == null ? "" : conversation.getUIConversationTitle());
    }
}
