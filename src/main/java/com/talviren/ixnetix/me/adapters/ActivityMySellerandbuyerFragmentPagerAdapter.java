/*
 * Supplies ViewPager pages from a FragmentPagerItems list. Page count and titles come from the
 * items, and each fragment is created by the item's instantiate with the list's context and
 * position. instantiateItem records a weak reference to each fragment under its position, and
 * destroyItem drops it. fragmentRefs therefore tracks the attached pages without keeping them from
 * being garbage-collected.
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

public class ActivityMySellerandbuyerFragmentPagerAdapter extends FragmentPagerAdapter {
    private final FragmentPagerItems pagerItems;
    /**
     * Keyed by page position and sized to the item count at construction.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;


   public ActivityMySellerandbuyerFragmentPagerAdapter(FragmentManager fm, FragmentPagerItems pagerItems) {
       super(fm);
       this.pagerItems = pagerItems;
       fragmentRefs = new SparseArrayCompat<>(pagerItems.size());
   }

    protected FragmentPagerItem getPagerItem(int position) {
        return pagerItems.get(position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass detaches the fragment, so no stale reference
        // stays for this position.
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pagerItems.size();
    }

    @Override
    public Fragment getItem(int position) {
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
        final Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            // Only Fragment results are recorded, and super may return a fragment restored by the
            // FragmentManager rather than one from getItem.
            fragmentRefs.put(position, new WeakReference<>((Fragment) item));
        }
        return item;
    }

}
