/*
 * Feeds a list of strings to a drop-down list and marks one selected entry with red text and a
 * visible arrow icon. The selection lives in selectedPosition, and changing it through the setter
 * redraws all rows.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;

import java.util.List;

public class ListDropDownAdapter extends BaseAdapter {
    /**
     * -1 means no entry is selected, so every row draws in the plain style.
     */
    private int selectedPosition = -1;
    private Context context;
    private List<String> items;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    public ListDropDownAdapter(Context context,List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the index into items.
        return position;
    }


    /**
     * Reuses a recycled row's ViewHolder from its tag and inflates item_default_drop_down only
     * when no row is handed in; either way the row is rebound.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v != null){
            vh = (ViewHolder) v.getTag();
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            vh = new ViewHolder(v);
            v.setTag(vh);
        }
        bindItem(position, vh);
        return v;
    }


    static class ViewHolder{
        TextView titleText;
        ImageView arrowIcon;
        ViewHolder(View v){
            titleText = (TextView) v.findViewById(R.id.item_default_drop_down_text);
            arrowIcon = (ImageView) v.findViewById(R.id.item_default_drop_down_img);
        }
    }
    /**
     * Both branches set the colour, background and arrow, because a recycled row would otherwise
     * keep the highlight from an earlier position.
     */
    private void bindItem(int position, ViewHolder holder) {
        holder.titleText.setText(items.get(position));
        if(selectedPosition != -1 && selectedPosition==position){
            holder.titleText.setTextColor(context.getResources().getColor(R.color.main_red));
            holder.titleText.setBackgroundResource(R.color.white);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }else{
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
            holder.titleText.setBackgroundResource(R.color.white);
            holder.arrowIcon.setVisibility(View.GONE);
        }
    }
}
