/*
 * Records a camera clip with MediaRecorder onto a SurfaceView preview, lets the user play it back,
 * and on save uploads the clip and then a frame from it. The record button toggles between start
 * and stop based on the recording flag, and a Handler timer shows elapsed seconds while recording.
 * Save chains uploadVideo, extractCover and uploadCover. Only a successful cover upload sets
 * result code 1000 with the VIDEO_URL and IMG_URL extras, and the activity then finishes.
 * surfaceHolder comes from the surface callbacks and must be set before recording or playback, and
 * surfaceDestroyed frees the recorder, camera and player.
 */
package com.talviren.ixnetix.publish.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 录制视频
 */

public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Decides whether the record button starts or stops, and is true only after recorder.start()
     * returned.
     */
    private boolean recording = false;
    private boolean playing = false;
    /**
     * Counts timer ticks; nothing shown here resets it between recordings.
     */
    private int seconds = 0;
    private ImageView recordButton;
    private TextView playButton;
    private TextView timerText;
    private SurfaceView previewView;
    private ImageView previewImage;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    /**
     * Set when a recording starts, then read by save, playback and extractCover, so those all act
     * on the most recent recording.
     */
    private String videoPath;
    private TextView backView;
    private TextView saveView;
    private Camera camera;
    /**
     * One-slot lists seeded in onCreate; uploadCover's result check needs both index 0 values to
     * be non-empty.
     */
    private ArrayList<String> coverUrls = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();

    /**
     * Concatenates year, 1-based month, day, 12-hour-clock hour, minute and second without
     * padding. So month 1 with day 12 and month 11 with day 2 both contribute "112" to the name.
     */
    public static String generateFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        int mins = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String date = String.valueOf(year) +
                String.valueOf(month + 1) + String.valueOf(day) + String.valueOf(hour) +
                String.valueOf(mins) + String.valueOf(second);
        Log.d("MainActivity", "date:" + date);
        return date;
    }


    private Handler handler = new Handler();
    /**
     * Re-posts itself every 1000 ms until removeCallbacks runs on stop or in surfaceDestroyed.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            timerText.setText("" + seconds);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * On success, stores the video URL and extracts the cover from videoPath, the same file just
     * uploaded; on failure the chain stops and the screen stays open.
     */
    private void uploadVideo(final File file) {
        UserHttpHelper.getInstance(this).uploadVideo(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, RecordVideoActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                String url = response.getData();
                videoUrls.set(0, url);
                extractCover(videoPath);
            }
        });
    }

    /**
     * An exception from release is printed and ignored. A null frame ends the chain without
     * setting a result or finishing.
     */
    private void extractCover(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        uploadCover(bitmap);
    }

    /**
     * Skips a null array, null entries and already recycled bitmaps, so repeated calls on the same
     * bitmap are harmless.
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        if (null == bitmaps) {
            return;
        }
        for (Bitmap bmp : bitmaps) {
            if (null != bmp && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    public void uploadCover(Bitmap bitmap) {
        // Writes the frame as a lossless PNG to a fixed external file, overwriting the previous
        // one. saved becomes true only after compress succeeded and the stream was flushed and
        // closed.
        File appDir = new File(Environment.getExternalStorageDirectory(), "video_cover.png");
        boolean saved = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(appDir);
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (isSuccess) {
                fos.flush();
                fos.close();
                saved = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recycled exactly once, on both the success and failure paths; the upload that follows
        // uses only the file.
        recycleBitmaps(bitmap);
        if (!saved) {
            return;
        }
        UserHttpHelper.getInstance(this).uploadImage(appDir, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                String url = response.getData();
                coverUrls.set(0, url);
                // Without both URLs no result is set, so finish returns RESULT_CANCELED and the
                // caller's 1000 check does not match.
                if (!TextUtils.isEmpty(videoUrls.get(0)) && !TextUtils.isEmpty(coverUrls.get(0))) {
                    Intent intent = new Intent();
                    intent.putExtra("VIDEO_URL", videoUrls.get(0));
                    intent.putExtra("IMG_URL", coverUrls.get(0));
                    setResult(1000, intent);
                }
                finish();
            }
        });

    }


    /**
     * Returns null when external storage is not mounted; the start branch then records nothing.
     */
    public String getStoragePath() {
        String storagePath = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            storagePath = Environment.getExternalStorageDirectory().toString();
        }
        return storagePath;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_recordvideo);
        // Seeds the single slots that uploadVideo and uploadCover overwrite with set(0, ...).
        coverUrls.add("");
        videoUrls.add("");


        backView = (TextView) findViewById(R.id.record_back);

        previewView = (SurfaceView) findViewById(R.id.surfaceview);

        previewImage = (ImageView) findViewById(R.id.imageview);

        recordButton = (ImageView) findViewById(R.id.btnStartStop);

        playButton = (TextView) findViewById(R.id.btnPlayVideo);

        timerText = (TextView) findViewById(R.id.text);

        saveView = (TextView) findViewById(R.id.record_save);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final File videoFile;
                // Uploads only if a file exists at the path chosen for the most recent recording.
                if ((videoFile = new File(videoPath)).exists()) {
                    uploadVideo(videoFile);
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops and frees any running playback first, so a new recording never runs
                // alongside the player on the same surface.
                if (playing && player != null) {
                    playing = false;
                    player.stop();
                    player.reset();
                    player.release();
                    player = null;
                }

                if (!recording) {//没有录制 ，点击开始录制
                    previewImage.setVisibility(View.GONE);

                    if (null == recorder) {
                        recorder = new MediaRecorder();
                    }

                    // Opens camera 0 and rotates the preview 90 degrees, then unlocks the camera
                    // so MediaRecorder can take it over. Below, MediaRecorder requires sources
                    // before the output format, the format before encoders and the output file,
                    // and prepare before start.
                    camera = Camera.open(0);
                    if (camera != null) {
                        camera.setDisplayOrientation(90);
                        camera.unlock();
                        recorder.setCamera(camera);
                    }

                    try {
                        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        recorder.setVideoSize(640, 480);
                        recorder.setVideoFrameRate(30);  //每秒30帧
                        // 3 * 1024 * 1024 = 3145728 bits per second.
                        recorder.setVideoEncodingBitRate(3 * 1024 * 1024); //  清晰度  比特率
                        recorder.setOrientationHint(90);
                        // Caps recording at 20000 ms. Recorded clips upload from here, so they
                        // skip the 11000 ms check that PublishVideoActivity applies to picked
                        // files.
                        recorder.setMaxDuration(20000);
                        recorder.setPreviewDisplay(surfaceHolder.getSurface());

                        videoPath = getStoragePath();
                        if (videoPath != null) {
                            File dir = new File(videoPath + "/recordtest");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            // The path becomes the external root plus /recordtest/ plus the
                            // generated name plus .mp4.
                            videoPath = dir + "/" + generateFileName() + ".mp4";
                            recorder.setOutputFile(videoPath);
                            recorder.prepare();

                            recorder.start();   // Recording is now started
                            recording = true;
                            handler.postDelayed(timerTask, 1000);

                            recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.record_stop));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If storage was missing or any setup step threw, recording is still false, so
                    // the recorder and camera are freed and the next click starts from scratch.
                    if (!recording) {
                        recorder.release();
                        recorder = null;
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                    }

                } else {
                    //已经录制，当前是选择停止
                    if (recording) {

                        try {
                            handler.removeCallbacks(timerTask);
                            boolean stopped = true;
                            try {
                                recorder.stop();
                            } catch (RuntimeException e) {
                                // stop() throws when nothing valid was recorded; the file is unusable.
                                e.printStackTrace();
                                stopped = false;
                            }
                            // reset then release frees the recorder whether or not stop succeeded.
                            recorder.reset();
                            recorder.release();
                            recorder = null;

                            recordButton.setImageDrawable(getResources().getDrawable(R.mipmap.record_start));

                            // Play and save appear only when stop succeeded, so an unusable file
                            // cannot be played or uploaded from here.
                            if (stopped) {
                                playButton.setVisibility(View.VISIBLE);
                                saveView.setVisibility(View.VISIBLE);
                            }

                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Cleared on every stop click, even when stopping threw.
                    recording = false;
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous player is released and replaced with one built from videoPath,
                // drawing onto the preview surface.
                playing = true;
                previewImage.setVisibility(View.GONE);

                if (null == player) {
                    player = new MediaPlayer();
                }

                player.reset();
                Uri uri = Uri.parse(videoPath);

                player.release();
                player = MediaPlayer.create(RecordVideoActivity.this, uri);

                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDisplay(surfaceHolder);

                try {
                    player.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                player.start();
            }
        });

        // Registering the callback keeps surfaceHolder current, which recording and playback both
        // read.
        SurfaceHolder holder = previewView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the placeholder image over the preview whenever the screen resumes while idle.
        if (!recording) {
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the views and timer, then releases the recorder without stopping it, along with
        // the camera and player, so any recording in progress is abandoned.
        previewView = null;
        surfaceHolder = null;
        handler.removeCallbacks(timerTask);

        if (recorder != null) {
            recorder.release();
            recorder = null;
            Log.d("MainActivity", "surfaceDestroyed release mRecorder");
        }

        if (camera != null) {
            camera.release();
            camera = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }

    }


}
