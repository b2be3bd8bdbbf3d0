/*
 * Lists the forum columns of one column type as cover images, and tapping a cover returns that
 * column to the calling screen. onCreateViewHolder and onBindViewHolder forward to createItemView
 * and bindItemView, which inflate the item layout and load the cover with Glide. The list is kept
 * by reference from the constructor, and the context given there must be the AppCompatActivity
 * that is to be finished.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.ForumColumnDto;

import java.util.List;

public class ChooseColumnSortAdapter extends RecyclerView.Adapter {
    /**
     * Must not be null, because getItemCount and binding call into it directly.
     */
    private List<ForumColumnDto> columns;
    /**
     * Used both as the Glide context and, on a tap, cast to the activity that returns the result.
     */
    private Context context;

    public ChooseColumnSortAdapter(List<ForumColumnDto> columns, Context context) {
        this.columns = columns;
        this.context = context;
    }

    public ViewHolder createItemView(ViewGroup parent, int viewType) {
        // 将布局实例化，在这个被实例化了的view里目前是没有数据项加载进去的，
        // 相当于在页面的第一个界面填上了每个子项框架。
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_column_sort_publish, parent, false);

        return new ViewHolder(view);
    }

    public void bindItemView(ViewHolder holder, int position) {

        // 通过数据集合取出对应位置的数据项
        final ForumColumnDto column = columns.get(position);

        //将数据对象的属性填入到持有者对象的属性中
        Glide.with(context).load(column.getCoverImgUrl()).into(holder.coverImage);
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //把所选栏目返回给上一个界面并关闭
                AppCompatActivity activity = (AppCompatActivity) context;
                // Hands back the chosen column under the extras ID and NAME with result code 1,
                // then closes the activity; the cast above throws ClassCastException if the
                // context is not an AppCompatActivity.
                Intent intent = new Intent();
                intent.putExtra("ID", column.getColumnId());
                intent.putExtra("NAME", column.getName());
                activity.setResult(1, intent);
                activity.finish();
            }


        });

    }

    @Override
    public int getItemCount() {
        // 返回需要展示的数据项的数目
        return columns.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    // 提供给 Adapter 的一个视图持有者容器对象，将每个子项中需要展示的控件的引用装填到持有者中，
    // 需要在子项中展示什么数据，就在持有者中准备写什么控件变量。
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled once in the constructor, so binding needs no findViewById per row.
         */
        ImageView coverImage;

        public ViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.item_column_sort_iv_img);
        }
    }
}
