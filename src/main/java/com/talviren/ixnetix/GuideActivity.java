/*
 * One-time guide screen shown by AgentActivity on first launch. onCreate finds the banner, then
 * fills it with four non-looping image pages. Tapping any page launches the tab component, records
 * that the guide has been seen, and finishes the activity.
 */
package com.talviren.ixnetix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.ixnetix.lib.basic.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ConvenientBanner banner;

    private void initData() {

    }

    /**
     * 初始化导航页
     */
    private void initBanner() {
        // Drawable resource ids, in page order. Each one reaches NetworkImageHolderView.UpdateUI
        // as an Integer.
        List<Integer> networkImages = new ArrayList<>();
        networkImages.add(R.mipmap.guide1);
        networkImages.add(R.mipmap.guide2);
        networkImages.add(R.mipmap.guide3);
        networkImages.add(R.mipmap.guide4);
        this.banner.setcurrentitem(0);
        // Looping is turned off, so the last page is the end of the guide.
        banner.setCanLoop(false);

        this.banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages)
                .setPageIndicator(new int[]{R.drawable.point_shape_nor, R.drawable.point_shape_select})

                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on any page, from first to last, ends the guide.
                finishGuide();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.banner = (ConvenientBanner) this.findViewById(R.id.activity_guide_adbanner);
    }

    /**
     * 完成导航页的展示
     */
    private void finishGuide() {
        // If the launcher call fails, the error is thrown before IS_FIRST is written, so the guide
        // appears again on the next launch.
        CCResult ccResult = CC.obtainBuilder("TabLauncherApp").setNoTimeout().setContext(this).build().call();

        if (!ccResult.isSuccess()) {
            throw new NoClassDefFoundError("TabLauncher组件不存在!");
        }

        SharedPreferences sp = getSharedPreferences("IS_FIRST", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writing false makes AgentActivity.isFirstLaunch skip the guide from then on.
        editor.putBoolean("IS_FIRST", false);
        editor.apply();
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_guide);
        // initViews must run before initBanner, because initBanner uses the banner field that
        // initViews sets.
        this.initViews();
        this.initBanner();
        this.initData();
    }

}
