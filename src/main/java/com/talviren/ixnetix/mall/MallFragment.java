/*
 * Hosts the mall home screen. onCreateView inflates the layout, finds the views, sets up a
 * three-tab ViewPager and then binds click handlers, in that order, since each step uses fields
 * the one before it set. The tab index doubles as the search type handed to the search and sort
 * screens. The cart button first obtains a logged-in user through AccountAppUtil, then opens the
 * shopping trolley with that user's token.
 */
package com.talviren.ixnetix.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talviren.ixnetix.mall.activitys.MallSearchActivity;
import com.talviren.ixnetix.mall.activitys.MallSortActivity;
import com.talviren.ixnetix.mall.activitys.ShoppingTrolleyActivity;
import com.talviren.ixnetix.mall.adapters.MallFragmentPagerAdapter;
import com.talviren.ixnetix.mall.fragments.MallMallFragment;
import com.talviren.ixnetix.mall.fragments.MallPersonalStoreFragment;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class MallFragment extends BaseFragment {
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MallFragmentPagerAdapter pagerAdapter;
    private ImageView cartImage;
    private RelativeLayout searchLayout;
    private ImageView sortImage;
    private ImageView shoppingTrolleyImage;

    /**
     * Must run before initViewPager and bindListeners, which dereference these fields.
     */
    private void findViews(ViewGroup view) {
        tabLayout = (SmartTabLayout) view.findViewById(R.id.mall_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.mall_viewpager);
        cartImage = (ImageView) view.findViewById(R.id.fragment_mall_img_gouwuche);
        searchLayout = (RelativeLayout) view.findViewById(R.id.fragment_mall_rl_search);
        sortImage = (ImageView) view.findViewById(R.id.fragment_mall_img_sort);
        shoppingTrolleyImage = (ImageView) view.findViewById(R.id.mall_fragment_shopping_trolley);
    }

    private void bindListeners() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current tab index is read at click time, so 0 for 商城, 1 for 抢购 and 2 for
                // 个人店铺 becomes the SEARCH_TYPE.
                int type = viewPager.getCurrentItem();
                Intent intent = new Intent(getContext(), MallSearchActivity.class);
                intent.putExtra("SEARCH_TYPE", type);
                getActivity().startActivity(intent);
            }
        });
        sortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = viewPager.getCurrentItem();
                // The personal store tab (index 2) opens sorting with type 0, the same as the mall
                // tab; tabs 0 and 1 pass through unchanged.
                if (type == 2) {
                    type = 0;
                }
                Intent sort = new Intent(new Intent(getContext(), MallSortActivity.class));
                sort.putExtra("SEARCH_TYPE", type);
                getActivity().startActivity(sort);
            }
        });

        shoppingTrolleyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login result comes back through this callback, and the cast assumes it
                // delivers a UserDto or null.
                AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        onUserResult((UserDto) object);
                    }

                    /**
                     * 获取用户数据
                     */
                    public void onUserResult(UserDto userDto) {
                        // A null user opens nothing; otherwise the user's token goes to the
                        // trolley screen as TOKEN.
                        if (userDto != null) {
                            Intent intent = new Intent(new Intent(getContext(), ShoppingTrolleyActivity.class));
                            intent.putExtra("TOKEN", userDto.getToken());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_mall, container, false);
        findViews(view);
        initViewPager();
        bindListeners();
        return view;
    }

    /**
     * 初始化viewPager
     */
    protected void initViewPager() {
        // The first two tabs both use MallMallFragment and are told apart only by the BUNDLE
        // argument, MALL or RUSH_TO_BUY.
        Bundle bundleMall = new Bundle();
        bundleMall.putString("BUNDLE", "MALL");
        Bundle bundleRushtobuy = new Bundle();
        bundleRushtobuy.putString("BUNDLE", "RUSH_TO_BUY");

        Bundle bundlePersonalStore = new Bundle();
        bundlePersonalStore.putString("BUNDLE", "PERSONAL_STORE");

        // The tab order here fixes the indices that the search and sort handlers rely on, so
        // reordering tabs changes the SEARCH_TYPE they send.
        pagerAdapter = new
                MallFragmentPagerAdapter(
                        getChildFragmentManager(), FragmentPagerItems.with(getContext())
                        .add("商城", MallMallFragment.class, bundleMall)
                        .add("抢购", MallMallFragment.class, bundleRushtobuy)
                        .add("个人店铺", MallPersonalStoreFragment.class, bundlePersonalStore)
                        .create());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The tab strip is bound after the adapter is set, since SmartTabLayout builds its tabs
        // from the pager's adapter.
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
