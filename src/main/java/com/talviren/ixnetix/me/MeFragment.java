/*
 * Builds the user's profile screen. It inflates the layout, wires every row to a click handler and
 * shows either a logged-out placeholder or the user's nickname, signature, avatar and credit,
 * level and VIP icons. The cached user field is the shared state. It is filled by the login
 * lookup, by the info-change broadcast and by most row handlers, and a message to the handler then
 * calls refreshUserInfo to redraw from it. Most rows first ask AccountAppUtil.forceGetLoginUser
 * for the user and open their screen only when a non-null user comes back. Pending-count badges
 * come from a separate UserHttpHelper request, and two local broadcast receivers react to profile
 * changes and logout.
 */
package com.talviren.ixnetix.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.activitys.IamColumnerActivity;
import com.talviren.ixnetix.me.activitys.InviteSpreadActivity;
import com.talviren.ixnetix.me.activitys.MeAllpeopleIdentifyActivity;
import com.talviren.ixnetix.me.activitys.MeMyMallActivity;
import com.talviren.ixnetix.me.activitys.MeMyOrderActivity;
import com.talviren.ixnetix.me.activitys.MyCollectionActivity;
import com.talviren.ixnetix.me.activitys.MyCommentActiivcty;
import com.talviren.ixnetix.me.activitys.MyFansAndConcernsActivity;
import com.talviren.ixnetix.me.activitys.MyForumActivity;
import com.talviren.ixnetix.me.activitys.MyIdentifyActivity;
import com.talviren.ixnetix.me.activitys.MyWalletActivity;
import com.talviren.ixnetix.me.activitys.PrivilegeActivity;
import com.talviren.ixnetix.me.activitys.SettingActivity;
import com.talviren.ixnetix.me.activitys.UserSettingActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WaitProcessDto;
import com.talviren.ixnetix.rpc.response.WaitProcessResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The fragment is itself the click listener for all its clickable views, so onClick dispatches on
 * view id instead of each view carrying its own listener.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView settingIcon;
    private CircleImageView headerImage;
    private TextView nickname;
    private TextView signature;
    private TextView logoutText;
    /**
     * Badges for the pending buyer, seller and mall counts. Each is shown only for a count above
     * zero, and the logged-out paths hide all three.
     */
    private TextView buyerBadge;
    private TextView sellerBadge;
    private TextView mallBadge;

    /**
     * Credit, user-level and VIP icons. Each is hidden when its field on the user is null, and
     * refreshUserInfo picks their drawables.
     */
    private ImageView creditIcon;
    private ImageView userLevelIcon;
    private ImageView vipIcon;
    private LinearLayout nameAndLevelLayout;

    /**
     * Last user obtained from a login lookup or the info-change broadcast. refreshUserInfo draws
     * from it and does nothing while it is null; the logged-out paths in refreshLoginState and the
     * info-change receiver reset it to null.
     */
    private UserDto user;

    private LinearLayout inviteLayout;

    /**
     * The receiver instances are kept in fields so onDestroyView can pass the same objects to
     * unregisterReceiver.
     */
    private MyInfoChangeBroadcastReceiver infoChangeReceiver;
    private LogoutBroadcastReceiver logoutReceiver;
    /**
     * Assigned in onCreateView before either receiver is registered. Both register methods and
     * onDestroyView rely on it being set.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Fetches the pending counts in two asynchronous steps: first the logged-in user, then a
     * getWaitProcess request with that user's token. Nothing is requested if the lookup yields
     * null.
     */
    private void loadWaitProcessCounts() {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    // The request is keyed by the token of the user just returned, so the counts
                    // belong to that user.
                    UserHttpHelper.getInstance(MeFragment.this.getContext()).getWaitProcess(result.getToken(), new BaseHttpCallBack<WaitProcessResponse>(WaitProcessResponse.class, MeFragment.this.getContext()) {
                        @Override
                        public void onStarted() { //启动
                            // The progress flag is set to false before super.onStarted() runs, so
                            // it is already off when the base start handling executes.
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, WaitProcessResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            // A response whose data is null leaves all three badges exactly as
                            // they were.
                            WaitProcessDto waitProcessDto = response.getData();
                            if (waitProcessDto != null) {
                                Integer buy = waitProcessDto.getBuy();
                                Integer sell = waitProcessDto.getSell();
                                Integer goods = waitProcessDto.getGoods();

                                // Each count is a nullable Integer, and null, zero and negative
                                // values hide the badge. For example, buy = 3 shows the buyer
                                // badge with the text 3, while buy = 0 or null hides it.
                                if (buy != null && buy > 0) {
                                    MeFragment.this.buyerBadge.setVisibility(View.VISIBLE);
                                    MeFragment.this.buyerBadge.setText(String.valueOf(buy));
                                } else {
                                    MeFragment.this.buyerBadge.setVisibility(View.GONE);
                                }
                                if (sell != null && sell > 0) {
                                    MeFragment.this.sellerBadge.setVisibility(View.VISIBLE);
                                    MeFragment.this.sellerBadge.setText(String.valueOf(sell));
                                } else {
                                    MeFragment.this.sellerBadge.setVisibility(View.GONE);
                                }
                                if (goods != null && goods > 0) {
                                    MeFragment.this.mallBadge.setVisibility(View.VISIBLE);
                                    MeFragment.this.mallBadge.setText(String.valueOf(goods));
                                } else {
                                    MeFragment.this.mallBadge.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Redraws the profile from the user field on the looper of the thread that created the
     * fragment. Callbacks post an empty message here rather than calling refreshUserInfo directly.
     * The what value is ignored, and returning false lets the Handler's own handleMessage run as
     * well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshUserInfo();
            return false;
        }
    });

    /**
     * Opens the fans-and-concerns list with type 1 from the concern row or 2 from the fan row, as
     * onClick passes it, plus the token and both counts from the freshly fetched user.
     */
    private void openFansAndConcerns(final int type) {
        AccountAppUtil.forceGetLoginUser(this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    // The user is cached before the message is posted so that the queued redraw
                    // reads this fresh copy. The same pairing recurs in most row handlers below.
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(getContext(), MyFansAndConcernsActivity.class);
                    intent.putExtra("TOKEN", result.getToken());
                    intent.putExtra("TYPE", type);
                    // The CONCERN_COUNT extra carries the user's collect count, and FAN_COUNT
                    // carries the fans count.
                    intent.putExtra("CONCERN_COUNT", result.getCollectCount());
                    intent.putExtra("FAN_COUNT", result.getFansCount());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up every view the fragment uses and registers this fragment as their click listener.
     * It must run before any method that touches the view fields, because those fields stay null
     * until here. Rows needed only for clicks are local variables rather than fields.
     */
    private void bindViews(ViewGroup root) {
        inviteLayout = (LinearLayout) root.findViewById(R.id.fragment_me_ll_invite);

        buyerBadge = (TextView) root.findViewById(R.id.me_fragment_tv_waitprocess_mybuyer);
        sellerBadge = (TextView) root.findViewById(R.id.me_fragment_tv_waitprocess_myseller);
        mallBadge = (TextView) root.findViewById(R.id.me_fragment_tv_waitprocess_mymall);

        // The avatar doubles as the entry to user settings, and the gear icon opens app settings.
        headerImage = (CircleImageView) root.findViewById(R.id.faragment_me_civ_headerimg);
        nickname = (TextView) root.findViewById(R.id.faragment_me_tv_nickname);
        signature = (TextView) root.findViewById(R.id.faragment_me_tv_singture);
        settingIcon = (ImageView) root.findViewById(R.id.fragment_me_iv_setting);
        settingIcon.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        logoutText = (TextView) root.findViewById(R.id.faragment_me_tv_logout);

        nameAndLevelLayout = (LinearLayout) root.findViewById(R.id.faragment_me_ll_name_and_level);
        creditIcon = (ImageView) root.findViewById(R.id.faragment_me_iv_credit);
        userLevelIcon = (ImageView) root.findViewById(R.id.faragment_me_iv_userlevel);
        vipIcon = (ImageView) root.findViewById(R.id.faragment_me_iv_viplevel);

        RelativeLayout sellerLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_seller);
        sellerLayout.setOnClickListener(this);
        RelativeLayout buyerLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_buyer);
        buyerLayout.setOnClickListener(this);
        RelativeLayout walletLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_wallet);
        walletLayout.setOnClickListener(this);
        RelativeLayout mallLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_mall);
        mallLayout.setOnClickListener(this);
        RelativeLayout rushToBuyLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_rushtobuy);
        rushToBuyLayout.setOnClickListener(this);
        RelativeLayout commentLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_comment);
        commentLayout.setOnClickListener(this);
        RelativeLayout allIdentifyLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_allpeople_identify);
        allIdentifyLayout.setOnClickListener(this);
        RelativeLayout myColumnLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_column);
        myColumnLayout.setOnClickListener(this);
        RelativeLayout myConcernLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_concern);
        myConcernLayout.setOnClickListener(this);
        RelativeLayout myFanLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_fan);
        myFanLayout.setOnClickListener(this);
        RelativeLayout allPrivilegeLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_all_privilege);
        allPrivilegeLayout.setOnClickListener(this);
        RelativeLayout myIdentifyLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_identify);
        myIdentifyLayout.setOnClickListener(this);
        RelativeLayout IamColumnLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_iam_column);
        IamColumnLayout.setOnClickListener(this);
        RelativeLayout guideLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_user_guide);
        guideLayout.setOnClickListener(this);
        RelativeLayout serviceLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_contact_service);
        serviceLayout.setOnClickListener(this);
        RelativeLayout myCollectionLayout = (RelativeLayout) root.findViewById(R.id.fragment_me_rl_my_collection);
        myCollectionLayout.setOnClickListener(this);
        // The invite row gets its listener even though onCreateView may hide it right after; a
        // view set to GONE receives no taps.
        inviteLayout.setOnClickListener(this);
    }

    /**
     * Switches to the logged-in layout and fills it from the cached user. A null user returns at
     * once and leaves whatever the views show. Nickname, signature and avatar are updated only
     * when non-null, so a null field keeps the previous text or image.
     */
    private void refreshUserInfo() {
        if (user == null) return;

        nameAndLevelLayout.setVisibility(View.VISIBLE);
        signature.setVisibility(View.VISIBLE);
        logoutText.setVisibility(View.GONE);
        if (user.getNickName() != null) {
            nickname.setText(user.getNickName());
        }
        if (user.getSignature() != null) {
            signature.setText(user.getSignature());
        }
        if (user.getHeadImgUrl() != null) {
            // Glide loads the avatar URL asynchronously into the circular image view.
            Glide.with(getContext()).load(user.getHeadImgUrl()).into(headerImage);
        }

        // Each Integer level is checked for null before its switch, because switching on a null
        // Integer would throw while unboxing. Levels 1 to 5 select one of five credit drawables.
        // Any other number, such as 0 or 7, shows the icon with whatever drawable it already had.
        if (user.getCreditLevel() == null) {
            creditIcon.setVisibility(View.GONE);
        } else {
            creditIcon.setVisibility(View.VISIBLE);
            switch (user.getCreditLevel()) {
                case 1:
                    creditIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                case 2:
                    creditIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 3:
                    creditIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 4:
                    creditIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 5:
                    creditIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;
                default:
                    break;
            }
        }

        // This follows the same scheme with nine drawables. Level 4 shows me_userlevel4, while 10
        // keeps the icon visible with its previous image.
        if (user.getLevel() == null) {
            userLevelIcon.setVisibility(View.GONE);
        } else {
            userLevelIcon.setVisibility(View.VISIBLE);

            switch (user.getLevel()) {
                case 1:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    userLevelIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;
                default:
                    break;
            }
        }

        // A null status hides the VIP icon. With status 1 the icon is shown: VIP level 1 or 2
        // picks the drawable, another level keeps the old image, and a null level hides it. Status
        // 2 hides the icon. Any other status leaves its visibility and image untouched.
        if (user.getVipStatus() == null) {
            vipIcon.setVisibility(View.GONE);
        } else {
            if (user.getVipStatus() == 1) {
                vipIcon.setVisibility(View.VISIBLE);
                if (user.getVipLevel() != null) {
                    if (user.getVipLevel() == 1) {
                        vipIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
                    } else if (user.getVipLevel() == 2) {
                        vipIcon.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
                    }
                } else {
                    // VIP without a known level: hide the badge
                    vipIcon.setVisibility(View.GONE);
                }
            } else if (user.getVipStatus() == 2) {
                vipIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Brings the screen in line with the current login state. When logged out, it clears the
     * cached user and shows the placeholder. When logged in, it fetches the user, stores it,
     * requests fresh badge counts and queues a redraw.
     */
    private void refreshLoginState() {
        if (AccountAppUtil.isLogin() == false) {
            user = null;
            nameAndLevelLayout.setVisibility(View.GONE);
            signature.setVisibility(View.GONE);
            logoutText.setVisibility(View.VISIBLE);
            // The placeholder uses the company_logo resource as the avatar and hides all three
            // badges, so counts from an earlier session do not stay on screen.
            headerImage.setImageResource(R.mipmap.company_logo);
            buyerBadge.setVisibility(View.GONE);
            sellerBadge.setVisibility(View.GONE);
            mallBadge.setVisibility(View.GONE);
        } else {
            AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
                @Override
                public void onAppResult(UserDto result) {
                    if (result != null) {
                        user = result;
                        // The badge request and the redraw run independently. The badges update
                        // whenever the network call succeeds, which may be after the profile has
                        // been redrawn.
                        loadWaitProcessCounts();
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    private void refreshAfterResult() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshAfterResult();
    }

    /**
     * Opens the column screen only when the lookup returns a user. This handler, openMyForum and
     * openAllPeopleIdentify neither cache the user nor pass extras.
     */
    private void openIamColumn() {
        AccountAppUtil.forceGetLoginUser(this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    Intent intent = new Intent(MeFragment.this.getContext(), IamColumnerActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reached from the my_column row in onClick, with the same login-gated launch and no extras.
     */
    private void openMyForum() {
        AccountAppUtil.forceGetLoginUser(this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    Intent intent = new Intent(MeFragment.this.getContext(), MyForumActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void openAllPeopleIdentify() {
        AccountAppUtil.forceGetLoginUser(this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    Intent intent = new Intent(MeFragment.this.getContext(), MeAllpeopleIdentifyActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Refreshes the cached user, then passes only the token, as TOKEN.
     */
    private void openMyIdentify() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MyIdentifyActivity.class);
                    intent.putExtra("TOKEN", result.getToken());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the whole user as a Serializable under USERINFO inside a Bundle that is itself stored
     * as the INFO extra, so the receiving screen must read the INFO bundle first. openUserSettings
     * instead merges its bundle into the intent's extras directly.
     */
    private void openPrivilege() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), PrivilegeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("USERINFO", result);
                    intent.putExtra("INFO", bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * openMyCollection, openMyComment and openMyWallet share one shape: refresh the cached user,
     * queue a redraw and start their screen with the token under TOKEN.
     */
    private void openMyCollection() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MyCollectionActivity.class);
                    intent.putExtra("TOKEN", result.getToken());
                    startActivity(intent);
                }
            }
        });
    }

    private void openMyComment() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MyCommentActiivcty.class);
                    intent.putExtra("TOKEN", result.getToken());
                    startActivity(intent);
                }
            }
        });
    }

    private void openMyWallet() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MyWalletActivity.class);
                    intent.putExtra("TOKEN", result.getToken());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens the same MeMyMallActivity as openMyMall, but with GOODSTYPE 2 and FROM_TYPE "4"
     * instead of 1 and "3". GOODSTYPE is an int extra and FROM_TYPE a String, so the reader has to
     * use the matching getter for each.
     */
    private void openRushToBuyMall() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MeMyMallActivity.class);
                    intent.putExtra("GOODSTYPE", 2);
                    intent.putExtra("TOKEN", result.getToken());
                    intent.putExtra("FROM_TYPE", "4");
                    startActivity(intent);
                }
            }
        });
    }

    private void openMyMall() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MeMyMallActivity.class);
                    intent.putExtra("GOODSTYPE", 1);
                    intent.putExtra("TOKEN", result.getToken());
                    intent.putExtra("FROM_TYPE", "3");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Seller and buyer orders share MeMyOrderActivity and differ only in the int TYPE extra: 2 for
     * seller here, 1 for buyer below. No token is passed.
     */
    private void openMySellerOrders() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MeMyOrderActivity.class);
                    intent.putExtra("TYPE", 2);
                    startActivity(intent);
                }
            }
        });
    }

    private void openMyBuyerOrders() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), MeMyOrderActivity.class);
                    intent.putExtra("TYPE", 1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Merges USERINFO into the intent's own extras with putExtras, so the settings screen reads
     * the user straight from its intent rather than from a nested bundle.
     */
    private void openUserSettings() {
        AccountAppUtil.forceGetLoginUser(MeFragment.this.getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto result) {
                if (result != null) {
                    user = result;
                    handler.sendEmptyMessage(1);
                    Intent intent = new Intent(MeFragment.this.getContext(), UserSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("USERINFO", result);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The only row launch not gated on a login lookup. It starts through the hosting activity.
     */
    private void openSettings() {
        getActivity().startActivity(new Intent(getContext(), SettingActivity.class));
    }


    /**
     * Handles USERINFO_CHANGE. When logged out, it resets the screen the same way
     * refreshLoginState does. Otherwise it takes the user from AccountAppUtil.getToken() with no
     * network lookup and queues a redraw. Badge counts are not refetched here.
     */
    private class MyInfoChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("USERINFO_CHANGE".equals(intent.getAction())) {
                if (AccountAppUtil.isLogin() == false) {
                    user = null;
                    nameAndLevelLayout.setVisibility(View.GONE);
                    signature.setVisibility(View.GONE);
                    logoutText.setVisibility(View.VISIBLE);
                    headerImage.setImageResource(R.mipmap.company_logo);
                    buyerBadge.setVisibility(View.GONE);
                    sellerBadge.setVisibility(View.GONE);
                    mallBadge.setVisibility(View.GONE);
                } else {
                    // A null result leaves both the cached user and the screen as they were.
                    UserDto userDto = AccountAppUtil.getToken();
                    if (userDto != null) {
                        user = userDto;
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }

    }

    /**
     * Handles LOGOUT by switching the views to the placeholder state and clearing the signature
     * text. It does not touch the cached user field and does not consult AccountAppUtil.isLogin().
     */
    private class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LOGOUT".equals(intent.getAction())) {
                nameAndLevelLayout.setVisibility(View.GONE);
                signature.setText("");
                signature.setVisibility(View.GONE);
                logoutText.setVisibility(View.VISIBLE);
                headerImage.setImageResource(R.mipmap.company_logo);
                buyerBadge.setVisibility(View.GONE);
                sellerBadge.setVisibility(View.GONE);
                mallBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registration goes through LocalBroadcastManager, so only in-process broadcasts sent through
     * that manager with this action arrive.
     */
    private void registerInfoChangeReceiver() {
        infoChangeReceiver = new MyInfoChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter("USERINFO_CHANGE");
        broadcastManager.registerReceiver(infoChangeReceiver, filter);
    }

    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutBroadcastReceiver();
        IntentFilter filter = new IntentFilter("LOGOUT");
        broadcastManager.registerReceiver(logoutReceiver, filter);
    }

    /**
     * Dispatches on view id through an if/else chain. The fan row passes type 2 and the concern
     * row type 1, and the my_column row opens MyForumActivity. An id with no matching branch is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fragment_me_iv_setting) {
            openSettings();
        } else if (view.getId() == R.id.faragment_me_civ_headerimg) {
            openUserSettings();
        } else if (view.getId() == R.id.fragment_me_rl_my_buyer) {
            openMyBuyerOrders();
        } else if (view.getId() == R.id.fragment_me_rl_my_seller) {
            openMySellerOrders();
        } else if (view.getId() == R.id.fragment_me_rl_my_mall) {
            openMyMall();
        } else if (view.getId() == R.id.fragment_me_rl_my_rushtobuy) {
            openRushToBuyMall();
        } else if (view.getId() == R.id.fragment_me_rl_my_wallet) {
            openMyWallet();
        } else if (view.getId() == R.id.fragment_me_rl_my_comment) {
            openMyComment();
        } else if (view.getId() == R.id.fragment_me_rl_my_fan) {
            openFansAndConcerns(2);
        } else if (view.getId() == R.id.fragment_me_rl_my_concern) {
            openFansAndConcerns(1);
        } else if (view.getId() == R.id.fragment_me_rl_my_collection) {
            openMyCollection();
        } else if (view.getId() == R.id.fragment_me_rl_all_privilege) {
            openPrivilege();
        } else if (view.getId() == R.id.fragment_me_rl_my_identify) {
            openMyIdentify();
        } else if (view.getId() == R.id.fragment_me_rl_allpeople_identify) {
            openAllPeopleIdentify();
        } else if (view.getId() == R.id.fragment_me_rl_my_column) {
            openMyForum();
        } else if (view.getId() == R.id.fragment_me_rl_iam_column) {
            openIamColumn();
        } else if (view.getId() == R.id.fragment_me_rl_contact_service) {
            // The contact-service and invite rows use inline lookups with the same rule: act only
            // when a non-null user comes back.
            AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
                @Override
                public void onAppResult(UserDto result) {
                    if (result != null) {
                        MessageAppUtil.enterKefuChat(MeFragment.this.getContext());
                    }
                }
            });

        } else if (view.getId() == R.id.fragment_me_ll_invite) {
            AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
                @Override
                public void onAppResult(UserDto result) {
                    if (result != null) {
                        getActivity().startActivity(new Intent(getActivity(), InviteSpreadActivity.class));
                    }
                }
            });

        }
    }

    /**
     * Inflates without attaching to the container, because the returned view is attached by the
     * fragment framework. Order matters here. Views are bound before the invite row or any refresh
     * touches them, and the broadcast manager is fetched before the receivers are registered. The
     * final refreshLoginState draws the initial state.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_me, container, false);

        bindViews(root);
        // The invite row is shown only when Temporary.isInvite equals 1. Any other value hides
        // it.
        if (Temporary.isInvite == 1) {
            inviteLayout.setVisibility(View.VISIBLE);
        } else {
            inviteLayout.setVisibility(View.GONE);
        }
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        registerInfoChangeReceiver();
        registerLogoutReceiver();
        refreshLoginState();
        return root;
    }

    /**
     * Unregisters both receivers so broadcasts no longer reach views being torn down. Each later
     * onCreateView registers new instances.
     */
    @Override
    public void onDestroyView() {
        broadcastManager.unregisterReceiver(infoChangeReceiver);
        broadcastManager.unregisterReceiver(logoutReceiver);
        super.onDestroyView();
    }

    /**
     * With show/hide fragment switching, this fires with false when the fragment becomes visible
     * again. refreshLoginState then picks up any login change made while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            refreshLoginState();
        }
    }
}
