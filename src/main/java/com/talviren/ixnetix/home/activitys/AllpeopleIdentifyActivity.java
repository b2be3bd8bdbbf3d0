/*
 * Screen that hosts a FragmentAllpeopleIdentify in its container, passing it a TYPE argument of 0,
 * and closes when the back image is tapped. onCreate looks up the views first, so the back
 * listener can be attached after the fragment transaction is queued.
 */
package com.talviren.ixnetix.home.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.fragments.FragmentAllpeopleIdentify;
import com.ixnetix.lib.basic.BaseActivity;

public class AllpeopleIdentifyActivity extends BaseActivity {

    private ImageView backButton;
    private FrameLayout container;
    private RelativeLayout searchLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_allpeople_identify);
        initViews();
        showIdentifyFragment();
        bindListeners(); 

    }

    // 显示认证的Fragment
    private void showIdentifyFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentAllpeopleIdentify fragmentAllpeopleIdentify = new FragmentAllpeopleIdentify();
        Bundle arguments = new Bundle();
        // The fragment gets its mode through this arguments bundle, which is set before the
        // fragment is added.
        arguments.putInt("TYPE", 0);
        fragmentAllpeopleIdentify.setArguments(arguments);
        // replace removes any fragment already in the container before adding this one, and commit
        // applies the change asynchronously.
        fragmentManager.beginTransaction().replace(R.id.activity_allpeople_identify_fl_containor, fragmentAllpeopleIdentify).commit();

    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllpeopleIdentifyActivity.this.finish();
            }
        });
    }


    private void initViews() {
        // These lookups must finish before bindListeners attaches the click handler to backButton.
        backButton = (ImageView) findViewById(R.id.home_activity_allpeople_identify_tv_back);
        container = (FrameLayout) findViewById(R.id.activity_allpeople_identify_fl_containor);
        searchLayout = (RelativeLayout)findViewById(R.id.home_activity_allpeople_identify_rl_search);
    }
}
