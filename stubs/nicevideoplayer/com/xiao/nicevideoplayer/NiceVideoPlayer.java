// Stand-in for the NiceVideoPlayer library (com.github.xiaoyanger0825:NiceVieoPlayer, not served by any
// registry), written from the app's calls. A FrameLayout that hands the URL to Android's MediaPlayer
// (drawn on a TextureView), tracks the play state and reports it to its controller view.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {

    /**
     * The library also has prepared and buffering states, but this stub goes from preparing
     * straight to playing and never reports buffering.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 7;

    private int mPlayerType;
    private int mCurrentState = STATE_IDLE;
    private String mUrl;
    private Map<String, String> mHeaders;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private final TextureView mTextureView;
    private NiceVideoPlayerController mController;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mSurface = new Surface(texture);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayerType(int playerType) {
        // This value is only recorded, because this stub always plays through Android's
        // MediaPlayer, while the library uses this type to choose between IjkPlayer and the native
        // MediaPlayer.
        mPlayerType = playerType;
    }

    /** Sets the video to play; a player still holding an earlier video is released first. */
    public void setUp(String url, Map<String, String> headers) {
        // The library's setUp only records the URL and headers, but this stub also releases a
        // player that has left the idle state.
        if (mCurrentState != STATE_IDLE) {
            release();
        }
        mUrl = url;
        mHeaders = headers;
    }

    /** Shows the controller over the video (taking it from a player that showed it before). */
    public void setController(NiceVideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        if (controller.getParent() instanceof ViewGroup) {
            ((ViewGroup) controller.getParent()).removeView(controller);
        }
        controller.setNiceVideoPlayer(this);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        controller.onPlayStateChanged(mCurrentState);
    }

    /** Opens the URL (idle, error), or resumes (paused) or replays (completed). */
    public void start() {
        // The library's start() acts only from idle and leaves resuming and replaying to
        // restart(), but this stub's start() also resumes a paused video, replays a completed one
        // and reopens after an error.
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
            return;
        }
        if (mCurrentState != STATE_IDLE && mCurrentState != STATE_ERROR) {
            return;
        }
        if (mUrl == null) {
            setState(STATE_ERROR);
            return;
        }
        releaseMediaPlayer();
        NiceVideoPlayerManager manager = NiceVideoPlayerManager.instance();
        if (manager.getCurrentNiceVideoPlayer() != this) {
            manager.releaseNiceVideoPlayer(); // only one video plays at a time
            manager.setCurrentNiceVideoPlayer(this);
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                return true;
            }
        });
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            mMediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /** Stops and frees the MediaPlayer; the URL stays, so start() plays it again from the beginning. */
    public void release() {
        releaseMediaPlayer();
        if (NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() == this) {
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(null);
        }
        setState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void setState(int state) {
        mCurrentState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }
}
