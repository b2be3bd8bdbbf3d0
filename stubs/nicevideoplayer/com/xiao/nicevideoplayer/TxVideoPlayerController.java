// Stand-in for the NiceVideoPlayer library (not served by any registry), written from the app's calls:
// the controller view with a cover image (shown until the video plays), a title and a play/pause
// button that drives the player. Views are built in code.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The library's controller also has a seek bar, playback times and a full-screen button, while
 * this stub has only the cover, the title and the play/pause button.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController {

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPlayButton;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImage.setBackgroundColor(Color.BLACK);
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mPlayButton = new TextView(context);
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setTextSize(32);
        mPlayButton.setGravity(Gravity.CENTER);
        addView(mPlayButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNiceVideoPlayer == null) {
                    return;
                }
                if (mNiceVideoPlayer.isPlaying()) {
                    mNiceVideoPlayer.pause();
                } else {
                    mNiceVideoPlayer.start();
                }
            }
        });
        onPlayStateChanged(NiceVideoPlayer.STATE_IDLE);
    }

    /** The cover image, shown before playback starts. */
    public ImageView imageView() {
        return mImage;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PLAYING:
                mImage.setVisibility(View.GONE);
                mPlayButton.setText("\u275A\u275A");
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                mPlayButton.setText("\u25B6");
                break;
            // The library shows a loading view while preparing, but this stub only changes the
            // button text.
            case NiceVideoPlayer.STATE_PREPARING:
                mPlayButton.setText("\u2026");
                break;
            case NiceVideoPlayer.STATE_ERROR:
                mImage.setVisibility(View.VISIBLE);
                mPlayButton.setText("\u21BB");
                break;
            default: // idle, completed
                mImage.setVisibility(View.VISIBLE);
                mPlayButton.setText("\u25B6");
                break;
        }
    }
}
