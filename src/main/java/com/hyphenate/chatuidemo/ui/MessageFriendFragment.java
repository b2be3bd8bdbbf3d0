/*
 * Hosts a two-tab pager whose pages are both MessageUserFragment, with a SmartTabLayout strip
 * linked to the pager. onCreateView inflates the layout, binds the strip and pager views, then
 * builds the tabs. initTabs relies on initIds having run first because it uses both views. Each
 * page gets a Bundle whose TYPE is 1 or 2.
 */
package com.hyphenate.chatuidemo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hyphenate.chatuidemo.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MessageFriendFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;

    /**
     * Looks up the tab strip and pager in the inflated view; initTabs dereferences both, so this
     * must run first.
     */
    private void initIds(View view) {
        tabLayout =(SmartTabLayout)view.findViewById(R.id.fragment_message_friend_tablayout);
        viewPager =(ViewPager)view.findViewById(R.id.fragment_message_friend_viewpager);
    }

    protected void initTabs(){
        Bundle guanzhu=new Bundle();
        guanzhu.putInt("TYPE",1);
        Bundle fensi=new Bundle();
        fensi.putInt("TYPE",2);

        // The child fragment manager makes the page fragments nested in this fragment. Each entry
        // carries a title, the page class and its TYPE bundle, which
        // MessageUserFragment.onCreateView reads back.
        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                .add("我的关注", MessageUserFragment.class,guanzhu)
                .add("我的粉丝",MessageUserFragment.class,fensi)
                .create());
        //为ViewPager 添加对应的fragment，这里面也包含对应的标题
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);

        // The strip builds its tabs from the pager's adapter, so the adapter has to be set before
        // this call.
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
        View view= inflater.inflate(R.layout.fragment_message_friend,container,false);

        initIds(view);
        initTabs();
        return view;
    }
}
