/*
 * Shows appraisal images, one per row of the item layout. The helper base class calls
 * HelperBindData for each row, which casts the item and hands it to bindImage. That method looks
 * the item up again by position and loads its image URL through Glide into the row's image view.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.model.AppraisalImgDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class AllpeopleIdentifyInfoImgAdapter extends HelperRecyclerViewAdapter{

	public AllpeopleIdentifyInfoImgAdapter(Context context) {
		super(context, R.layout.item_appraial_info_img);		
	}

	@Override
	protected void HelperBindData(HelperRecyclerViewHolder viewholder,int position, Object item) {
		bindImage(viewholder, position, (AppraisalImgDto)item);
	}
	
	protected void bindImage(HelperRecyclerViewHolder viewholder,int position, AppraisalImgDto item) {
		AppraisalImgDto data = (AppraisalImgDto)getData(position);
		ImageView image=(ImageView)viewholder.getView(R.id.item_appraial_info_img);
		Glide.with(mContext).load(data.getImgUrl()).into(image);

		this.isEmpty();
	}

}
