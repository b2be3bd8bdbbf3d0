/*
 * Feeds a ViewPager with fragments described by a FragmentPagerItems list, which supplies the page
 * count, the titles and the fragment creation. instantiateItem records each fragment the base
 * class returns in fragmentRefs under its position, and destroyItem drops that entry before the
 * base class tears the page down. The references are weak, so this map does not keep a fragment
 * alive.
 */
package com.talviren.ixnetix.publish.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class PublishPagerAdapter extends FragmentPagerAdapter {

    private final FragmentPagerItems pagerItems;

    private final SparseArrayCompat<WeakReference<Fragment>> fragmentRefs;


    public PublishPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pagerItems = pages;
        // Sized to the page count up front, one slot per position.
        this.fragmentRefs = new SparseArrayCompat<WeakReference<Fragment>>(pages.size());
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pagerItems.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //移除该位置缓存的fragment引用
        fragmentRefs.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pagerItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when the FragmentManager holds no fragment for the
        // position yet; each call builds a new instance using the item list's context.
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
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // Only Fragment results are recorded; any other object passes through unrecorded.
            fragmentRefs.put(position, new WeakReference<>((Fragment) obj));
        }
        return obj;
    }

}
