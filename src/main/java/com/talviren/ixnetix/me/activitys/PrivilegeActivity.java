/*
 * Shows the logged-in user's membership page. onCreate binds the views, sets up the shop list,
 * sends three independent requests (wallet, one page of shops, banners) and attaches the click
 * handlers. The wallet response is stored in wallet and drives refreshVipInfo, which picks the
 * member or non-member layout by status. The points-store and open-membership handlers read that
 * same field, so until it arrives they pass no point or do nothing. Shop results build shopList
 * through the page counter, a local USERINFO_CHANGE broadcast resets that counter and repeats
 * loadData, and a banner tap opens a dialog that buys a points item with the user's token.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.MeNetworkImageHolderView;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.PersonalstoreAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.BannerIndexDto;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WalletDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.HomeBannerResponse;
import com.talviren.ixnetix.rpc.response.MyWalletResponse;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.XRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileName: PrivilegeActivity
 * Description: 我的特权
 */
public class PrivilegeActivity extends BaseActivity {
    //分享给个人
    private LinearLayout shareLayout;
    //会员信息
    private LinearLayout vipInfoLayout;
    //非会员
    private LinearLayout noVipLayout;

    //非会员的头像
    private CircleImageView noVipAvatar;

    //会员的头像
    private CircleImageView avatar;
    //昵称
    private TextView nickname;
    //会员类型
    private TextView vipType;
    /**
     * Last wallet returned by getWallet, null until the first success. refreshVipInfo dereferences
     * it without a check, so it is called only from that success callback.
     */
    private WalletDto wallet;
    //等级
    private TextView level;
    //我的积分
    private TextView myScore;
    //距离下一等级的分数
    private TextView nextLevelDesc;
    //我的会员
    private TextView vipNumber;
    //所属等级
    private TextView myVipName;
    //会员到期日布局
    private LinearLayout endDateLayout;
    //到期日
    private TextView endDate;
    //续费
    private TextView renewView;
    //开通
    private TextView openVipView;

    /**
     * Read once in onCreate from AccountAppUtil.getToken(). Both layouts take the avatar URL from
     * it, and the member layout also takes the nickname, rather than from the wallet.
     */
    private UserDto user;

    //已有店铺列表
    private XRecyclerView storeRecycler;
    /**
     * Each shop response passes it the whole accumulated shopList through setListAll, not just the
     * newly loaded items.
     */
    private PersonalstoreAdapter adapter;
    /**
     * This is the zero-based page index sent to getShopList. Page 0 replaces shopList and any
     * later page appends to it. loadData reuses the current value, and the broadcast reload
     * resets it to 0 first.
     */
    private int page = 0;
    /**
     * Sent as the page size on every shop request. The advance test in loadData compares the
     * result size against the literal 10, not against this field.
     */
    private int pageSize = 10;
    /**
     * Stays null until a page-0 response assigns it. Later pages call addAll on this same list, so
     * the adapter is handed the same growing list each time.
     */
    private ArrayList<ShopDto> shopList;

    //全部积分店铺
    private TextView findAllPointStoreView;

    //我的积分
    private TextView myPointView;

    //轮播图
    private ConvenientBanner banner;

    /**
     * This manager and the receiver below are kept so onDestroy can unregister the exact instance
     * that registerInfoReceiver added.
     */
    private LocalBroadcastManager broadcastManager;
    private MyInfoChangeBroadcastReceiver infoChangeReceiver;

    private TextView howToGetPointView;

