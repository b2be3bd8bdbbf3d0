/*
 * Binds one OfficialAppraisalDetailDto per list row, read through getData(position): a status
 * label whose text and color follow the status code, the first appraisal image loaded with Glide,
 * and the official opinion text. The image URL gets the suffix returned by
 * Temporary.getImageUrlSuffix with argument 1.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.AppraisalUrlDto;
import com.talviren.ixnetix.rpc.model.OfficialAppraisalDetailDto;
import com.ixnetix.lib.common.global.Temporary;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.List;

public class MyIdentifyAdapter extends HelperRecyclerViewAdapter {
    public MyIdentifyAdapter(Context context) {
        super(context,  R.layout.my_identify_item);

    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object item) {
        bindIdentify(holder,position,(OfficialAppraisalDetailDto) item);
    }

    protected void bindIdentify(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, OfficialAppraisalDetailDto identifyDto)
    {
        OfficialAppraisalDetailDto dto = (OfficialAppraisalDetailDto) getData(position);
        String imgSuffix = Temporary.getImageUrlSuffix(mContext,1);
        TextView tv_status = (TextView) helperRecyclerViewHolder.getView(R.id.item_identify_tv_status);
        // Codes 0 to 3 each set both text and color, with 0 and 3 sharing a color. Any other code
        // sets neither, so the label keeps what the reused view showed.
        switch (dto.getStatus()){
            case 0:tv_status.setText("待鉴定");
                tv_status.setTextColor(Color.parseColor("#F7A453"));
            break;
            case 1:tv_status.setText("真品");
                tv_status.setTextColor(Color.parseColor("#5ABE5A"));
                break;
            case 2:tv_status.setText("赝品");
                tv_status.setTextColor(Color.parseColor("#E51C23"));
                break;
            case 3:tv_status.setText("存疑");
                tv_status.setTextColor(Color.parseColor("#F7A453"));
                break;
            default:
                break;
        }
        ImageView iv_img = (ImageView) helperRecyclerViewHolder.getView(R.id.item_identify_iv_img);
        List<AppraisalUrlDto> list = dto.getAppraisalUrlDtos();
        if (list!= null)
        {
            // Only the first appraisal image is shown. A null or empty list loads nothing, and the
            // ImageView keeps its previous content.
            if (list.size() > 0)
            {
                Glide.with(mContext).load(list.get(0).getUrl()+imgSuffix).into(iv_img);
            }
        }


        // Both branches write the same prefix, so the opinion text is always set. A missing
        // opinion shows a fixed waiting message after the prefix.
        if (dto.getOpinion() == null){
            helperRecyclerViewHolder.setText(R.id.item_identify_tv_opinion, "官方给出的鉴定结果："+ String.valueOf("正在鉴定，请耐心等待"));
        }else{
        helperRecyclerViewHolder.setText(R.id.item_identify_tv_opinion, "官方给出的鉴定结果："+dto.getOpinion());
    }}
}
