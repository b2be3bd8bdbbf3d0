/*
 * Pager adapter whose pages and titles come from a FragmentPagerItems list, caching each
 * instantiated fragment under its position in a sparse array of weak references. It matches
 * MallFragmentPagerAdapter except that destroyItem also passes on to FragmentPagerAdapter after
 * dropping the cache entry. The page count is the item list's size.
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

public class MallPagerAdapter extends FragmentPagerAdapter {
    private FragmentPagerItems pagerItems;
    /**
     * Weak references keep the cache from holding fragments alive; entries are added in
     * instantiateItem and removed in destroyItem.
     */
    private SparseArrayCompat<WeakReference<Fragment>> fragmentCache;

    protected FragmentPagerItem getPagerItem(int position) {
        return pagerItems.get(position);
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cache entry is dropped before the superclass detaches the fragment at this position.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }



    @Override
    public int getCount() {
        return pagerItems.size();
    }



    @Override
    public Fragment getItem(int position) {
        // Called by FragmentPagerAdapter only when no fragment exists yet for this position; the
        // item builds a new one in the items' context.
        return getPagerItem(position).instantiate( pagerItems.getContext(), position);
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
        // The superclass either reattaches an existing fragment or creates one through getItem; a
        // Fragment result is cached under its position.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            fragmentCache.put(position, new WeakReference<Fragment>((Fragment) item));
        }
        return item;
    }

    /**
     * providers must be non-null, since its size sets the cache's initial capacity and later the
     * page count.
     */
    public MallPagerAdapter(FragmentManager fm, FragmentPagerItems providers) {
        super(fm);
        pagerItems = providers;
        fragmentCache = new SparseArrayCompat<WeakReference<Fragment>>(providers.size());
    }
}
