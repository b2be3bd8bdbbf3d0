/*
 * Binds ForumInfoDto posts into list rows showing the author avatar, title, view and like counts,
 * the first text block and up to three images, plus share, store, detail and like actions. Each
 * post's content string is parsed by parseColumnList into ColumnContentDto blocks. Type 1 blocks
 * supply the text and type 2 blocks supply image URLs, used both for display and for the share
 * parameters. A like toggle needs a logged-in user from AccountAppUtil, calls
 * UserHttpHelper.likeForum, and updates the model only in the success callback. Checkbox
 * selections are stored on each ForumInfoDto and reported through DeleteListener.onDelete.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyColumnAdapter extends HelperRecyclerViewAdapter {
    private DeleteListener deleteListener;
    private boolean editMode;

    public MyColumnAdapter(Context context, DeleteListener deleteListener, boolean editMode) {
        super(context, R.layout.me_item_column);
        this.deleteListener = deleteListener;
        this.editMode = editMode;
    }

    /**
     * Expects a JSON array of block objects and keeps their order. A null, non-array or malformed
     * string is logged, and the blocks converted so far are returned. The result is never null,
     * only possibly empty.
     */
    public static ArrayList<ColumnContentDto> parseColumnList(String content){
        ArrayList<ColumnContentDto> contentList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonArray Jarray = parser.parse(content).getAsJsonArray();
            for(JsonElement obj : Jarray ){
                ColumnContentDto d = gson.fromJson(obj, ColumnContentDto.class);
                contentList.add(d);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentList;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object o) {
        bindForumItem(holder, position, (ForumInfoDto) o);
    }

    protected void bindForumItem(final HelperRecyclerViewHolder holder, final int position, final ForumInfoDto forumLiebiaoDto) {

        // The row is filled from the adapter's data at this position rather than from the
        // forumLiebiaoDto argument.
        final ForumInfoDto  forum = (ForumInfoDto)getData(position);
        final LinearLayout shareLayout = (LinearLayout) holder.getView(R.id.item_column_ll_share);

        final String imgSuffix = Temporary.getImageUrlSuffix(mContext, 1);
        String headImgSuffix = Temporary.getImageUrlSuffix(mContext, 3);

        final CheckBox cb = (CheckBox) holder.getView(R.id.item_column_cb_delete);
        // Parsed once per bind. The share listener captures this list, so sharing uses the content
        // as it was at bind time.
        ArrayList<ColumnContentDto> contents = parseColumnList(forum.getContent());
        if(editMode){
            cb.setVisibility(View.VISIBLE);
        }else{
            cb.setVisibility(View.GONE);
        }
        // The checked state is restored from the model because row views are recycled.
        cb.setChecked(forum.getSelected());
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forum.setSelected(cb.isChecked());
                deleteListener.onDelete();
            }
        });
        final CircleImageView ivUserImg = (CircleImageView) holder.getView(R.id.item_home_home_civ_userimg);
        final ImageView iv_pic1 = (ImageView) holder.getView(R.id.item_home_home_iv_img1);
        final ImageView iv_pic2 = (ImageView) holder.getView(R.id.item_home_home_iv_img2);
        final ImageView iv_pic3 = (ImageView) holder.getView(R.id.item_home_home_iv_img3);

        if(forum.getHeadImgUrl() != null){
            Glide.with(mContext)
                    .load(forum.getHeadImgUrl() + headImgSuffix)
                    .into(ivUserImg);
        }else {
            Glide.with(mContext)
                    .load(R.mipmap.app_logo)
                    .into(ivUserImg);
        }
        holder.setText(R.id.item_home_home_tv_nickname, forum.getNickName());

        holder.setText(R.id.item_home_home_tv_title, forum.getTitle());

        holder.setText(R.id.item_home_home_tv_firecount, String.valueOf(forum.getViewCount()));
        holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount()));

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareForumType is set to the post type before the share screen opens.
                Temporary.shareForumType = forum.getType();
                // "des" takes the first text block and "img" takes the first image block; either
                // key is left out when no block of that type exists.
                Map<String, Object> params = new HashMap<>();
                params.put("type", 2);
                params.put("id", forum.getForumId());
                params.put("title", forum.getTitle());
                for(ColumnContentDto dto:contents){
                    if(dto.getType() == 1){
                        params.put("des", dto.getContent());
                        break;
                    }
                }
                for(ColumnContentDto dto:contents){
                    if(dto.getType() == 2){
                        params.put("img", dto.getImgUrl());
                        break;
                    }
                }
                MeAppUtil.openShare(mContext, params);

            }
        });

        // With a null isLikes the icon is not set, so it keeps whatever the recycled view last
        // showed.
        if(forum.getIsLikes()!=null){
            if(forum.getIsLikes()==1){
                holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.me_likeed_big));
            }else{
                holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.me_notlike_big));
            }
        }
        holder.setOnClickListener(R.id.item_home_home_tv_enterstore, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<>();
                params.put("USER_ID", forum.getUserId());
                MeAppUtil.openHisStore(mContext, params);
            }
        });
        holder.setOnClickListener(R.id.home_home_ll_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", "1");
                params.put("forumId", forum.getForumId());
                // The type is passed as the string "1", and the position goes under the key
                // spelled "POSITON".
                params.put("POSITON", position);
                MeAppUtil.openColumnInfo(mContext, params);
            }
        });
        // Rebinding the row overwrites this tag with the new post, which lets the response
        // callback detect reuse.
        holder.getView(R.id.item_home_home_ll_zan).setTag(R.id.item_home_home_ll_zan, forum);
        holder.setOnClickListener(R.id.item_home_home_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts with no like state ignore taps, and posts with no like count send no
                // request.
                if (forum.getIsLikes() == null) return;
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    public void handleUser(UserDto user) {
                        if (forum.getLikesCount() == null) return;
                        if (user != null) {
                            // The requested state is the opposite of the current one: 1 becomes 2
                            // and anything else becomes 1.
                            Integer changeStatus = forum.getIsLikes() == 1? 2: 1;
                            UserHttpHelper.getInstance(mContext).likeForum(user.getToken(), forum.getForumId(), changeStatus, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse obj) {
                                    super.onResultSuccess(rawResponse, obj);
                                    // Compared by identity, so the row counts as bound only while
                                    // its tag is this exact post object.
                                    boolean bound = holder.getView(R.id.item_home_home_ll_zan).getTag(R.id.item_home_home_ll_zan) == forum;

                                    // The model, and the icon and count while this row still shows
                                    // the post, change only after the server
                                    // reports success. The branch is chosen from isLikes at
                                    // response time, and the count moves by exactly one.
                                    if (forum.getIsLikes() == 1) {
                                        // Example: a liked post with 10 likes shows 9 and the
                                        // outline icon, and isLikes becomes 2.
                                        if (forum.getLikesCount() != null) {
                                            if (bound) holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount() - 1));
                                            forum.setLikesCount(forum.getLikesCount() - 1);
                                        }
                                        if (bound) holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.me_notlike_big));
                                        forum.setIsLikes(2);
                                    } else if (forum.getIsLikes() == 2) {
                                        if (forum.getLikesCount() != null) {
                                            if (bound) holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount() + 1));
                                            forum.setLikesCount(forum.getLikesCount() + 1);
                                        }
                                        if (bound) holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.me_likeed_big));
                                        forum.setIsLikes(1);
                                    }
                                }

                            });
                        }
                    }

                    @Override
                    public void onAppResult(Object o) {
                        // The login result is cast to UserDto; a null user means no request is
                        // sent.
                        handleUser((UserDto) o);
                    }
                });
            }
        });

        //动态赋予内容
        holder.setText(R.id.item_home_home_tv_des, "");
        // The description is cleared first so a post with no text block does not show a recycled
        // row's text; only the first text block is shown.
        for(ColumnContentDto dto:contents){
            if(dto.getType() == 1){
                holder.setText(R.id.item_home_home_tv_des, dto.getContent());
                break;
            }
        }
        ArrayList<String> imgContents = new ArrayList<>();
        // Every image block is collected, but only the first three are displayed.
        for(ColumnContentDto dto:contents){
            if(dto.getType() == 2){
                imgContents.add(dto.getImgUrl());
            }
        }
        final int imageSize = imgContents.size();
        // Example: with two images, iv_pic1 and iv_pic2 are loaded and shown and iv_pic3 stays
        // hidden.
        iv_pic1.setVisibility(View.GONE);
        iv_pic2.setVisibility(View.GONE);
        iv_pic3.setVisibility(View.GONE);
        if(imageSize > 0){
            Glide.with(mContext)
                    .load(imgContents.get(0) + imgSuffix)
                    .into(iv_pic1);
            iv_pic1.setVisibility(View.VISIBLE);

            if(imageSize > 1) {
                Glide.with(mContext)
                        .load(imgContents.get(1) + imgSuffix)
                        .into(iv_pic2);
                iv_pic2.setVisibility(View.VISIBLE);

                if(imageSize > 2) {
                    Glide.with(mContext)
                            .load(imgContents.get(2) + imgSuffix)
                            .into(iv_pic3);
                    iv_pic3.setVisibility(View.VISIBLE);
                }
            }
        }

        isEmpty();


    }

    /**
     * Only the flag is stored; visible rows change after the caller triggers a rebind.
     */
    public void setEditMode(boolean status){
        editMode = status;
    }
}
