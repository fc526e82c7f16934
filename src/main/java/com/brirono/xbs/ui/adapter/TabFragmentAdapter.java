/*
 * Feeds fragments and their tab titles to a ViewPager through FragmentStatePagerAdapter, taking
 * the page count from the titles array.
 */
package com.brirono.xbs.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;

    private List<Fragment> fragments;

    public TabFragmentAdapter(List<Fragment> fragments, String[] titles,
                              FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows titles, not fragments, so fragments must hold at least titles.length
        // entries; a null titles array means no pages.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
