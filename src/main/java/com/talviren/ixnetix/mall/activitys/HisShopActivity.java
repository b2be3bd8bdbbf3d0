/*
 * Shows another user's shop page. onCreate reads the target USER_ID from the intent, finds the
 * views, builds three fragment tabs keyed by that id, starts fetching the profile and wires the
 * click handlers. The fetched UserDto is kept in the user field, which bindUserInfo, the share
 * popup, the chat button and the follow toggle all read, so several handlers return early until it
 * has loaded. The profile fetch takes a logged-in or a guest path, and any failure or error closes
 * the page. Searching in the store swaps the footer for a search bar and announces each search
 * through a local SEARCH_DATA broadcast.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.MallAppUtil;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.HisPageAdapter;
import com.talviren.ixnetix.mall.fragments.HisColumnFragment;
import com.talviren.ixnetix.mall.fragments.HisStoreGoodsFragment;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.GetUserInfoResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.sticky.StickyNavLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 他人店铺界面
 *
 * */

public class HisShopActivity extends BaseActivity{

    private TitleBar titleBar;
    private StickyNavLayout stickyNavLayout;
    private CircleImageView headerImage;
    private TextView usernameView;
    private TextView signature;
    private LinearLayout concernLayout;
    private TextView concernView;
    private LinearLayout searchInStoreLayout;
    private LinearLayout contactLayout;
    private TextView concernersView;
    private TextView fansView;
    private TextView locationView;
    private LinearLayout footerLayout;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private ImageView searchIcon;
    private TextView cancelView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView userLevelIcon;
    private ImageView creditLevelIcon;
    private ImageView vipLevelIcon;
    private ImageView authIcon;

