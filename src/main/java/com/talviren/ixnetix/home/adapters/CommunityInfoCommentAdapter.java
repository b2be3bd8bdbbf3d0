/*
 * Row adapter for a RecyclerView list of community-info comments, inflating each row from the
 * comment item layout; binding casts every item to the comment bean and forwards it to
 * bindComment, which has no body here.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;

import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.beans.HomeHomeCommunityInfoCommentBean;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class CommunityInfoCommentAdapter extends HelperRecyclerViewAdapter {

    public CommunityInfoCommentAdapter(Context context) {
        super(context, R.layout.activity_communityinfo_comment_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        // Any list item of another type throws ClassCastException here, so the data set must hold
        // only comment beans.
        bindComment(viewHolder,position,(HomeHomeCommunityInfoCommentBean)itemData);
    }

    protected void bindComment(HelperRecyclerViewHolder holder, int position, HomeHomeCommunityInfoCommentBean item){
    }


}
