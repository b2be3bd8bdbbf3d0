/*
 * Renders a post's content entries one per row. A type-1 entry shows its text, and a type-2 entry
 * loads its image URL with the kind-5 size suffix from Temporary appended. Each entry is read from
 * the adapter data by position.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.ixnetix.lib.common.global.Temporary;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class ColumnContentAdapter extends HelperRecyclerViewAdapter{

	public ColumnContentAdapter(final Context context) {		
		super(context, R.layout.item_column_content);
	}

	@Override
	protected void HelperBindData(HelperRecyclerViewHolder viewholder,int position, Object item)	{
		bindContent(viewholder, position, (ColumnContentDto)item);
	}

	
	protected void bindContent(final HelperRecyclerViewHolder viewholder,final int position,ColumnContentDto item){
		final ColumnContentDto content = (ColumnContentDto)getData(position);
		String imgSuffix = Temporary.getImageUrlSuffix(mContext,5);
		// Only types 1 and 2 are handled, and each branch makes only its own view visible. An
		// entry of any other type sets nothing.
		if(content.getType()==1){
			viewholder.setVisible(R.id.item_column_content_text, true);
			viewholder.setText(R.id.item_column_content_text, content.getContent());
		}
		if(content.getType()==2){
			viewholder.setVisible(R.id.item_column_content_img, true);
			ImageView imgview = viewholder.getView(R.id.item_column_content_img);
			Glide.with(mContext).load(content.getImgUrl()+imgSuffix).into(imgview);
		}
		
		this.isEmpty();
	}

}
