/*
 * Shows a strip of forum column covers and opens the chosen column when one is tapped. It extends
 * RecyclerView.Adapter directly: onCreateViewHolder and onBindViewHolder forward to the public
 * inflateViewHolder and bindViewHolder. getItemCount reads the list passed to the constructor.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.MallAppUtil;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.rpc.model.ForumColumnDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedColumnAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied. The caller must notify the adapter after changing it, and it
     * must be non-null because getItemCount reads its size.
     */
    private List<ForumColumnDto> columns;
    private Context context;

    public SelectedColumnAdapter(List<ForumColumnDto> columns, Context context) {
        this.columns = columns;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only creator of holders and ignores
        // viewType.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_horizen_recyler, parent, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        final ForumColumnDto column = columns.get(position);
        Glide.with(context).load(column.getCoverImgUrl()).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The column id and name travel under the COLUMNID and NAME keys to
                // MallAppUtil.enterSelectedColumn.
                Map<String, Object> map = new HashMap<>();
                map.put("COLUMNID", column.getColumnId());
                map.put("NAME", column.getName());
                MallAppUtil.enterSelectedColumn(context, map);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        /**
         * Looks up the cover image view once per inflated row so that later binds reuse it.
         */
        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.item_horizen_rectyler_iv_img);
        }
    }
}
