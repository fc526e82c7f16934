// Stand-in for RongCloud IM's Conversation: one chat (type, target id, title) as kept by the
// stand-in IM server; it carries no messages, so the latest message is null.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
    }

    private final ConversationType conversationType;
    private final String targetId, conversationTitle;

    public Conversation(ConversationType type, String targetId, String title) {
        this.conversationType = type;
        this.targetId = targetId;
        this.conversationTitle = title;
    }

    public ConversationType getConversationType() { return conversationType; }
    public String getTargetId() { return targetId; }
    public String getConversationTitle() { return conversationTitle; }
    public MessageContent getLatestMessage() { return null; }
}
