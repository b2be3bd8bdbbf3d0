/*
 * Builds a three-page pager under a tab strip for one user's store: two goods pages and one column
 * page. The two goods pages differ only by the BUNDLE value, MALL or RUSH_TO_BUY. onCreateView
 * reads USERID from the arguments before setupPager runs, so each page's Bundle carries that id.
 * initViews must also run first, because setupPager uses the pager and tab views it finds.
 */
package com.talviren.ixnetix.mall.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.MallFragmentPagerAdapter;
import com.ixnetix.lib.basic.BaseFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class FragmentHisStoreContainor extends BaseFragment {

    private int userId;

    private void initViews(ViewGroup root) {
        tabLayout = root.findViewById(R.id.fragment_hisstore_tabs);
        viewPager = root.findViewById(R.id.fragment_hisstore_viewpager);
    }

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Each page gets its own Bundle with USERID and BUNDLE. HisColumnFragment reads TYPE and
     * COLUMNID, which these Bundles do not set, so getInt returns 0 for both.
     */
    protected void setupPager() {
        Bundle mTopSoldBundle = new Bundle();
        mTopSoldBundle.putString("BUNDLE", "MALL");
        mTopSoldBundle.putInt("USERID", userId);
        Bundle mHotBundle = new Bundle();
        mHotBundle.putString("BUNDLE", "RUSH_TO_BUY");
        mHotBundle.putInt("USERID", userId);
        Bundle mColumnbundle = new Bundle();
        mColumnbundle.putInt("USERID", userId);
        mColumnbundle.putString("BUNDLE", "COLUMN");


        // Pages are added in order, so index 0 is the MALL goods list, 1 is the RUSH_TO_BUY list
        // and 2 is the column list, each with an empty title.
        MallFragmentPagerAdapter adapter = new MallFragmentPagerAdapter(
                getChildFragmentManager(),
                FragmentPagerItems.with(getContext())
                        .add("", HisStoreGoodsFragment.class, mTopSoldBundle)
                        .add("", HisStoreGoodsFragment.class, mHotBundle)
                        .add("", HisColumnFragment.class, mColumnbundle)
                        .create());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The adapter is already set at this point, which lets the tab strip build one tab for
        // each page.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_hisstore_containor, container, false);
        // getArguments must not be null here, and a missing USERID reads as 0.
        userId = getArguments().getInt("USERID");
        initViews(root);
        setupPager();
        return root;
    }

}
