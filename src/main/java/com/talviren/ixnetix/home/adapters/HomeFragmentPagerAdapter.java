/*
 * Supplies a pager's fragments and tab titles from a FragmentPagerItems list: getItem has the item
 * at each position create its fragment with the list's context, and the count and titles come from
 * the same list.
 */
package com.talviren.ixnetix.home.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pagerItems;

    public HomeFragmentPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pagerItems = pages;
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pagerItems.get(position);
    }

    /**
     * The body is empty and super is not called, so a page leaving the pager's range is never
     * detached from the FragmentManager and keeps its fragment and view; later instantiateItem
     * calls reuse it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return pagerItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getPagerItem(position).instantiate(pagerItems.getContext(),position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
