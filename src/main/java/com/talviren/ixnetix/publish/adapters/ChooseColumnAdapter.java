/*
 * Binds each ForumColumnTypeDto to a row showing its name above a horizontal nested list of that
 * type's forum columns. HelperBindData hands the row to bindItem, which sets the title and then
 * calls setupSortList to give the row's inner RecyclerView a new layout manager and a
 * ChooseColumnSortAdapter over the type's column list.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class ChooseColumnAdapter extends HelperRecyclerViewAdapter {
    /**
     * Reassigned on every row bind, so it refers only to the inner adapter of the most recently
     * bound row.
     */
    private ChooseColumnSortAdapter sortAdapter;

    public ChooseColumnAdapter(Context context) {
        super(context, R.layout.item_allcolumn_publish);
    }

    /**
     * Runs on every bind, recycled rows included, so each bind replaces the inner list's layout
     * manager and adapter instead of updating them.
     */
    private void setupSortList(RecyclerView recyclerView, ForumColumnTypeDto forumColumnTypeDto) {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        sortAdapter = new ChooseColumnSortAdapter(forumColumnTypeDto.getForumColumnList(), mContext);
        recyclerView.setAdapter(sortAdapter);
        sortAdapter.notifyDataSetChanged();
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindItem(holder, position, (ForumColumnTypeDto) item);
    }

    protected void bindItem(HelperRecyclerViewHolder viewHolder, int position, ForumColumnTypeDto forumColumnTypeDto) {
        // The entry is read again from the adapter's data at the same position rather than taken
        // from the cast item.
        ForumColumnTypeDto forumColumnTypeDto1 = (ForumColumnTypeDto) getData(position);
        viewHolder.setText(R.id.activity_home_allcolumn_tv_tltle, forumColumnTypeDto1.getName());
        RecyclerView listView = (RecyclerView) viewHolder.getView(R.id.activity_home_allcolumn_recyler);
        setupSortList(listView, forumColumnTypeDto1);
        isEmpty();
    }
}
