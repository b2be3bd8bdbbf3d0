/*
 * Binds forum column rows in a recycler list. Each row shows the author avatar, nickname, title,
 * view and like counts, the first text block of the post and up to three of its images, all read
 * from a ForumInfoDto whose content field holds a JSON array that parseColumnContents turns into
 * ColumnContentDto entries. Taps open the details page, the share page or the author's shop. A tap
 * on the like area first obtains the user, then sends a like or unlike request, and on success
 * updates the DTO and, while the row still shows that forum, its views. During binding the forum
 * is stored as a tag on the like view so the asynchronous callback can tell whether a recycled row
 * now shows another item.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.MallAppUtil;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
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

public class MallColumnAdapter extends HelperRecyclerViewAdapter {
    public MallColumnAdapter(Context context) {
        super(context, R.layout.mall_item_column);
    }

    @Override
    protected void HelperBindData(final HelperRecyclerViewHolder holder, final int position, Object item) {
        // The cast item is passed on, but bindForumItem reads its forum again from
        // getData(position), so the two must be the same object.
        bindForumItem(holder, position, (ForumInfoDto) item);
    }

    protected void bindForumItem(final HelperRecyclerViewHolder holder, final int position, ForumInfoDto item) {

        // Every listener below captures this forum, so a later click acts on the item that was
        // bound here, not on whatever the row shows when the click happens.
        final ForumInfoDto forum = (ForumInfoDto) getData(position);


        // Both suffixes are appended after the URL. The avatar uses suffix 3
        // and the content images use suffix 1.
        final String imageUrlSuffix = Temporary.getImageUrlSuffix(mContext, 1);
        String headimgUrlSuffix = Temporary.getImageUrlSuffix(mContext, 3);
        CircleImageView mSdvAvatar = (CircleImageView) holder.getView(R.id.item_home_home_civ_userimg);
        ImageView iv_img1 = (ImageView) holder.getView(R.id.item_home_home_iv_img1);
        ImageView iv_img2 = (ImageView) holder.getView(R.id.item_home_home_iv_img2);
        ImageView iv_img3 = (ImageView) holder.getView(R.id.item_home_home_iv_img3);

        // When parsing fails the list is empty, which leaves the description blank and hides all
        // three images.
        final ArrayList<ColumnContentDto> contents = parseColumnContents(forum.getContent());
        // Rows are recycled, so the text is cleared first; otherwise a post with no type-1 entry
        // would keep the previous item's description.
        holder.setText(R.id.item_home_home_tv_des, "");
        // Only the first entry with type 1 is shown; any later text entries are ignored.
        for (ColumnContentDto c : contents) {
            if (c.getType() == 1) {
                holder.setText(R.id.item_home_home_tv_des, c.getContent());
                break;
            }
        }


        // A null avatar URL falls back to the app logo; any non-null value, even an empty one,
        // gets the suffix appended and is loaded as a URL.
        if (forum.getHeadImgUrl() != null) {
            Glide.with(mContext).load(forum.getHeadImgUrl() + headimgUrlSuffix).into(mSdvAvatar);
        } else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(mSdvAvatar);
        }
        holder.setText(R.id.item_home_home_tv_nickname, forum.getNickName());
        holder.setText(R.id.item_home_home_tv_title, forum.getTitle());

        holder.setText(R.id.item_home_home_tv_firecount, String.valueOf(forum.getViewCount()));

        holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount()));
        // When isLikes is null the not-liked icon is shown.
        if (forum.getIsLikes() != null) {
            if (forum.getIsLikes() == 1) {
                holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.mall_likeed_big));
            } else {
                holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.mall_notlike_big));
            }
        } else {
            holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.mall_notlike_big));
        }
        // Image entries are collected in content order, but only the first three are displayed.
        ArrayList<String> urls = new ArrayList<>();
        for (ColumnContentDto c : contents) {
            if (c.getType() == 2) {
                urls.add(c.getImgUrl());
            }
        }
        // Exactly min(size, 3) images are shown, and every other slot is set INVISIBLE so it keeps
        // its space and a recycled row loses stale images. For example two URLs make iv_img1 and
        // iv_img2 visible and iv_img3 invisible.
        if (urls.size() > 0) {
            Glide.with(mContext).load(urls.get(0) + imageUrlSuffix).into(iv_img1);
            iv_img1.setVisibility(View.VISIBLE);
            if (urls.size() > 1) {
                Glide.with(mContext).load(urls.get(1) + imageUrlSuffix).into(iv_img2);
                iv_img2.setVisibility(View.VISIBLE);
                if (urls.size() > 2) {
                    Glide.with(mContext).load(urls.get(2) + imageUrlSuffix).into(iv_img3);
                    iv_img3.setVisibility(View.VISIBLE);
                } else {
                    iv_img3.setVisibility(View.INVISIBLE);
                }

            } else {
                iv_img2.setVisibility(View.INVISIBLE);
                iv_img3.setVisibility(View.INVISIBLE);
            }
        } else {
            iv_img1.setVisibility(View.INVISIBLE);
            iv_img2.setVisibility(View.INVISIBLE);
            iv_img3.setVisibility(View.INVISIBLE);
        }


        holder.setOnClickListener(R.id.item_home_home_tv_enterstore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HisShopActivity.class);
                // The shop page receives the author's id under the "USER_ID" extra.
                intent.putExtra("USER_ID", forum.getUserId());
                mContext.startActivity(intent);
            }
        });

        holder.setOnClickListener(R.id.item_home_home_ll_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("ID", forum.getForumId());
                map.put("TITLE", forum.getTitle());
                // The parsed content list itself is passed, not the raw JSON string.
                map.put("CONTENT", contents);
                MallAppUtil.enterShareColumn(mContext, map);
            }
        });
        holder.setOnClickListener(R.id.home_home_ll_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // The details page gets type "1", the forum id, and the adapter position from bind
                // time under the "POSITON" key.
                map.put("type", "1");
                map.put("forumId", forum.getForumId());
                map.put("POSITON", position);
                MallAppUtil.enterColumnInfo(mContext, map);
            }
        });

        // The tag is keyed by the like view's own id; the success callback compares it by identity
        // with the captured forum to decide whether this row may still be updated.
        holder.getView(R.id.item_home_home_ll_zan).setTag(R.id.item_home_home_ll_zan, forum);
        holder.setOnClickListener(R.id.item_home_home_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user arrives through onAppResult, which casts the result to UserDto and
                // forwards it to onUserResult.
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    public void onUserResult(final UserDto user) {
                        // A forum without a like count never gets a request, and a null user sends
                        // nothing either.
                        if (forum.getLikesCount() == null) {
                            return;
                        }
                        if (user != null) {
                            //判断是否已经赞过
                            Integer likeType = Integer.valueOf(1).equals(forum.getIsLikes()) ? 2 : 1;
                            UserHttpHelper.getInstance(mContext).likeForum(user.getToken(), forum.getForumId(), likeType, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object result, GeneralResponse response) {
                                    super.onResultSuccess(result, response);
                                    // False when the holder has since been rebound to another
                                    // forum; the DTO is still updated, but the views are left
                                    // alone.
                                    boolean bound = holder.getView(R.id.item_home_home_ll_zan).getTag(R.id.item_home_home_ll_zan) == forum;
                                    // On success the DTO changes, and the view with it while this
                                    // row still shows the forum: the state
                                    // flips between 1 and 2 and the count moves by one. For
                                    // example, liked with 10 becomes unliked with 9. Any isLikes
                                    // value other than 1 or 2 leaves both unchanged.
                                    if (Integer.valueOf(1).equals(forum.getIsLikes())) {

                                        // A null count skips only the count update; the icon and
                                        // the like state still flip.
                                        if (forum.getLikesCount() != null) {
                                            // The text is computed from the old count before the
                                            // setter runs, so the view and the DTO end on the same
                                            // value.
                                            if (bound) holder.setText(R.id.item_home_home_tv_zancount,String.valueOf(forum.getLikesCount()-1));
                                            forum.setLikesCount(forum.getLikesCount() - 1);
                                        }
                                        if (bound) holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.mall_notlike_big));
                                        forum.setIsLikes(2);
                                    } else if (Integer.valueOf(2).equals(forum.getIsLikes())) {
                                        if (forum.getLikesCount() != null) {
                                            if (bound) holder.setText(R.id.item_home_home_tv_zancount,String.valueOf(forum.getLikesCount()+1));
                                            forum.setLikesCount(forum.getLikesCount() + 1);
                                        }
                                        if (bound) holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.mall_likeed_big));
                                        forum.setIsLikes(1);
                                    }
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

    /**
     * Builds one ColumnContentDto per JSON array element with Gson. Any exception, such as null
     * input, input that is not an array, or an element that does not map, is printed, and the
     * entries parsed up to that point are returned, so the result is never null. For example, a
     * JSON object instead of an array makes getAsJsonArray throw and yields an empty list.
     */
    public static ArrayList<ColumnContentDto> parseColumnContents(String jsonStr) {
        ArrayList<ColumnContentDto> contents = new ArrayList<>();
        try {
            Gson mGson = new Gson();
            JsonParser parser = new JsonParser();  //创建JSON解析器
            JsonArray array = parser.parse(jsonStr).getAsJsonArray(); //得到为json数组
            for (JsonElement elem : array) {
                ColumnContentDto cc = mGson.fromJson(elem, ColumnContentDto.class);
                contents.add(cc);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contents;

    }
}
