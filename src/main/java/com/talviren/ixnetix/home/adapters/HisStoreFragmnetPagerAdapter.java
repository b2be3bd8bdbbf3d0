/*
 * Supplies a pager's fragments and tab titles from a FragmentPagerItems list. getCount and
 * getPageTitle read that list, and getItem has the item at a position create its fragment with the
 * list's context. instantiateItem and destroyItem also keep a position-keyed map of weak
 * references to the fragments currently created, so the map itself never keeps a fragment alive.
 */
package com.talviren.ixnetix.home.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class HisStoreFragmnetPagerAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pagerItems;

    /**
     * An entry is added only when the superclass returns a Fragment, and it is removed when the
     * pager destroys that position. The initial capacity matches the page count.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;

    public HisStoreFragmnetPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pagerItems = pages;
        this.fragmentRefs = new SparseArrayCompat<>(pages.size());
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pagerItems.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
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
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragmentRefs.put(position, new WeakReference<Fragment>((Fragment) item));
        }
        return item;
    }
}
