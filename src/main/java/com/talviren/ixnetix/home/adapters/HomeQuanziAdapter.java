/*
 * Binds forum posts into a RecyclerView and chooses the card by post type: type 1 shows a text
 * card with avatar, title, description, up to three images and counters, and type 2 shows a video
 * card with a cover image. Each card wires clicks that open the post detail or the share screen,
 * and on type 1 also the author's store. A like tap first obtains a logged-in user, then sends a
 * toggle request; once that succeeds it flips the bean's like flag and count, and redraws the row
 * only while its view tag still refers to that post.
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

/**
 * Rows inflate from one layout that holds both the text card and the video container, and each
 * bind toggles which of the two is visible.
 */
public class HomeQuanziAdapter extends HelperRecyclerViewAdapter {
    public HomeQuanziAdapter(Context context) {
        super(context, R.layout.home_item_quanzi);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        bindForum(viewHolder, position, (ForumInfoDto) itemData);
    }

    /**
     * The item argument is not used, and the post comes from getData(position). Its type must be
     * non-null because the switch unboxes it.
     */
    protected void bindForum(final HelperRecyclerViewHolder holder, final int position, final ForumInfoDto item) {
        final ForumInfoDto forum = (ForumInfoDto) getData(position);
        // Three URL suffixes are fetched on every bind and appended to raw URLs: the first to the
        // video cover, the second to content images, the third to avatars.
        String videoSurffix = Temporary.getImageUrlSuffix(mContext, 4);
        String contentSuffix = Temporary.getImageUrlSuffix(mContext, 1);
        String headSuffix = Temporary.getImageUrlSuffix(mContext, 3);
        switch (forum.getType().intValue()) {
            case 1:
                // Type 1 shows the text card and hides the video container, and type 2 does the
                // reverse, so a recycled row never shows both.
                holder.setVisible(R.id.home_home_ll_item, true);
                holder.setVisible(R.id.item_home_video_containor, false);
                CircleImageView head = (CircleImageView) holder.getView(R.id.item_home_home_civ_userimg);
                final ImageView img1 = (ImageView) holder.getView(R.id.item_home_home_iv_img1);
                final ImageView img2 = (ImageView) holder.getView(R.id.item_home_home_iv_img2);
                final ImageView img3 = (ImageView) holder.getView(R.id.item_home_home_iv_img3);
                // A null avatar URL falls back to the app logo, so a recycled row does not keep
                // the previous author's picture.
                if (forum.getHeadImgUrl() != null) Glide.with(mContext).load(forum.getHeadImgUrl() + headSuffix).into(head);
                else Glide.with(mContext).load(R.mipmap.app_logo).into(head);
                holder.setText(R.id.item_home_home_tv_nickname, forum.getNickName());
                holder.setText(R.id.item_home_home_tv_title, forum.getTitle());
                holder.setText(R.id.item_home_home_tv_firecount, String.valueOf(forum.getViewCount()));
                holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount()));
                // With a null like flag the icon is left untouched and shows whatever the recycled
                // row last had; the like tap handler below then does nothing.
                if (forum.getIsLikes() != null) {
                    if (forum.getIsLikes().intValue() == 1) holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.likeed_big));
                    else holder.setImageDrawable(R.id.item_home_home_iv_zan, mContext.getResources().getDrawable(R.mipmap.notlike_big));
                }
                holder.setOnClickListener(R.id.item_home_home_tv_enterstore, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> params = new HashMap<>();
                        // The store screen receives the author's user id under the USER_ID key.
                        params.put("USER_ID", forum.getUserId());
                        HomeAppUtil.openHisStore(mContext, params);
                    }
                });
                holder.setOnClickListener(R.id.home_home_ll_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The token stays null when nobody is logged in. The detail screen gets it
                        // anyway, along with the type as the string 1, the post id and the
                        // position from this bind.
                        String token = null;
                        if (AccountAppUtil.isLogin()) token = AccountAppUtil.getToken().getToken();
                        Intent intent = new Intent(mContext, ColumnInfoActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("token", token);
                        intent.putExtra("forumId", forum.getForumId());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    }
                });
                // The like button is tagged with this bean so the asynchronous callback can tell
                // whether the holder was rebound to another post; each bind overwrites the tag.
                holder.getView(R.id.item_home_home_ll_zan).setTag(R.id.item_home_home_ll_zan, forum);
                holder.setOnClickListener(R.id.item_home_home_ll_zan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A post without a like flag cannot be toggled.
                        if (forum.getIsLikes() == null) return;
                        // The callback receives the user, and when that user is null no request is
                        // sent.
                        AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                onUserResult((UserDto) result);
                            }

                            public void onUserResult(UserDto user) {
                                // On the text card a null like count also stops the toggle before
                                // any request is sent.
                                if (forum.getLikesCount() == null) return;
                                if (user != null) {
                                    // isLikes: 1 = liked, 2 = not liked; the request toggles it
                                    UserHttpHelper.getInstance(mContext).likeForum(user.getToken(), forum.getForumId()
                                            , Integer.valueOf(forum.getIsLikes().intValue() == 1 ? 2 : 1)
                                            , new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                                @Override
                                                public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                                    // State changes only after the server accepts the
                                                    // toggle. Example: liked with 5 likes becomes not
                                                    // liked (2) showing 4; not liked with 5 becomes
                                                    // liked (1) showing 6. The row is written only
                                                    // while it still shows this post.
                                                    super.onResultSuccess(rawResponse, data);
                                                    // This is an identity comparison, true only when the
                                                    // row's tag is this very bean, meaning the holder
                                                    // still shows the post that was tapped.
                                                    boolean bound = holder.getView(R.id.item_home_home_ll_zan).getTag(R.id.item_home_home_ll_zan) == forum;
                                                    // The branch follows the bean's current flag, not
                                                    // the value that was requested, and a flag other
                                                    // than 1 or 2 changes nothing.
                                                    if (forum.getIsLikes().intValue() == 1) {
                                                        if (forum.getLikesCount() != null) {
                                                            if (bound) holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount().intValue() - 1));
                                                            forum.setLikesCount(forum.getLikesCount().intValue() - 1);
                                                        }
                                                        if (bound) holder.setImageDrawable(R.id.item_home_home_iv_zan, HomeQuanziAdapter.this.mContext.getResources().getDrawable(R.mipmap.notlike_big));
                                                        // The bean is updated even when the row was rebound,
                                                        // so a later bind of this post shows the new state.
                                                        forum.setIsLikes(2);
                                                    } else if (forum.getIsLikes().intValue() == 2) {
                                                        if (forum.getLikesCount() != null) {
                                                            if (bound) holder.setText(R.id.item_home_home_tv_zancount, String.valueOf(forum.getLikesCount().intValue() + 1));
                                                            forum.setLikesCount(forum.getLikesCount().intValue() + 1);
                                                        }
                                                        if (bound) holder.setImageDrawable(R.id.item_home_home_iv_zan, HomeQuanziAdapter.this.mContext.getResources().getDrawable(R.mipmap.likeed_big));
                                                        forum.setIsLikes(1);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
                // The post content is parsed into column entries, where type 1 entries carry text
                // and type 2 entries carry image URLs. Each entry's type must be non-null because
                // the loops below unbox it.
                final ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());

                // The description is cleared first so a post without a text entry does not keep a
                // recycled row's text; after that the first text entry wins.
                holder.setText(R.id.item_home_home_tv_des, "");
                for (ColumnContentDto col : list)
                    if (col.getType().intValue() == 1) {
                        holder.setText(R.id.item_home_home_tv_des, col.getContent());
                        break;
                    }
                // Only the first three image entries are shown. For example, two images make img1
                // and img2 visible and img3 invisible. Empty slots use INVISIBLE rather than GONE,
                // so they still take up space.
                ArrayList<String> imgUrlList = new ArrayList<>();
                for (ColumnContentDto col : list)
                    if (col.getType().intValue() == 2) imgUrlList.add(col.getImgUrl());
                if (imgUrlList.size() > 0) {
                    Glide.with(mContext).load(imgUrlList.get(0) + contentSuffix).into(img1);
                    img1.setVisibility(View.VISIBLE);
                    if (imgUrlList.size() > 1) {
                        Glide.with(mContext).load(imgUrlList.get(1) + contentSuffix).into(img2);
                        img2.setVisibility(View.VISIBLE);
                        if (imgUrlList.size() > 2) {
                            Glide.with(mContext).load(imgUrlList.get(2) + contentSuffix).into(img3);
                            img3.setVisibility(View.VISIBLE);
                        } else img3.setVisibility(View.INVISIBLE);
                    } else {
                        img2.setVisibility(View.INVISIBLE);
                        img3.setVisibility(View.INVISIBLE);
                    }
                } else {
                    img1.setVisibility(View.INVISIBLE);
                    img2.setVisibility(View.INVISIBLE);
                    img3.setVisibility(View.INVISIBLE);
                }
                holder.setOnClickListener(R.id.item_home_home_ll_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The post type is stored in a shared static field before the share screen
                        // starts; that screen gets share type 2, the post id and the title.
                        Temporary.shareForumType = forum.getType();
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("id", forum.getForumId());
                        intent.putExtra("title", forum.getTitle());
                        // The share description is the first text entry and the share image is the
                        // first image entry, passed as the raw URL without the content suffix.
                        // Either extra is left out when no such entry exists.
                        for (ColumnContentDto col : list)
                            if (col.getType().intValue() == 1) {
                                intent.putExtra("des", col.getContent());
                                break;
                            }
                        for (ColumnContentDto col : list)
                            if (col.getType().intValue() == 2) {
                                intent.putExtra("img", col.getImgUrl());
                                break;
                            }
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 2:
                holder.setVisible(R.id.home_home_ll_item, false);
                holder.setVisible(R.id.item_home_video_containor, true);
                // The video card uses the same avatar fallback as the text card, and its cover
                // image gets the video suffix.
                final ImageView userimg = (ImageView) holder.getView(R.id.item_video_civ_userimg);
                ImageView mainImg = (ImageView) holder.getView(R.id.item_video_iv_mainimg);
                if (forum.getHeadImgUrl() != null) Glide.with(mContext).load(forum.getHeadImgUrl() + headSuffix).into(userimg);
                else Glide.with(mContext).load(R.mipmap.app_logo).into(userimg);
                Glide.with(mContext).load(forum.getVideoImg() + videoSurffix).into(mainImg);
                holder.setText(R.id.item_video_tv_nickname, forum.getNickName());
                holder.setText(R.id.item_video_tv_videotitle, forum.getTitle());
                final ArrayList<ColumnContentDto> list2 = HomeUtil.parseColumnList(forum.getContent());
                // The description is the first parsed entry's content whatever that entry's type,
                // or an empty string when content parses to no entries.
                holder.setText(R.id.item_video_tv_des, list2.size() > 0 ? list2.get(0).getContent() : "");
                // Unlike the text card, this card unboxes the count directly, so a video post must
                // carry a non-null like count.
                holder.setText(R.id.item_video_tv_zan_count, String.valueOf(forum.getLikesCount().intValue()));
                final ImageView zanImage = (ImageView) holder.getView(R.id.item_video_iv_zan);
                if (forum.getIsLikes() != null) {
                    if (forum.getIsLikes().intValue() == 1)
                        zanImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.likeed_big));
                    else
                        zanImage.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.notlike_big));
                }
                // The like button is tagged with the post for the same rebind check the text card
                // uses.
                holder.getView(R.id.item_video_ll_zan).setTag(R.id.item_video_ll_zan, forum);
                holder.setOnClickListener(R.id.item_video_ll_zan, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (forum.getIsLikes() == null) return;
                        AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                            @Override
                            public void onAppResult(Object result) {
                                onUserResult((UserDto) result);
                            }

                            public void onUserResult(UserDto user) {
                                if (user != null) {
                                    // The requested state is fixed when the user taps: 2 if the
                                    // post is currently liked, otherwise 1.
                                    final int target = forum.getIsLikes().intValue() == 1 ? 2 : 1;
                                    UserHttpHelper.getInstance(mContext).likeForum(user.getToken(), forum.getForumId()
                                            , Integer.valueOf(target)
                                            , new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                                @Override
                                                public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                                    super.onResultSuccess(rawResponse, data);
                                                    // If the flag already equals the requested value, an
                                                    // earlier response has applied this toggle. Example:
                                                    // two quick taps on a liked post with 5 likes both
                                                    // request 2. The first response sets the flag to 2
                                                    // and the count to 4, and the second returns here,
                                                    // so the count stays at 4.
                                                    if (forum.getIsLikes().intValue() == target) return;
                                                    // True only while the row's tag is still this bean.
                                                    boolean bound = holder.getView(R.id.item_video_ll_zan).getTag(R.id.item_video_ll_zan) == forum;
                                                    // The icon and isLikes flip before the count check,
                                                    // so with a null count only the icon and the state
                                                    // change. The icon and count are written only while
                                                    // the row still shows this post.
                                                    if (forum.getIsLikes().intValue() == 1) {
                                                        if (bound) zanImage.setImageDrawable(HomeQuanziAdapter.this.mContext.getResources().getDrawable(R.mipmap.notlike_big));
                                                        forum.setIsLikes(2);
                                                        if (forum.getLikesCount() == null) return;
                                                        if (bound) holder.setText(R.id.item_video_tv_zan_count, String.valueOf(forum.getLikesCount().intValue() - 1));
                                                        forum.setLikesCount(forum.getLikesCount().intValue() - 1);
                                                    } else if (forum.getIsLikes().intValue() == 2) {
                                                        if (bound) zanImage.setImageDrawable(HomeQuanziAdapter.this.mContext.getResources().getDrawable(R.mipmap.likeed_big));
                                                        forum.setIsLikes(1);
                                                        if (forum.getLikesCount() == null) return;
                                                        if (bound) holder.setText(R.id.item_video_tv_zan_count, String.valueOf(forum.getLikesCount().intValue() + 1));
                                                        forum.setLikesCount(forum.getLikesCount().intValue() + 1);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
                    }
                });
                holder.setOnClickListener(R.id.item_video_ll_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The video share passes the first entry's content as the description when
                        // there is one, and the raw cover URL without the suffix as the image.
                        Temporary.shareForumType = forum.getType();
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("id", forum.getForumId());
                        intent.putExtra("title", forum.getTitle());
                        if (list2.size() > 0) intent.putExtra("des", list2.get(0).getContent());
                        intent.putExtra("img", forum.getVideoImg());
                        mContext.startActivity(intent);
                    }
                });
                // A tap anywhere in the video container opens the detail screen with the type
                // string 2, the token (null when logged out), the post id and the position from
                // this bind.
                holder.setOnClickListener(R.id.item_home_video_containor, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String token = null;
                        if (AccountAppUtil.isLogin()) token = AccountAppUtil.getToken().getToken();
                        Intent intent = new Intent(mContext, ColumnInfoActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("token", token);
                        intent.putExtra("forumId", forum.getForumId());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);

                    }
                });
                break;
            // Other types change neither card's visibility nor any listener, so a recycled row
            // keeps whatever its previous post set.
            default:
                break;
        }
    }

}
