/*
 * Binds goods comments into layout_item_goodscomment rows, each with an optional selection
 * checkbox. Each row shows the content, goods name and description, and loads the goods image with
 * a suffix from Temporary.getImageUrlSuffix appended. A checkbox click stores its state on the
 * GoodsCommentDto and then calls deleteListener.onDelete. The selection is therefore kept in the
 * data, not in the recycled views.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.GoodsCommentDto;
import com.ixnetix.lib.common.global.Temporary;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class GoodsCommentAdapter extends HelperRecyclerViewAdapter {

    private boolean deletable = false;
    private final String tag;
    private DeleteListener deleteListener = null;

    public GoodsCommentAdapter(Context mContext, String tag, DeleteListener deleteListener, boolean deletable) {
        super(mContext, R.layout.layout_item_goodscomment);
        this.tag = tag;
        this.deleteListener = deleteListener;
        this.deletable = deletable;
    }


    @Override
    protected void HelperBindData(  HelperRecyclerViewHolder viewHolder,  int position,  Object itemData) {
        GoodsCommentDto comment = (GoodsCommentDto) itemData;
        bindGoodsComment(viewHolder,position,comment);

    }


    protected void bindGoodsComment(HelperRecyclerViewHolder viewHolder, int position, GoodsCommentDto itemData) {
        final GoodsCommentDto comment = (GoodsCommentDto) getData(position);

        String imgSuffix = Temporary.getImageUrlSuffix(mContext,2);

        CheckBox cbDelete = viewHolder.getView(R.id.item_my_comment_goods_cb_delete);
        // deletable is read at bind time. deleteListener must be non-null whenever the box is
        // visible and can be clicked.
        cbDelete.setVisibility(deletable?View.VISIBLE:View.GONE);
        // The listener is set before the checked state is restored below. setChecked does not fire
        // an OnClickListener, so restoring the state does not call onDelete; only a user click
        // does.
        cbDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment.setSelect(cbDelete.isChecked());
                deleteListener.onDelete();

            }
        });
        //恢复该条目的选中状态
        cbDelete.setChecked(comment.getSelect());
        viewHolder.setText(R.id.item_goods_comment_tv_content,comment.getContent());
        viewHolder.setText(R.id.item_goods_comment_tv_title,comment.getGoodsName());
        viewHolder.setText(R.id.item_goods_comment_tv_des,comment.getDescprition());

        ImageView ivGoodsImg = viewHolder.getView(R.id.item_goods_comment_iv_img);
        //设置商品图片
        Glide.with(mContext)
                .load(comment.getMainUrl()+imgSuffix)
                .into(ivGoodsImg);
    }

    /**
     * Does not refresh the list itself, so visible rows show or hide their checkbox only when they
     * are bound again, for example after notifyDataSetChanged.
     */
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
