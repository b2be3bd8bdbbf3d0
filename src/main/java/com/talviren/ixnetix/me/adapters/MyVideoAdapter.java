/*
 * Binds one ForumInfoDto video post per list row: author avatar and name, cover image, title, the
 * first parsed content text, a like icon and count, and an optional delete checkbox. A checkbox
 * tap writes the selection into the item and calls the DeleteListener. The share area opens the
 * share screen, and the row container opens the column info screen. A like tap fetches the
 * logged-in user, sends a toggle through UserHttpHelper.likeForum and, on success, flips the
 * item's like flag and count. The view is updated only if it still shows that item.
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
import com.talviren.ixnetix.me.MeUtil;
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
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVideoAdapter extends HelperRecyclerViewAdapter {
    /**
     * When true, every bound row shows its selection checkbox. The flag is read only in bindVideo,
     * so a change appears as rows are bound again.
     */
    private boolean deleteMode = false;
    /**
     * Called after each checkbox tap, once the item's selected flag already holds the new state.
     */
    private DeleteListener deleteListener;
    public MyVideoAdapter(Context context, DeleteListener listener, boolean isdelete) {
        super(context,  R.layout.item_my_video);
      deleteListener = listener;
      deleteMode = isdelete;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindVideo(holder,position,(ForumInfoDto)item);
    }

    protected void bindVideo(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, ForumInfoDto video) {
        // info is final so every listener below acts on this row's ForumInfoDto, even after the
        // holder is reused for another position.
        final ForumInfoDto info = (ForumInfoDto) getData(position);
        LinearLayout ll_share = (LinearLayout)helperRecyclerViewHolder.getView(R.id.item_video_ll_share);
        String videoImgSuffix = Temporary.getImageUrlSuffix(mContext,4);
        String headImgSuffix = Temporary.getImageUrlSuffix(mContext,3);

        final CheckBox cb = helperRecyclerViewHolder.getView(R.id.item_video_cb_delete);
        if (deleteMode)
        {
            cb.setVisibility(View.VISIBLE);
        }
        else {
            cb.setVisibility(View.GONE);
        }
        // The checked state comes from the item, not the view, so reused rows show the right
        // selection. An OnClickListener fires only on user taps, so this setChecked call does not
        // trigger onDelete.
        cb.setChecked(info.getSelected());
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setSelected(cb.isChecked());
                deleteListener.onDelete();
            }
        });

        ImageView civ_userimg = (ImageView) helperRecyclerViewHolder.getView(R.id.item_video_civ_userimg);
        ImageView iv_mainimg = (ImageView) helperRecyclerViewHolder.getView(R.id.item_video_iv_mainimg);
        if (info.getHeadImgUrl()!=null)
        {Glide.with(mContext).load(info.getHeadImgUrl()+headImgSuffix).into(civ_userimg);}
        else{Glide.with(mContext).load(R.mipmap.app_logo).into(civ_userimg);}
        Glide.with(mContext).load(info.getVideoImg()+videoImgSuffix).into(iv_mainimg);

        helperRecyclerViewHolder.setText(R.id.item_video_tv_nickname,info.getNickName());
        helperRecyclerViewHolder.setText(R.id.item_video_tv_videotitle,info.getTitle());
        // When the parsed content is empty, the description text is cleared.
        ArrayList<ColumnContentDto> contents = MeUtil.parseColumnContents(info.getContent());
        if (contents.size() > 0) {
            helperRecyclerViewHolder.setText(R.id.item_video_tv_des, contents.get(0).getContent());
        } else {
            helperRecyclerViewHolder.setText(R.id.item_video_tv_des, "");
        }

        // A null likes count shows an empty count text.
        helperRecyclerViewHolder.setText(R.id.item_video_tv_zan_count,info.getLikesCount() == null ? "" : String.valueOf(info.getLikesCount().intValue()));
        final ImageView iv_zan =(ImageView) helperRecyclerViewHolder.getView(R.id.item_video_iv_zan);
        // The tag records which item the icon currently belongs to, and the like callback compares
        // it with info before touching the view.
        iv_zan.setTag(info);
        // isLikes 1 means liked and 2 means not liked. A null value shows the not-liked icon.
        if (info.getIsLikes() != null)
        {
            if ( info.getIsLikes().intValue() == 1) {
                iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_likeed_big));
            } else {
                iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_notlike_big));
            }
        } else {
            iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_notlike_big));
        }

        final List<ColumnContentDto> list= contents;
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temporary.shareForumType is set to this item's type before the share screen
                // opens.
                Temporary.shareForumType = info.getType();
                Map<String,Object> map = new HashMap<>();
                // Here type is the Integer 2, and des falls back to an empty string when the
                // content parsed to nothing, matching the description text shown in the row.
                map.put("type",2);
                map.put("id",info.getForumId());
                map.put("title",info.getTitle());
                map.put("des",list.size() > 0 ? list.get(0).getContent() : "");
                map.put("img",info.getVideoImg());

                MeAppUtil.openShare(mContext,map);
            }
        });

        helperRecyclerViewHolder.setOnClickListener(R.id.item_video_ll_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current like state there is no way to choose the new one, so the tap
                // does nothing.
                if (info.getIsLikes() == null) {
                    return;
                }
                // The user arrives through the callback. A null user sends no request.
                AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        onUserLoaded((UserDto)data);
                    }
                    public void onUserLoaded(UserDto user){
                        if (user!=null) {
                            // The third argument is the requested state: 2 when the item is liked
                            // (1), otherwise 1.
                            UserHttpHelper.getInstance(mContext).likeForum(user.getToken(), info.getForumId(), info.getIsLikes()==1 ? 2 : 1,
                                    new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse resp) {
                                            super.onResultSuccess(rawResponse,resp);
                                            // shown becomes false when the holder was rebound to
                                            // another item while the request ran. The item is
                                            // still updated, but the view is left to the new row.
                                            boolean shown = iv_zan.getTag() == info;
                                            // Trace: isLikes 1 with count 5 becomes isLikes 2 with
                                            // count 4, and the text reads 4 if shown. A null count
                                            // returns right after the flag flip, so the count
                                            // stays null.
                                            if ( info.getIsLikes().intValue() == 1) {
                                                if (shown) iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_notlike_big));
                                                info.setIsLikes(2);
                                                if (info.getLikesCount()==null){
                                                    return;
                                                }
                                                if (shown) helperRecyclerViewHolder.setText(R.id.item_video_tv_zan_count,String.valueOf(info.getLikesCount().intValue()-1));
                                                info.setLikesCount(info.getLikesCount().intValue()-1);
                                            } else
                                            {
                                                // Only state 2 is turned into 1 here. Any other
                                                // value leaves both the item and the view unchanged.
                                                if (info.getIsLikes().intValue()==2) {
                                                    if (shown) iv_zan.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_likeed_big));
                                                    info.setIsLikes(1);
                                                    if (info.getLikesCount()==null){
                                                        return;
                                                    }
                                                    if (shown) helperRecyclerViewHolder.setText(R.id.item_video_tv_zan_count,String.valueOf(info.getLikesCount().intValue()+1));
                                                    info.setLikesCount(info.getLikesCount().intValue()+1);
                                                }
                                            }
                                        }
                                    });
                        }
                    }

                });
            }
        });

        helperRecyclerViewHolder.setOnClickListener(R.id.item_home_video_containor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> map = new HashMap<>();
                // type goes as the String "2" here, unlike the Integer in the share map. POSITON
                // carries the position captured when this row was bound.
                map.put("type", "2");
                map.put("forumId", info.getForumId());
                map.put("POSITON",position);
                MeAppUtil.openColumnInfo(mContext,map);
            }
        });

        isEmpty();
    }

    /**
     * Only stores the flag. Rows already on screen show or hide their checkboxes only when they
     * are bound again.
     */
    public void setDeleteMode(boolean isDelete)
    {
        deleteMode = isDelete;
    }
}
