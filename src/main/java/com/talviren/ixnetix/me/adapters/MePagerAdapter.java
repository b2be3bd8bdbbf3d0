/*
 * Pages a ViewPager over a FragmentPagerItems list, taking the title and count from the items and
 * building each page's fragment from its item. Fragments returned by instantiateItem are kept by
 * position as weak references, and destroyItem removes that position's entry.
 */
package com.talviren.ixnetix.me.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class MePagerAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems items;

    /**
     * Keyed by page position. Weak references let a fragment be collected even while its entry
     * remains.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;

    public MePagerAdapter(FragmentManager fm, FragmentPagerItems pagerItems) {
        super(fm);
        this.items = pagerItems;
        this.fragmentRefs = new SparseArrayCompat<>(pagerItems.size());
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return items.get(position);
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
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            fragmentRefs.put(position, new WeakReference<>(fragment));
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the stored reference is dropped here; the superclass implementation is not called.
        fragmentRefs.remove(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when no fragment exists yet for the position. The
        // fragment is created with the items' context and its position.
        return getPagerItem(position).instantiate(items.getContext(), position);
    }

}
