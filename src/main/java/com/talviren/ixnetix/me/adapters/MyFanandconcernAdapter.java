/*
 * Binds one UserFansDto per list row: nickname, signature and an avatar loaded with Glide, plus
 * four badge images for auth type, credit level, user level and VIP level. HelperBindData casts
 * the item and passes it to bindFan, which reads the row again through getData(position). Each
 * level badge is hidden when its field is null. A badge is shown when its field is set, with the
 * drawable chosen by a switch on the value. Tapping the chat text starts a chat with this user,
 * and tapping the avatar opens the user's store.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.UserFansDto;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * The row layout is fixed in the constructor, and the base class supplies the mContext and getData
 * used throughout the binding below.
 */
public class MyFanandconcernAdapter extends HelperRecyclerViewAdapter {
    public MyFanandconcernAdapter(Context context) {
        super(context,  R.layout.layout_item_myfanandconcern);

    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        // The cast throws ClassCastException for any other item type, so this adapter's data must
        // hold only UserFansDto objects.
        bindFan(holder,position,(UserFansDto) item);
    }

    protected void bindFan(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, final UserFansDto userfan) {
        // Values are read from getData(position) rather than from the userfan argument. The final
        // local lets both click listeners below capture this row's object.
        final  UserFansDto fan = (UserFansDto) getData(position);
        // This suffix is appended after the avatar URL.
        String headImgSuffix = Temporary.getImageUrlSuffix(mContext,3);
        ImageView cre = (ImageView) helperRecyclerViewHolder.getView(R.id.item_personalstore_civ_credit_level);
        ImageView  lev = (ImageView) helperRecyclerViewHolder.getView(R.id.item_personalstore_civ_user_level);
        ImageView  vip = (ImageView) helperRecyclerViewHolder.getView(R.id.item_personalstore_civ_vip_level);
        ImageView gone= helperRecyclerViewHolder.getView(R.id.item_personalstore_item_iv_coupun);

        // The icon is visible only for authtype 1 and hidden for 2 or null. Any other value leaves
        // whatever visibility the reused row view already had.
        if (fan.getAuthtype()!=null)
        {
        if (fan.getAuthtype()==1)
        {
            gone.setVisibility(View.VISIBLE);
        }
        if (fan.getAuthtype()==2)
        {
            gone.setVisibility(View.GONE);
        }}
        else
        {
            gone.setVisibility(View.GONE);
        }

        helperRecyclerViewHolder.setText(R.id.item_fans_tv_nickname,fan.getNickName());
       helperRecyclerViewHolder.setText(R.id.item_fans_tv_singture,fan.getSignature());
        CircleImageView head = (CircleImageView) helperRecyclerViewHolder.getView(R.id.item_fans_civ_img);

        // A null head URL would become the text "null" plus the suffix, so the app logo is loaded
        // instead.
        if (fan.getHeadImgUrl() != null)
        {
            Glide.with(mContext).load(fan.getHeadImgUrl()+headImgSuffix).into(head);
        }else{
            Glide.with(mContext).load(R.mipmap.app_logo).into(head);
        }

        helperRecyclerViewHolder.setOnClickListener(R.id.item_fans_tv_chat, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat screen receives the raw head URL without the size suffix, so a null URL
                // is passed on as null rather than replaced by the logo.
                MessageAppUtil.startUserChat(mContext,fan.getUserId(),fan.getNickName(),fan.getHeadImgUrl());
            }
        });
        helperRecyclerViewHolder.setOnClickListener(R.id.item_fans_civ_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> map = new HashMap<>();
                // USER_ID is the only entry in the map handed to MeAppUtil.openHisStore.
                map.put("USER_ID",fan.getUserId());
                MeAppUtil.openHisStore(mContext,map);
            }
        });
        /*
        信誉等级，1差，2低，3中，4高，5优
         */
        if (fan.getCreditLevel() == null)
        {
            // Hiding the view when the level is absent keeps a reused row from still showing the
            // previous user's badge.
            cre.setVisibility(View.GONE);
        }
        else {
            cre.setVisibility(View.VISIBLE);
            // Levels 1 to 5 each select one drawable. For any other number the default branch sets
            // nothing, so the view stays visible with whatever drawable it already held.
            switch (fan.getCreditLevel()) {
                case 5:
                    cre.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;
                case 4:
                    cre.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 3:
                    cre.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 2:
                    cre.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 1:
                    cre.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                default:
                    break;
            }
        }
        if (fan.getLevel() == null)
        {
            // Same pattern as the credit badge: null hides the view, and any value sets it visible
            // before the switch picks an image.
            lev.setVisibility(View.GONE);
        } else {
            lev.setVisibility(View.VISIBLE);
            /*
            用户等级
             */
            switch (fan.getLevel()) {
                // Levels 1 through 9 map one to one to me_userlevel1 to me_userlevel9. A level
                // outside that range keeps the current drawable.
                case 1:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    lev.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;
                default:
                    break;
            }
        }
            // The view is made visible before the switch, so a VIP level other than 1 or 2 shows
            // the view with its current image.
            if (fan.getVipLevel() != null)
            {vip.setVisibility(View.VISIBLE);
                switch (fan.getVipLevel()){
                    case 1:
                        vip.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
                        break;
                    case 2:
                        vip.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
                        break;
                    default:
                        break;                }
            }
        else{
                vip.setVisibility(View.GONE);}

    }
}
