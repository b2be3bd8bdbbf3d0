/*
 * Binds the header row of a column page: like icon and count, view count, publish time, comment
 * count, and the like and share actions. onBindViewHolder reads the ForumInfoDto from the
 * ColumnInfoBean and falls back to zeros and an empty time when it is null. The like area gets a
 * ZanOnClickListener holding the bean and the two like views. After login it sends likeForum and,
 * on success, flips the dto's like state and count in place. The share area builds a ShareActivity
 * intent from the forum's type and its parsed content.
 */
package com.talviren.ixnetix.home.activitys.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.home.HomeUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.ShareActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.wenld.multitypeadapter.base.MultiItemView;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;

/*
 *栏目信息：点赞与分享
 */
public class ColumnInfoView extends MultiItemView<ColumnInfoBean> {
    /**
     * Set from the like icon on every bind and read later by both click handlers, so they use the
     * context of the most recent bind.
     */
    private Context context;
    /**
     * Only written and read inside the share click handler; it keeps the type of the last forum
     * shared.
     */
    private String type;

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.home_activity_column_info_view;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final ColumnInfoBean bean, int position) {
        final ImageView zanIcon = holder.getView(R.id.activity_columninfo_iv_zan);
        final TextView zanCount = holder.getView(R.id.activity_columninfo_tv_zancount);
        final ForumInfoDto forumInfo = bean.getForumInfo();
        context = zanIcon.getContext();
        holder.setOnClickListener(R.id.activity_columninfo_ll_zan, new ZanOnClickListener(bean, zanIcon, zanCount));
        Drawable drawable;
        //图标处理
        if (forumInfo != null && forumInfo.getIsLikes() != null && forumInfo.getIsLikes() == 1) {
            // Only an isLikes of exactly 1 shows the large liked icon; a null dto, a null flag or
            // any other value shows not-liked.
            drawable = context.getResources().getDrawable(R.mipmap.likeed_big);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.notlike_big);
        }
        zanIcon.setImageDrawable(drawable);
        //数字处理
        String likeCount;
        if (forumInfo == null || forumInfo.getLikesCount() == null) {
            likeCount = "0";
        } else {
            likeCount = String.valueOf(forumInfo.getLikesCount());
        }
        zanCount.setText(likeCount);
        String fansStr;
        if (forumInfo != null) {
            // The view count fills the text view named for fans; the same local string is then
            // reused for the comment count.
            fansStr = String.valueOf(forumInfo.getViewCount());
            holder.setText(R.id.activity_columninfo_tv_fans, fansStr);
            holder.setText(R.id.activity_columninfo_tv_publish_time, forumInfo.getAddTime());
            fansStr = String.valueOf(forumInfo.getCommentCount());
            holder.setText(R.id.activity_columninfo_tv_commentcount, fansStr);
        } else {
            holder.setText(R.id.activity_columninfo_tv_fans, "0");
            holder.setText(R.id.activity_columninfo_tv_publish_time, "");
            holder.setText(R.id.activity_columninfo_tv_commentcount, "0");
        }
        //分享
        holder.setOnClickListener(R.id.activity_columninfo_ll_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The dto is read again from the bean at click time rather than captured at bind
                // time.
                ForumInfoDto forumInfo = bean.getForumInfo();
                if (null == forumInfo) {
                    return;
                }
                // The forum's type is compared as a string. Any value other than "1" or "2",
                // including null, shares nothing.
                type = String.valueOf(forumInfo.getType());
                if ("1".equals(type)) {
                    intent = new Intent(context, ShareActivity.class);
                    ArrayList<ColumnContentDto> columnInfos = HomeUtil.parseColumnList(forumInfo.getContent());
                    // Both share branches send type 2 to ShareActivity; they differ in which id is
                    // sent and where the description and image come from.
                    intent.putExtra("type", 2);
                    // Articles send the bean's column id, while videos send the dto's forum id.
                    intent.putExtra("id", bean.getColumnId());
                    intent.putExtra("title", forumInfo.getTitle());
                    // The description is the content of the first parsed text item (type 1), and
                    // the image below is the URL of the first image item (type 2); if no such item
                    // exists, that extra is simply not added.
                    for (ColumnContentDto item : columnInfos) {
                        if (item.getType() == 1) {
                            intent.putExtra("des", item.getContent());
                            break;
                        }
                    }
                    for (ColumnContentDto item : columnInfos) {
                        if (item.getType() == 2) {
                            intent.putExtra("img", item.getImgUrl());
                            break;
                        }
                    }
                } else if ("2".equals(type)) {
                    //视屏
                    intent = new Intent(context, ShareActivity.class);
                    ArrayList<ColumnContentDto> columnInfos = HomeUtil.parseColumnList(forumInfo.getContent());
                    intent.putExtra("type", 2);
                    intent.putExtra("id", forumInfo.getForumId());
                    intent.putExtra("title", forumInfo.getTitle());
                    // For videos, the description is the content of the first parsed item whatever
                    // its type, and the image is the forum's video cover.
                    intent.putExtra("des", columnInfos.get(0).getContent());
                    intent.putExtra("img", forumInfo.getVideoImg());
                } else {
                    return;
                }
                // Reached only by the two known types, since every other path has already
                // returned.
                context.startActivity(intent);
            }
        });
    }

    /**
     * Like toggle for the forum itself. Unlike the comment row, it does not disable the like area
     * during the request, and it treats a null likes count as 0 before adjusting it.
     */
    private class ZanOnClickListener implements View.OnClickListener {
        ColumnInfoBean bean;
        ImageView zanIcon;
        TextView zanCount;

        ZanOnClickListener(ColumnInfoBean bean, ImageView zanIcon, TextView zanCount) {
            this.bean = bean;
            this.zanIcon = zanIcon;
            this.zanCount = zanCount;
        }

        @Override
        public void onClick(View v) {
            // A null dto, or after login a null like flag, ends the click without sending a
            // request.
            final ForumInfoDto forumInfo = bean.getForumInfo();
            if (forumInfo == null) {
                return;
            }
            AccountAppUtil.forceGetLoginUser(context, new OnAppResultCallback() {
                public void onLoginUser(UserDto userDto) {
                    if (userDto != null) {
                        if (forumInfo.getIsLikes() == null) {
                            return;
                        }
                        // Sends 2 when currently liked (1) and 1 otherwise, keyed by the bean's
                        // column id.
                        UserHttpHelper.getInstance(context).likeForum(userDto.getToken(),
                                bean.getColumnId(), forumInfo.getIsLikes() == 1 ? 2 : 1, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                        super.onResultSuccess(rawResponse, response);
                                        // Example: isLikes 2 with a null count first becomes count
                                        // 0; then the icon turns liked, isLikes becomes 1 and the
                                        // count reads 1.
                                        if (forumInfo.getLikesCount() == null) {
                                            forumInfo.setLikesCount(0);
                                        }
                                        if (forumInfo.getIsLikes() == 1) {
                                            zanIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.notlike_big));
                                            forumInfo.setIsLikes(2);
                                            zanCount.setText(String.valueOf(forumInfo.getLikesCount() - 1));
                                            forumInfo.setLikesCount(forumInfo.getLikesCount() - 1);
                                        } else if (forumInfo.getIsLikes() == 2) {
                                            zanIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.likeed_big));
                                            forumInfo.setIsLikes(1);
                                            zanCount.setText(String.valueOf(forumInfo.getLikesCount() + 1));
                                            forumInfo.setLikesCount(forumInfo.getLikesCount() + 1);
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onAppResult(Object result) {
                    onLoginUser((UserDto) result);
                }
            });

        }
    }


}
