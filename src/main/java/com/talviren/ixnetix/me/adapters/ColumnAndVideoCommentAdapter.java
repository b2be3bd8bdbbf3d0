/*
 * Binds a user's MyForumCommentDto comments into layout_item_goodscomment rows for the content
 * kind given as contentType. Each comment's content field holds a JSON array of blocks, which
 * parseContents turns into ColumnContentDto entries. The first type 1 block gives the description,
 * and type 2 blocks give image URLs. For "3" the first image is shown, and for "4" the video cover
 * is shown; each URL has a suffix from Temporary.getImageUrlSuffix appended.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.MyForumCommentDto;
import com.ixnetix.lib.common.global.Temporary;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.ArrayList;

public class ColumnAndVideoCommentAdapter extends HelperRecyclerViewAdapter {


    /**
     * Compared with equals on every bind, so it must not be null.
     */
    private final String contentType;

    public ColumnAndVideoCommentAdapter(Context mContext,String contentType) {
        super(mContext, R.layout.layout_item_goodscomment);
        this.contentType = contentType;
    }

    public static ArrayList<ColumnContentDto> parseContents(String result) {
        ArrayList<ColumnContentDto> dtos = new ArrayList<>();

        try {

            Gson gson = new Gson();
            // The whole input must parse as a JSON array, and each element is mapped to
            // ColumnContentDto with Gson.
            JsonArray array = new JsonParser().parse(result).getAsJsonArray();

            for (JsonElement element : array) {
                ColumnContentDto contentDto = gson.fromJson(element, ColumnContentDto.class);
                dtos.add(contentDto);
            }
        } catch (Exception e) {

            // Any exception is printed and the list built so far is returned, so an error at the
            // third element still yields the first two entries.
            e.printStackTrace();
        }

        return dtos;
    }


    @Override
    protected void HelperBindData(  HelperRecyclerViewHolder viewHolder,  int position,  Object itemData) {
        MyForumCommentDto comment = (MyForumCommentDto) itemData;
        bindComment(viewHolder,position,comment);

    }


    protected void bindComment(HelperRecyclerViewHolder viewHolder, int position, MyForumCommentDto itemData) {
        final MyForumCommentDto comment = (MyForumCommentDto) getData(position);

        String imgSuffix = Temporary.getImageUrlSuffix(mContext,1);

        // The delete checkbox of the shared layout is hidden for these rows.
        viewHolder.setVisible(R.id.item_my_comment_goods_cb_delete,false);
        viewHolder.setText(R.id.item_goods_comment_tv_content,comment.getCommentContent());
        viewHolder.setText(R.id.item_goods_comment_tv_title,comment.getTitle());

        ImageView ivGoodsImg = viewHolder.getView(R.id.item_goods_comment_iv_img);

        ArrayList<ColumnContentDto> dtos = parseContents(comment.getContent());

        for (ColumnContentDto dto: dtos){
            // Only the first type 1 block sets the description, and later ones are ignored.
            if (dto.getType()==1){
                viewHolder.setText(R.id.item_goods_comment_tv_des,dto.getContent());
                break;
            }
        }
        ArrayList<String> imgs = new ArrayList<>();
        for (ColumnContentDto dto: dtos){
            if (dto.getType()==2){
                imgs.add(dto.getImgUrl());
            }
        }

            // For "3" the image loads only when the content has at least one type 2 entry. The
            // getImageUrlSuffix value is appended after the URL.
            if (contentType.equals("3") && !imgs.isEmpty()){
                //设置图片
                Glide.with(mContext)
                        .load(imgs.get(0)+imgSuffix)
                        .into(ivGoodsImg);
            }


        // For "4" the cover comes from getVideoImg, not from the parsed blocks.
        if (contentType.equals("4")){
            //设置视频封面
            Glide.with(mContext)
                    .load(comment.getVideoImg()+imgSuffix)
                    .into(ivGoodsImg);
        }


    }
}
