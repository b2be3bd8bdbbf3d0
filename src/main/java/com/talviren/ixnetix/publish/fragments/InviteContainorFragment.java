/*
 * Shows two swipeable tabs, each an InviteUserFragment whose arguments carry TYPE 1 or TYPE 2,
 * which that fragment sends as the type of its user list request. onCreateView inflates the
 * layout, and initViews then finds the tab strip and pager. Only after that can initPager build
 * the pages and bind the tabs to the pager.
 */
package com.talviren.ixnetix.publish.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.PublishPagerAdapter;
import com.ixnetix.lib.basic.BaseFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class InviteContainorFragment extends BaseFragment {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private PublishPagerAdapter pagerAdapter;

    private void initViews(ViewGroup view) {
        this.tabLayout = (SmartTabLayout) view.findViewById(R.id.fragment_invite_tablayout);
        this.viewPager = (ViewPager) view.findViewById(R.id.fragment_invite_viewpager);
    }

    protected void initPager() {
        Bundle followBundle = new Bundle();
        // The TYPE key is read back in InviteUserFragment.onCreateView.
        followBundle.putInt("TYPE", 1);
        Bundle fansBundle = new Bundle();
        fansBundle.putInt("TYPE", 2);
        // The child fragment manager owns the page fragments because they are nested inside this
        // fragment.
        this.pagerAdapter = new PublishPagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("我的关注", InviteUserFragment.class, followBundle)
                .add("我的粉丝", InviteUserFragment.class, fansBundle)
                .create());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOffscreenPageLimit(0);
        this.viewPager.setCurrentItem(0);
        // Called after setAdapter, since the tab strip builds its tabs from the pager's adapter
        // titles.
        this.tabLayout.setViewPager(this.viewPager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
            }
        });
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_invite, container, false);
        initViews(view);
        initPager();
        return view;
    }
}
