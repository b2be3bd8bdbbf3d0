/*
 * Shows the user's collections as five tabs in a pager. onCreateView reads TOKEN from the
 * arguments and looks up the tab strip and pager, then setupPager builds one argument bundle per
 * tab and connects the adapter to both views. The two goods tabs share MyCollectionGoodsFragment
 * and are told apart by an int TYPE of 1 or 2, plus the token. The other three tabs get only a
 * COLLECTIONTYPE string and no token.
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

public class MyCollectionContainorFragment extends BaseFragment {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private String token;

    private void initViews(ViewGroup view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.fragment_my_collection_containor_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_my_collection_containor_viewpager);
    }

    /**
     * TYPE is stored with putInt because MyCollectionGoodsFragment reads it with getInt, and it
     * accepts only 1 or 2.
     */
    protected void setupPager() {
        Bundle bundleGoods = new Bundle();
        bundleGoods.putString("TOKEN", token);
        bundleGoods.putInt("TYPE", 1);

        Bundle bundleFlashPurchase = new Bundle();
        bundleFlashPurchase.putString("TOKEN", token);
        bundleFlashPurchase.putInt("TYPE", 2);

        // COLLECTIONTYPE is a string here: "4", "3" and "5" go to the column, video and identify
        // tabs in that order.
        Bundle bundleColumn = new Bundle();
        bundleColumn.putString("COLLECTIONTYPE","4");

        Bundle bundleVideo = new Bundle();
        bundleVideo.putString("COLLECTIONTYPE", "3");

        Bundle bundleIndetify = new Bundle();
        bundleIndetify.putString("COLLECTIONTYPE", "5");

        // Tabs appear in the order of the add calls, so index 0, selected below, is the goods tab
        // with TYPE 1.
        MePagerAdapter adapter = new MePagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("商品", MyCollectionGoodsFragment.class, bundleGoods)
                .add("抢购", MyCollectionGoodsFragment.class, bundleFlashPurchase)
                .add("专栏", MyColumnFragment.class, bundleColumn)
                .add("视频", MyVideoFragment.class, bundleVideo)
                .add("全民鉴定", MeAllpeopleIdentifyFragment.class, bundleIndetify)
                .create());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);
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
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my_collection_containor, container, false);
        // Arguments must be present. A missing TOKEN is forwarded as null to both goods tabs.
        token = getArguments().getString("TOKEN");
        initViews(view);
        setupPager();
        return view;
    }

}
