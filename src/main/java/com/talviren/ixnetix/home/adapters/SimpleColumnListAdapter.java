/*
 * Lists forum posts as plain rows with title, view count, nickname and avatar. Tapping a row opens
 * ColumnInfoActivity with the post id and, when logged in, the user's token. Rows are bound
 * through the helper adapter's HelperBindData hook, which delegates to bindColumnItem.
 */
package com.talviren.ixnetix.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.activitys.ColumnInfoActivity;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 简单展示的列表
 */
public class SimpleColumnListAdapter extends HelperRecyclerViewAdapter {

    /**
     * All rows use the item_simple_column_list layout.
     */
    public SimpleColumnListAdapter(Context context) {
        super(context, R.layout.item_simple_column_list);
    }


    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperHolder, int viewtype, Object item) {

        // Forwards the framework's second argument as the row position for bindColumnItem.
        bindColumnItem(helperHolder, viewtype, (ForumInfoDto) item);
    }

    protected void bindColumnItem(HelperRecyclerViewHolder holder, final int position, ForumInfoDto forumInfoDto) {
        // The post is read through getData(position); the forumInfoDto argument is not used.
        final ForumInfoDto forum = (ForumInfoDto) getData(position);
        holder.setText(R.id.item_simple_column_tv_title, forum.getTitle());//标题
        // String.valueOf turns the view count into text, giving "null" if the count is a null
        // object.
        holder.setText(R.id.item_simple_column_tv_viewcount, String.valueOf(forum.getViewCount()));//浏览量
        holder.setText(R.id.item_simple_column_tv_nickname, forum.getNickName());//用户昵称
        CircleImageView circleImageView = holder.getView(R.id.item_simple_column_civ_userimg);
        // The avatar URL is loaded as is, without a suffix or fallback image.
        Glide.with(mContext).load(forum.getHeadImgUrl()).into(circleImageView);
        holder.setOnClickListener(R.id.item_simple_column_ll_containor, new View.OnClickListener() {//专栏详情
            @Override
            public void onClick(View v) {

                String token = null;
                // Without a login, the "token" extra stays null.
                if (AccountAppUtil.isLogin())
                    token = AccountAppUtil.getToken().getToken();
                Intent intent = new Intent(mContext, ColumnInfoActivity.class);
                // Type "1" marks this list's posts. The video adapter sends "2" and also adds a
                // "position" extra, which is not sent here.
                intent.putExtra("type", "1");
                intent.putExtra("token", token);
                intent.putExtra("forumId", forum.getForumId());
                mContext.startActivity(intent);


            }
        });

        isEmpty();
    }
}
