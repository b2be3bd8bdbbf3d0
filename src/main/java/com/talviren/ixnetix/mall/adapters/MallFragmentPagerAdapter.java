/*
 * Pager adapter whose pages and titles come from a FragmentPagerItems list. getItem creates each
 * page's fragment from its item, instantiateItem records every fragment it returns in a sparse
 * array of weak references keyed by position, and destroyItem drops that entry. The page count is
 * the item list's size.
 */
package com.talviren.ixnetix.mall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class MallFragmentPagerAdapter extends FragmentPagerAdapter {
    private final FragmentPagerItems pagerItems;
    /**
     * Weak references keep the cache from holding fragments alive; its initial capacity is the
     * page count. The cache is only written and cleared in this class.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> fragmentCache;

    public MallFragmentPagerAdapter(FragmentManager fm,FragmentPagerItems providers){
        super(fm);
        pagerItems = providers;
        fragmentCache = new SparseArrayCompat<WeakReference<Fragment>>(providers.size());
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pagerItems.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
    }

    @Override
    public int getCount() {
        return pagerItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
        // position yet; the item builds a new fragment in the items' context.
        return getPagerItem(position).instantiate(pagerItems.getContext(), position);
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
        // The superclass either reattaches an existing fragment or creates one through getItem; in
        // both cases a Fragment result is cached under its position.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragmentCache.put(position, new WeakReference<>((Fragment) item));
        }
        return item;
    }
}
