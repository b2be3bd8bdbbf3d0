/*
 * A pop-up screen that offers three share targets and closes on cancel or on a tap on its root
 * area. onCreate reads the share type, business id, title, description and image URL from the
 * starting Intent, then finds the views and wires the clicks. Each target builds the same
 * parameter map, differing only in TO_TYPE, and passes it with this Activity to
 * HomeAppUtil.shareContent. Sharing does not close the screen.
 */
package com.talviren.ixnetix.home.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享弹出框 Activity
 */
public class ShareActivity extends Activity{

    private LinearLayout wechatLayout,friendsLayout,qqLayout;   //分享到微信、朋友圈、QQ:分享的区域
    private RelativeLayout cancelLayout,rootLayout; //取消分享区域、整个弹出框区域

    /**
     * Read from the type extra, -1 when absent, and sent as URL_TYPE.
     */
    private int shareType;  //分享来源类型：由外部传入
    /**
     * Read from the id extra, -1 when absent, and sent as BUINESS_ID.
     */
    private int businessId; //业务 ID：由外部传入
    /**
     * Read from the title, des and img extras. Each is null when its extra is absent and goes into
     * the map unchanged.
     */
    private String shareTitle,shareDesc,shareImageUrl;

    /**
     * 设置监听
     */
    private void setListeners(){
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> params = new HashMap<>();
                // TO_TYPE selects the target: 1 for wechatLayout, 2 for friendsLayout and 3 for
                // qqLayout. The other five entries are identical in all three listeners.
                params.put("TO_TYPE",1);
                params.put("URL_TYPE",shareType);
                params.put("BUINESS_ID",businessId);
                params.put("SHARE_TITLE",shareTitle);
                params.put("SHARE_DES",shareDesc);
                params.put("SHARE_IMGURL",shareImageUrl);
                HomeAppUtil.shareContent(ShareActivity.this,params);
            }
        });
        friendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> params = new HashMap<>();
                params.put("TO_TYPE",2);
                params.put("URL_TYPE",shareType);
                params.put("BUINESS_ID",businessId);
                params.put("SHARE_TITLE",shareTitle);
                params.put("SHARE_DES",shareDesc);
                params.put("SHARE_IMGURL",shareImageUrl);
                HomeAppUtil.shareContent(ShareActivity.this,params);
            }
        });
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> params = new HashMap<>();
                params.put("TO_TYPE",3);
                params.put("URL_TYPE",shareType);
                params.put("BUINESS_ID",businessId);
                params.put("SHARE_TITLE",shareTitle);
                params.put("SHARE_DES",shareDesc);
                params.put("SHARE_IMGURL",shareImageUrl);
                HomeAppUtil.shareContent(ShareActivity.this,params);
            }
        });
        // Taps that no clickable child consumes reach the root and close the pop-up, so a tap
        // outside the share rows dismisses it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.this.finish();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews(){
        rootLayout = findViewById(R.id.activity_share_containor_rl);
        cancelLayout = findViewById(R.id.activity_share_rl_cancel);
        wechatLayout = findViewById(R.id.activity_share_ll_share_to_wechat);
        friendsLayout = findViewById(R.id.activity_share_ll_share_to_pengyouqun);
        qqLayout = findViewById(R.id.hactivity_share_share_ll_share_to_qq);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the framework rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        // The fields are filled once here, and the listeners read them on each click, so every
        // share uses the values from the starting Intent.
        shareType = getIntent().getIntExtra("type",-1);
        businessId = getIntent().getIntExtra("id",-1);
        shareTitle = getIntent().getStringExtra("title");
        shareDesc = getIntent().getStringExtra("des");
        shareImageUrl = getIntent().getStringExtra("img");
        initViews();
        setListeners();
    }
}
