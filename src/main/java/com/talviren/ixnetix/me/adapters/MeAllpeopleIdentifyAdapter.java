/*
 * Binds each appraisal entry of a list to a row showing its title, time left or ended state,
 * bonus, collect icon, up to five participant avatars and up to three item photos. bindItem reads
 * the row's ColumnAppraisalDetailDto, fills the views and attaches click handlers. These handlers
 * open the appraisal detail, open sharing, toggle collection over HTTP after a login check, or
 * mark the row for deletion. The selected and collected flags are written back onto the item
 * object, so later binds of the same position show the updated state. The editMode field, set at
 * construction or through setEditMode, decides on each bind whether the delete checkbox is shown.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalImgDto;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeAllpeopleIdentifyAdapter extends HelperRecyclerViewAdapter {

    /**
     * Told through onDelete each time an ended appraisal's selection flag changes, so the owner
     * can react to the new selection.
     */
    private DeleteListener deleteListener;

    /**
     * When true, the delete checkbox is made visible on each row as it is bound; it is read only
     * during binding.
     */
    private boolean editMode;

    public MeAllpeopleIdentifyAdapter(Context context, DeleteListener deleteListener, boolean editMode) {
        super(context, R.layout.me_item_identify);
        this.deleteListener = deleteListener;
        this.editMode = editMode;
    }

    // Seconds left until the item's end time; 0 if the time cannot be parsed
    private long getRemainingSeconds(ColumnAppraisalDetailDto item) {

        // A new formatter is built on each call and uses the device's default time zone, so the
        // end time must match this exact pattern. A null end time also lands in the catch block
        // and gives 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str=item.getEndTime();
        long finalSeconds=0;
        try {
            long date = simpleDateFormat.parse(str).getTime();
            long l = new Date(System.currentTimeMillis()).getTime();
            // The millisecond difference is divided by 1000 and truncated toward zero, so an end
            // time already passed gives a negative number.
            finalSeconds = (new Long(date)-new Long(l))/1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalSeconds;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object o) {
        // The object from the base adapter is cast to ColumnAppraisalDetailDto, so the list must
        // hold only that type or a ClassCastException is thrown.
        this.bindItem(holder, position, (ColumnAppraisalDetailDto) o);
    }

    protected void bindItem(HelperRecyclerViewHolder holder, final int position, ColumnAppraisalDetailDto data){
            // The item is fetched again with getData(position) and the data argument goes unused.
            // It is final so the click handlers below can capture it.
            final ColumnAppraisalDetailDto item = (ColumnAppraisalDetailDto) getData(position);

            // Suffixes appended to image URLs: the one for type 1 goes on item photos and the one
            // for type 3 goes on avatars.
            final String allpeopleImageParam = Temporary.getImageUrlSuffix(mContext, 1);
            final String listHeaderImageParam = Temporary.getImageUrlSuffix(mContext, 3);

            final CheckBox cbDelete = (CheckBox) holder.getView(R.id.item_allpeopleidentify_cb_delete);
            if (editMode) {
                cbDelete.setVisibility(View.VISIBLE);
            } else {
                cbDelete.setVisibility(View.GONE);
            }
            // The checkbox is restored from the item's stored flag because a recycled row may
            // still show another item's state.
            cbDelete.setChecked(item.getSelected());

            // Both areas start hidden and are shown again below only when avatars or a nonzero
            // bonus exist. With a null avatar list, the joiner area stays hidden.
            holder.setVisible(R.id.item_allpeopleidentify_ll_joiner, false);
            holder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin, false);

            if(item.getStatus()==1){
                // Example: 90061 seconds gives day = 90061/3600/24 = 1 and hour = 25 % 24 = 1, so
                // the text reads "1天1小时". Anything under 3600 seconds takes the under-one-hour
                // text, including negative values and the 0 returned on a parse failure. Statuses
                // other than 1 and 2 leave this text view unchanged.
                long temp= getRemainingSeconds(item);
                long hour=(temp)/60/60%24;
                long day=(temp)/60/60/24;
                if(temp>=60*60){
                    holder.setText(R.id.item_allpeopleidentify_tv_resttime, "距结束剩" + day+ "天" + hour + "小时");
                }else {
                    holder.setText(R.id.item_allpeopleidentify_tv_resttime, "距结束不足一小时");
                }
            }else if(item.getStatus()==2){
                holder.setText(R.id.item_allpeopleidentify_tv_resttime, "已结束");
            }


            cbDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only ended appraisals (status 2) can be selected. For others a toast is
                    // shown and the box is unchecked again, so their selection flag is not set
                    // here.
                    if(item.getStatus()==2) {
                        item.setSelected(cbDelete.isChecked());
                        // Called after the flag is stored so the listener sees the updated
                        // selection.
                        deleteListener.onDelete();
                    }else {
                        ToastUtil.show(mContext.getApplicationContext(),"鉴定未完成，不可删除");
                        cbDelete.setChecked(false);
                    }
                }
            });

            holder.setOnClickListener(R.id.ll_allpeople_identify_item_containor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the appraisal id and this row's adapter position
                    // under these fixed keys.
                    Map map=new HashMap();
                    map.put("APPRAISALID", item.getAppraisalId());
                    map.put("POSITION",position);
                    MeAppUtil.openApprisalInfo(mContext, map);
                }
            });
            holder.setText(R.id.item_allpeopleidentify_tv_title, item.getTitle());

            // The bonus area shows only when the bonus is non-null and its double value is not
            // zero. For example, a bonus of 12.5 shows "悬赏金¥12.5".
            if(item.getBonus()!=null){
                holder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin, true);
                holder.setText(R.id.item_allpeopleidentify_tv_xuanshangjin, "悬赏金¥" + item.getBonus().doubleValue());
                if (item.getBonus().doubleValue() == 0) {
                    holder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin, false);
                }
            }else {
                holder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin, false);
            }

            ImageView iv_collect= (ImageView) holder.getView(R.id.item_allpeopleidentify_tv_collect);
            // An isCollect value of 1 means collected; any other value shows the not-collected
            // icon.
            if(item.getIsCollect()==1){
                iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_collected));
            }else {
                iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_notcollected));
            }
            iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // forceGetLoginUser returns its data through onAppResult, which casts it and
                    // forwards it to onUserResult. A null user ends the tap without sending a
                    // request.
                    AccountAppUtil.forceGetLoginUser(mContext, new OnAppResultCallback() {

                        public void onUserResult(UserDto user) {
                            if (user == null) {
                                return;
                            }
                            // Action 2 is chosen when the item is currently collected and 1
                            // otherwise. The choice is fixed at tap time and captured for the
                            // response handler.
                            final int action = (item.getIsCollect()==1)?2:1;
                            UserHttpHelper.getInstance(mContext).collectForum(user.getToken(), item.getAppraisalId(),
                                    action,
                                    5,
                                    new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,  mContext) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                            // The base callback's success handling runs first,
                                            // then the icon and flag are updated.
                                            super.onResultSuccess(rawResponse, result);
                                            // The flag and icon follow the action that this
                                            // request sent, not the flag's value on arrival.
                                            if(action==2){
                                                ((ImageView)view).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_notcollected));
                                                item.setIsCollect(2);
                                            }else {
                                                ((ImageView)view).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.me_collected));
                                                item.setIsCollect(1);
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onAppResult(Object data) {
                            onUserResult((UserDto) data);
                        }

                    });
                    }
            });

            // With n avatar URLs, the first min(n, 5) slots load URL plus avatar suffix and the
            // remaining slots are hidden. For example, three URLs show slots 1–3 and hide 4 and 5.
            // URLs past the fifth are ignored, and an empty list hides the whole joiner area.
            List<String> headImgUrls = item.getHeadImgUrls();
            CircleImageView img1 = (CircleImageView) holder.getView(R.id.item_allpeopleidentify_headerimg1);
            CircleImageView img2 = (CircleImageView) holder.getView(R.id.item_allpeopleidentify_headerimg2);
            CircleImageView img3 = (CircleImageView) holder.getView(R.id.item_allpeopleidentify_headerimg3);
            CircleImageView img4 = (CircleImageView) holder.getView(R.id.item_allpeopleidentify_headerimg4);
            CircleImageView img5 = (CircleImageView) holder.getView(R.id.item_allpeopleidentify_headerimg5);

            if (headImgUrls != null) {
                if (headImgUrls.size() > 0) {
                    holder.setVisible(R.id.item_allpeopleidentify_ll_joiner, true);
                    holder.setVisible(R.id.item_allpeopleidentify_tv_joiner, true);
                    holder.setVisible(R.id.item_allpeopleidentify_headerimg1, true);
                    Glide.with(mContext)
                            .load(headImgUrls.get(0) + listHeaderImageParam)
                            .into(img1);
                    if (headImgUrls.size() > 1) {
                        holder.setVisible(R.id.item_allpeopleidentify_headerimg2, true);
                        Glide.with(mContext)
                                .load(headImgUrls.get(1) + listHeaderImageParam)
                                .into(img2);
                        if (headImgUrls.size() > 2) {
                            holder.setVisible(R.id.item_allpeopleidentify_headerimg3, true);
                            Glide.with(mContext)
                                    .load(headImgUrls.get(2) + listHeaderImageParam)
                                    .into(img3);
                            if (headImgUrls.size() > 3) {
                                holder.setVisible(R.id.item_allpeopleidentify_headerimg4, true);
                                Glide.with(mContext)
                                        .load(headImgUrls.get(3) + listHeaderImageParam)
                                        .into(img4);
                                if (headImgUrls.size() > 4) {
                                    holder.setVisible(R.id.item_allpeopleidentify_headerimg5, true);
                                    Glide.with(mContext)
                                            .load(headImgUrls.get(4) + listHeaderImageParam)
                                            .into(img5);
                                } else {
                                    holder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                                }
                            } else {
                                holder.setVisible(R.id.item_allpeopleidentify_headerimg4, false);
                                holder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                            }
                        } else {
                            holder.setVisible(R.id.item_allpeopleidentify_headerimg3, false);
                            holder.setVisible(R.id.item_allpeopleidentify_headerimg4, false);
                            holder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                        }
                    } else {
                        holder.setVisible(R.id.item_allpeopleidentify_headerimg2, false);
                        holder.setVisible(R.id.item_allpeopleidentify_headerimg3, false);
                        holder.setVisible(R.id.item_allpeopleidentify_headerimg4, false);
                        holder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                    }
                } else {
                    holder.setVisible(R.id.item_allpeopleidentify_ll_joiner, false);
                }
            }

            ImageView imgImg1 = (ImageView) holder.getView(R.id.item_allpeopleidentify_iv_img1);
            ImageView imgImg2 = (ImageView) holder.getView(R.id.item_allpeopleidentify_iv_img2);
            ImageView imgImg3 = (ImageView) holder.getView(R.id.item_allpeopleidentify_iv_img3);

            final List<AppraisalImgDto> imgDtos = item.getImgDtos();

            // Photo URLs are copied out of imgDtos in order. A null imgDtos leaves this list
            // empty, so all three photo slots stay hidden.
            List<String> imgs=new ArrayList<String>();
            if(imgDtos!=null){
                for(AppraisalImgDto dto:imgDtos){
                    imgs.add(dto.getImgUrl());
                }
            }

            // All three slots are reset on every bind, then up to three are shown in list order.
            // INVISIBLE rather than GONE keeps their space in the layout.
            imgImg1.setVisibility(View.INVISIBLE);
            imgImg2.setVisibility(View.INVISIBLE);
            imgImg3.setVisibility(View.INVISIBLE);

            if (imgs != null) {
                if (imgs.size() > 0) {
                    imgImg1.setVisibility(View.VISIBLE);
                    Glide.with(mContext)
                            .load(imgs.get(0) + allpeopleImageParam)
                            .into(imgImg1);
                    if (imgs.size() > 1) {
                        imgImg2.setVisibility(View.VISIBLE);
                        Glide.with(mContext)
                                .load(imgs.get(1) + allpeopleImageParam)
                                .into(imgImg2);
                        if (imgs.size() > 2) {
                            imgImg3.setVisibility(View.VISIBLE);
                            Glide.with(mContext)
                                    .load(imgs.get(2) + allpeopleImageParam)
                                    .into(imgImg3);
                        }
                    }
                }
            }
            holder.setOnClickListener(R.id.item_allpeopleidentify_ll_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share payload: type 3, the appraisal id, the title, the content (or an empty
                    // string when it is null), and the first photo's URL only when a photo exists.
                    Map map=new HashMap();
                    map.put("type",3);
                    map.put("id",item.getAppraisalId());
                    map.put("title", item.getTitle());
                    map.put("des",(item.getContent()!=null)?item.getContent():"");
                    if(imgDtos!=null&&imgDtos.size()>0){
                        map.put("img",imgDtos.get(0).getImgUrl());
                    }
                    MeAppUtil.openShare(mContext, map);
                }
            });
    }

    /**
     * Only stores the flag. Rows already on screen keep their checkbox visibility until they are
     * bound again.
     */
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }
}
