/*
 * Only inflates the activity_rushtopurchase_goods layout on creation; it adds no listeners, state
 * or requests beyond what BaseActivity provides.
 */
package com.talviren.ixnetix.publish.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talviren.ixnetix.publish.R;
import com.ixnetix.lib.basic.BaseActivity;

public class PublishRushtobuyActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rushtopurchase_goods);
    }
}
