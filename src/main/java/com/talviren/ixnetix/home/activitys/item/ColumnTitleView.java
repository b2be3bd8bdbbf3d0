/*
 * Binds a ColumnTitleBean to the column title layout, putting only its title into the single text
 * view; it keeps no state and sets no listeners.
 */
package com.talviren.ixnetix.home.activitys.item;

import android.support.annotation.NonNull;

import com.talviren.ixnetix.home.R;
import com.wenld.multitypeadapter.base.MultiItemView;
import com.wenld.multitypeadapter.base.ViewHolder;

/*
 *栏目cell
 */
public class ColumnTitleView extends MultiItemView<ColumnTitleBean> {
    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.home_activity_column_title_view;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final ColumnTitleBean bean, int position) {
        holder.setText(R.id.ctivity_columninfo_tv_columntitle, bean.getTitle());
    }
}
