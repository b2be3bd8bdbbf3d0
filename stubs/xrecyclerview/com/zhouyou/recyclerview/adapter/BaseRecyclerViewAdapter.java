// Stand-in for the EasyXRecyclerView library (not served by any registry), written from the app's
// calls: the base adapter holding the context, the data list and the item layout ids; it inflates
// rows into HelperRecyclerViewHolders and sends taps / long taps on a row to the item listeners.
package com.zhouyou.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<HelperRecyclerViewHolder> {

    public Context mContext; // read by the mall's RushToBuyUpdateCallBack from outside the adapter
    protected List<T> mList = new ArrayList<>();
    /** Item layouts; the view type (see getItemViewType, 0 by default) indexes this array. */
    protected int[] mLayoutIds;

    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseRecyclerViewAdapter(Context context, int... layoutIds) {
        this.mContext = context;
        this.mLayoutIds = layoutIds;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public HelperRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int index = (mLayoutIds != null && viewType >= 0 && viewType < mLayoutIds.length) ? viewType : 0;
        Context context = mContext != null ? mContext : parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(mLayoutIds[index], parent, false);
        return new HelperRecyclerViewHolder(itemView);
    }

    /** Wires the row's tap / long tap (when a listener is set) to the item at this position. */
    @Override
    public void onBindViewHolder(final HelperRecyclerViewHolder holder, final int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null && position < getItemCount()) {
                        mOnItemClickListener.onItemClick(v, mList.get(position), position);
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null && position < getItemCount()) {
                        mOnItemLongClickListener.onItemLongClick(v, mList.get(position), position);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }
}
