/*
 * Stateless singleton whose refresh runs two steps in order: it connects RongImManager with
 * AppConfig.imToken, then rebuilds the contact cache.
 */
package com.brirono.xbs.im;

import com.brirono.xbs.base.AppConfig;
import com.brirono.xbs.base.RongImManager;
import com.brirono.xbs.sync.ContactSyncManager;

/**
 * Brings the IM session up to date after the user's contacts changed: connects again with the
 * user's imToken and fetches the friends anew.
 */
public final class ImConnectManager {

    private static final ImConnectManager INSTANCE = new ImConnectManager();

    private ImConnectManager() {
    }

    public static ImConnectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads AppConfig.imToken at call time. refreshContacts empties the cache at once, so lookups
     * find nothing until the new friend list arrives.
     */
    public void refresh() {
        RongImManager.getInstance().connect(AppConfig.imToken);
        ContactSyncManager.getInstance().refreshContacts();
    }
}
