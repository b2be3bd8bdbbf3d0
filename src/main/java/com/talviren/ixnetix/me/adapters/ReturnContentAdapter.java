/*
 * Binds ColumnContentDto items to item_return_content rows, where each row shows either text or an
 * image depending on the item's type.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class ReturnContentAdapter extends HelperRecyclerViewAdapter {
    public ReturnContentAdapter(Context context) {
        super(context, R.layout.item_return_content);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindContentItem(holder, position, (ColumnContentDto) item);
    }

    protected void bindContentItem(HelperRecyclerViewHolder holder, int position, ColumnContentDto dto) {
        final ColumnContentDto content = (ColumnContentDto) getData(position);
        // Type 1 shows the text view with the content and hides the image. Type 2 does the reverse
        // and loads imgUrl with the resize query appended. Both views are toggled on each bind
        // because RecyclerView reuses rows across positions.
        if (content.getType() == 1) {
            holder.setVisible(R.id.item_return_content_img, false);
            holder.setVisible(R.id.item_return_content_text, true);
            holder.setText(R.id.item_return_content_text, content.getContent());
        } else if (content.getType() == 2) {
            holder.setVisible(R.id.item_return_content_text, false);
            holder.setVisible(R.id.item_return_content_img, true);
            ImageView img = (ImageView) holder.getView(R.id.item_return_content_img);
            UserHttpHelper.getInstance(mContext);
            Glide.with(mContext).load(content.getImgUrl()+"?x-oss-process=image/resize,p_50").into(img);
        }
    }
}
