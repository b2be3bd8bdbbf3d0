/*
 * Builds a two-tab pager of goods lists and picks the tab set from the GOODSTYPE argument.
 * onCreateView reads TOKEN and GOODSTYPE from the arguments and looks up the tab strip and pager,
 * then setupPager fills each tab's argument bundle and connects the adapter to both views. Every
 * tab hosts MyGoodsFragment and gets the same TOKEN and GOODSTYPE. The tabs differ only in a TYPE
 * string from "1" to "4". initViews must run before setupPager, because setupPager uses both view
 * fields.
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

public class MeMyGoodsContainorFragment extends BaseFragment {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MePagerAdapter adapter;
    /**
     * Copied from the fragment arguments in onCreateView and passed unchanged to every tab.
     */
    private String token;
    private int type;

    private void initViews(ViewGroup view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.fragment_me_my_goods_containor_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_me_my_goods_containor_viewpager);
    }

    protected void setupPager() {
        Bundle bundleBargain = new Bundle();
        bundleBargain.putString("TOKEN",token);
        bundleBargain.putString("TYPE", "1");
        bundleBargain.putInt("GOODSTYPE",type);
        Bundle bundleMyPublish = new Bundle();
        bundleMyPublish.putString("TOKEN",token);
        bundleMyPublish.putString("TYPE", "2");
        bundleMyPublish.putInt("GOODSTYPE",type);
        Bundle bundleFollowed = new Bundle();
        bundleFollowed.putString("TOKEN",token);
        bundleFollowed.putString("TYPE", "3");
        bundleFollowed.putInt("GOODSTYPE",type);

        Bundle bundleMyPublish2 = new Bundle();
        bundleMyPublish2.putString("TOKEN",token);
        bundleMyPublish2.putString("TYPE", "4");
        bundleMyPublish2.putInt("GOODSTYPE",type);

        // All four bundles are filled on every call, but only two reach the adapter. GOODSTYPE 1
        // uses the bundles with TYPE "1" and "2", and GOODSTYPE 2 uses those with "3" and "4". For
        // example, GOODSTYPE 2 gives a first tab whose MyGoodsFragment sees TYPE "3" and a second
        // tab that sees "4".
        if(type==1){
            adapter = new MePagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                    .add("我的议价", MyGoodsFragment.class, bundleBargain)
                    .add("我发布的", MyGoodsFragment.class, bundleMyPublish)
                    .create());
        }else if(type==2){
            adapter = new MePagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                    .add("我关注的", MyGoodsFragment.class, bundleFollowed)
                    .add("我发布的", MyGoodsFragment.class, bundleMyPublish2)
                    .create());
        }
        // The adapter is attached before tabLayout.setViewPager, so the tab strip is built from
        // the pages already set; the first tab starts selected.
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
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_me_my_goods_containor, container, false);
        // Arguments are required: a null bundle throws here, and a missing GOODSTYPE reads as 0,
        // which is neither 1 nor 2.
        Bundle bundle=getArguments();
        token=bundle.getString("TOKEN");
        type=bundle.getInt("GOODSTYPE");
        // Without a TOKEN the method returns before any view lookup or pager setup, and the
        // inflated layout is discarded.
        if(token==null){
            return null;
        }
        initViews(view);
        setupPager();

        return view;
    }
}
