/*
 * Replaces the list adapter in the IM library's conversation list fragment with the app's
 * ConversationAdapter by overriding onResolveAdapter.
 */
package com.brirono.xbs.ui.fragment;

import android.content.Context;

import com.brirono.xbs.ui.adapter.ConversationAdapter;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class ConversationListFragmentEx extends ConversationListFragment {
    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationAdapter(context);
    }
}