    /**
     * Attaches every click handler to a view field that initViews filled. onCreate therefore calls
     * this after initViews.
     */
    private void setListeners() {
        /**
         * 点击分享
         */
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a logged-in user. forceGetLoginUser hands back the user, or null if
                // there is none, and only a non-null user opens the QR code page with type 4 and
                // the whole user object.
                AccountAppUtil.forceGetLoginUser(PrivilegeActivity.this,
                        new OnAppResultCallback() {
                            public void onUserResult(UserDto userDto) {
                                if (userDto != null) {
                                    Map<String, Object> param = new HashMap<>();
                                    param.put("ERWEIMA_TYPE", 4);
                                    param.put("USERINFO", userDto);
                                    MeAppUtil.openShareQrCode(PrivilegeActivity.this, param);
                                }
                            }

                            @Override
                            public void onAppResult(Object result) {
                                onUserResult((UserDto) result);
                            }
                        });
            }
        });

        /**
         * 如何获取积分
         */
        howToGetPointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 makes showHelpDialog show the points title and points section; 1 would show
                // the voucher section instead.
                showHelpDialog(2);
            }
        });

        /**
         * 查看全部积分店铺
         */
        findAllPointStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivilegeActivity.this, PointStoreActivity.class);
                //传递积分
                if (wallet != null && wallet.getPoint() != null) {
                    // When the wallet has not loaded yet, or has no point value,
                    // PointStoreActivity is started without a POINT extra.
                    intent.putExtra("POINT", wallet.getPoint());
                }
                startActivity(intent);
            }
        });

        /**
         * 开通会员
         */
        openVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before getWallet has succeeded are ignored. This launch and the renew
                // launch differ only in TYPE, 1 here and 2 there.
                if (wallet != null) {
                    Intent intent = new Intent(PrivilegeActivity.this, OpenVipMemberActivity.class);
                    intent.putExtra("TYPE", 1);
                    startActivity(intent);
                }
            }
        });

        /**
         * 续费
         */
        renewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the open handler, this one does not check wallet before starting
                // OpenVipMemberActivity.
                Intent intent = new Intent(PrivilegeActivity.this, OpenVipMemberActivity.class);
                intent.putExtra("TYPE", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示帮助弹窗   1代金券 2积分
     */
    private void showHelpDialog(int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_help_voucher_and_point, null);
        // The dialog is shown before its child views are looked up. The lookups go through the
        // inflated view itself, so they find the children either way.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.setCancelable(true);
        dialog.show();
        TextView titleView = (TextView) view.findViewById(R.id.dialog_help_voucherandpoint_tv_title);
        ImageView closeView = (ImageView) view.findViewById(R.id.dialog_help_voucherandpoint_iv_cancel);
        LinearLayout howToGetPointLayout = (LinearLayout) view.findViewById(R.id.dialog_help_voucherandpoint_ll_howto_getpoint);
        LinearLayout howToGetVoucherLayout = (LinearLayout) view.findViewById(R.id.dialog_help_voucherandpoint_ll_howto_getvoucher);
        LinearLayout contactServiceLayout = (LinearLayout) view.findViewById(R.id.dialog_help_voucherandpoint_ll_contactservice);

        // Only the section matching type is made visible. Any other value leaves the title and
        // both sections as the layout defines them.
        if (type == 1) {
            titleView.setText("如何获取代金券");
            howToGetVoucherLayout.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            titleView.setText("积分规则");
            howToGetPointLayout.setVisibility(View.VISIBLE);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        contactServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The customer-service chat opens, and the dialog closes, only when a login user
                // comes back. With a null user the help dialog stays open.
                AccountAppUtil.forceGetLoginUser(PrivilegeActivity.this, new OnAppResultCallback() {
                    public void onUserResult(UserDto userDto) {
                        if (userDto != null) {
                            MessageAppUtil.enterKefuChat(PrivilegeActivity.this);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onAppResult(Object result) {
                        onUserResult((UserDto) result);
                    }
                });
            }
        });
    }

    /**
     * Asks whether to use the tapped banner's item. dto is final so that the yes handler can read
     * its business id after the dialog is shown.
     */
    private void showPointBuyDialog(final BannerIndexDto dto) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_point_buy, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.setCancelable(true);
        dialog.show();
        ImageView cancelView = (ImageView) view.findViewById(R.id.dialog_point_buy_iv_cancel);
        TextView contentView = (TextView) view.findViewById(R.id.dialog_point_buy_tv_content);
        TextView yesView = (TextView) view.findViewById(R.id.dialog_point_buy_tv_yes);
        TextView noView = (TextView) view.findViewById(R.id.dialog_point_buy_tv_no);
        // The banner's title is placed inside the confirm question shown to the user.
        contentView.setText("是否使用" + dto.getTitle() + "?");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定使用积分
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(PrivilegeActivity.this, new OnAppResultCallback() {
                    public void onUserResult(UserDto userDto) {
                        if (userDto != null) {
                            // Buys the item with the user's token and the banner's business id.
                            // Both failure and success close the dialog; only success also shows a
                            // toast. With no login user nothing is sent and the dialog stays open.
                            UserHttpHelper.getInstance(PrivilegeActivity.this).buyPointGoods(userDto.getToken(), dto.getBusinessId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, PrivilegeActivity.this) {
                                @Override
                                public void onResultFail(Object rawResponse, GeneralResponse result) {
                                    dialog.dismiss();
                                    super.onResultFail(rawResponse, result);
                                }

                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                    super.onResultSuccess(rawResponse, result);
                                    ToastUtil.show(getApplicationContext(), "兑换成功");
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAppResult(Object result) {
                        onUserResult((UserDto) result);
                    }
                });
            }
        });
    }

    private void setupBanner(final List<BannerIndexDto> banners) {
        // banners must be non-null because size() is called on it. An empty list leaves the banner
        // at whatever visibility the layout gives it.
        if (banners.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            // The creator builds a new MeNetworkImageHolderView for each page. The two indicator
            // drawables are the normal and the selected dot.
            banner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return createHolderView();
                        }

                        public MeNetworkImageHolderView createHolderView() {
                            return new MeNetworkImageHolderView();
                        }
                    }, banners)
                    //设置指示器的图片
                    .setPageIndicator(new int[]{R.drawable.point_shape_nor, R.drawable.point_shape_select})
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes the same list passed to setPages, so a tap on the
                            // third page opens the buy dialog for banners.get(2).
                            BannerIndexDto dto = banners.get(position);
                            showPointBuyDialog(dto);
                        }
                    })
                    .startTurning(5000L);
        }
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        storeRecycler.setLayoutManager(layoutManager);
        adapter = new PersonalstoreAdapter(this);
        storeRecycler.setAdapter(adapter);
        // Pull-to-refresh is off; the shop list changes only through loadData.
        storeRecycler.setPullRefreshEnabled(false);
    }

    /**
     * Sends the wallet, shop and banner requests without waiting on one another, so their
     * callbacks may run in any order. When no user is logged in, it finishes the activity instead
     * of sending anything.
     */
    private void loadData() {
        if (AccountAppUtil.isLogin()) {
            final String token = AccountAppUtil.getToken().getToken();
            UserHttpHelper.getInstance(this).getWallet(token, new BaseHttpCallBack<MyWalletResponse>(MyWalletResponse.class, this) {
                @Override
                public void onResultSuccess(Object rawResponse, MyWalletResponse result) {
                    super.onResultSuccess(rawResponse, result);
                    wallet = result.getData();
                    refreshVipInfo();
                }
            });

            //获取商家信息
            UserHttpHelper.getInstance(this).getShopList(null, page, pageSize, 2, new BaseHttpCallBack<ShopListResponse>(ShopListResponse.class, this) {
                @Override
                public void onResultSuccess(Object rawResponse, ShopListResponse result) {
                    super.onResultSuccess(rawResponse, result);
                    // This test uses the value of page at response time. For example, page 0
                    // returns 10 shops, so shopList is set and page becomes 1. The next loadData
                    // asks for page 1 and appends its results.
                    if (page == 0) {
                        shopList = result.getData();
                    } else {
                        shopList.addAll(result.getData());
                    }
                    adapter.setListAll(shopList);

                    // The index advances only when exactly 10 shops come back. The USERINFO_CHANGE
                    // reload resets it to 0 first, so the list is then rebuilt from page 0.
                    if (result.getData().size() == 10) {
                        page++;
                    }
                }
            });

            //获得积分店铺的广告图
            loadBanners();

        } else {
            finish();
        }
    }

    private void loadBanners() {
        // Passes 3 to getHomeBanner. Only this request overrides onStarted, calling
        // setShowProgress(false) before the base handling.
        UserHttpHelper.getInstance(this).getHomeBanner(3, new BaseHttpCallBack<HomeBannerResponse>(HomeBannerResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, HomeBannerResponse result) {
                super.onResultSuccess(rawResponse, result);
                List<BannerIndexDto> data = result.getData();
                // The response data goes straight to setupBanner, which needs a non-null list.
                setupBanner(data);
            }

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * 刷新会员信息
     */
    private void refreshVipInfo() {
        // Status 2 shows the non-member layout and 1 shows member details; any other value changes
        // nothing. The Integer is unboxed for the comparison, so it must not be null.
        Integer status = wallet.getStatus();
        if (status == 2) {
            showNoVip();
        } else if (status == 1) {

            vipInfoLayout.setVisibility(View.VISIBLE);
            noVipLayout.setVisibility(View.GONE);

            Glide.with(this)
                    .load(user.getHeadImgUrl())
                    .into(avatar);
            nickname.setText(user.getNickName());
            //铂金会员
            if (wallet.getVipLevel() == 1) {
                vipType.setText("小方圆会员（铂金会员）");
                myVipName.setText("小方圆会员（铂金会员）");
            } else { //至尊会员
                vipType.setText("小方圆会员（至尊会员）");
                myVipName.setText("小方圆会员（至尊会员）");
            }

            // Prefixes the level number, so a level of 3 shows as LV3.
            level.setText("LV" + wallet.getLevel());
            myScore.setText("我的积分：  " + wallet.getScore());
            nextLevelDesc.setText(wallet.getLevelDesc());
            endDate.setText(wallet.getEndTime());
            //续费
            openVipView.setVisibility(View.GONE);
            renewView.setVisibility(View.VISIBLE);

            // The point text is set here and in showNoVip, so it updates in both layouts.
            myPointView.setText("我的积分：  " + wallet.getPoint());
        }

    }

    /**
     * 不是会员的显示
     */
    private void showNoVip() {
        // Shows the non-member block, hides the end-date row and renew button, and shows the open
        // button. The avatar still comes from user, not from the wallet.
        vipInfoLayout.setVisibility(View.GONE);
        noVipLayout.setVisibility(View.VISIBLE);
        //过期时间
        endDateLayout.setVisibility(View.GONE);
        //续费
        renewView.setVisibility(View.GONE);
        //开通
        openVipView.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load(user.getHeadImgUrl())
                .into(noVipAvatar);
        myVipName.setText("暂无会员");
        myPointView.setText("我的积分：  " + wallet.getPoint());
    }

    /**
     * Every field bound here is used by setListeners or by the wallet callbacks, so this must run
     * before both.
     */
    private void initViews() {
        //分享
        shareLayout = (LinearLayout) findViewById(R.id.activity_privilege_ll_share);
        vipInfoLayout = (LinearLayout) findViewById(R.id.activity_privilege_ll_vipinfo);
        noVipLayout = (LinearLayout) findViewById(R.id.activity_privilege_ll_novip);
        noVipAvatar = (CircleImageView) findViewById(R.id.activity_privilege_novip_civ_img);
        avatar = (CircleImageView) findViewById(R.id.activity_privilege_civ_img);
        nickname = (TextView) findViewById(R.id.activity_privilege_tv_nickname);
        vipType = (TextView) findViewById(R.id.activity_privilege_tv_viptype);
        level = (TextView) findViewById(R.id.activity_privilege_tv_level);
        myScore = (TextView) findViewById(R.id.activity_privilege_tv_myscore);
        nextLevelDesc = (TextView) findViewById(R.id.activity_privilege_tv_nextlevel_des);
        vipNumber = (TextView) findViewById(R.id.activity_privilege_tv_vipnumber);
        myVipName = (TextView) findViewById(R.id.activity_privilege_tv_my_vipname);
        endDateLayout = (LinearLayout) findViewById(R.id.activity_privilege_ll_enddate);
        endDate = (TextView) findViewById(R.id.activity_privilege_tv_enddate);
        renewView = (TextView) findViewById(R.id.activity_privilege_tv_xufei);
        openVipView = (TextView) findViewById(R.id.activity_privilege_tv_kaitong);
        storeRecycler = (XRecyclerView) findViewById(R.id.activity_privilege_recyler_identifyedstore);
        findAllPointStoreView = (TextView) findViewById(R.id.activity_privilege_tv_findall_pointstore);
        myPointView = (TextView) findViewById(R.id.activity_privilege_tv_mypoint);

        banner = (ConvenientBanner) findViewById(R.id.activity_privilege_adbanner);
        howToGetPointView = (TextView) findViewById(R.id.activity_privilege_tv_howtogetpoint);
    }

    private void registerInfoReceiver() {
        // Called in onCreate before the login check. The receiver therefore exists for onDestroy
        // to unregister even when a logged-out user makes the activity finish.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        infoChangeReceiver = new MyInfoChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("USERINFO_CHANGE");
        broadcastManager.registerReceiver(infoChangeReceiver, intentFilter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege);
        registerInfoReceiver();
        if (!AccountAppUtil.isLogin()) {
            finish();
        }
        // Taken after the login check; refreshVipInfo and showNoVip read the avatar from it.
        user = AccountAppUtil.getToken();
        initViews();
        initRecycler();
        loadData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver from the local manager, so USERINFO_CHANGE no longer reaches this
        // activity once it is destroyed.
        broadcastManager.unregisterReceiver(infoChangeReceiver);
        super.onDestroy();
    }

    private class MyInfoChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Setting page to 0 first makes the next shop response replace shopList instead of
            // appending. The wallet and banners are fetched again as well.
            if ("USERINFO_CHANGE".equals(intent.getAction())) {
                page = 0;
                loadData();
            }
        }
    }
}
