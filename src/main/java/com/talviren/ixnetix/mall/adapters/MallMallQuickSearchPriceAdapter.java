/*
 * Binds price-range chips for quick search, with at most one highlighted. The highlighted row is
 * the one whose position equals selectedPosition, and -1 means none. A range starting at zero
 * reads as an upper limit only; any other range shows both ends.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.GoodsQuickSearchDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class MallMallQuickSearchPriceAdapter extends HelperRecyclerViewAdapter {

    /**
     * -1 means no chip is selected; a new value shows only after the rows are bound again.
     */
    private int  selectedPosition = -1;

    public MallMallQuickSearchPriceAdapter(Context context) {
        super(context, R.layout.item_quich_search_price);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int viewType, Object item) {
        bindPriceItem(holder, viewType, (GoodsQuickSearchDto) item);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    protected void bindPriceItem(HelperRecyclerViewHolder holder, int position, GoodsQuickSearchDto item) {
        GoodsQuickSearchDto quick = (GoodsQuickSearchDto) getData(position);

        TextView tv = (TextView) holder.getView(R.id.item_quick_search_text);
        // A minimum of 0 with a maximum of 100 gives "100以内"; a minimum of 100 with a maximum of
        // 200 gives "100~200". The doubleValue comparison also treats a zero written with decimals
        // as zero.
        if (quick.getPriceMin().doubleValue() == 0) {
            tv.setText(quick.getPriceMax() + "以内");
        } else {
            tv.setText(quick.getPriceMin() + "~" + quick.getPriceMax());
        }
        // Both -1 and a position that doesn't match fall to the unselected style; each path sets
        // both background and text colour so recycled chips lose an old highlight.
        if (selectedPosition!=-1) {
            if (selectedPosition == position) {
                tv.setBackground(mContext.getResources().getDrawable(R.drawable.circle_white));
                tv.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                tv.setBackground(mContext.getResources().getDrawable(R.drawable.circle_black));
                tv.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            tv.setBackground(mContext.getResources().getDrawable(R.drawable.circle_black));
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        isEmpty();
    }
}
