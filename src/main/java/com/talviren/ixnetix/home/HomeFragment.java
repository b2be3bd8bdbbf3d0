/*
 * Shows three tabbed pages, video, home and column, in a ViewPager, starting on the middle one.
 * onCreateView inflates the layout and runs setupViews, which binds views first because setupTabs
 * uses the pager and tab bar. A page listener shows only the bar that belongs to the selected
 * page.
 */
package com.talviren.ixnetix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talviren.ixnetix.home.adapters.HomeFragmentPagerAdapter;
import com.talviren.ixnetix.home.fragments.HomeColumnFragment;
import com.talviren.ixnetix.home.fragments.HomeHomeFragment;
import com.talviren.ixnetix.home.fragments.HomeVideoFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class HomeFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private HomeFragmentPagerAdapter pagerAdapter;
    /**
     * Shown only while the video page (index 0) is selected.
     */
    private RelativeLayout videoBar;
    /**
     * Shown only while the column page (index 2) is selected.
     */
    private RelativeLayout columnBar;

    /**
     * bindViews must run first, or setupTabs would find viewPager and tabLayout null.
     */
    private void setupViews(ViewGroup view) {
        bindViews(view);
        setupTabs();
        setupListeners();
    }

    private void setupListeners() {

    }

    private void bindViews(ViewGroup view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.home_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        videoBar = (RelativeLayout) view.findViewById(R.id.rl_bar_home_video);
        columnBar = (RelativeLayout) view.findViewById(R.id.ll_bar_home_column);
    }

    protected void setupTabs() {
        // The same Bundle goes to all three pages, so each gets BUNDLE "" and LISTTYPE 1.
        Bundle args = new Bundle();
        args.putString("BUNDLE","");
        args.putInt("LISTTYPE",1);
        pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("视频",HomeVideoFragment.class,args)
                .add("主页",HomeHomeFragment.class,args)
                .add("专栏",HomeColumnFragment.class,args)
                .create());
        viewPager.setAdapter(pagerAdapter);
        // Selected before the listener is added, so onPageSelected doesn't fire for it and both
        // bars keep their layout visibility until the user changes pages.
        viewPager.setCurrentItem(1);
        // Linked after the adapter is set, so the tab bar takes its titles from the pager's items.
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page index follows the add order above: 0 video, 1 home with both bars hidden, 2
                // column.
                switch (position){
                    case 0:
                        videoBar.setVisibility(View.VISIBLE);
                        columnBar.setVisibility(View.GONE);
                        break;
                    case 1:
                        videoBar.setVisibility(View.GONE);
                        columnBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        videoBar.setVisibility(View.GONE);
                        columnBar.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.home_fragment_main, container, false);
        setupViews(mainView);
        return mainView;
    }
}
