// Stand-in for the NiceVideoPlayer library (not served by any registry), written from the app's calls:
// a singleton that remembers the player now playing so a screen can release it or ask about Back.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mCurrentPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return mCurrentPlayer;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        mCurrentPlayer = player;
    }

    public void releaseNiceVideoPlayer() {
        if (mCurrentPlayer != null) {
            NiceVideoPlayer player = mCurrentPlayer;
            mCurrentPlayer = null;
            player.release();
        }
    }

    /**
     * True when Back was used up by the player (leaving full screen or a small window). This
     * stand-in plays inline only, so it always returns false.
     */
    public boolean onBackPressd() {
        return false;
    }
}
