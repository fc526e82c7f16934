/*
 * Binds a list of EsCommunity items through the row layout and binding it inherits from
 * CommunityListAdapter, taking its context from the host activity of the given fragment.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v4.app.Fragment;

import com.brirono.xbs.bean.shop.EsCommunity;

import java.util.List;

/**
 * The rows of a zone-home feed (hot, new, recommended, "stake"): the search rows of
 * CommunityListAdapter, shown inside the feed's fragment.
 */
public class EsCommunityAdapter extends CommunityListAdapter {

    public EsCommunityAdapter(Fragment fragment, List<EsCommunity> communities) {
        // getActivity() is read once, here, so the fragment must already be attached when this
        // adapter is built.
        super(fragment.getActivity());
        setData(communities);
    }
}
