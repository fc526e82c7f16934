// Stand-in for RongCloud IM kit's RongIM (IM server and kit, in memory): connect succeeds for a
// non-empty token, which then names the connected user (getCurrentUserId); startPrivateChat
// records the chat at the top of the conversation list that getConversation, getConversationList
// and ConversationListFragment read; the registered user info provider answers getUserInfo
// (cached when asked); disconnect/logout drop the connection, logout also the conversations.
// Callbacks arrive on the main thread. No chat screen or messaging exists.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM instance = new RongIM();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Conversation> conversations = new ArrayList<>();
    private static final Map<String, UserInfo> infoCache = new HashMap<>();
    private static UserInfoProvider provider;
    private static boolean cacheInfo;
    private static String currentUserId;

    public static void init(Context context) { RongContext.init(context); }

    public static RongIM getInstance() { return instance; }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) main.post(callback::onTokenIncorrect);
            return;
        }
        // The token itself becomes the user id and is what onSuccess receives. RongCloud's connect
        // checks the token with its server and reports the user id that the server bound to it, so
        // a token does not name its user there.
        currentUserId = token;
        if (callback != null) main.post(() -> callback.onSuccess(token));
    }

    public static synchronized void setUserInfoProvider(UserInfoProvider p, boolean cache) {
        provider = p;
        cacheInfo = cache;
        infoCache.clear();
    }

    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo info = infoCache.get(userId);
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            if (info != null && cacheInfo) infoCache.put(userId, info);
        }
        return info;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        synchronized (conversations) {
            Conversation old = find(Conversation.ConversationType.PRIVATE, targetId);
            if (old != null) conversations.remove(old);
            conversations.add(0, new Conversation(Conversation.ConversationType.PRIVATE, targetId, title));
        }
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        Conversation c;
        synchronized (conversations) { c = find(type, targetId); }
        main.post(() -> callback.onSuccess(c));
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        List<Conversation> copy;
        synchronized (conversations) { copy = new ArrayList<>(conversations); }
        main.post(() -> callback.onSuccess(copy));
    }

    /** The user of the current connection (the token it was made with), or null. */
    public String getCurrentUserId() { return currentUserId; }

    public void disconnect() { currentUserId = null; }

    public void logout() {
        currentUserId = null;
        synchronized (conversations) { conversations.clear(); }
    }

    private static Conversation find(Conversation.ConversationType type, String targetId) {
        for (Conversation c : conversations)
            if (c.getConversationType() == type && TextUtils.equals(c.getTargetId(), targetId)) return c;
        return null;
    }
}
