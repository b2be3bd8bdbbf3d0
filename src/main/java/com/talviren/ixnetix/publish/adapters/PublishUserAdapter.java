/*
 * Renders each UserFansDto as a row with avatar, nickname, signature, up to four badge icons and a
 * pair of selected/unselected toggles. Selection is not stored in the row but in the shared
 * collection Constants.values, as the string form of each user id, so every rebind and every
 * adapter reading that collection see the same picks. bindUser sets badges from nullable fields,
 * fills text and avatar, chooses the visible toggle from Constants.values, and wires both toggles
 * to flip the user's membership.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.UserFansDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class PublishUserAdapter extends HelperRecyclerViewAdapter {
    public PublishUserAdapter(Context context) {
        super(context, R.layout.layout_item_user);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindUser(holder, position, (UserFansDto) item);
    }

    /**
     * Views are fetched on every bind because holders are recycled, so a branch that sets no
     * visibility or image leaves whatever the previously bound user left.
     */
    protected void bindUser(final HelperRecyclerViewHolder viewHolder, int position, UserFansDto user) {
        final UserFansDto mUser = (UserFansDto) getData(position);
        final CircleImageView headImageView = (CircleImageView) viewHolder.getView(R.id.item_user_civ_headerimg);
        final ImageView creditLevel = (ImageView) viewHolder.getView(R.id.item_personalstore_civ_credit_level);
        final ImageView userLevel = (ImageView) viewHolder.getView(R.id.item_personalstore_civ_user_level);
        final ImageView vipLevel = (ImageView) viewHolder.getView(R.id.item_personalstore_civ_vip_level);
        final ImageView iv_coupun = (ImageView) viewHolder.getView(R.id.item_personalstore_item_iv_coupun);
        // Authtype 1 shows the iv_coupun badge, while 2 or null hide it; any other value enters
        // neither inner branch, so the badge keeps the visibility from the row's previous binding.
        if (mUser.getAuthtype() != null) {
            if (mUser.getAuthtype().intValue() == 1) {
                iv_coupun.setVisibility(View.VISIBLE);
            } else if (mUser.getAuthtype().intValue() == 2) {
                iv_coupun.setVisibility(View.GONE);
            }
        } else {
            iv_coupun.setVisibility(View.GONE);
        }
        // The null check comes before the switch because switching on a null Integer throws on
        // unboxing. Levels 1 to 5 each pick one credit drawable, for example 3 gives
        // me_xinyu_zhong; values outside 1 to 5 still make the view visible but keep its previous
        // image.
        if (mUser.getCreditLevel() == null) {
            creditLevel.setVisibility(View.GONE);
        } else {
            creditLevel.setVisibility(View.VISIBLE);
            switch (mUser.getCreditLevel()) {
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
        // Same pattern for the user level: 1 to 9 map to me_userlevel1 through me_userlevel9, null
        // hides the icon, and any other number shows the view with its old image.
        if (mUser.getLevel() == null) {
            userLevel.setVisibility(View.GONE);
        } else {
            userLevel.setVisibility(View.VISIBLE);
            switch (mUser.getLevel()) {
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
        // VIP levels 1 and 2 pick one of two drawables; any other non-null level shows the view
        // with its old image.
        if (mUser.getVipLevel() != null) {
            vipLevel.setVisibility(View.VISIBLE);
            if (mUser.getVipLevel() == 1) {
                vipLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
            } else if (mUser.getVipLevel() == 2) {
                vipLevel.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
            }
        } else {
            vipLevel.setVisibility(View.GONE);
        }

        Glide.with(mContext).load(mUser.getHeadImgUrl()).into(headImageView);
        viewHolder.setText(R.id.item_user_tv_nickname, mUser.getNickName());
        viewHolder.setText(R.id.item_user_tv_singture, mUser.getSignature());
        // Example: a user whose id is 42 shows the selected toggle only when Constants.values
        // contains "42", and the unselected toggle otherwise.
        if (Constants.values.contains(String.valueOf(mUser.getUserId()))) {
            viewHolder.setVisible(R.id.item_user_tv_selected, true);
            viewHolder.setVisible(R.id.item_user_tv_unselected, false);
        } else {
            viewHolder.setVisible(R.id.item_user_tv_selected, false);
            viewHolder.setVisible(R.id.item_user_tv_unselected, true);
        }

        // Tapping the selected toggle switches the row to unselected and flips the id's membership
        // in Constants.values, removing it if present and adding it if absent. The listener
        // captures mUser and is replaced on each bind, so it acts on the user currently bound to
        // this holder.
        viewHolder.setOnClickListener(R.id.item_user_tv_selected, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.setVisible(R.id.item_user_tv_selected, false);
                viewHolder.setVisible(R.id.item_user_tv_unselected, true);
                if (Constants.values.contains(String.valueOf(mUser.getUserId()))) {
                    Constants.values.remove(String.valueOf(mUser.getUserId()));
                } else {
                    Constants.values.add(String.valueOf(mUser.getUserId()));
                }
            }
        });

        // Mirror of the selected toggle: shows selected, hides unselected, and applies the same
        // add-or-remove flip on the id string instead of a plain add.
        viewHolder.setOnClickListener(R.id.item_user_tv_unselected, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.setVisible(R.id.item_user_tv_selected, true);
                viewHolder.setVisible(R.id.item_user_tv_unselected, false);
                if (Constants.values.contains(String.valueOf(mUser.getUserId()))) {
                    Constants.values.remove(String.valueOf(mUser.getUserId()));
                } else {
                    Constants.values.add(String.valueOf(mUser.getUserId()));
                }
            }
        });
    }
}
