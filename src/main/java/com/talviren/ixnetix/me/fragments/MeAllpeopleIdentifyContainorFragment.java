/*
 * onCreateView inflates the layout, and bindViews then locates the tab strip and pager. After
 * that, setupViewPager creates the adapter and links both views, and it depends on this order
 * because it uses both fields. The two pages share one fragment class and differ only by their
 * TYPE argument.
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

/**
 * 我的标识下 "我参与的" 和 "我发起的" 两个标签页的容器
 */

public class MeAllpeopleIdentifyContainorFragment extends BaseFragment {
    /**
     * Assigned in setupViewPager. It is built on the child fragment manager, so the page fragments
     * belong to this fragment.
     */
    private MePagerAdapter pagerAdapter;

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    private void bindViews(ViewGroup view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.fragment_me_allpeopleidentify_containor_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_me_allpeopleidentify_containor_viewpager);

    }

    protected void setupViewPager() {
        // TYPE 1 goes to the first tab and TYPE 2 to the second, matching the order of the add
        // calls below.
        Bundle [] arguments = new Bundle[2];
        arguments[0] = new Bundle();
        arguments[0].putInt("TYPE", 1);
        arguments[1] = new Bundle();
        arguments[1].putInt("TYPE", 2);

        pagerAdapter = new MePagerAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getContext())
                        .add("我参与的", MeAllpeopleIdentifyFragment.class, arguments[0])
                        .add("我发起的", MeAllpeopleIdentifyFragment.class, arguments[1])
                        .create());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The tab strip is linked only after the adapter is set, so it can create one tab per
        // page.
        tabLayout.setViewPager(viewPager);
        // All three callbacks are empty, so selecting a tab does nothing beyond the pager's own
        // page switch.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_me_allpeopleidentify_containor, container, false);
        // bindViews must come before setupViewPager, which would otherwise find viewPager and
        // tabLayout unset.
        bindViews(view);
        setupViewPager();


        return view;
    }
}
