/*
 * Renders one row per ShopDto in a list of shops and opens HisShopActivity for a tapped row.
 * HelperBindData casts the item and hands off to bindShop. bindShop sets the verification badge,
 * nickname, signature, avatar, up to three preview images and three level icons, then installs the
 * row's click handler. Every remote image URL gets the same suffix from
 * Temporary.getImageUrlSuffix, fetched once per bind. Because rows are recycled, most views have
 * their visibility set in both branches; the exceptions are noted below.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.ixnetix.lib.common.global.Temporary;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Bound to the mall_personalstore_item layout; the base adapter supplies the item list read
 * through getData and the mContext used for Glide, resources and starting activities.
 */
public class MallPersonalstoreAdapter extends HelperRecyclerViewAdapter {
    public MallPersonalstoreAdapter(Context context) {
        super(context, R.layout.mall_personalstore_item);
    }
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object data) {
        // The cast assumes every item in the list is a ShopDto; any other type throws
        // ClassCastException here.
        ShopDto shopDto = (ShopDto) data;
        bindShop(holder, position, shopDto);
    }

    protected void bindShop(HelperRecyclerViewHolder holder,int position,ShopDto data){
        // The row's shop is read again from getData(position), so the data parameter is not used.
        // shopDto is final because the click listener below captures it.
        final ShopDto shopDto = (ShopDto) getData(position);
        String suffix = Temporary.getImageUrlSuffix(mContext,3);
        ImageView civ_creditlevel = holder.getView(R.id.item_personalstore_civ_credit_level);
        ImageView civ_userlevel = holder.getView(R.id.item_personalstore_civ_user_level);
        ImageView civ_viplevel = holder.getView(R.id.item_personalstore_civ_vip_level);
        ImageView rz = holder.getView(R.id.item_personalstore_item_iv_coupun);


        // Authtype 1 shows the badge, while 2 or null hides it; any other value makes no
        // visibility call, leaving whatever the recycled view last had.
        if(shopDto.getAuthtype() != null) {
            if(shopDto.getAuthtype().intValue() == 1){
                rz.setVisibility(View.VISIBLE);
            }else if(shopDto.getAuthtype().intValue() == 2){
                rz.setVisibility(View.GONE);
            }
        }else{
            rz.setVisibility(View.GONE);
        }

        holder.setText(R.id.item_personalstore_tv_nickname,shopDto.getNickName());
        holder.setText(R.id.item_personalstore_tv_singture,shopDto.getSignature());

        CircleImageView header = holder.getView(R.id.item_personalstore_civ_img);
        // Only null falls back to the bundled app logo; an empty URL is still requested, with the
        // suffix appended.
        if(shopDto.getHeadImgUrl() != null){
            Glide.with(mContext).load(shopDto.getHeadImgUrl()+suffix).into(header);
        }else{
            Glide.with(mContext).load(R.mipmap.app_logo).into(header);
        }

        ImageView img1 = holder.getView(R.id.item_personalstore_item_iv_img1);

        // Each preview slot is hidden when its URL is null or empty, so a shop with a single image
        // shows only img1; the same rule repeats for img2 and img3.
        if(shopDto.getImgUrl1() != null && !TextUtils.isEmpty(shopDto.getImgUrl1())){
            Glide.with(mContext).load(shopDto.getImgUrl1()+suffix).into(img1);
            img1.setVisibility(View.VISIBLE);
        }else{
            img1.setVisibility(View.GONE);
        }


        ImageView img2 = holder.getView(R.id.item_personalstore_item_iv_img2);
        if(shopDto.getImgUrl2() != null && !TextUtils.isEmpty(shopDto.getImgUrl2())){
            Glide.with(mContext).load(shopDto.getImgUrl2()+suffix).into(img2);
            img2.setVisibility(View.VISIBLE);
        }else{
            img2.setVisibility(View.GONE);
        }

        ImageView img3 = holder.getView(R.id.item_personalstore_item_iv_img3);
        if(shopDto.getImgUrl3() != null && !TextUtils.isEmpty(shopDto.getImgUrl3())){
            Glide.with(mContext).load(shopDto.getImgUrl3()+suffix).into(img3);
            img3.setVisibility(View.VISIBLE);
        }else{
            img3.setVisibility(View.GONE);
        }
        // Credit levels 1 to 5 each pick their own drawable. A null hides the icon, while a
        // non-null value outside 1 to 5 leaves it visible with the drawable the recycled view
        // already held.
        if(shopDto.getCreditLevel() == null){
            civ_creditlevel.setVisibility(View.GONE);
        }else{
            civ_creditlevel.setVisibility(View.VISIBLE);
            switch (shopDto.getCreditLevel()){
                case 1:
                    civ_creditlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                case 2:
                    civ_creditlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 3:
                    civ_creditlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 4:
                    civ_creditlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 5:
                    civ_creditlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;
            }
        }

        // Same scheme as the credit icon, over levels 1 to 9; for example level 4 shows
        // me_userlevel4.
        if(shopDto.getLevel() == null){
            civ_userlevel.setVisibility(View.GONE);
        }else{
            civ_userlevel.setVisibility(View.VISIBLE);
            switch (shopDto.getLevel()){
                case 1:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    civ_userlevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;
            }
        }

        // Only VIP levels 1 and 2 set a drawable; other non-null values keep the icon visible with
        // its previous image.
        if(shopDto.getVipLevel() == null){
            civ_viplevel.setVisibility(View.GONE);
        }else{
            civ_viplevel.setVisibility(View.VISIBLE);
            if(shopDto.getVipLevel() == 1){
                civ_viplevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
            }else if(shopDto.getVipLevel() == 2){
                civ_viplevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
            }
        }


        // A new listener replaces the previous one on each bind, so a recycled row always opens
        // the shop it currently shows, passing that shop's user id under the USER_ID extra.
        holder.setOnClickListener(R.id.item_personalstore_containor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(mContext,HisShopActivity.class);
                    intent.putExtra("USER_ID",shopDto.getUserId());
                    mContext.startActivity(intent);
            }
        });
    }
}
