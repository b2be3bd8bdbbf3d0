/*
 * Binds a ColumnVideoBean into a row with the video's title, description and an embedded player.
 * Each bind calls setupPlayer, which points the player at the video URL, builds a new controller
 * whose image view shows the cover, and attaches that controller to the player.
 */
package com.talviren.ixnetix.home.activitys.item;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.wenld.multitypeadapter.base.MultiItemView;
import com.wenld.multitypeadapter.base.ViewHolder;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

/*
 *视屏播放
 */
public class ColumnVideoView extends MultiItemView<ColumnVideoBean> {
    private Context context;
    /**
     * Replaced with a new controller on every bind; this field keeps only the latest one.
     */
    private TxVideoPlayerController controller;

    private void setupPlayer(NiceVideoPlayer playerMd, ColumnVideoBean bean) {
        playerMd.setPlayerType(222);
        playerMd.setUp(bean.getVideoUrl(), null);
        context = playerMd.getContext();
        controller = new TxVideoPlayerController(context);
        // The bundled default image shows until the cover URL loads, then the cover cross-fades
        // in.
        Glide.with(context)
                .load(bean.getImageUrl())
                .placeholder(R.drawable.video_default_img)
                .crossFade()
                .into(controller.imageView());
        playerMd.setController(controller);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.home_activity_column_video_view;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull ColumnVideoBean bean, int position) {
        holder.setText(R.id.home_activity_column_info_tv_video_title, bean.getTitle());
        holder.setText(R.id.home_activity_column_info_tv_video_des, bean.getDescription());
        NiceVideoPlayer playerImpl = holder.getView(R.id.home_activity_column_info_video_player);
        setupPlayer(playerImpl, bean);
    }
}
