/*
 * Full-screen host for the rush-to-buy fragment supplied by HomeAppUtil. onCreate sets the layout
 * and, on a fresh start only, adds that fragment to the frame container with a BUNDLE argument of
 * RUSH_TO_BUY.
 */
package com.talviren.ixnetix.home.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.R;
import com.ixnetix.lib.basic.BaseActivity;

/**
 * 首页：限时抢购 Activity
 */

public class HomeRushtobuyActivity extends BaseActivity {
    private FrameLayout container;   //Fragment 显示容器

    /**
     * 显示抢购 Fragment
     */
    private void showRushFragment(){
        Fragment fragment = HomeAppUtil.getRushToBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE","RUSH_TO_BUY");
        // Arguments are attached before the add transaction commits, so the fragment has them from
        // its first lifecycle callback.
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.activity_home_ruhstobuy_fl_containor,fragment).commit();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_rushtobuy);
        container = findViewById(R.id.activity_home_ruhstobuy_fl_containor);
        // A rebuilt screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            showRushFragment();
        }
    }
}
