/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, which keeps each
 * fragment it has created in the fragment manager instead of destroying it when it goes
 * off-screen.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never asks getItem for a position.
        return fragments == null ? 0 : fragments.size();
    }
}
