package com.syvatro.ezdo.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;

/**
 * One page per tab: the pair's first is the title, its second the page's fragment.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private final Pair<String, Fragment>[] mTabs;

    public TabsPagerAdapter(FragmentManager fm, Pair<String, Fragment>[] tabs) {
        super(fm);
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs[position].second;
    }

    @Override
    public int getCount() {
        return mTabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs[position].first;
    }
}
