/*
 * Shows four tabbed pages of MyCommentFragment. Each page gets the TOKEN from this fragment's
 * arguments and a COMMENT_TYPE string from "1" to "4". onCreateView reads the token and finds the
 * tab strip and pager. initPagers then builds the pages, attaches MePagerAdapter on the child
 * fragment manager and binds the tab strip to the pager.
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

public class MeMyCommentContainor extends BaseFragment {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private String token;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_comment_containor,container,false);
        // getArguments() must not be null; a missing TOKEN becomes null and is passed as-is into
        // every page's bundle.
        token = getArguments().getString("TOKEN");
        initViews(rootView);
        initPagers();
        return rootView;
    }

    private void initViews(ViewGroup rootView) {
        tabLayout = rootView.findViewById(R.id.fragment_my_comment_containor_tablayout);
        viewPager = rootView.findViewById(R.id.fragment_my_comment_containor_viewpager);
    }

    @SuppressWarnings("unchecked")
    protected void initPagers(){
        // Each page gets its own bundle with the same token and a distinct COMMENT_TYPE, in tab
        // order 1 to 4.
        Bundle bundle_goods = new Bundle();
        bundle_goods.putString("TOKEN",token);
        bundle_goods.putString("COMMENT_TYPE","1");
        Bundle bundle_auction = new Bundle();
        bundle_auction.putString("TOKEN",token);
        bundle_auction.putString("COMMENT_TYPE","2");
        Bundle bundle_column = new Bundle();
        bundle_column.putString("TOKEN",token);
        bundle_column.putString("COMMENT_TYPE","3");
        Bundle bundle_video = new Bundle();
        bundle_video.putString("TOKEN",token);
        bundle_video.putString("COMMENT_TYPE","4");

        FragmentPagerItems pagerItems = FragmentPagerItems.with(getContext())
                .add("商品",MyCommentFragment.class,bundle_goods)
                .add("抢购",MyCommentFragment.class,bundle_auction)
                .add("专栏",MyCommentFragment.class,bundle_column)
                .add("视频",MyCommentFragment.class,bundle_video)
                .create();

        // The child fragment manager makes the pages nested fragments of this one, so they are
        // destroyed along with it.
        MePagerAdapter pagerAdapter = new MePagerAdapter(getChildFragmentManager(),pagerItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);

        // Bound after the adapter is set, because the tab strip builds its tabs from the pager's
        // adapter.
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
