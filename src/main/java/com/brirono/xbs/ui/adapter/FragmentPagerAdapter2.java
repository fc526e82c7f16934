/*
 * Serves a list of fragments to a ViewPager through FragmentStatePagerAdapter, which may destroy
 * off-screen fragments and keep only their saved state, calling getItem again when a page returns.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPagerAdapter2 extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public FragmentPagerAdapter2(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return fragments == null ? 0 : fragments.size();
    }
}