    /**
     * Package-private so ShareBitmapCallback can store a decoded bitmap here; it is only assigned
     * when decoding returns a non-null bitmap.
     */
    Bitmap shareBitmap;
    /**
     * A new popup is built on every showSharePopup call, and this field holds the latest one so
     * the popup's own buttons and onDestroy can dismiss it.
     */
    private PopupWindow sharePopup;
    private Context context = this;
    /**
     * Null until a profile response arrives; it is assigned in the load callbacks, and its follow
     * flag is later flipped in place by the follow toggle.
     */
    private UserDto user;
    /**
     * Taken from the intent, with -1 when the extra is absent; it is passed to every tab fragment,
     * the profile fetch, the follow request and the share parameters.
     */
    private int userId;
    private final String shareUrl = "http://admin.example/share";
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            return false;
        }
    });

    /**
     * Decodes only the segment after the first comma, so "header,PAYLOAD" decodes PAYLOAD. Input
     * with no comma throws an index exception and null input throws a NullPointerException; both
     * are caught, so the method returns null. BitmapFactory also returns null for bytes that are
     * not an image. Callers therefore must check for null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            byte[] bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hisshop);
        // A missing extra gives -1, and the next line then asks the activity to close.
        userId = getIntent().getIntExtra("USER_ID",-1);
        if(userId == -1) finish();
        // findViews must run first, because setupTabs and bindListeners dereference the view
        // fields. initData starts the profile fetch whose callbacks fill user and bind the header.
        findViews();
        setupTabs();
        initData();
        bindListeners();

    }

    /**
     * Titles and fragments are added in the same order, so tab i shows title i. The first two tabs
     * use the same fragment class and differ only in the BUNDLE argument (MALL versus
     * RUSH_TO_BUY). Every fragment also receives USERID.
     */
    private void setupTabs() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add("商品");
        titles.add("抢购");
        titles.add("专栏");

        ArrayList<Fragment> fragments = new ArrayList<>();
        HisStoreGoodsFragment fragment1 = new HisStoreGoodsFragment();
        HisStoreGoodsFragment fragment2 = new HisStoreGoodsFragment();
        HisColumnFragment fragment3 = new HisColumnFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE","MALL");
        bundle.putInt("USERID",userId);
        Bundle bundle1 = new Bundle();
        bundle1.putString("BUNDLE","RUSH_TO_BUY");
        bundle1.putInt("USERID",userId);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("USERID",userId);
        bundle2.putString("BUNDLE","COLUMN");
        fragment1.setArguments(bundle);
        fragment2.setArguments(bundle1);
        fragment3.setArguments(bundle2);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        HisPageAdapter pageAdapter = new HisPageAdapter(getSupportFragmentManager(),titles,fragments);
        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pageAdapter);
    }

    /**
     * Builds a full-screen popup and shows it centred over parent. The code-share button checks
     * user and, for a logged-in account, the invite code. The three share buttons send the same
     * fields, each with a different TO_TYPE, and leave the popup open. Cancel only dismisses it.
     */
    private void showSharePopup(View parent) {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_store_share_window, null, false);
        // The final true makes the popup focusable, so it receives key events such as back.
        sharePopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Setting a background drawable, even a fully transparent one, lets touches outside the
        // popup dismiss it.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setTouchable(true);
        RelativeLayout cancel = (RelativeLayout) v.findViewById(R.id.window_share_rl_cancel);
        LinearLayout qq = (LinearLayout) v.findViewById(R.id.window_share_ll_sharetoqq);
        LinearLayout weixin = (LinearLayout) v.findViewById(R.id.window_share_ll_shareto_weixin);
        LinearLayout pengyouquan = (LinearLayout) v.findViewById(R.id.window_share_ll_shareto_pengyouquan);


        LinearLayout erweima_layout = (LinearLayout) v.findViewById(R.id.window_share_ll_erweima);
        erweima_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }

                // A logged-in account without an invite code is logged out, and the popup stays
                // open. A guest skips this check and goes straight on to share.
                if(AccountAppUtil.isLogin()){
                    String inviteCode = AccountAppUtil.getToken().getInviteCode();
                    if((inviteCode == null || TextUtils.isEmpty(inviteCode))){
                        AccountAppUtil.logout();
                        return;
                    }
                }

                // The popup is dismissed only once the checks pass, before handing off to the code
                // sharer.
                sharePopup.dismiss();

                HashMap<String, Object> params = new HashMap<>();
                params.put("ERWEIMA_TYPE", 4);
                // The code sharer receives the whole UserDto rather than just userId.
                params.put("USERINFO", user);
                MallAppUtil.shareErweima(HisShopActivity.this, params);
            }
        });

        sharePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);

        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user is non-null here because showSharePopup is only called after the title
                // bar's null check. A missing signature becomes an empty string, and a missing
                // avatar falls back to the fixed logo URL. URL_TYPE and BUINESS_ID are identical
                // across the three targets.
                HashMap<String, Object> params = new HashMap<>();
                params.put("TO_TYPE", 3);
                params.put("URL_TYPE", 4);
                params.put("BUINESS_ID", userId);
                params.put("SHARE_TITLE", user.getNickName());
                params.put("SHARE_DES", user.getSignature() != null ? user.getSignature() : "");
                params.put("SHARE_IMGURL", user.getHeadImgUrl() != null ? user.getHeadImgUrl() : "https://static.example/app_logo%2Fapp_logo.png");
                MallAppUtil.share(HisShopActivity.this, params);
            }
        });
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("TO_TYPE", 1);
                params.put("URL_TYPE", 4);
                params.put("BUINESS_ID", userId);
                params.put("SHARE_TITLE", user.getNickName());
                params.put("SHARE_DES", user.getSignature() != null ? user.getSignature() : "");
                params.put("SHARE_IMGURL", user.getHeadImgUrl() != null ? user.getHeadImgUrl() : "https://static.example/app_logo%2Fapp_logo.png");
                MallAppUtil.share(HisShopActivity.this, params);
            }
        });
        pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("TO_TYPE", 2);
                params.put("URL_TYPE", 4);
                params.put("BUINESS_ID", userId);
                params.put("SHARE_TITLE", user.getNickName());
                params.put("SHARE_DES", user.getSignature() != null ? user.getSignature() : "");
                params.put("SHARE_IMGURL", user.getHeadImgUrl() != null ? user.getHeadImgUrl() : "https://static.example/app_logo%2Fapp_logo.png");
                MallAppUtil.share(HisShopActivity.this, params);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

    }

    private void initData() {
        loadUserInfo();
    }

    /**
     * Called only from the logged-in success path, after bindUserInfo, with the fetched user,
     * which may be null.
     */
    private void onUserInfoLoaded(UserDto userDto) {

    }

    /**
     * Fetches the shop owner's profile by userId. A logged-in viewer first resolves the login user
     * and sends its token, while a guest sends a null token. Both success paths store the response
     * data in user and bind it. Only the logged-in path refreshes the chat contact and calls
     * onUserInfoLoaded. Failure and error on either path finish the activity.
     */
    private void loadUserInfo() {
        if(AccountAppUtil.isLogin()){
            AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
                @Override
                public void onAppResult(Object object) {
                    UserDto loginUser = (UserDto) object;
                    onLoginUser(loginUser);
                }

                public void onLoginUser(UserDto loginUser) {
                    // If the login user cannot be resolved, nothing is fetched. The page then
                    // stays unbound and is not finished.
                    if(loginUser != null){
                        UserHttpHelper.getInstance(HisShopActivity.this).getUserInfo(loginUser.getToken(),
                                userId, new BaseHttpCallBack<GetUserInfoResponse>(GetUserInfoResponse.class,HisShopActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GetUserInfoResponse response) {
                                        super.onResultSuccess(rawResponse,response);
                                        // The data may be null. In that case the contact update is
                                        // skipped and bindUserInfo returns without touching the
                                        // views.
                                        user = response.getData();
                                        if(user != null){
                                            //更新联系人信息
                                            MessageAppUtil.updateChatContact(user);
                                        }
                                        bindUserInfo();
                                        HisShopActivity.this.onUserInfoLoaded(user);
                                    }

                                    @Override
                                    public void onResultFail(Object rawResponse, GetUserInfoResponse response) {
                                        super.onResultFail(rawResponse, response);
                                        finish();
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        super.onError(ex, isOnCallback);
                                        finish();
                                    }

                                });
                    }
                }
            });
        }else{
            UserHttpHelper.getInstance(HisShopActivity.this).getUserInfo(null,
                    userId, new BaseHttpCallBack<GetUserInfoResponse>(GetUserInfoResponse.class,HisShopActivity.this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, GetUserInfoResponse response) {
                            super.onResultSuccess(rawResponse,response);
                            user = response.getData();
                            bindUserInfo();
                        }

                        @Override
                        public void onResultFail(Object rawResponse, GetUserInfoResponse response) {
                            super.onResultFail(rawResponse, response);
                            finish();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            finish();
                        }
                    });
        }

    }



    /**
     * Copies the profile into the header views. A null field leaves its view as it was, except the
     * three level icons, which are hidden when their value is null. A level with no matching case,
     * e.g. credit level 6 or vip level 3, leaves the icon visible with whatever drawable it
     * already had.
     */
    private void bindUserInfo(){
        if(user == null) return;
        // Only authType 2 shows the auth icon; null or any other value hides it.
        if(user.getAuthType() != null && user.getAuthType() == 2){
            authIcon.setVisibility(View.VISIBLE);
        }else{
            authIcon.setVisibility(View.GONE);
        }
        if(user.getHeadImgUrl() != null){
            Glide.with(this).load(user.getHeadImgUrl()).into(headerImage);
        }
        usernameView.setText(user.getNickName());
        if(user.getSignature() != null){
            signature.setText(user.getSignature());
        }
        if(user.getCollectCount() != null) {
            concernersView.setText(String.valueOf(user.getCollectCount()));
        }
        if(user.getFansCount() != null) {
            fansView.setText(String.valueOf(user.getFansCount()));
        }
        if(user.getUserAddress() != null){
            locationView.setText(String.valueOf(user.getUserAddress()));
        }
        // Follow values other than 1 and 2 leave the label unchanged.
        if(user.getIsFollow() != null){
            //1表示已关注
            if(user.getIsFollow() == 1){
                concernView.setText("取消关注");
            }else if(user.getIsFollow() == 2){
                concernView.setText("关注");
            }
        }
        if(user.getCreditLevel() == null){
            creditLevelIcon.setVisibility(View.GONE);
        }else{
            creditLevelIcon.setVisibility(View.VISIBLE);
            switch (user.getCreditLevel()) {
                case 1:
                    creditLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                case 2:
                    creditLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 3:
                    creditLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 4:
                    creditLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 5:
                    creditLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;
            }
        }
        if(user.getLevel() == null){
            userLevelIcon.setVisibility(View.GONE);
        }else{
            userLevelIcon.setVisibility(View.VISIBLE);
            switch (user.getLevel()) {
                case 1:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    userLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;
            }
        }
        if(user.getVipLevel() == null){
            vipLevelIcon.setVisibility(View.GONE);
        }else{
            vipLevelIcon.setVisibility(View.VISIBLE);
            if(user.getVipLevel() == 1){
                vipLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
            }else if(user.getVipLevel() == 2){
                vipLevelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
            }
        }

    }

    private void bindListeners(){
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null) {
                    return;
                }
                // forceGetLoginUser passes back the login user or null. The chat opens only for a
                // non-null login user, addressed to the fetched shop owner's id, name and avatar.
                AccountAppUtil.forceGetLoginUser(HisShopActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        UserDto loginUser = (UserDto) object;
                        onLoginUser(loginUser);
                    }

                    public void onLoginUser(UserDto loginUser) {
                        if (loginUser != null) {
                            MessageAppUtil.startUserChat(HisShopActivity.this, user.getUserId(), user.getNickName(), user.getHeadImgUrl());
                        }
                    }
                });
            }
        });

        titleBar.setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                finish();
            }
        });

        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs the loaded profile, so taps before the fetch returns do nothing.
                if(user == null){
                    return;
                }
                hideKeyboard();
                showSharePopup(stickyNavLayout);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the query and sends the search broadcast again, then swaps the search bar
                // back to the footer, reversing showSearchBar.
                hideKeyboard();
                searchEdit.setText("");
                sendSearchBroadcast();
                footerLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        });

        stickyNavLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        concernLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountAppUtil.forceGetLoginUser(HisShopActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object object) {
                        UserDto loginUser = (UserDto) object;
                        onLoginUser(loginUser);
                    }

                    public void onLoginUser(UserDto loginUser) {
                        // Both the login user and the loaded profile are required; otherwise the
                        // tap does nothing.
                        if (loginUser == null || user == null) {
                            return;
                        }
                        // The third argument is 0 when the flag is 2 and 1 when it is 1 or null;
                        // e.g. a flag of 1 sends 1.
                        UserHttpHelper.getInstance(HisShopActivity.this).followUser(loginUser.getToken(), userId, user.getIsFollow() != null && user.getIsFollow() == 2 ? 0 : 1,
                                new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, HisShopActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                        super.onResultSuccess(rawResponse, response);
                                        ToastUtil.show(getApplicationContext(), response.getReport());
                                        // On success the local flag and the label flip between 1
                                        // and 2 without a refetch. A null flag stays null and the
                                        // label is left alone.
                                        if (user.getIsFollow() != null) {
                                            if (user.getIsFollow() == 1) {
                                                user.setIsFollow(2);
                                                concernView.setText("关注");
                                            } else if (user.getIsFollow() == 2) {
                                                user.setIsFollow(1);
                                                concernView.setText("取消关注");
                                            }
                                        }
                                    }
                                });
                    }

                });
            }
        });

        searchInStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchBar();
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the search action is handled. Blank input after trimming shows a toast and
                // returns true, which consumes the action. Non-blank input broadcasts and returns
                // false, so the editor's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                        ToastUtil.show(getApplicationContext(),"请输入搜索内容");
                        return true;
                    }else{
                        sendSearchBroadcast();
                    }
                }
                return false;
            }
        });
    }

    /**
     * The footer and search bar are shown one at a time; the cancel handler restores the footer.
     */
    private void showSearchBar() {
        footerLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The intent carries only the SEARCH_DATA action and no extras. Because it goes through
     * LocalBroadcastManager, only receivers registered in this process get it.
     */
    private void sendSearchBroadcast(){
        Intent intent = new Intent("SEARCH_DATA");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated activity_hisshop
     * layout. An id absent from that layout leaves its field null.
     */
    private void findViews(){
        titleBar = (TitleBar) findViewById(R.id.activity_his_shop_titlebar);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);
        headerImage = (CircleImageView) findViewById(R.id.activity_hisshop_headerimg);
        usernameView = (TextView) findViewById(R.id.activity_hisshop_tv_username);
        signature = (TextView) findViewById(R.id.activity_hisshop_tv_singnature);
        concernLayout = (LinearLayout) findViewById(R.id.activity_hisshop_ll_concern);
        concernView = (TextView) findViewById(R.id.activity_hisshop_tv_concern);
        searchInStoreLayout = (LinearLayout) findViewById(R.id.activity_hisshop_ll_search_in_store);
        contactLayout = (LinearLayout) findViewById(R.id.activity_hisshop_ll_contact);
        concernersView = (TextView) findViewById(R.id.activity_hisshop_tv_concerners);
        fansView = (TextView) findViewById(R.id.activity_hisshop_tv_fans);
        locationView = (TextView) findViewById(R.id.activity_hisshop_tv_loc);
        footerLayout = (LinearLayout) findViewById(R.id.activity_hisshop_ll_footer);
        searchLayout = (LinearLayout) findViewById(R.id.activity_hisshop_search_rl);
        searchEdit = (EditText) findViewById(R.id.activity_hisshop_et_search_text);
        searchIcon = (ImageView) findViewById(R.id.activity_hisshop_iv_search);
        cancelView = (TextView) findViewById(R.id.activity_hisshop_tv_cancel);
        tabLayout = (TabLayout) findViewById(R.id.activity_hisshop_tablayout);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        creditLevelIcon = (ImageView) findViewById(R.id.activity_hisshop_civ_creditlevel);
        userLevelIcon = (ImageView) findViewById(R.id.activity_hisshop_civ_userlevel);
        vipLevelIcon = (ImageView) findViewById(R.id.activity_hisshop_civ_viplevel);
        authIcon = (ImageView) findViewById(R.id.activity_hisshop_iv_coupun);
    }

    /**
     * "input_method" is the value of Context.INPUT_METHOD_SERVICE. searchEdit's token identifies
     * this window, and passing no flags hides the keyboard however it was opened.
     */
    private void hideKeyboard(){
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard before the default back handling closes the page.
     */
    @Override
    public void onBackPressed() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static bitmaps held in Temporary so they do not outlive this page. A popup
        // still showing is dismissed so its window does not leak once the activity is destroyed.
        Temporary.firstBitmap = null;
        Temporary.secondBitmap = null;
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }
}
