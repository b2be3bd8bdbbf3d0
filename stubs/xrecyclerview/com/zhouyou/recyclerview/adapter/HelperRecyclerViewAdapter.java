// Stand-in for the EasyXRecyclerView library (not served by any registry), written from the app's
// calls: the adapter the app's list adapters extend; it binds each row through HelperBindData and
// offers the few data methods the app uses (setListAll copies the given list).
package com.zhouyou.recyclerview.adapter;

import android.content.Context;

import java.util.List;

public abstract class HelperRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public HelperRecyclerViewAdapter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }

    /** Fills one row: holder for the row at position, showing item. */
    protected abstract void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, T item);

    @Override
    public void onBindViewHolder(HelperRecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HelperBindData(holder, position, getData(position));
    }

    public T getData(int index) {
        return mList.get(index);
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /** Replaces the data by a copy of list (null means empty) and redraws; returns true. */
    public boolean setListAll(List<T> list) {
        if (list != mList) {
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
        return true;
    }

    /** Replaces the item at index and redraws that row. */
    public void alterObj(int index, T item) {
        mList.set(index, item);
        notifyItemChanged(index);
    }

    /** Removes the item at index; the rows after it are rebound with their new positions. */
    public void removeToIndex(int index) {
        mList.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, mList.size() - index);
    }
}
