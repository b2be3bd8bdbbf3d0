/*
 * Binds a goods' comments to a RecyclerView list on the HelperRecyclerViewAdapter base, one
 * item_goodsinfo_comment row per comment.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.GoodsCommentDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

/**
 * A goods' comments, one row each; the callers put each comment's replies right after it.
 */
public class GoodsinfoCommentAdapter extends HelperRecyclerViewAdapter<GoodsCommentDto> {

    public GoodsinfoCommentAdapter(Context context) {
        // The base adapter inflates this layout for every row.
        super(context, R.layout.item_goodsinfo_comment);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, GoodsCommentDto comment) {
        // Only the comment's content text is bound; its other fields are not shown in the row.
        viewHolder.setText(R.id.item_goodsinfo_comment_tv_content, comment.getContent());
    }
}
