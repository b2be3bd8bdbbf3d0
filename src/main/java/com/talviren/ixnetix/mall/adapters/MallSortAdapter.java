/*
 * Draws one row per GoodsCategoryDto with its name and child count, highlighting the row whose
 * position equals selectedPosition.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class MallSortAdapter extends HelperRecyclerViewAdapter {

    /**
     * Index of the highlighted row. It starts at 0 so the first category is highlighted before any
     * call, and -1 highlights none.
     */
    private int selectedPosition = 0;

    public MallSortAdapter(Context context) {
        super(context, R.layout.mall_sort_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object data) {
        GoodsCategoryDto categoryDto = (GoodsCategoryDto) data;
        bindCategory(holder,position,categoryDto);
    }

    /**
     * Only stores the index; rows already on screen keep their old colours until they are rebound,
     * for example after notifyDataSetChanged.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
    }
    protected void bindCategory(HelperRecyclerViewHolder holder,
                                int position,
                                GoodsCategoryDto data){
        GoodsCategoryDto categoryDto = (GoodsCategoryDto) getData(position);
        TextView mall_sort_item_text = holder.getView(R.id.mall_sort_item_text);
        TextView mall_sort_item_count = holder.getView(R.id.mall_sort_item_count);
        // Both branches set the text colours and the background, so a recycled row that was
        // highlighted is reset to grey on white.
        if(selectedPosition == position && selectedPosition != -1){
            mall_sort_item_text.setTextColor(Color.parseColor("#000000"));
            mall_sort_item_count.setTextColor(Color.parseColor("#000000"));
            holder.setBackgroundColor(R.id.mall_sort_item_rl,Color.parseColor("#F5F5F5"));
        }else{

            mall_sort_item_text.setTextColor(Color.parseColor("#8C8C8C"));
            mall_sort_item_count.setTextColor(Color.parseColor("#8C8C8C"));
            holder.setBackgroundColor(R.id.mall_sort_item_rl,Color.parseColor("#FFFFFF"));
        }


        mall_sort_item_text.setText(categoryDto.getName() == null ? "":categoryDto.getName());
        // The count is the child list's size, for example 3 for three subcategories, and is blank
        // when the list is null.
        mall_sort_item_count.setText(categoryDto.getChildList() == null ? "" : String.valueOf(categoryDto.getChildList().size()));

        categoryDto.getChildList();
        isEmpty();

    }
}
