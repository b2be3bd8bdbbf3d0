/*
 * Hosts a three-tab pager whose pages are all GoodsFragmnet instances built from one shared
 * argument bundle, with a SmartTabLayout showing the tabs. onCreateView finds the tab layout and
 * pager, then initPager builds the page list, attaches the adapter and links the tabs to the
 * pager.
 */
package com.talviren.ixnetix.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.HisStoreFragmnetPagerAdapter;
import com.ixnetix.lib.basic.BaseFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class FragmentHisStoreContainor extends BaseFragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    private void initViews(ViewGroup rootView) {
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.fragment_hisstore_tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_hisstore_viewpager);
    }

    protected void initPager() {
        Bundle commonbundle = new Bundle();
        commonbundle.putString("BUNDLE", "");
        // Each add call returns the creator, so the three adds chain onto one list of pages, and
        // every page is given the same bundle object.
        FragmentPagerItems.Creator firstCreator = FragmentPagerItems.with(getContext()).add("", GoodsFragmnet.class, commonbundle);
        FragmentPagerItems.Creator secondCreator = firstCreator.add("", GoodsFragmnet.class, commonbundle);
        FragmentPagerItems.Creator thirdCreator = secondCreator.add("", GoodsFragmnet.class, commonbundle);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than attached directly to the activity.
        HisStoreFragmnetPagerAdapter adapter = new HisStoreFragmnetPagerAdapter(getChildFragmentManager(), thirdCreator.create());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Linked only after the adapter is set, so the tab strip can build its tabs from the
        // pager's pages.
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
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
        ViewGroup fragmentRootView = (ViewGroup) inflater.inflate(R.layout.fragment_hisstore_containor, container, false);
        initViews(fragmentRootView);
        initPager();
        return fragmentRootView;
    }
}
