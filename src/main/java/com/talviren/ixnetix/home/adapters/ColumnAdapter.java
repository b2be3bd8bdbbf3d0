/*
 * Binds forum posts to rows of the home feed and wires each row's taps. For each row,
 * bindColumnItem splits the post's content into typed entries with HomeUtil.parseColumnList. It
 * fills the summary from the first type-1 entry and up to three thumbnails from type-2 entries,
 * and sets the author, title, view count and like count. Taps open the author's store, the post
 * detail screen or the share screen, or send a like toggle to the server. The like handler writes
 * the new state back into the ForumInfoDto itself, so a later rebind of the same item shows the
 * updated state.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.HomeUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.ColumnInfoActivity;
import com.talviren.ixnetix.home.activitys.ShareActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ColumnAdapter extends HelperRecyclerViewAdapter {

    public ColumnAdapter(final Context context) {
        super(context, R.layout.home_item_home_home);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewholder, int position, Object item) {
        bindColumnItem(viewholder, position, (ForumInfoDto) item);
    }

    /**
     * The post is read from the adapter data by position, and the item argument is not used.
     * Suffix kind 1 from Temporary is appended to every thumbnail URL and kind 3 to the avatar
     * URL.
     */
    protected void bindColumnItem(final HelperRecyclerViewHolder viewholder, final int position, ForumInfoDto item) {
        final ForumInfoDto info = (ForumInfoDto) getData(position);
        String assistUrlimg = Temporary.getImageUrlSuffix(mContext, 1);
        String assistUrlheadimg = Temporary.getImageUrlSuffix(mContext, 3);

        final CircleImageView user_header_img = viewholder.getView(R.id.item_home_home_civ_userimg);

        final ImageView des_img1 = viewholder.getView(R.id.item_home_home_iv_img1);
        final ImageView des_img2 = viewholder.getView(R.id.item_home_home_iv_img2);
        final ImageView des_img3 = viewholder.getView(R.id.item_home_home_iv_img3);
        final ArrayList<ColumnContentDto> contents = HomeUtil.parseColumnList(info.getContent());
        // Only the first type-1 entry becomes the summary, and later ones are ignored. If there is
        // none, the summary text is left empty.
        viewholder.setText(R.id.item_home_home_tv_des, "");
        for (ColumnContentDto c : contents) {
            if (c.getType() == 1) {
                viewholder.setText(R.id.item_home_home_tv_des, c.getContent());
                break;
            }
        }

        // A null avatar URL falls back to the app logo. Otherwise the avatar suffix is appended to
        // the URL.
        if (info.getHeadImgUrl() != null) {
            Glide.with(mContext).load(info.getHeadImgUrl() + assistUrlheadimg).into(user_header_img);
        } else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(user_header_img);
        }

        viewholder.setText(R.id.item_home_home_tv_nickname, info.getNickName());
        viewholder.setText(R.id.item_home_home_tv_title, info.getTitle());
        viewholder.setText(R.id.item_home_home_tv_firecount, String.valueOf(info.getViewCount()));
        viewholder.setText(R.id.item_home_home_tv_zancount, String.valueOf(info.getLikesCount()));
        // Only an isLikes value of exactly 1 shows the liked icon. Null, 2 or any other value
        // shows the not-liked icon.
        if (info.getIsLikes() != null && info.getIsLikes() == 1) {
            viewholder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.likeed_big));
        } else {
            viewholder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.notlike_big));
        }

        // Collects every type-2 image URL in content order, though at most the first three are
        // shown.
        final ArrayList<String> rightimgs = new ArrayList<>();
        for (ColumnContentDto c : contents) {
            if (c.getType() == 2) {
                rightimgs.add(c.getImgUrl());
            }
        }

        // Slots fill from left to right. Each unused slot is set INVISIBLE, which keeps its space,
        // rather than GONE. Every branch resets all three slots because a recycled row may still
        // show images from a post that had more. Example: a post with two images loads slots 1 and
        // 2 and hides slot 3.
        if (rightimgs.size() > 0) {
            Glide.with(mContext).load(rightimgs.get(0) + assistUrlimg).into(des_img1);
            des_img1.setVisibility(View.VISIBLE);
            if (rightimgs.size() > 1) {
                Glide.with(mContext).load(rightimgs.get(1) + assistUrlimg).into(des_img2);
                des_img2.setVisibility(View.VISIBLE);
                if (rightimgs.size() > 2) {
                    Glide.with(mContext).load(rightimgs.get(2) + assistUrlimg).into(des_img3);
                    des_img3.setVisibility(View.VISIBLE);
                } else {
                    des_img3.setVisibility(View.INVISIBLE);
                }
            } else {
                des_img2.setVisibility(View.INVISIBLE);
                des_img3.setVisibility(View.INVISIBLE);
            }
        } else {
            des_img1.setVisibility(View.INVISIBLE);
            des_img2.setVisibility(View.INVISIBLE);
            des_img3.setVisibility(View.INVISIBLE);
        }

        // Opens the author's store, passing the post's user id under the key USER_ID.
        viewholder.setOnClickListener(R.id.item_home_home_tv_enterstore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("USER_ID", info.getUserId());
                HomeAppUtil.openHisStore(mContext, data);
            }
        });

        // The detail screen gets the session token only when the user is logged in; otherwise the
        // token extra is null. The position extra is the adapter position captured when the row
        // was bound.
        viewholder.setOnClickListener(R.id.home_home_ll_item, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = null;
                if (AccountAppUtil.isLogin()) {
                    token = AccountAppUtil.getToken().getToken();
                }
                Intent intent = new Intent(mContext, ColumnInfoActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("token", token);
                intent.putExtra("forumId", info.getForumId());
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });

        // Tags the like button with the exact DTO this row now shows. The response handler
        // compares against this tag to learn whether the row still shows the same post.
        viewholder.getView(R.id.item_home_home_ll_zan).setTag(R.id.item_home_home_ll_zan, info);
        viewholder.setOnClickListener(R.id.item_home_home_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post with no like state ignores taps. forceGetLoginUser supplies the current
                // user, and a null user means no request is sent.
                if (info.getIsLikes() == null) return;
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        onLoginUser((UserDto) data);
                    }

                    public void onLoginUser(UserDto data) {
                        // A null like count stops the toggle before any request is made.
                        if (info.getLikesCount() == null) return;
                        if (data != null) {
                            UserHttpHelper httpHelper = UserHttpHelper.getInstance(mContext);
                            // The request asks for the opposite of the current state: isLikes 1
                            // sends flag 2, and any other value sends 1. Example: with isLikes 1
                            // and a count of 10, success leaves count 9 and isLikes 2.
                            Integer flag = info.getIsLikes() == 1 ? 2 : 1;
                            httpHelper.likeForum(data.getToken(), info.getForumId(), flag, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                    super.onResultSuccess(rawResponse, result);
                                    // The holder may have been recycled for another post before
                                    // the response arrives. The tag is compared by identity, so
                                    // only a row still holding this same DTO gets its views
                                    // touched.
                                    boolean bound = viewholder.getView(R.id.item_home_home_ll_zan).getTag(R.id.item_home_home_ll_zan) == info;
                                    // Local state, and the row while it still shows this post,
                                    // change only after the server reports success. Count and flag
                                    // move together, so the next tap sends the opposite flag. A
                                    // state other than 1 or 2 leaves the row as it is.
                                    if (info.getIsLikes() == 1) {
                                        //取消点赞
                                        if (info.getLikesCount() != null) {
                                            // The text is computed from the old count before the
                                            // DTO is changed, so the shown number and the stored
                                            // count end up equal.
                                            if (bound) viewholder.setText(R.id.item_home_home_tv_zancount, String.valueOf(info.getLikesCount() - 1));
                                            info.setLikesCount(info.getLikesCount() - 1);
                                        }

                                        if (bound) viewholder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.notlike_big));
                                        info.setIsLikes(2);

                                    } else if (info.getIsLikes() == 2) {
                                        //点赞
                                        if (info.getLikesCount() != null) {
                                            if (bound) viewholder.setText(R.id.item_home_home_tv_zancount, String.valueOf(info.getLikesCount() + 1));
                                            info.setLikesCount(info.getLikesCount() + 1);
                                        }

                                        if (bound) viewholder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.likeed_big));
                                        info.setIsLikes(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // The forum type is written to the static Temporary.shareForumType rather than passed as
        // an extra. The des extra is the first type-1 text and the img extra is the first type-2
        // URL without a size suffix. Either extra is left out when no entry of that type exists.
        viewholder.setOnClickListener(R.id.item_home_home_ll_share, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Temporary.shareForumType = info.getType();
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("id", info.getForumId());
                intent.putExtra("title", info.getTitle());
                for (ColumnContentDto c : contents) {
                    if (c.getType() == 1) {
                        intent.putExtra("des", c.getContent());
                        break;
                    }
                }
                for (ColumnContentDto c : contents) {
                    if (c.getType() == 2) {
                        intent.putExtra("img", c.getImgUrl());
                        break;
                    }
                }
                mContext.startActivity(intent);
            }
        });
    }

}
