/*
 * Renders each ColumnAppraisalDetailDto as a card. The card holds remaining time, title, an
 * optional bonus, a collect toggle, up to five participant avatars, up to three item images and a
 * share action. HelperBindData casts the item and passes it to bindIdentifyItem, which resets
 * reused views, then fills them, calling getRemainingSeconds for open items. The collect button
 * first gets a logged-in user through AccountAppUtil, then calls UserHttpHelper, and on success
 * flips the item's isCollect flag and icon in place. Tapping the card opens
 * AllpeopleIdentifyInfoActivity, and the share row opens ShareActivity with the item's fields as
 * extras.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyInfoActivity;
import com.talviren.ixnetix.home.activitys.ShareActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalImgDto;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllpeopleIdentifyAdapter extends HelperRecyclerViewAdapter {

    public AllpeopleIdentifyAdapter(Context context) {
        super(context, R.layout.home_item_activity_identify);
    }

    /**
     * 自定义获取时间差
     * @param data 鉴定详细
     * @return 时间差
     */
    private long getRemainingSeconds(ColumnAppraisalDetailDto data) {
        // Parses endTime in the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone and
        // subtracts the current time. An end time already passed gives a negative count. A null or
        // unparseable string throws inside the try and falls through to return 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //创建一个日期型变量，且赋值为指定日期(此处的赋值由于是字符串不是日期，不能直接赋予)
        //首先将给定的字符串日期转换为 date类型
        Date date = null;
        String s = data.getEndTime();
        try {
            date = formatter.parse(s);
            Long a = date.getTime();
            Date date2 = new Date(System.currentTimeMillis());
            Long b = date2.getTime();
            // Integer division truncates toward zero, so 1999 ms left becomes 1 second and -1999
            // ms becomes -1. An end time 90061 seconds ahead returns 90061.
            return (a - b) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each list item must be a ColumnAppraisalDetailDto, or the cast throws ClassCastException.
     */
    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindIdentifyItem(viewHolder, position, (ColumnAppraisalDetailDto) item);
    }

    /**
     * 数据绑定
     *
     * @param viewHolder          视图控制
     * @param position            索引位置
     * @param columnAppraisalDetailDto 数据源
     */
    protected void bindIdentifyItem(HelperRecyclerViewHolder viewHolder, final int position, final ColumnAppraisalDetailDto columnAppraisalDetailDto) {
        // Reads the row through getData(position) rather than the parameter. It is final because
        // the click listeners below capture it.
        final ColumnAppraisalDetailDto identifyItem = (ColumnAppraisalDetailDto) getData(position);
        // Suffix 1 is appended to item image URLs and suffix 3 to avatar URLs. Both are computed
        // once per bind.
        String listImageUrlSuffix = Temporary.getImageUrlSuffix(mContext, 1);
        String headImageUrlSuffix = Temporary.getImageUrlSuffix(mContext, 3);
        // Both sections start hidden and are shown only when their data is present, so a recycled
        // holder does not keep the previous row's visibility.
        viewHolder.setVisible(R.id.item_allpeopleidentify_ll_joiner,false);
        viewHolder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin,false);
        // Status 1 shows a countdown and status 2 shows the ended text. For any other status the
        // time text is not set, so a recycled view keeps its earlier text.
        if (identifyItem.getStatus() == 1) {
            // 计算时间
            long c = getRemainingSeconds(identifyItem);
            // For c = 90061, hours = (90061/3600) % 24 = 25 % 24 = 1 and days = 25 / 24 = 1,
            // giving "距结束剩1天1小时". Any c below 3600, including a negative one, gets the
            // under-one-hour text.
            long hours = (c / 60 / 60) % 24;
            long days = (c / 60 / 60) / 24;
            if (c >= 3600) {
                viewHolder.setText(R.id.item_allpeopleidentify_tv_resttime, "距结束剩" + days + "天" + hours + "小时");
            } else {
                viewHolder.setText(R.id.item_allpeopleidentify_tv_resttime, "距结束不足一小时");
            }
        } else if (identifyItem.getStatus() == 2) {
            viewHolder.setText(R.id.item_allpeopleidentify_tv_resttime, "已结束");
        }
        // Passes the appraisal id and the adapter position to the detail screen.
        viewHolder.setOnClickListener(R.id.ll_allpeople_identify_item_containor,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AllpeopleIdentifyInfoActivity.class);
                intent.putExtra("APPRAISALID",identifyItem.getAppraisalId());
                intent.putExtra("POSITION",position);
                mContext.startActivity(intent);
            }
        });
        viewHolder.setText(R.id.item_allpeopleidentify_tv_title,identifyItem.getTitle());
        // The bonus row shows only for a non-null, non-zero bonus. doubleValue formatting turns a
        // bonus of 10 into "悬赏金¥10.0".
        if (identifyItem.getBonus() != null){
            viewHolder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin,true);
            viewHolder.setText(R.id.item_allpeopleidentify_tv_xuanshangjin,"悬赏金¥"+identifyItem.getBonus().doubleValue());
            if (identifyItem.getBonus().doubleValue() == 0){
                viewHolder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin,false);
            }
        } else {
            viewHolder.setVisible(R.id.item_allpeopleidentify_rl_xuanshangjin,false);
        }
        final ImageView iv_collect = (ImageView) viewHolder.getView(R.id.item_allpeopleidentify_tv_collect);
        // Only isCollect == 1 counts as collected, and any other value shows the not-collected
        // icon.
        if (identifyItem.getIsCollect() == 1){
            iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.home_collected));
        }else {
            iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.home_notcollected));
        }
        iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceGetLoginUser supplies the user. When it returns null, no request is sent
                // and nothing changes.
                AccountAppUtil.forceGetLoginUser(mContext,new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        if (data != null){
                            // The action argument is 2 when the item is currently collected and 1
                            // otherwise, so each tap asks the server for the opposite state.
                            UserHttpHelper.getInstance(mContext).collectForum(data.getToken(), identifyItem.getAppraisalId(), identifyItem.getIsCollect() == 1 ? 2 : 1, 5, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                    super.onResultSuccess(rawResponse, response);
                                    // On success the flag in the shared list item is flipped along
                                    // with the icon, so later rebinds and the next tap see the new
                                    // state.
                                    if (identifyItem.getIsCollect() == 1){
                                        iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.home_notcollected));
                                        identifyItem.setIsCollect(2);
                                    }else {
                                        iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.home_collected));
                                        identifyItem.setIsCollect(1);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        // The nested checks show the first n avatars for n up to five and hide the rest. A list of
        // 3 shows avatars 1 to 3 and hides 4 and 5, and entries past the fifth are ignored. A null
        // list leaves the joiner row hidden by the reset above, and an empty list hides it
        // explicitly.
        List<String> list_headImg = identifyItem.getHeadImgUrls();
        CircleImageView identify_headerImg1 = (CircleImageView) viewHolder.getView(R.id.item_allpeopleidentify_headerimg1);
        CircleImageView identify_headerImg2 = (CircleImageView) viewHolder.getView(R.id.item_allpeopleidentify_headerimg2);
        CircleImageView identify_headerImg3 = (CircleImageView) viewHolder.getView(R.id.item_allpeopleidentify_headerimg3);
        CircleImageView identify_headerImg4 = (CircleImageView) viewHolder.getView(R.id.item_allpeopleidentify_headerimg4);
        CircleImageView identify_headerImg5 = (CircleImageView) viewHolder.getView(R.id.item_allpeopleidentify_headerimg5);
        if (list_headImg != null){
            if (list_headImg.size() > 0){
                viewHolder.setVisible(R.id.item_allpeopleidentify_ll_joiner,true);
                viewHolder.setVisible(R.id.item_allpeopleidentify_tv_joiner,true);
                viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg1, true);
                // headImageUrlSuffix is appended after each URL.
                Glide.with(mContext).load(list_headImg.get(0) + headImageUrlSuffix).into(identify_headerImg1);
                if (list_headImg.size() > 1){
                    viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg2, true);
                    Glide.with(mContext).load(list_headImg.get(1) + headImageUrlSuffix).into(identify_headerImg2);
                    if (list_headImg.size() > 2){
                        viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg3, true);
                        Glide.with(mContext).load(list_headImg.get(2) + headImageUrlSuffix).into(identify_headerImg3);
                        if (list_headImg.size() > 3){
                            viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg4, true);
                            Glide.with(mContext).load(list_headImg.get(3) + headImageUrlSuffix).into(identify_headerImg4);
                            if (list_headImg.size() > 4){
                                viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg5, true);
                                Glide.with(mContext).load(list_headImg.get(4) + headImageUrlSuffix).into(identify_headerImg5);
                            }else {
                                viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                            }
                        }else {
                            viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg4, false);
                            viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                        }
                    }else {
                        viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg3, false);
                        viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg4, false);
                        viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                    }
                }else {
                    viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg2, false);
                    viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg3, false);
                    viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg4, false);
                    viewHolder.setVisible(R.id.item_allpeopleidentify_headerimg5, false);
                }
            } else{
                viewHolder.setVisible(R.id.item_allpeopleidentify_ll_joiner,false);
            }
        }
        ImageView img_first = (ImageView) viewHolder.getView(R.id.item_allpeopleidentify_iv_img1);
        ImageView img_senond = (ImageView) viewHolder.getView(R.id.item_allpeopleidentify_iv_img2);
        ImageView img_third = (ImageView) viewHolder.getView(R.id.item_allpeopleidentify_iv_img3);
        final List<AppraisalImgDto> appraisalImgDtos = identifyItem.getImgDtos();
        // Collects the image URLs in order. A null image list leaves this list empty, so no image
        // is shown.
        ArrayList<String> imgdatas = new ArrayList<>();
        if (appraisalImgDtos != null){
            for (AppraisalImgDto data : appraisalImgDtos) {
                imgdatas.add(data.getImgUrl());
            }
        }
        // INVISIBLE, unlike GONE, keeps each slot's space, so the row layout stays the same
        // whether 0 or 3 images are present.
        img_first.setVisibility(View.INVISIBLE);
        img_senond.setVisibility(View.INVISIBLE);
        img_third.setVisibility(View.INVISIBLE);
        // Shows up to three images in order. With two URLs the first two slots show and the third
        // stays invisible.
        if (imgdatas !=null && imgdatas.size() > 0){
            img_first.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(imgdatas.get(0) + listImageUrlSuffix).into(img_first);
            if (imgdatas.size() > 1){
                img_senond.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(imgdatas.get(1) + listImageUrlSuffix).into(img_senond);
                if (imgdatas.size() > 2){
                    img_third.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(imgdatas.get(2) + listImageUrlSuffix).into(img_third);
                }
            }
        }
        // The share screen receives the module type 3, id and title, with a null content sent as
        // an empty string.
        viewHolder.setOnClickListener(R.id.item_allpeopleidentify_ll_share,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("type", 3);//自定义类型，用户判断是什么模块的分享
                intent.putExtra("id", identifyItem.getAppraisalId());//各模块ID
                intent.putExtra("title", identifyItem.getTitle());//各模块标题
                intent.putExtra("des", identifyItem.getContent()!=null?identifyItem.getContent():"");//各模块内容（选填）
                // The thumbnail is the raw URL of the first image without the list suffix, and it
                // is omitted when there are no images.
                if (appraisalImgDtos!=null&&appraisalImgDtos.size()>0){
                    intent.putExtra("img",appraisalImgDtos.get(0).getImgUrl());//各模块缩略图
                }
                mContext.startActivity(intent);
            }
        });
    }
}
