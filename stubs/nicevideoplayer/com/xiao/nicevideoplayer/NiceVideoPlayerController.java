// Stand-in for the NiceVideoPlayer library (not served by any registry), written from the app's calls:
// the base of the views laid over a NiceVideoPlayer; the player tells it its state changes.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {

    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** One of the NiceVideoPlayer.STATE_* values. */
    protected abstract void onPlayStateChanged(int playState);
}
