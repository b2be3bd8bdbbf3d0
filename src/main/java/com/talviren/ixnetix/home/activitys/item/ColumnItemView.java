/*
 * Binds one parsed column content block: for type 1 it shows the text view, and for type 2 it
 * loads the image URL into the image view with Glide.
 */
package com.talviren.ixnetix.home.activitys.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.wenld.multitypeadapter.base.MultiItemView;
import com.wenld.multitypeadapter.base.ViewHolder;

/*
 *栏目内容
 */
public class ColumnItemView extends MultiItemView<ColumnContentDto> {
    private Context context;

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.item_column_content;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ColumnContentDto columnInfo, int position) {
        // Each branch shows one view and hides the other; a type other than 1 or 2 changes
        // nothing, so the row keeps whatever visibility its recycled holder last had.
        if (columnInfo.getType() == 1) {
            holder.setVisible(R.id.item_column_content_text, true);
            holder.setVisible(R.id.item_column_content_img, false);
            holder.setText(R.id.item_column_content_text, columnInfo.getContent());
        }
        if (columnInfo.getType() == 2) {
            holder.setVisible(R.id.item_column_content_img, true);
            holder.setVisible(R.id.item_column_content_text, false);
            ImageView colunImg = holder.getView(R.id.item_column_content_img);
            // The context comes from the image view itself on each image bind.
            context = colunImg.getContext();
            Glide.with(context).load(columnInfo.getImgUrl()).into(colunImg);
        }
    }
}
