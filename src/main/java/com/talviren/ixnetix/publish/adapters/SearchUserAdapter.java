/*
 * Renders each ShopDto in the same user row layout, with the badge, avatar, text and toggle logic
 * used for UserFansDto rows, reading like-named fields from the shop. Selection is keyed by
 * String.valueOf of the shop's getUserId in the shared Constants.values, the collection the user
 * list also writes, so a shop's user id and a user with the same id share one entry. bindShop sets
 * badges from nullable fields, fills text and avatar, picks the visible toggle from that
 * collection, then wires both toggles.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchUserAdapter extends HelperRecyclerViewAdapter {
    public SearchUserAdapter(Context context) {
        super(context, R.layout.layout_item_user);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindShop(holder, position, (ShopDto) item);
    }

    /**
     * The shop is read again via getData(position) instead of from the cast item. Because holders
     * are recycled, a branch that sets no visibility or image leaves the previous shop's state in
     * place.
     */
    protected void bindShop(final HelperRecyclerViewHolder viewHolder, int position, ShopDto shop) {
        final ShopDto mShop = (ShopDto) getData(position);
        final CircleImageView headImageView = (CircleImageView) viewHolder.getView(R.id.item_user_civ_headerimg);
        final ImageView creditLevel = (ImageView) viewHolder.getView(R.id.item_personalstore_civ_credit_level);
        final ImageView userLevel = (ImageView) viewHolder.getView(R.id.item_personalstore_civ_user_level);
        final ImageView vipLevel = (ImageView) viewHolder.getView(R.id.item_personalstore_civ_vip_level);
        final ImageView iv_coupun = (ImageView) viewHolder.getView(R.id.item_personalstore_item_iv_coupun);
        // Authtype 1 shows the iv_coupun badge and 2 or null hide it; other values change nothing,
        // so the recycled row's visibility stays.
        if (mShop.getAuthtype() != null) {
            if (mShop.getAuthtype().intValue() == 1) {
                iv_coupun.setVisibility(View.VISIBLE);
            } else if (mShop.getAuthtype().intValue() == 2) {
                iv_coupun.setVisibility(View.GONE);
            }
        } else {
            iv_coupun.setVisibility(View.GONE);
        }
        // Checked for null first, since the switch unboxes the Integer and would throw on null.
        // Levels 1 to 5 each choose a credit drawable, such as 5 giving me_xinyu_you; any other
        // value shows the view but keeps its earlier image.
        if (mShop.getCreditLevel() == null) {
            creditLevel.setVisibility(View.GONE);
        } else {
            creditLevel.setVisibility(View.VISIBLE);
            switch (mShop.getCreditLevel()) {
                case 1://1信誉差 2信誉低 3信誉中 4信誉高 5信誉优
                    creditLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_cha));
                    break;
                case 2:
                    creditLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_di));
                    break;
                case 3:
                    creditLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_zhong));
                    break;
                case 4:
                    creditLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_gao));
                    break;
                case 5:
                    creditLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_xinyu_you));
                    break;

            }
        }
        // Levels 1 to 9 map one-to-one onto me_userlevel1 through me_userlevel9, null hides the
        // icon, and an out-of-range level shows the view with the image it already had.
        if (mShop.getLevel() == null) {
            userLevel.setVisibility(View.GONE);
        } else {
            userLevel.setVisibility(View.VISIBLE);
            switch (mShop.getLevel()) {
                case 1:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel1));
                    break;
                case 2:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel2));
                    break;
                case 3:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel3));
                    break;
                case 4:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel4));
                    break;
                case 5:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel5));
                    break;
                case 6:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel6));
                    break;
                case 7:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel7));
                    break;
                case 8:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel8));
                    break;
                case 9:
                    userLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_userlevel9));
                    break;

            }
        }
        // Only VIP levels 1 and 2 set a drawable; other non-null values make the view visible with
        // its previous image.
        if (mShop.getVipLevel() != null) {
            vipLevel.setVisibility(View.VISIBLE);
            if (mShop.getVipLevel() == 1) {
                vipLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
            } else if (mShop.getVipLevel() == 2) {
                vipLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
            }
        } else {
            vipLevel.setVisibility(View.GONE);
        }

        // The avatar is loaded through Glide, and nickname and signature are set directly from the
        // shop.
        Glide.with(mContext).load(mShop.getHeadImgUrl()).into(headImageView);
        viewHolder.setText(R.id.item_user_tv_nickname, mShop.getNickName());
        viewHolder.setText(R.id.item_user_tv_singture, mShop.getSignature());
        // Example: with getUserId of 7, the row starts on the selected toggle only if
        // Constants.values already holds "7".
        if (Constants.values.contains(String.valueOf(mShop.getUserId()))) {
            viewHolder.setVisible(R.id.item_user_tv_selected, true);
            viewHolder.setVisible(R.id.item_user_tv_unselected, false);
        } else {
            viewHolder.setVisible(R.id.item_user_tv_selected, false);
            viewHolder.setVisible(R.id.item_user_tv_unselected, true);
        }

        // Switches the row to unselected and flips the id in Constants.values, removing it when
        // present and adding it when absent. Rebinding replaces this listener, so it always refers
        // to the shop currently in the holder.
        viewHolder.setOnClickListener(R.id.item_user_tv_selected, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.setVisible(R.id.item_user_tv_selected, false);
                viewHolder.setVisible(R.id.item_user_tv_unselected, true);
                if (Constants.values.contains(String.valueOf(mShop.getUserId()))) {
                    Constants.values.remove(String.valueOf(mShop.getUserId()));
                } else {
                    Constants.values.add(String.valueOf(mShop.getUserId()));
                }
            }
        });

        // Shows selected and hides unselected, with the same membership flip on the id string as
        // the other toggle.
        viewHolder.setOnClickListener(R.id.item_user_tv_unselected, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.setVisible(R.id.item_user_tv_selected, true);
                viewHolder.setVisible(R.id.item_user_tv_unselected, false);
                if (Constants.values.contains(String.valueOf(mShop.getUserId()))) {
                    Constants.values.remove(String.valueOf(mShop.getUserId()));
                } else {
                    Constants.values.add(String.valueOf(mShop.getUserId()));
                }
            }
        });
    }
}
