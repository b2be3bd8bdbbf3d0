/*
 * Binds each ShopDto of a search result list to the shared user row layout. The row shows badges
 * for authentication, credit, user level and VIP tier, plus the nickname, the signature and a head
 * image loaded with Glide. The base adapter inflates the layout given to the constructor and calls
 * HelperBindData once per visible row. Tapping the chat view first calls
 * AccountAppUtil.forceGetLoginUser. When a user is already logged in, that login user is converted
 * and stored as a contact, and then ChatActivity starts with the tapped row's user id.
 */
package com.hyphenate.chatuidemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.R;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.utils.UserUtil;
import com.hyphenate.easeui.domain.EaseUser;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 用于display搜索显示的用户list
 */
public class MessageSearchUserAdapter extends HelperRecyclerViewAdapter<ShopDto> {

    /**
     * 给适配器传 布局文件 生成适配器
     */
    public MessageSearchUserAdapter(Context context) {
        // The layout must contain every view id that HelperBindData looks up. MessageUserAdapter
        // uses the same layout, so both adapters rely on the same ids.
        super(context, R.layout.layout_message_item_user);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, ShopDto item) {
        // The row is read through getData(position); the item parameter is not read. It is held
        // final so the click listener below can capture it.
        final ShopDto dataItem = getData(position);
        // The suffix is fetched once per bind, before the head image branch that appends it to the
        // URL.
        String urlSuffix = Temporary.getImageUrlSuffix(mContext, 3);
        ImageView civ_credit = (ImageView) holder.getView(R.id.item_personalstore_civ_credit_level);
        ImageView civ_level = (ImageView) holder.getView(R.id.item_personalstore_civ_user_level);
        ImageView civ_vip = (ImageView) holder.getView(R.id.item_personalstore_civ_vip_level);
        ImageView iv_coupon = (ImageView) holder.getView(R.id.item_personalstore_item_iv_coupun);

        // 认证标识
        if (dataItem.getAuthtype() != null) {
            // The null check must come before this comparison, because comparing the boxed value
            // to 1 unboxes it. A value of exactly 1 shows the badge; any other value, such as 0 or
            // 2, hides it.
            if (dataItem.getAuthtype() == 1) {
                iv_coupon.setVisibility(View.VISIBLE);
            } else {
                iv_coupon.setVisibility(View.GONE);
            }
        } else {
            iv_coupon.setVisibility(View.GONE);
        }
        // 信用等级标识
        if (dataItem.getCreditLevel() == null) {
            civ_credit.setVisibility(View.GONE);
        } else {
            civ_credit.setVisibility(View.VISIBLE);
            //        1-差，2-低，3-中，4-高，5-优
            switch (dataItem.getCreditLevel()) {
                case 1:
                    civ_credit.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                case 2:
                    civ_credit.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 3:
                    civ_credit.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 4:
                    civ_credit.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 5:
                    civ_credit.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;
                default:
                    break;
            }
        }
        if (dataItem.getLevel() == null) {
            civ_level.setVisibility(View.GONE);
        } else {
            civ_level.setVisibility(View.VISIBLE);
            //        等级标识
            switch (dataItem.getLevel()) {
                case 1:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    civ_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;
                default:
                    break;
            }
        }

        // 用户会员
        //        vip等级标识
        if (dataItem.getVipLevel() != null) {
            civ_vip.setVisibility(View.VISIBLE);
            // Only tiers 1 and 2 set an image. Another non-null value, such as 3, keeps the view
            // shown with its prior drawable.
            if (dataItem.getVipLevel() == 1) {
                civ_vip.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
            } else if (dataItem.getVipLevel() == 2) {
                civ_vip.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
            }
        } else {
            civ_vip.setVisibility(View.GONE);
        }

        holder.setText(R.id.item_fans_tv_nickname, dataItem.getNickName());
        holder.setText(R.id.item_fans_tv_singture, dataItem.getSignature());

        // 头像，无地址时显示默认图标
        CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.item_fans_civ_img);
        // With an address, the suffix value is appended to it, so head URL u and suffix p load u
        // followed by p. Without an address, the app logo is shown.
        if (dataItem.getHeadImgUrl() != null) {
            Glide.with(mContext).load(dataItem.getHeadImgUrl() + urlSuffix).into(circleImageView);
        } else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(circleImageView);
        }

        // 点击聊天
        holder.setOnClickListener(R.id.item_fans_tv_chat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no user is logged in, forceGetLoginUser is still called, but its callback
                // ignores the result. This tap therefore never opens a chat.
                if (!AccountAppUtil.isLogin()) {
                    AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback<UserDto>() {
                        @Override
                        public void onAppResult(UserDto result) {

                        }
                    });
                } else {
                    AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback<UserDto>() {
                        @Override
                        public void onAppResult(UserDto loginUser) {
                            // If the callback delivers a null user, the tap ends without contact
                            // update or navigation.
                            if (loginUser != null) {
                                // The logged-in user, not the tapped row, is converted to an
                                // EaseUser and passed to updateContact before the chat screen is
                                // started.
                                EaseUser user = UserUtil.fromUserDto(loginUser);
                                DemoHelper.getInstance().updateContact(user);
//                                跳转聊天界面
                                Intent intent = new Intent();
                                // ChatActivity receives the row's user id as a string under the
                                // key userId; the nickname and the image are not passed along.
                                intent.putExtra("userId", String.valueOf(dataItem.getUserId()));
                                intent.setClass(mContext, ChatActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }

            }
        });
    }

}
