/*
 * Hosts a tabbed pager of six MyOrderFragment pages that list orders of one type, each filtered by
 * a status. onCreateView reads the order type from the TYPE argument and returns no view when it
 * is absent. Otherwise bindViews finds the tab strip and pager, and setupViewPager builds the
 * pages. Each page gets its own Bundle holding the shared type plus a status code, and the tab
 * strip follows the pager once both are linked.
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
 * 用来显示 我的订单 下面的带标签的几个fragment
 */
public class FragmentMyOrderContainor extends BaseFragment {

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    /**
     * Order type read from the arguments; -1 means the argument was missing and stops setup.
     */
    private int orderType;

    private void bindViews(ViewGroup view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.fragment_my_order_containor_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_my_order_containor_viewpager);

    }


    /**
     * Requires bindViews to have run first, since it uses both viewPager and tabLayout. Each tab
     * gets its own Bundle, so pages differ only by STATUS (0, 1, 2, 3, 4 and 7 in tab order),
     * while TYPE is copied from orderType.
     */
    protected void setupViewPager() {
        Bundle all = new Bundle();
        all.putInt("STATUS", 0);
        all.putInt("TYPE", orderType);
        Bundle obligation = new Bundle();
        obligation.putInt("STATUS", 1);
        obligation.putInt("TYPE", orderType);
        Bundle delivered = new Bundle();
        delivered.putInt("STATUS", 2);
        delivered.putInt("TYPE", orderType);
        Bundle payment = new Bundle();
        payment.putInt("STATUS", 3);
        payment.putInt("TYPE", orderType);
        Bundle acceptmoney = new Bundle();
        acceptmoney.putInt("STATUS", 4);
        acceptmoney.putInt("TYPE", orderType);
        Bundle recount = new Bundle();
        recount.putInt("STATUS", 7);
        recount.putInt("TYPE", orderType);

        // Titles and pages are added in the same order as the status bundles, so the third tab
        // receives STATUS 2 and the last receives STATUS 7.
        MePagerAdapter pagerAdapter = new MePagerAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getContext())
                        .add("全部", MyOrderFragment.class, all)
                        .add("待付款", MyOrderFragment.class, obligation)
                        .add("待发货", MyOrderFragment.class, delivered)
                        .add("待收货", MyOrderFragment.class, payment)
                        .add("已完成", MyOrderFragment.class, acceptmoney)
                        .add("退货", MyOrderFragment.class, recount)
                        .create());
        viewPager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one stay
        // created.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);

        // The tab strip is linked after the adapter is set, so it can build one tab per page.
        tabLayout.setViewPager(viewPager);
        // All three callbacks are empty, so page changes cause no extra work here.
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
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my_order_containor, container, false);
        orderType = getArguments().getInt("TYPE", -1);
        // Without a TYPE argument the fragment returns a null view, so no pager is built and the
        // inflated layout is discarded.
        if(orderType==-1){
            return null;
        }
        bindViews(view);
        setupViewPager();

        return view;
    }
}
