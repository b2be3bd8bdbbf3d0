/*
 * Shows forum columns as a row of cover images, one per ForumColumnDto in the list given to the
 * constructor. onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder and bindItem.
 * A tap on an image opens ChooseColumnActivity for that column.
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

public class HorizentalImgAdapter extends RecyclerView.Adapter {
    /**
     * Stored as given, not copied, so the caller's later changes to the list show up in
     * getItemCount and bindItem.
     */
    private List<ForumColumnDto> columnList;
    private Context context;

    public HorizentalImgAdapter(List<ForumColumnDto> columnBeanList, Context context) {
        this.columnList = columnBeanList;
        this.context = context;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false; RecyclerView adds the view to the parent itself.
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizen_recyler, parent, false);

        return new ViewHolder(contentView);
    }

    public void bindItem(ViewHolder holder, int index) {
        // index must lie within columnList, since get throws otherwise.
        final ForumColumnDto column = columnList.get(index);
        RequestManager requestManager = Glide.with(context);
        String coverImgUrl = column.getCoverImgUrl();
        UserHttpHelper.getInstance(context);
        // Appends a fixed resize query string to the cover URL before loading.
        requestManager.load(coverImgUrl + "?x-oss-process=image/resize,p_50").into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入引用
                Intent intent = new Intent(context, ChooseColumnActivity.class);
                // The target activity receives the column id as "COLUMNID" and its name as "NAME".
                intent.putExtra("COLUMNID",column.getColumnId());
                intent.putExtra("NAME",column.getName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return columnList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looks up the image view once per holder, so bindItem can reuse it on every rebind.
            image = (ImageView) itemView.findViewById(R.id.item_horizen_rectyler_iv_img);


        }
    }
}
