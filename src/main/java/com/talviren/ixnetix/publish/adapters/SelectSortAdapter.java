/*
 * Binds a list of goods categories, showing each name and its sort value and colouring rows by
 * state. The row at selectedIndex gets the highlight text and background colours, and every other
 * row gets the plain ones. A row whose child categories include an id from selectedCategoryIds
 * also gets a distinct title colour. Both setters only store the new value, so the caller has to
 * refresh the list for rows to repaint.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.ArrayList;

public class SelectSortAdapter extends HelperRecyclerViewAdapter {

    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex;
    /**
     * Kept as the caller's list, not a copy, so ids the caller adds show up at the next bind.
     */
    private ArrayList<Integer> selectedCategoryIds;

    public SelectSortAdapter(Context context, int selectedIndex, ArrayList<Integer> selectedCategoryIds) {
        super(context, R.layout.select_sort_item);
        this.selectedCategoryIds =selectedCategoryIds;
        this.selectedIndex=selectedIndex;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object item) {
        bindSortItem(viewHolder,position, (GoodsCategoryDto) item);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    protected void bindSortItem(HelperRecyclerViewHolder viewHolder, int position, GoodsCategoryDto itemBean) {
        GoodsCategoryDto bean = (GoodsCategoryDto) getData(position);
        TextView title = (TextView) viewHolder.getView(R.id.mall_sort_item_text);
        TextView count = (TextView) viewHolder.getView(R.id.mall_sort_item_count);
        if (selectedIndex == position && selectedIndex!=-1) {
            title.setTextColor(Color.parseColor("#000000"));
            count.setTextColor(Color.parseColor("#000000"));
            viewHolder.setBackgroundColor(R.id.mall_sort_item_rl, Color.parseColor("#F5F5F5"));
        } else {
            title.setTextColor(Color.parseColor("#8C8C8C"));
            count.setTextColor(Color.parseColor("#8C8C8C"));
            viewHolder.setBackgroundColor(R.id.mall_sort_item_rl, Color.parseColor("#FFFFFF"));
        }
        viewHolder.setText(R.id.mall_sort_item_text, bean.getName());
        viewHolder.setText(R.id.mall_sort_item_count,bean.getSort()+"");
        // Runs after the selection colours, so a matching child overrides the title colour even on
        // the highlighted row; the count keeps its colour.
        for (GoodsCategoryDto categoryDto : (bean).getChildList()) {
            if (selectedCategoryIds.contains(categoryDto.getCategoryId())) {
                title.setTextColor(Color.parseColor("#e51c23"));
            }
        }
        isEmpty();

    }

    public void setSelectedCategoryIds(ArrayList<Integer> selectedCategoryIds) {
        this.selectedCategoryIds = selectedCategoryIds;
    }
}
