/*
 * Hosts two tabbed child fragments, MyColumnFragment and MyVideoFragment, in a ViewPager driven by
 * a SmartTabLayout. The fragment builds the pages from its child fragment manager when its view is
 * created. Each page receives a LISTTYPE argument, 1 or 2, which tells the child fragment which
 * list to show.
 */
package com.talviren.ixnetix.me.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.MePagerAdapter;
import com.ixnetix.lib.basic.BaseFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MyForumCntainorFragment extends BaseFragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MePagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_myforum_containor, container, false);
        bindViews(viewGroup);
        setupViewPager();
        return viewGroup;
    }

    private void bindViews(ViewGroup viewGroup) {
        tabLayout = (SmartTabLayout) viewGroup.findViewById(R.id.fragment_my_forum_containor_tablayout);
        viewPager = (ViewPager) viewGroup.findViewById(R.id.fragment_my_forum_containor_viewpager);

    }

    /**
     * The tab titles and argument bundles are fixed here, and their order sets the page indices:
     * the first page is index 0 and the second is index 1.
     */
    protected void setupViewPager() {
        Bundle clonumArguments = new Bundle();
        clonumArguments.putInt("LISTTYPE", 1);
        Bundle videoArguments = new Bundle();
        videoArguments.putInt("LISTTYPE", 2);
        // Uses getChildFragmentManager, so the page fragments are owned by this fragment and not
        // by the activity.
        pagerAdapter = new MePagerAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getContext())
                        .add("我的帖子", MyColumnFragment.class, clonumArguments)
                        .add("我的视频", MyVideoFragment.class, videoArguments)
                        .create());
        viewPager.setAdapter(pagerAdapter);
        // ViewPager treats any limit below 1 as 1, so the page next to the current one is still
        // created and kept in memory.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);
        // Links the tab strip only after the adapter is set, because the tabs are built from the
        // adapter's pages.
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
