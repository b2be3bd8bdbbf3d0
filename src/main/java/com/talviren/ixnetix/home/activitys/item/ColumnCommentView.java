/*
 * Binds one forum comment into a list row: avatar, nickname, text, reply count and a like toggle.
 * onBindViewHolder fills the views from the ForumCommentDto and attaches three click listeners,
 * each capturing that same comment object and the holder. The like listener asks AccountAppUtil
 * for a logged-in user and then sends a like or unlike request. Only on success does it flip the
 * comment's isLikes flag and count in place, so later binds of the same object show the new state.
 * Both the reply-count row and the reply button open ColumnReplyActiviy for this comment.
 */
package com.talviren.ixnetix.home.activitys.item;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.ColumnReplyActiviy;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumCommentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.wenld.multitypeadapter.base.MultiItemView;
import com.wenld.multitypeadapter.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/*
 *栏目评论
 */
public class ColumnCommentView extends MultiItemView<ForumCommentDto> {
    /**
     * Overwritten on every bind with the avatar view's context; the click listeners read this
     * field when they run, not when they were created.
     */
    private Context context;

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.item_column_comment_or_reply;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final ForumCommentDto comment, int position) {
        //获取头像
        CircleImageView headerImg = holder.getView(R.id.item_comment_civ_headerimg);
        context = headerImg.getContext();
        Glide.with(context).load(comment.getHeadImgUrl()).into(headerImg);
        final LinearLayout zanLayout = holder.getView(R.id.item_comment_ll_zan);
        holder.setVisible(R.id.item_comment_tv_reply, true);
        // The find-reply row is made visible here, but the reply-count check below sets its final
        // visibility: it is shown only when the count is non-null and above zero.
        holder.setVisible(R.id.item_comment_ll_findreply, true);
        //有回复数
        if (comment.getCommentCount() != null && comment.getCommentCount() > 0) {
            holder.setVisible(R.id.item_comment_ll_findreply, true);
            holder.setText(R.id.item_comment_tv_replycount, String.valueOf(comment.getCommentCount()));
        } else {
            holder.setVisible(R.id.item_comment_ll_findreply, false);
        }
        //赞图片处理

        if (comment.getIsLikes() != null && comment.getIsLikes() == 1) {
            // An isLikes value of 1 counts as liked; null or any other value gets the not-liked
            // icon. A null likes count is shown as 0 below.
            holder.setImageDrawable(R.id.item_comment_iv_zan, context.getResources().getDrawable(R.mipmap.likeed_little));
        } else {
            holder.setImageDrawable(R.id.item_comment_iv_zan, context.getResources().getDrawable(R.mipmap.notlike_little));
        }
        //赞数
        if (comment.getLikesCount() != null) {
            holder.setText(R.id.item_comment_tv_zancount, String.valueOf(comment.getLikesCount()));
        } else {
            holder.setText(R.id.item_comment_tv_zancount, "0");
        }
        //点赞事件
        holder.setOnClickListener(R.id.item_comment_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no known like state the click does nothing, so no request is sent and the
                // later unboxing of isLikes never meets null.
                if (comment.getIsLikes() == null) {
                    return;
                }
                AccountAppUtil.forceGetLoginUser(context, new OnAppResultCallback() {
                    public void onLoginUser(UserDto userDto) {
                        if (userDto != null) {
                            // The request flag is the opposite of the current state: a current 1
                            // (liked) sends 2, and anything else sends 1. For example, isLikes 1
                            // with likesCount 5 sends 2; on success the icon turns to not-liked,
                            // isLikes becomes 2 and the count reads 4.
                            UserHttpHelper.getInstance(context).likeForumComment(userDto.getToken(),
                                    comment.getCommentId(), comment.getIsLikes() == 1 ? 2 : 1, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {
                                        @Override
                                        public void onHttpFinish() {
                                            super.onHttpFinish();
                                            // Re-enables the like area that onStarted disabled, so
                                            // it stays inactive only for the span of this request.
                                            zanLayout.setEnabled(true);
                                        }

                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            if (comment.getIsLikes() == 1) {
                                                holder.setImageDrawable(R.id.item_comment_iv_zan, context.getResources().getDrawable(R.mipmap.notlike_little));
                                                comment.setIsLikes(2);
                                                // When the count is null, the icon and flag still
                                                // flip, but the count text and value are left as
                                                // they were.
                                                if (comment.getLikesCount() == null) {
                                                    return;
                                                }
                                                holder.setText(R.id.item_comment_tv_zancount, String.valueOf(comment.getLikesCount() - 1));
                                                comment.setLikesCount(comment.getLikesCount() - 1);
                                            } else if (comment.getIsLikes() == 2) {
                                                holder.setImageDrawable(R.id.item_comment_iv_zan, context.getResources().getDrawable(R.mipmap.likeed_little));
                                                comment.setIsLikes(1);
                                                if (comment.getLikesCount() == null) {
                                                    return;
                                                }
                                                holder.setText(R.id.item_comment_tv_zancount, String.valueOf(comment.getLikesCount() + 1));
                                                comment.setLikesCount(comment.getLikesCount() + 1);
                                            }
                                        }

                                        @Override
                                        public void onStarted() {
                                            // Suppresses the callback's progress display and
                                            // disables the like area before the base start
                                            // handling, which blocks repeat taps while this
                                            // request is pending.
                                            setShowProgress(false);
                                            zanLayout.setEnabled(false);
                                            super.onStarted();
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
        });
        //昵称
        holder.setText(R.id.item_comment_tv_nickname, comment.getNickName());
        //评论内容
        holder.setText(R.id.item_comment_tv_des, comment.getContent());
        // Opens the reply screen with the comment and forum ids as extras; the reply button below
        // starts the identical intent.
        holder.setOnClickListener(R.id.item_comment_ll_findreply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ColumnReplyActiviy.class);
                intent.putExtra("COMMENTID", comment.getCommentId());
                intent.putExtra("FORUMID", comment.getForumId());
                context.startActivity(intent);
            }
        });
        holder.setOnClickListener(R.id.item_comment_tv_reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ColumnReplyActiviy.class);
                intent.putExtra("COMMENTID", comment.getCommentId());
                intent.putExtra("FORUMID", comment.getForumId());
                context.startActivity(intent);
            }
        });
    }
}
