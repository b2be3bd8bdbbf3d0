/*
 * Binds each ShopDto in the list to one row of layout_item_personalstore, which shows another
 * user's shop: nickname, signature, avatar, up to three preview images, and icons for
 * authentication, credit, user and VIP levels. HelperBindData casts the item and hands it to
 * bindShopItem. bindShopItem looks up each view through the holder and sets its visibility from
 * whether the matching field is present. Tapping the row container opens that user's store through
 * MeAppUtil.openHisStore, passing the shop's user id.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 他人店铺页(展示店铺名称、个人信息)的栏目
 */
public class PersonalstoreAdapter extends HelperRecyclerViewAdapter {

    /**
     * Passes the one row layout that every item of this adapter uses.
     */
    public PersonalstoreAdapter (Context context) {
        super(context, R.layout.layout_item_personalstore);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position,Object item) {
        // Every item in the data list must be a ShopDto; any other type makes this cast throw
        // ClassCastException.
        bindShopItem(holder, position, (ShopDto) item);
    }

    /**
     * 绑定店铺条目
     */

    protected void bindShopItem(HelperRecyclerViewHolder holder, int position, ShopDto dto){
        // Reads this row's shop from the adapter data by position and keeps it final so the click
        // listener below can capture it.
        final ShopDto shop=(ShopDto) getData(position);

        ImageView iv_credit_level=(ImageView)holder.getView(R.id.item_personalstore_civ_credit_level);
        ImageView iv_user_level=(ImageView)holder.getView(R.id.item_personalstore_civ_user_level);
        ImageView iv_vip_level=(ImageView)holder.getView(R.id.item_personalstore_civ_vip_level);
        ImageView iv_coupun_img=(ImageView)holder.getView(R.id.item_personalstore_item_iv_coupun);

        // An authtype of 1 shows the coupon badge, 2 hides it, and a null authtype also hides it.
        if (shop.getAuthtype()!=null){
            if (shop.getAuthtype()==1){
                iv_coupun_img.setVisibility(View.VISIBLE) ;
            }else if (shop.getAuthtype()==2){
                iv_coupun_img.setVisibility(View.GONE) ;
            }
        }else {
            iv_coupun_img.setVisibility(View.GONE) ;
        }

        holder.setText(R.id.item_personalstore_tv_nickname,shop.getNickName());
        holder.setText(R.id.item_personalstore_tv_singture,shop.getSignature());

        CircleImageView civ_img=(CircleImageView)holder.getView(R.id.item_personalstore_civ_img);
        // A null avatar URL loads the bundled app logo instead. Only null is checked here, so an
        // empty string still reaches Glide as a URL, unlike the preview slots below.
        if (shop.getHeadImgUrl()!=null){
            UserHttpHelper.getInstance(mContext);
            // Appends an image-resize query to the stored URL, e.g. a URL ending in a.jpg is
            // requested as a.jpg?x-oss-process=image/resize,p_50.
            Glide.with(mContext).load(shop.getHeadImgUrl()+"?x-oss-process=image/resize,p_50").into(civ_img);
        }else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(civ_img);
        }
        ImageView item_personalstore_item_iv_img1=(ImageView)holder.getView(R.id.item_personalstore_item_iv_img1);
        // Each of the three preview slots is shown only when its URL is non-null and non-empty,
        // and is set to GONE otherwise; for a shop with only imgUrl1 and imgUrl2 set, the third
        // slot disappears from the row.
        if (shop.getImgUrl1()!=null&&!TextUtils.isEmpty(shop.getImgUrl1())){
            UserHttpHelper.getInstance(mContext);
            Glide.with(mContext).load(shop.getImgUrl1()+"?x-oss-process=image/resize,p_50").into(item_personalstore_item_iv_img1);
            item_personalstore_item_iv_img1.setVisibility(View.VISIBLE);
        }else {
            item_personalstore_item_iv_img1.setVisibility(View.GONE);
        }
        ImageView item_personalstore_item_iv_img2=(ImageView)holder.getView(R.id.item_personalstore_item_iv_img2);
        if (shop.getImgUrl2()!=null&&!TextUtils.isEmpty(shop.getImgUrl2())){
            UserHttpHelper.getInstance(mContext);
            Glide.with(mContext).load(shop.getImgUrl2()+"?x-oss-process=image/resize,p_50").into(item_personalstore_item_iv_img2);
            item_personalstore_item_iv_img2.setVisibility(View.VISIBLE);
        }else {
            item_personalstore_item_iv_img2.setVisibility(View.GONE);
        }
        ImageView item_personalstore_item_iv_img3=(ImageView)holder.getView(R.id.item_personalstore_item_iv_img3);
        if (shop.getImgUrl3()!=null&&!TextUtils.isEmpty(shop.getImgUrl3())){
            UserHttpHelper.getInstance(mContext);
            Glide.with(mContext).load(shop.getImgUrl3()+"?x-oss-process=image/resize,p_50").into(item_personalstore_item_iv_img3);
            item_personalstore_item_iv_img3.setVisibility(View.VISIBLE);
        }else {
            item_personalstore_item_iv_img3.setVisibility(View.GONE);
        }

        // The listener is attached again on every bind and captures this row's shop, so a reused
        // row opens the store of the shop it currently shows; the id travels under the USER_ID
        // key.
        holder.setOnClickListener(R.id.item_personalstore_containor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,Object> params=new HashMap<>();
                params.put("USER_ID",shop.getUserId());
                MeAppUtil.openHisStore(mContext,params);
            }
        });

        //信誉等级
        if (shop.getCreditLevel()==null){
            iv_credit_level.setVisibility(View.GONE);
        }else {
            // Each credit level from 1 to 5 picks its own badge drawable, while a null level hides
            // the badge.
            iv_credit_level.setVisibility(View.VISIBLE);
            // The null check above is needed because switching on a null Integer throws
            // NullPointerException when it is unboxed.
            switch (shop.getCreditLevel()){
                case 1:
                    iv_credit_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                case 2:
                    iv_credit_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 3:
                    iv_credit_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 4:
                    iv_credit_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 5:
                    iv_credit_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;
                default:
                    break;
            }
        }

        //等级
        if (shop.getLevel()==null){
            iv_user_level.setVisibility(View.GONE);
        }else {
            // User levels 1 to 9 map one-to-one onto me_userlevel1 through me_userlevel9, e.g.
            // level 4 shows me_userlevel4; a null level hides the icon.
            iv_user_level.setVisibility(View.VISIBLE);
            switch (shop.getLevel()){
                case 1:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    iv_user_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;
                default:
                    break;
            }
        }

        // A non-null VIP level keeps the badge visible. Levels 1 and 2 each pick a drawable, and
        // any other value, such as 3, clears the image while the view stays visible. A null level
        // hides the view.
        if (shop.getVipLevel()!=null){
            iv_vip_level.setVisibility(View.VISIBLE);
            if (shop.getVipLevel()==1){
            iv_vip_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
        }else if (shop.getVipLevel()==2){
            iv_vip_level.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
        }else {
            iv_vip_level.setImageDrawable(null);
        }
        }else {
            iv_vip_level.setVisibility(View.GONE);
        }

    }
}
