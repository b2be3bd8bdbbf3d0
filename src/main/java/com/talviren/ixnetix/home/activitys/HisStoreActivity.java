/*
 * Hosts a FragmentHisStoreContainor inside a frame of its own layout and closes when the back
 * image is tapped. onCreate finds and wires the back button, then puts a new fragment instance
 * into the container.
 */
package com.talviren.ixnetix.home.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.fragments.FragmentHisStoreContainor;
import com.ixnetix.lib.basic.BaseActivity;

public class HisStoreActivity extends BaseActivity{

    private ImageView backButton;

    /**
     * 设置监听
     */
    private void setListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HisStoreActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews(){
        backButton = findViewById(R.id.activity_hisstore_iv_back);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_store);
        initViews();
        setListeners();
        // replace, unlike add, leaves a single fragment in the container even when the Activity is
        // rebuilt with saved state. A new instance is still created on every onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_hisstore_fl_containor,new FragmentHisStoreContainor()).commit();
    }
}
