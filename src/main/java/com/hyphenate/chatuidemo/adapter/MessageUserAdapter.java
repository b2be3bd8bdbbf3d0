/*
 * Binds each UserFansDto of a user list to the same row layout, using the same authentication,
 * credit, level, VIP and head image rules as the search result adapter. HelperBindData runs once
 * per row and sets each badge view to shown, hidden or a specific drawable, based on the row's
 * nullable Integer fields. On a chat tap with a user already logged in, the row's id, nickname and
 * head image URL are handed to MessageAppUtil.startUserChat, and that call opens the chat. No
 * contact is stored here.
 */
package com.hyphenate.chatuidemo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.UserFansDto;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.hyphenate.chatuidemo.R;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 用户列表适配器
 */
public class MessageUserAdapter extends HelperRecyclerViewAdapter<UserFansDto> {

    /**
     * 给适配器传 布局文件 生成适配器
     */
    public MessageUserAdapter(Context context) {
        // This is the same layout MessageSearchUserAdapter inflates, so every view id looked up
        // below must exist in it.
        super(context, R.layout.layout_message_item_user);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, UserFansDto item) {
        // The row comes from getData(position) rather than the item parameter. It is final so the
        // chat callback can still read it after binding returns.
        final UserFansDto dataItem = getData(position);
        // The suffix is read once per bind and used only when a head image URL is present.
        String urlSuffix = Temporary.getImageUrlSuffix(mContext, 3);
        ImageView civ_credit = (ImageView) holder.getView(R.id.item_personalstore_civ_credit_level);
        ImageView civ_level = (ImageView) holder.getView(R.id.item_personalstore_civ_user_level);
        ImageView civ_vip = (ImageView) holder.getView(R.id.item_personalstore_civ_vip_level);
        ImageView iv_coupon = (ImageView) holder.getView(R.id.item_personalstore_item_iv_coupun);

        // 认证标识
        if (dataItem.getAuthtype() != null) {
            // Null is checked first because the comparison unboxes the Integer. Only 1 shows the
            // badge, and every other value hides it.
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
            // The null branch above guards this unboxing switch. Values 1 to 5 pick a credit
            // drawable; anything else, for example 7, leaves the view visible with the image it
            // already had.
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
//            等级标识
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
            // Tier 1 and tier 2 each pick a drawable. Other non-null tiers keep the view visible
            // with its previous image.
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
        // The suffix value goes after the head image URL, so head URL u and suffix p load u
        // followed by p. A missing URL falls back to the app logo.
        if (dataItem.getHeadImgUrl() != null) {
            Glide.with(mContext).load(dataItem.getHeadImgUrl() + urlSuffix).into(circleImageView);
        } else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(circleImageView);
        }

        // The listener is replaced on every bind, so a reused row view opens the chat for its
        // current row only.
        holder.setOnClickListener(R.id.item_fans_tv_chat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, the callback passed here is empty and the tap starts
                // nothing. With one, startUserChat runs in the callback below, and it runs even if
                // that callback delivers null.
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
                            // The chat opens with this row's id, nickname and head image URL as
                            // stored, without the suffix; loginUser itself is not read.
                            MessageAppUtil.startUserChat(mContext, dataItem.getUserId(), dataItem.getNickName(), dataItem.getHeadImgUrl());

                        }
                    });
                }
            }
        });
    }

}
