/*
 * Extends the IM kit's conversation list adapter so that discussion conversations show only a
 * reminder for unread messages; everything else is left to the parent class.
 */
package com.brirono.xbs.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class ConversationAdapter extends ConversationListAdapter {
    public ConversationAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View view, int position, UIConversation uiConversation) {
        // The unread type is changed on the model before the parent binds, so the parent draws the
        // row with it. A null conversation goes straight to the parent.
        if (uiConversation != null) {
            if (uiConversation.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                uiConversation.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
            }
        }

        super.bindView(view, position, uiConversation);
    }
}
