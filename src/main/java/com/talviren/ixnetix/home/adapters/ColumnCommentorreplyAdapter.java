/*
 * Binds forum comments, or replies to one comment, into rows and wires their actions. The
 * replyMode given at construction picks the mode: "1" makes the reply-count link and the reply
 * button open the reply screen, and "2" hides both. Each bind shows the delete button only to the
 * logged-in author, formats the post time relative to today, and sets the avatar, like icon and
 * counts from the ForumCommentDto. Deleting calls the server and, on success, announces the change
 * through a local COMMENT_CHANGED broadcast. Liking toggles the state on the server and then
 * updates the DTO and the row.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.HomeUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.ColumnReplyActiviy;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumCommentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ColumnCommentorreplyAdapter extends HelperRecyclerViewAdapter {
    /**
     * Compared with equals on every bind, so it must not be null. Only "1" and "2" change
     * behaviour. Any other value still shows the reply count but attaches no reply listeners.
     */
    private String replyMode;

    public ColumnCommentorreplyAdapter(final Context context, String replyMode) {
        super(context, R.layout.item_column_comment_or_reply);
        this.replyMode = replyMode;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewholder, int position, Object item) {
        bindComment(viewholder, position, (ForumCommentDto) item);
    }

    protected void bindComment(final HelperRecyclerViewHolder viewholder, final int position, final ForumCommentDto item) {
        final ForumCommentDto comment = (ForumCommentDto) getData(position);
        LinearLayout ll_delete = viewholder.getView(R.id.item_comment_ll_delete_comment);
        LinearLayout ll_user = viewholder.getView(R.id.item_comment_lluser);
        // The delete button shows only when a user is logged in and the comment's user id equals
        // the token user's id, compared as ints. Every branch sets the visibility, so a recycled
        // row never keeps another comment's delete button.
        if (AccountAppUtil.isLogin()) {
            UserDto user = AccountAppUtil.getToken();
            if (comment.getUserId().intValue() == user.getUserId().intValue()) {
                ll_delete.setVisibility(View.VISIBLE);
            } else {
                ll_delete.setVisibility(View.GONE);
            }
        } else {
            ll_delete.setVisibility(View.GONE);
        }

        CircleImageView head_img = viewholder.getView(R.id.item_comment_civ_headerimg);
        TextView timetv = viewholder.getView(R.id.item_comment_tv_addtime);
        // The format depends on how recent the time is. The same day uses formatTodayTime, the
        // same year uses formatMonthDayTime, and anything older uses formatDateTime. A missing
        // time hides the label. A parse failure is caught and printed, and the label's text stays
        // as it was.
        try {
            String addtime = comment.getAddTime();
            if (addtime == null) {
                timetv.setVisibility(View.GONE);
            } else {
                timetv.setVisibility(View.VISIBLE);
                Date getTime = HomeUtil.parseDateTime(addtime);
                Date nowTime = new Date(System.currentTimeMillis());
                if ((HomeUtil.isSameDay(getTime, nowTime))) {
                    timetv.setText(HomeUtil.formatTodayTime(addtime));
                } else if (HomeUtil.isSameYear(getTime, nowTime)) {
                    timetv.setText(HomeUtil.formatMonthDayTime(addtime));
                } else {
                    timetv.setText(HomeUtil.formatDateTime(addtime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null URL the image is cleared.
        if (comment.getHeadImgUrl() != null) {
            Glide.with(mContext).load(comment.getHeadImgUrl()).into(head_img);
        } else {
            Glide.with(mContext).load((String) null).into(head_img);
        }

        final LinearLayout ll_zan = viewholder.getView(R.id.item_comment_ll_zan);

        // In reply mode both reply views are hidden here, and the count check below never shows
        // them again.
        if (replyMode.equals("2")) {
            //回复回复界面
            viewholder.setVisible(R.id.item_comment_tv_reply, false);
            viewholder.setVisible(R.id.item_comment_ll_findreply, false);
        }

        // With a null count, the link's visibility is left unchanged. A positive count outside
        // reply mode shows the link with the number, and zero or a negative count hides it.
        if (comment.getCommentCount() != null) {
            //评论数量
            if (comment.getCommentCount() > 0 && !replyMode.equals("2")) {
                viewholder.setVisible(R.id.item_comment_ll_findreply, true);
                viewholder.setText(R.id.item_comment_tv_replycount, String.valueOf(comment.getCommentCount()));
            } else {
                viewholder.setVisible(R.id.item_comment_ll_findreply, false);
            }
        }


        //是否点赞
        if (comment.getIsLikes() != null && comment.getIsLikes() == 1) {
            viewholder.setImageDrawable(R.id.item_comment_iv_zan, mContext.getResources().getDrawable(R.mipmap.likeed_little));
        } else {
            viewholder.setImageDrawable(R.id.item_comment_iv_zan, mContext.getResources().getDrawable(R.mipmap.notlike_little));
        }

        //点赞数
        if (comment.getLikesCount() != null) {
            viewholder.setText(R.id.item_comment_tv_zancount, String.valueOf(comment.getLikesCount()));
        }


        // The store opens only when the comment carries a user id.
        ll_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer userid = comment.getUserId();
                if (userid != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("USER_ID", userid);
                    HomeAppUtil.openHisStore(mContext, data);
                }
            }
        });

        // Requires a login. On success the row is not removed here; the change is only announced
        // through the COMMENT_CHANGED broadcast on LocalBroadcastManager.
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        onLoginUser((UserDto) data);
                    }

                    public void onLoginUser(UserDto user) {
                        if (user != null) {
                            UserHttpHelper httpHelper = UserHttpHelper.getInstance(mContext);
                            // The delete call takes an array of ids, and this sends only the one
                            // comment's id.
                            Integer[] commentIds = new Integer[]{comment.getCommentId()};
                            httpHelper.deleteForumComments(user.getToken(), commentIds, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                    super.onResultSuccess(rawResponse, result);
                                    ToastUtil.show(mContext.getApplicationContext(), "删除成功");

                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("COMMENT_CHANGED"));
                                }
                            });
                        }
                    }
                });
            }
        });


        //点赞
        viewholder.setOnClickListener(R.id.item_comment_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A comment with no like state ignores taps.
                if (comment.getIsLikes() == null) return;
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        onLoginUser((UserDto) data);
                    }

                    public void onLoginUser(UserDto user) {
                        if (user != null) {
                            UserHttpHelper httpHelper = UserHttpHelper.getInstance(mContext);
                            // Uses the same toggle rule: isLikes 1 sends flag 2, and any other
                            // value sends 1.
                            Integer flag = comment.getIsLikes() == 1 ? 2 : 1;
                            httpHelper.likeForumComment(user.getToken(), comment.getCommentId(), flag, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                    super.onResultSuccess(rawResponse, result);
                                    // The icon and the flag change before the null-count check. A
                                    // null count therefore still flips the icon and skips only the
                                    // number. Example: with isLikes 2 and a count of 4, the icon
                                    // becomes liked, isLikes becomes 1, and the text and stored
                                    // count become 5.
                                    if (comment.getIsLikes() == 1) {
                                        viewholder.setImageDrawable(R.id.item_comment_iv_zan, mContext.getResources().getDrawable(R.mipmap.notlike_little));
                                        comment.setIsLikes(2);

                                        if (comment.getLikesCount() == null) {
                                            return;
                                        }

                                        viewholder.setText(R.id.item_comment_tv_zancount, String.valueOf(comment.getLikesCount() - 1));
                                        comment.setLikesCount(comment.getLikesCount() - 1);
                                    } else if (comment.getIsLikes() == 2) {
                                        viewholder.setImageDrawable(R.id.item_comment_iv_zan, mContext.getResources().getDrawable(R.mipmap.likeed_little));
                                        comment.setIsLikes(1);

                                        if (comment.getLikesCount() == null) return;
                                        viewholder.setText(R.id.item_comment_tv_zancount, String.valueOf(comment.getLikesCount() + 1));
                                        comment.setLikesCount(comment.getLikesCount() + 1);
                                    }
                                }

                                @Override
                                public void onHttpFinish() {
                                    super.onHttpFinish();
                                    ll_zan.setEnabled(true);
                                }

                                // The progress display is turned off and the like button disabled
                                // while the request runs, so repeated taps cannot start
                                // overlapping toggles. onHttpFinish enables the button again.
                                @Override
                                public void onStarted() {
                                    setShowProgress(false);
                                    ll_zan.setEnabled(false);
                                    super.onStarted();
                                }
                            });
                        }
                    }
                });
            }
        });

        viewholder.setText(R.id.item_comment_tv_nickname, comment.getNickName());
        viewholder.setText(R.id.item_comment_tv_des, comment.getContent());

        // Reply listeners are attached only in comment mode "1". Both open the reply screen with
        // this comment's comment id and forum id.
        if (replyMode.equals("1")) {
            viewholder.setOnClickListener(R.id.item_comment_ll_findreply, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ColumnReplyActiviy.class);
                    intent.putExtra("COMMENTID", comment.getCommentId());
                    intent.putExtra("FORUMID", comment.getForumId());
                    mContext.startActivity(intent);
                }
            });

            viewholder.setOnClickListener(R.id.item_comment_tv_reply, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ColumnReplyActiviy.class);
                    intent.putExtra("COMMENTID", comment.getCommentId());
                    intent.putExtra("FORUMID", comment.getForumId());
                    mContext.startActivity(intent);
                }
            });
        }


        this.isEmpty();
    }

}
