/*
 * Singleton that fills a shared map, keyed by user id, with an ImUserInfo built from each friend's
 * UserInfo2. refreshContacts swaps in an empty map and then calls syncContacts, whose answer is
 * handled later in the HttpListener callback. Between those two moments, lookups find nothing.
 */
package com.brirono.xbs.sync;

import android.net.Uri;

import com.brirono.common.https.BaseResp;
import com.brirono.common.https.BeanRequest;
import com.brirono.common.https.HttpListener;
import com.brirono.common.https.HttpQueue;
import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.bean.im.ImUser;
import com.brirono.xbs.bean.im.ImUserInfo;
import com.brirono.xbs.bean.im.UserInfo1;
import com.brirono.xbs.bean.im.UserInfo2;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

/**
 * Keeps the signed-in user's friends (a/u/im/user/getImList) in AppConfig.imUserInfoCache, where
 * the chat screens look up names and photos.
 */
public final class ContactSyncManager {

    private static final ContactSyncManager INSTANCE = new ContactSyncManager();

    private ContactSyncManager() {
    }

    public static ContactSyncManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the cached friends and fetches them again. */
    public void refreshContacts() {
        // Replaces the map rather than clearing it, so anyone still holding the old map keeps its
        // entries.
        AppConfig.imUserInfoCache = new HashMap<>();
        syncContacts();
    }

    /** Fetches the friend list and caches each friend. */
    public void syncContacts() {
        BeanRequest<ImUser> request = new BeanRequest<>("/a/u/im/user/getImList", RequestMethod.GET, ImUser.class);
        // Only onSucceed is overridden, so a failed request writes nothing and the cache keeps
        // what it had, which after refreshContacts is an empty map.
        HttpQueue.getInstance().request(request, new HttpListener<BaseResp<ImUser>>() {
            @Override
            public void onSucceed(BaseResp<ImUser> resp) {
                // A missing payload or friend list leaves the cache untouched.
                if (resp.getData() == null || resp.getData().getFriends() == null) {
                    return;
                }
                // Creates the map when syncContacts is called on its own before any cache exists.
                if (AppConfig.imUserInfoCache == null) {
                    AppConfig.imUserInfoCache = new HashMap<>();
                }
                for (UserInfo1 friend : resp.getData().getFriends()) {
                    UserInfo2 user = friend.getUserInfo();
                    // Friends without user info are skipped, and a repeated id overwrites the
                    // earlier entry.
                    if (user != null) {
                        // A null photo is parsed as an empty string, so every entry gets a
                        // non-null Uri.
                        AppConfig.imUserInfoCache.put(user.getId(), new ImUserInfo(user.getId(), user.getName(),
                                Uri.parse(user.getPhoto() == null ? "" : user.getPhoto()), user.getCode()));
                    }
                }
            }
        });
    }
}
