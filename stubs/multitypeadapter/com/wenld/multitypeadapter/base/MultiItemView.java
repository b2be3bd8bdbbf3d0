// Stand-in for the MultiType-Adapter library by LidongWen (not served by any registry), written from
// the app's calls: one row type of a MultiTypeAdapter, giving its layout id and binding an item to it.
package com.wenld.multitypeadapter.base;

public abstract class MultiItemView<T> {

    /** Layout inflated for rows of this type. */
    public abstract int getLayoutId();

    public abstract void onBindViewHolder(ViewHolder holder, T item, int position);
}
