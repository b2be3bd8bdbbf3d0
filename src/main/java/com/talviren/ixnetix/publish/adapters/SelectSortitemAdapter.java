/*
 * Binds the child categories of a goods category as cells with an image, a name and a selection
 * mark. A cell shows its image and name only when both are non-empty. The mark is visible exactly
 * when the category id is in selectedIds, which is the caller's list held by reference.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.List;

public class SelectSortitemAdapter extends HelperRecyclerViewAdapter {

    private List<Integer> selectedIds;

    public SelectSortitemAdapter(Context context, List<Integer> selectedIds) {
        super(context, R.layout.select_sortitem_item);
        this.selectedIds = selectedIds;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindSortitemItem(viewHolder,position, (GoodsCategoryDto) item);
    }

    protected void bindSortitemItem(final HelperRecyclerViewHolder viewHolder, int position, final GoodsCategoryDto itemBean) {
        final GoodsCategoryDto bean = (GoodsCategoryDto) getData(position);
        ImageView iv = (ImageView) viewHolder.getView(R.id.mall_sortitem_item_iv);
        if (!bean.getImgUrl().equals("") && !bean.getName().equals("")) {
            // The override makes Glide decode the cell image at 88 by 88 pixels.
            Glide.with(mContext).load(bean.getImgUrl()).override(88, 88).into(iv);
            viewHolder.setText(R.id.mall_sortitem_item_tv, bean.getName());
        } else {
            // Loading null clears any image a recycled cell still showed, and the name is blanked,
            // so a cell lacking either field renders empty.
            Glide.with(mContext).load((String) null).into(iv);
            viewHolder.setText(R.id.mall_sortitem_item_tv, "");
        }
        if (selectedIds.contains(bean.getCategoryId())) {
            viewHolder.setVisible(R.id.mall_sortitem_item_iv_selected, true);
        } else {
            viewHolder.setVisible(R.id.mall_sortitem_item_iv_selected, false);
        }
    }
}
