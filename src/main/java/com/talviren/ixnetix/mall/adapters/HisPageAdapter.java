/*
 * Supplies a fixed list of fragments to a view pager, titling each tab with the string at the same
 * index in titles.
 */
package com.talviren.ixnetix.mall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HisPageAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;  //页卡标题集合
    private ArrayList<Fragment> fragments; //页卡视图集合

    public HisPageAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Page count follows the fragments list, so titles needs at least as many entries.
        return fragments.size();
    }

    /**
     * With an empty body the base class never detaches the fragment, so pages that scroll out of
     * range stay attached in the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
