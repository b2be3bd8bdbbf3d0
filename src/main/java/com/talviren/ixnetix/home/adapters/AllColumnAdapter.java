/*
 * Binds each ForumColumnTypeDto row to a title and a nested horizontal RecyclerView that lists
 * that type's columns. HelperBindData casts the item and passes it to bindColumnItem. That method
 * sets the name and calls setupColumnList, which gives the nested list a new LinearLayoutManager
 * and a new ColumnSortAdapter on every bind.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class AllColumnAdapter extends HelperRecyclerViewAdapter {
    /**
     * Holds only the adapter built for the most recently bound row, because each bind replaces it.
     */
    private ColumnSortAdapter columnSortAdapter;

    public AllColumnAdapter(Context context) {
        super(context, R.layout.item_home_allcolumn);
    }

    /**
     * 设置栏目列表
     *
     * @param columnList       列表控件
     * @param forumColumnTypes 栏目数据
     */
    private void setupColumnList(RecyclerView columnList, ForumColumnTypeDto forumColumnTypes) {
        LinearLayoutManager colorManager=new LinearLayoutManager(mContext);
        colorManager.setSmoothScrollbarEnabled(true);
        colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        columnList.setLayoutManager(colorManager);
        // The nested adapter receives the row's forum column list directly, so it shows exactly
        // that row's columns.
        columnSortAdapter = new ColumnSortAdapter(forumColumnTypes.getForumColumnList(),mContext);
        columnList.setAdapter(columnSortAdapter);
        columnSortAdapter.notifyDataSetChanged();
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder,final int position, Object item) {
        bindColumnItem(viewHolder, position, (ForumColumnTypeDto) item);
    }

    /**
     * 绑定item
     * @param viewHolder 视图
     * @param position   索引位置
     * @param forumColumnTypes  数据源
     */
    protected void bindColumnItem(HelperRecyclerViewHolder viewHolder, int position, ForumColumnTypeDto forumColumnTypes) {
        // Reads the row through getData(position), so the forumColumnTypes parameter's value is
        // not used.
        ForumColumnTypeDto forumColumnType = (ForumColumnTypeDto) getData(position);
        viewHolder.setText(R.id.activity_home_allcolumn_tv_tltle,forumColumnType.getName());
        RecyclerView rv = (RecyclerView)viewHolder.getView(R.id.activity_home_allcolumn_recyler);
        setupColumnList(rv,forumColumnType);
        isEmpty();
    }

}
