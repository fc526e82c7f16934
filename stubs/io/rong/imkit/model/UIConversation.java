// Stand-in for RongCloud IM kit's UIConversation: one row of the conversation list (the
// conversation, its shown title, how unread messages are marked).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {
    public enum UnreadRemindType { REMIND_WITH_COUNTING, REMIND_ONLY }

    private final Conversation conversation;
    private final String title;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;

    public UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.title = title;
    }

    public Conversation.ConversationType getConversationType() { return conversation.getConversationType(); }
    public String getUIConversationTitle() { return title; }
    public void setUnreadType(UnreadRemindType type) { unreadType = type; }
}
