/*
 * Renders appraisal comments with the author's avatar and nickname, a real or false tag, the
 * content, and a like control. The like control's look depends on a viewMode fixed at
 * construction. In mode 2, winning comments are coloured by viewpoint, likes appear as counts and
 * the like control is disabled. In other modes liking stays open, and only the comment's author
 * sees the count. Delete and like taps both first get a logged-in user through AccountAppUtil,
 * then call UserHttpHelper. A delete is announced with a local COMMENT_CHANGE broadcast rather
 * than by editing the list, while a like flips the comment's isLikes flag and icon in place.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalCommentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class AllpeopleIdentifyInfoCommentAdapter extends HelperRecyclerViewAdapter {
    /**
     * 1 未揭榜
     * 2 已揭榜
     */
    int viewMode;

    /**
     * viewMode never changes after construction. Only the value 2 selects the revealed styling,
     * and every other value takes the open-voting branch.
     */
    public AllpeopleIdentifyInfoCommentAdapter(Context context, int viewMode) {
        super(context, R.layout.home_item_activity_identify_info_comment);
        this.viewMode = viewMode;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindCommentItem(viewHolder,position, (AppraisalCommentDto) item);
    }

    /**
     * 数据绑定
     *
     * @param viewHolder         视图控制
     * @param position           索引位置
     * @param appraisalCommentDto 数据源
     */
    protected void bindCommentItem(HelperRecyclerViewHolder viewHolder, int position, AppraisalCommentDto appraisalCommentDto) {
        // Reads the row through getData(position). It is final because the delete and like
        // listeners capture it.
        final AppraisalCommentDto appraisalComment = (AppraisalCommentDto)getData(position);
        final LinearLayout ll_zan =  (LinearLayout) viewHolder.getView(R.id.item_appraial_comment_ll_zan);
        final ImageView iv_zan = (ImageView) viewHolder.getView(R.id.item_appraial_comment_iv_zan);
        TextView tv_comment = (TextView) viewHolder.getView(R.id.item_appraial_comment_tv_comment);
        TextView tv_yongyi = (TextView) viewHolder.getView(R.id.item_appraial_comment_tv_yongyi);
        TextView tv_yizantong = (TextView) viewHolder.getView(R.id.item_appraial_comment_tv_yizantong);
        // The delete row shows only when a user is logged in and the comment's userId equals the
        // token's userId, compared by intValue. Every other case hides it, which also clears
        // visibility left over from a recycled row.
        if (AccountAppUtil.isLogin()){
            Integer userId = AccountAppUtil.getToken().getUserId();
            if (appraisalComment.getUserId().intValue() == userId.intValue()){//评论者Id==登录Id
                viewHolder.setVisible(R.id.item_appraial_comment_ll_delete,true);
            }else {
                viewHolder.setVisible(R.id.item_appraial_comment_ll_delete,false);
            }
        }else {
            viewHolder.setVisible(R.id.item_appraial_comment_ll_delete,false);
        }
        // In mode 2 only winning comments are coloured: viewpoint 1 green and 2 red. Any other
        // viewpoint keeps whatever colours the view already had.
        if (viewMode == 2){
            if (appraisalComment.getIsWinner() == 1){
                if (appraisalComment.getIsLikes() == 1){
                    viewHolder.setVisible(R.id.item_appraial_comment_tv_yizantong,true);
                }else {
                    viewHolder.setVisible(R.id.item_appraial_comment_tv_yizantong,false);
                }
                if (appraisalComment.getViewpoint() == 1){// 绿色
                    tv_comment.setTextColor(mContext.getResources().getColor(R.color.green));
                    tv_yizantong.setTextColor(mContext.getResources().getColor(R.color.green));
                    iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.zangreen)) ;
                } else if (appraisalComment.getViewpoint() == 2){//红色
                    tv_comment.setTextColor(mContext.getResources().getColor(R.color.main_red));
                    tv_yizantong.setTextColor(mContext.getResources().getColor(R.color.main_red));
                    iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.zanred)) ;
                }
                if (appraisalComment.getViewpoint() == 1){//绿色
                    tv_yongyi.setTextColor(mContext.getResources().getColor(R.color.green));
                } else if (appraisalComment.getViewpoint() == 2){//红色
                    tv_yongyi.setTextColor(mContext.getResources().getColor(R.color.main_red));
                }
            }else {
                tv_comment.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.setVisible(R.id.item_appraial_comment_tv_yizantong,false);
                // A null isLikes counts as not liked here, and the like icon shows the liked or
                // not-liked state.
                if (appraisalComment.getIsLikes() != null && appraisalComment.getIsLikes() == 1){
                    iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.likeed_little)) ;
                }else {
                    iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.notlike_little)) ;
                }
                tv_yongyi.setTextColor(Color.parseColor("#666666"));
            }
            // A null likesCount is shown as 0.
            tv_yongyi.setText(appraisalComment.getLikesCount() != null ? String.valueOf(appraisalComment.getLikesCount()) : String.valueOf(0));
            // Disabling the like row stops its click listener from firing, so no like can be sent
            // once results are shown.
            ll_zan.setEnabled(false);
        } else {
            // In open mode the author sees the like count, while everyone else, including
            // logged-out users, sees the fixed label 同意.
            if (AccountAppUtil.isLogin() && appraisalComment.getUserId().intValue() == AccountAppUtil.getToken().getUserId().intValue()){//评论者Id==登录Id
                tv_yongyi.setText(appraisalComment.getLikesCount() != null ? String.valueOf(appraisalComment.getLikesCount()) : String.valueOf(0));
            }else {
                tv_yongyi.setText("同意");
            }
            tv_yongyi.setTextColor(Color.parseColor("#666666"));
            tv_comment.setTextColor(mContext.getResources().getColor(R.color.black));
            // Liking is enabled in open mode, and the icon reflects isLikes, with null treated as
            // not liked.
            ll_zan.setEnabled(true);
            viewHolder.setVisible(R.id.item_appraial_comment_tv_yizantong,false);
            if (appraisalComment.getIsLikes() != null && appraisalComment.getIsLikes() == 1){
                iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.likeed_little)) ;
            }else {
                iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.notlike_little)) ;
            }
        }
        CircleImageView civ_headerimg = (CircleImageView) viewHolder.getView(R.id.item_appraial_comment_civ_headerimg);
        // A null URL is still passed to Glide, so the recycled view does not keep the previous
        // row's avatar.
        if (appraisalComment.getHeadImgUrl() != null ){
            Glide.with(mContext).load(appraisalComment.getHeadImgUrl()).into(civ_headerimg);
        }else {
            Glide.with(mContext).load((String) null).into(civ_headerimg);
        }
        viewHolder.setText(R.id.item_appraial_comment_tv_nickname,appraisalComment.getNickName());
        // Only viewpoint 1 shows the real tag, and any other value shows the false tag.
        if (appraisalComment.getViewpoint() == 1){
            viewHolder.setVisible(R.id.item_appraial_comment_tv_real,true);
            viewHolder.setVisible(R.id.item_appraial_comment_tv_false,false);
        }else {
            viewHolder.setVisible(R.id.item_appraial_comment_tv_real,false);
            viewHolder.setVisible(R.id.item_appraial_comment_tv_false,true);
        }
        viewHolder.setText(R.id.item_appraial_comment_tv_comment,appraisalComment.getContent());
        // On a successful delete the adapter leaves its list unchanged. It sends a local
        // COMMENT_CHANGE broadcast so that a listener can reload the comments.
        viewHolder.setOnClickListener(R.id.item_appraial_comment_ll_delete,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(mContext,new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(final UserDto data) {
                        if (data != null){
                            UserHttpHelper.getInstance(mContext).deleteAppraisalComment(data.getToken(), appraisalComment.getCommentId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                    super.onResultSuccess(rawResponse, response);
                                    //  通知数据源刷新
                                    Intent i = new Intent("COMMENT_CHANGE");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                                }
                            });
                        }
                    }
                });
            }
        });
        viewHolder.setOnClickListener(R.id.item_appraial_comment_ll_zan,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(mContext,new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        if (data != null){
                            // The action argument is 2 when the comment is currently liked and 1
                            // otherwise, with a null isLikes sending 1.
                            UserHttpHelper.getInstance(mContext).likeComment(data.getToken(), appraisalComment.getCommentId(), appraisalComment.getIsLikes() != null && appraisalComment.getIsLikes() == 1 ? 2 : 1, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                    super.onResultSuccess(rawResponse, response);
                                    // On success isLikes and the icon are flipped in the shared
                                    // item, so a rebind keeps the new state. The like count text
                                    // is not updated here.
                                    if (appraisalComment.getIsLikes() != null && appraisalComment.getIsLikes() == 1){
                                        appraisalComment.setIsLikes(2);
                                        iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.notlike_little)) ;
                                    }else {
                                        appraisalComment.setIsLikes(1);
                                        iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.likeed_little));
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        isEmpty();
    }
}
