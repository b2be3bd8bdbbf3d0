/*
 * Shows ForumColumnTypeDto entries as plain rows in the item_big_columnsort layout, each holding
 * only the type's name. HelperBindData casts the item, and bindItem reads the entry again from the
 * adapter's data at the same position.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.model.ForumColumnTypeDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class ChooseColumnBigsortAdapter extends HelperRecyclerViewAdapter {

    public ChooseColumnBigsortAdapter(Context context) {
        super(context, R.layout.item_big_columnsort);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindItem(holder, position, (ForumColumnTypeDto) item);
    }

    /**
     * Only the name text is set; no click handling is attached to these rows.
     */
    protected void bindItem(HelperRecyclerViewHolder viewHolder, int position, ForumColumnTypeDto forumColumnTypeDto) {
        ForumColumnTypeDto forumColumnTypeDto1 = (ForumColumnTypeDto) getData(position);
        viewHolder.setText(R.id.column_bigsort_name, forumColumnTypeDto1.getName());
    }
}
