/*
 * Binds forum video posts into home-page list rows and wires three click actions on each row.
 * bindVideoItem fills the avatar, cover, nickname, title, first content block and like state from
 * a ForumInfoDto, then attaches listeners for liking, sharing and opening the detail screen. The
 * like listener obtains the login user through a callback, sends a like request, and on success
 * updates the ForumInfoDto and, while the row still shows that post, its views. The share and
 * detail listeners pass the post's fields to other activities as Intent extras.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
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

import java.util.ArrayList;

/**
 * 首页的视频专栏 页面adapter
 */
public class HomeVideoAdapter extends HelperRecyclerViewAdapter {


    /**
     * Every row inflates the same home_item_home_video layout, supplied to the helper adapter
     * here.
     */
    public HomeVideoAdapter(Context context) {
        super(context, R.layout.home_item_home_video);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperHolder, int viewtype, Object item) {
        // Casts the bound item to ForumInfoDto and forwards the framework's second argument, which
        // bindVideoItem uses as the row position.
        bindVideoItem(helperHolder, viewtype, (ForumInfoDto) item);
    }

    /**
     * The post shown is read through getData(position), not from the forumInfoDto argument. That
     * same post object is captured by all three listeners, so later changes made through it are
     * visible to each of them.
     */
    protected void bindVideoItem(final HelperRecyclerViewHolder holder, final int position, final ForumInfoDto forumInfoDto) {
        final ForumInfoDto forum = (ForumInfoDto) getData(position);
        // The two suffixes come from Temporary with different kind arguments and are appended to
        // the cover and avatar URL strings.
        String videoImgSuffix = Temporary.getImageUrlSuffix(mContext, 4);
        String headImgSuffix = Temporary.getImageUrlSuffix(mContext, 3);

        final ImageView civunserimg = holder.getView(R.id.item_video_civ_userimg);
        ImageView ivmainimg = holder.getView(R.id.item_video_iv_mainimg);


        // A post with no avatar URL shows the app logo instead.
        if (forum.getHeadImgUrl() != null) {
            Glide.with(mContext).load(forum.getHeadImgUrl() + headImgSuffix).into(civunserimg);
        } else {
            Glide.with(mContext).load(R.mipmap.app_logo).into(civunserimg);

        }
        Glide.with(mContext).load(forum.getVideoImg() + videoImgSuffix).into(ivmainimg);
        holder.setText(R.id.item_video_tv_nickname, forum.getNickName());//呢称
        holder.setText(R.id.item_video_tv_videotitle, forum.getTitle());//标题
        final ArrayList<ColumnContentDto> contentList = HomeUtil.parseColumnList(forum.getContent());
        // Only the first parsed content block is shown; with no blocks the description text is
        // cleared.
        if (contentList.size() > 0)
            holder.setText(R.id.item_video_tv_des, contentList.get(0).getContent());//内容
        else
            holder.setText(R.id.item_video_tv_des, "");
        holder.setText(R.id.item_video_tv_zan_count, String.valueOf(forum.getLikesCount().intValue()));//点赞数
        final ImageView ivzan = holder.getView(R.id.item_video_iv_zan);
        // An isLikes of 1 shows the liked icon and any other non-null value shows the not-liked
        // icon. A null isLikes leaves the icon as it was.
        if (forum.getIsLikes() != null) {
            if (forum.getIsLikes() == 1) {
                ivzan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.likeed_big));
            } else {
                ivzan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.notlike_big));

            }
        }
        // Tags the like button with the post object under its own id. The success callback later
        // compares this tag by identity to tell whether the recycled row still shows the same
        // post.
        holder.getView(R.id.item_video_ll_zan).setTag(R.id.item_video_ll_zan, forum);
        holder.setOnClickListener(R.id.item_video_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A post with no like state ignores taps, so the request is never sent.
                if (forum.getIsLikes() == null) return;
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object obj) {
                        onUserLoaded((UserDto) obj);
                    }

                    public void onUserLoaded(UserDto user) {
                        // When no user object is delivered, nothing is sent.
                        if (user == null)
                            return;
                        UserHttpHelper userHttpHelper = UserHttpHelper.getInstance(mContext);
                        // Sends 2 when the post is currently liked (isLikes 1), otherwise 1. For
                        // example, a liked post sends 2.
                        userHttpHelper.likeForum(user.getToken(), forum.getForumId(), forum.getIsLikes() == 1 ? 2 : 1, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                // Keeps the base callback's handling before this class updates the
                                // like state.
                                super.onResultSuccess(rawResponse, result);
                                boolean bound = holder.getView(R.id.item_video_ll_zan).getTag(R.id.item_video_ll_zan) == forum;
                                // Flips the state as read when the response arrives and moves the
                                // count by one, e.g. liked with 5 becomes not liked with 4. With a
                                // null count, the icon and state still flip but the count is left
                                // unchanged. The icon and count are written only while this row
                                // still shows the post.
                                if (forum.getIsLikes() == 1) {
                                    if (bound) ivzan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.notlike_big));
                                    forum.setIsLikes(2);
                                    if (forum.getLikesCount() == null) return;
                                    if (bound) holder.setText(R.id.item_video_tv_zan_count, String.valueOf(forum.getLikesCount() - 1));
                                    forum.setLikesCount(forum.getLikesCount() - 1);
                                } else if (forum.getIsLikes() == 2) {
                                    if (bound) ivzan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.likeed_big));
                                    forum.setIsLikes(1);
                                    if (forum.getLikesCount() == null) return;
                                    if (bound) holder.setText(R.id.item_video_tv_zan_count, String.valueOf(forum.getLikesCount() + 1));
                                    forum.setLikesCount(forum.getLikesCount() + 1);
                                }
                            }
                        });

                    }
                });


            }
        });
        holder.setOnClickListener(R.id.item_video_ll_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post type goes into a static field on Temporary, set before ShareActivity
                // starts rather than passed as an extra.
                Temporary.shareForumType = forum.getType();


                Intent intent = new Intent(mContext, ShareActivity.class);
                // Here "type" is the integer 2, whereas the detail screen below receives the
                // string "2".
                intent.putExtra("type", 2);
                intent.putExtra("id", forum.getForumId());
                intent.putExtra("title",forum.getTitle() );
                // Uses the same first content block as the row's description, or an empty string
                // when the post has none.
                intent.putExtra("des", contentList.size() > 0 ? contentList.get(0).getContent() : "");
                // The raw cover URL is passed without the size suffix used for display.
                intent.putExtra("img", forum.getVideoImg());
                mContext.startActivity(intent);
            }
        });
        holder.setOnClickListener(R.id.item_home_video_containor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stays null when no account is logged in, so ColumnInfoActivity receives a null
                // "token" extra.
                String token = null;
                if (AccountAppUtil.isLogin())
                    token = AccountAppUtil.getToken().getToken();
                Intent intent = new Intent(mContext, ColumnInfoActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("token", token);
                intent.putExtra("forumId", forum.getForumId());
                // Passes the same position value that was used to look up this post.
                intent.putExtra("position", position);
                mContext.startActivity(intent);


            }
        });

        isEmpty();
    }
}
