/*
 * Hosts three tabs for a wallet (vouchers, points and credit) in a ViewPager driven by a
 * SmartTabLayout. The constructor stores the wallet in the fragment's arguments under "BUNDLE".
 * onCreateView binds the views first, then setupPager reads the wallet back and hands the same
 * bundle to each tab fragment.
 */
package com.talviren.ixnetix.me.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.ActivityMySellerandbuyerFragmentPagerAdapter;
import com.talviren.ixnetix.rpc.model.WalletDto;
import com.ixnetix.lib.basic.BaseFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * 我的钱袋 页面容器Fragment
 * 包含 代金券 积分 信誉度
 */

@SuppressLint("ValidFragment")
public class MyWalletContainorFragment extends BaseFragment {

    private WalletDto wallet;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Used when Android re-creates the fragment; the wallet then comes only from the restored
     * arguments.
     */
    public MyWalletContainorFragment() {
    }

    /**
     * The wallet is kept in the arguments, so a fragment the system rebuilds has it too, and is
     * passed on to each tab.
     */
    public MyWalletContainorFragment(WalletDto wallet){
        Bundle arguments = new Bundle();
        arguments.putSerializable("BUNDLE", wallet);
        setArguments(arguments);
    }

    private void setupPager(){
        // The wallet is read from the arguments rather than kept from the constructor, so a
        // re-created fragment still finds it; this relies on arguments having been set.
        wallet = (WalletDto) getArguments().getSerializable("BUNDLE");
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE", wallet);
        // The tab order fixes the page indexes: 0 is vouchers, 1 is points and 2 is credit, and
        // the pager opens on the first.
        ActivityMySellerandbuyerFragmentPagerAdapter pagerAdapter = new ActivityMySellerandbuyerFragmentPagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("代金券", VoucherFragment.class, bundle)
                .add("积分", IntegrationFragment.class, bundle)
                .add("信誉度", CreditFragment.class, bundle)
                .create());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The tab strip is attached after the adapter is set, since it builds its tabs from the
        // pager's pages.
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindViews(ViewGroup view){
        tabLayout = view.findViewById(R.id.fragment_my_wallet_containor_tabs);
        viewPager = view.findViewById(R.id.fragment_my_wallet_containor_viewpager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my_wallet_containor, container, false);
        bindViews(view);
        setupPager();
        return view;
    }
}
