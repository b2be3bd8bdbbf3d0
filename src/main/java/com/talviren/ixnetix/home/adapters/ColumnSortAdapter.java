/*
 * Shows forum columns as a list of cover images on a plain RecyclerView.Adapter.
 * onCreateViewHolder and onBindViewHolder delegate to createColumnHolder and bindColumnHolder,
 * which inflate the row and load the cover. Tapping a cover opens ChooseColumnActivity for that
 * column, passing its id and name.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.ChooseColumnActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ForumColumnDto;

import java.util.List;

public class ColumnSortAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference without a copy. getItemCount and binding read this same list, so the
     * caller's later changes appear once the adapter is notified.
     */
    private List<ForumColumnDto> columns;

    public ColumnSortAdapter(List<ForumColumnDto> columns, Context context) {
        this.columns = columns;
        this.context = context;
    }

    public ViewHolder createColumnHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_sort, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Caches the row's image view once at creation, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_column_sort_iv_img);
        }
    }

    public void bindColumnHolder(ViewHolder holder, int position) {
        final ForumColumnDto info = columns.get(position);
        RequestManager manager = Glide.with(context);
        String coverImgUrl = info.getCoverImgUrl();
        UserHttpHelper.getInstance(context);
        // A fixed resize query parameter is appended to every cover URL before loading.
        manager.load(coverImgUrl + "?x-oss-process=image/resize,p_50").into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are COLUMNID and NAME, both taken from the column bound at this
                // position.
                Intent intent= new Intent(context, ChooseColumnActivity.class);
                intent.putExtra("COLUMNID", info.getColumnId());
                intent.putExtra("NAME", info.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColumnHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColumnHolder(parent, viewType);
    }
}
