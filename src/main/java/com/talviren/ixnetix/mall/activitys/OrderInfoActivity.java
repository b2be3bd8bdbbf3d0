/*
 * Shows the order information layout and wires up its two controls: the back image finishes the
 * screen, and the pay text gets its own click listener. findViews must run before bindListeners
 * because the listeners attach to the views found there.
 */
package com.talviren.ixnetix.mall.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.ixnetix.lib.basic.BaseActivity;

public class OrderInfoActivity extends BaseActivity {

    private ImageView backImage;
    private TextView payText;

    private void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void findViews() {
        backImage = (ImageView) findViewById(R.id.mall_activity_orderinfo_iv_back);
        payText = (TextView) findViewById(R.id.mall_activity_orderinfo_tv_pay);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        findViews();
        bindListeners();
    }
}
