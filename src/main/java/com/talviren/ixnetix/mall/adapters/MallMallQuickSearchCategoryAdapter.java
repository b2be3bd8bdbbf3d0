/*
 * Binds category chips for quick search. A row counts as selected when the selected list holds its
 * position as a decimal string; selected chips get a white background with black text, all others
 * a black background with white text. The list is shared by reference through the getter and the
 * setter, so edits to it or a replacement list take effect on the next bind.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.ArrayList;

public class MallMallQuickSearchCategoryAdapter extends HelperRecyclerViewAdapter {

    /**
     * Positions as strings, for example "2" marks the third row; a null or empty list means
     * nothing is selected.
     */
    private ArrayList<String> selected;

    public MallMallQuickSearchCategoryAdapter(Context context,ArrayList<String> selected) {
        super(context, R.layout.item_quich_search_price);
        this.selected = selected;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int viewType, Object item) {
        bindCategory(holder, viewType, (GoodsCategoryDto) item);

    }

    public ArrayList<String> getSelected() {
        return selected;
    }

    protected void bindCategory(HelperRecyclerViewHolder holder, int position, GoodsCategoryDto item) {
        GoodsCategoryDto category = (GoodsCategoryDto) getData(position);

        TextView tv = (TextView) holder.getView(R.id.item_quick_search_text);
        tv.setText(category.getName());

        // ""+position turns 2 into "2", and contains matches by equals, so "02" would not select
        // row 2. Both branches set the style so a recycled chip loses its old highlight.
        if (selected!=null&&selected.size()>0&&selected.contains(""+position)) {

            tv.setBackground(mContext.getResources().getDrawable(R.drawable.circle_white));
            tv.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {

            tv.setBackground(mContext.getResources().getDrawable(R.drawable.circle_black));
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
        }


        isEmpty();
    }


    public void setSelected(ArrayList<String> selected) {
        this.selected = selected;
    }
}
