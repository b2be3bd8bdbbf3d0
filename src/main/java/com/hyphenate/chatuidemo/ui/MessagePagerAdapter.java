/*
 * Pager adapter that builds each page from a FragmentPagerItems list and tracks live page
 * fragments by position. instantiateItem records a weak reference for each fragment the base
 * adapter returns, and destroyItem drops it. getPage reads that reference back, so callers can
 * reach the fragment at a position without keeping it alive.
 */
package com.hyphenate.chatuidemo.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class MessagePagerAdapter  extends FragmentPagerAdapter {
    private final FragmentPagerItems pages;
    /**
     * Maps position to a weak fragment reference and is sized to the page count. An entry exists
     * only between instantiateItem and destroyItem for that position.
     */
    private final SparseArrayCompat<WeakReference<Fragment>> holder;

    public MessagePagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
        this.holder = new SparseArrayCompat<>(pages.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The reference is removed before delegating, so getPage returns null for a destroyed
        // position rather than a stale fragment.
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the manager holds no fragment for the position
        // yet. The page item then creates a new instance from its class and arguments.
        return getPagerItem(position).instantiate(pages.getContext(), position);
    }

    public Fragment getPage(int position) {
        WeakReference<Fragment> weakRefItem = holder.get(position);
        // Returns null when the position was never instantiated, has been destroyed, or its
        // fragment was garbage-collected.
        return weakRefItem != null ? weakRefItem.get() : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPagerItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    protected FragmentPagerItem getPagerItem(int position) {
        return pages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter may re-attach an existing fragment from the manager instead of calling
        // getItem, so the reference is recorded here to cover both cases.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            holder.put(position, new WeakReference<>(fragment));
        }
        return obj;
    }
}
