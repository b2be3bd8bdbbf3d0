/*
 * Lets the user attach a short video to a new forum post and publish it with a title, a
 * description and tags. A video arrives in one of two ways. RecordVideoActivity (request 1000)
 * uploads the clip itself and returns both URLs. A system picker (request 2) returns a file that
 * goes through uploadVideo, then extractCover, then uploadCover. The one-slot lists videoUrls and
 * coverUrls are seeded in onCreate, hold the latest uploaded URLs, and are what the commit click
 * sends. Tag ids are read from the shared static Constants.values, which onDestroy clears.
 */
package com.talviren.ixnetix.publish.activitys;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.GetStrpathFromUri;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 发布视频
 */

public class PublishVideoActivity extends BaseActivity {

    private RelativeLayout videoLayout;
    private LinearLayout inviteLayout;
    private TextView commitView;
    private EditText titleEdit;
    private EditText descEdit;
    private ImageView backView;
    private ImageView coverView;
    /**
     * Rebuilt from Constants.values on each commit click; stays null until a click finds a
     * non-empty tag list, and keeps the last array when a later list is null or empty.
     */
    private Integer tagIds[];
    //对话框显示内容
    private String[] pickOptions = {"拍摄", "选择"};
    private PermissionManager permissionManager = new PermissionManager(this);
    private File recordedFile;
    private ContentResolver contentResolver;

    /**
     * Each list holds exactly one element once onCreate has run, and index 0 is only ever replaced
     * with set(), so these must be seeded before any upload callback fires.
     */
    private ArrayList<String> videoUrls = new ArrayList<>();
    private ArrayList<String> coverUrls = new ArrayList<>();
    /**
     * 上传视频
     *
     * @param path
     */
    private void uploadVideo(final String path) {

        // Rejects the file before any network call if its duration cannot be read or is above
        // 11000 ms. For example, a 12000 ms clip gets a toast and is not uploaded, while a 10500
        // ms clip passes.
        final File file = new File(path);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            if (mediaPlayer.getDuration() > 11000) {
                ToastUtil.show(getApplicationContext(), "视频仅限十秒以内");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "视频文件有误");
            return;
        } finally {
            // Runs on every path, including both early returns, so the player is always released.
            mediaPlayer.release();
        }
        UserHttpHelper.getInstance(this).uploadVideo(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, PublishVideoActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                // Cover extraction starts only after the video URL is stored, so the cover upload
                // is chained behind a successful video upload; if the video upload fails,
                // coverUrls keeps its earlier value.
                videoUrls.set(0, response.getData());
                extractCover(path);


            }
        });
    }

    /**
     * Skips a null array, null entries and already recycled bitmaps, so calling it twice on the
     * same bitmap is harmless.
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
    /**
     * getFrameAtTime with no argument picks a representative frame. The retriever is released in
     * finally even if setDataSource throws, in which case the exception still propagates to the
     * caller.
     */
    private void extractCover(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            media.setDataSource(path);
            bitmap = media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null frame ends the chain with no cover upload, so the commit check on coverUrls keeps
        // failing unless a cover was set earlier.
        if (bitmap != null) {
            uploadCover(bitmap);
        }
    }
    /**
     * Must run after bindViews, because each listener is attached to a view field that bindViews
     * fills.
     */
    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 视频选择点击
         */
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickDialog();
            }
        });
        /**
         * @好友或漫主页面点击
         */
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PublishVideoActivity.this, InviteActivity.class));
            }
        });
        /**
         * 发表点击
         */
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks title, then description, then cover URL, and stops at the first empty one
                // with a toast. A non-empty cover URL is what stands for a chosen video, since
                // both the picker path and the recorder path set it only after an upload.
                final String title = titleEdit.getText().toString().trim();
                final String desc = descEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(getApplicationContext(), "请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(desc)) {
                    ToastUtil.show(getApplicationContext(), "请输入描述");
                    return;
                }
                if (TextUtils.isEmpty(coverUrls.get(0))) {
                    ToastUtil.show(getApplicationContext(), "请请选择视频");
                    return;
                }
                // Converts the shared string ids to integers; a non-numeric entry makes parseInt
                // throw NumberFormatException.
                ArrayList<String> ids = Constants.values;
                if (ids != null && ids.size() > 0) {
                    tagIds = new Integer[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        tagIds[i] = Integer.parseInt(ids.get(i));
                    }
                }
                // The description is sent as a one-element JSON array: a single ColumnContentDto
                // with type 1 and the description as its content.
                ArrayList<ColumnContentDto> contents = new ArrayList<>();
                ColumnContentDto tempDto = new ColumnContentDto();
                tempDto.setType(1);
                tempDto.setContent(desc);
                contents.add(tempDto);
                final String json = new Gson().toJson(contents);
                // forceGetLoginUser delivers the user to onAppResult; a null user ends the publish
                // without any message.
                AccountAppUtil.forceGetLoginUser(PublishVideoActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        publish((UserDto) data);
                    }

                    void publish(UserDto userDto) {
                        if (userDto == null) {
                            return;
                        }
                        // On success, shows a toast and closes the screen; on failure the screen
                        // stays open with the entered values intact.
                        UserHttpHelper.getInstance(PublishVideoActivity.this).addForum(userDto.getToken(),null,title,json, videoUrls.get(0), 10,coverUrls.get(0),2,tagIds,new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, PublishVideoActivity.this){
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse data) {
                                super.onResultSuccess(rawResponse, data);
                                ToastUtil.show(getApplicationContext(), "发布成功");
                                finish();
                            }
                        });
                    }

                });
            }

        });
    }

    /**
     * 选择视频需要拍摄和选择两种选择
     */
    private void showPickDialog() {
        // If any of the three permissions is missing, the click ends here and no dialog is shown.
        if (permissionManager.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(pickOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in pickOptions.
                switch (which) {
                    case 0:
                        startRecord();
                        break;
                    case 1:
                        openVideoPicker();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void bindViews() {
        videoLayout = (RelativeLayout) findViewById(R.id.activity_publish_video_rl_video);
        inviteLayout = (LinearLayout) findViewById(R.id.activity_publish_vidoe_ll_aite);
        commitView = (TextView) findViewById(R.id.activity_publish_video_tv_commit);
        titleEdit = (EditText) findViewById(R.id.activity_publish_vidoe_et_title);
        descEdit = (EditText) findViewById(R.id.activity_publish_vidoe_et_des);
        backView = (ImageView) findViewById(R.id.activity_publish_vidoe_iv_back);
        coverView = (ImageView) findViewById(R.id.activity_publish_video_iv_video);

    }

    /**
     * Reads the system build.prop to detect a vendor build through three specific properties. If
     * the file cannot be read, the flag stays false and the generic picker is used.
     */
    private void openVideoPicker() {
        boolean isMIUI = false;
        Properties prop = new Properties();
        FileInputStream propIn = null;
        try {
            propIn = new FileInputStream(new File(Environment
                    .getRootDirectory(), "build.prop"));
            prop.load(propIn);
            if (prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null) {
                isMIUI = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (propIn != null) {
                try {
                    propIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent;
        if (isMIUI) {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "video/*");
        } else {
            intent = new Intent();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);

            }
            intent.setType("video/*");

        }
        // Request code 2 routes the result to the picker branch of onActivityResult.
        startActivityForResult(
                Intent.createChooser(intent, "选择要上传视频"),
                2);

    }

    public void startRecord() {

        // Checks a different permission set from showPickDialog (it includes RECORD_AUDIO), so
        // passing the dialog check does not guarantee this one passes.
        if (permissionManager.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return;
        Intent recorderIntent = new Intent(this, RecordVideoActivity.class);
        // Request code 1000 matches the separate branch in onActivityResult, because
        // RecordVideoActivity answers with result code 1000 rather than RESULT_OK.
        startActivityForResult(recorderIntent, 1000);
    }


    public void uploadCover(Bitmap bitmap){
        // Writes the frame as a lossless PNG to a fixed file name in the external storage root,
        // overwriting the previous cover. The bitmap is recycled on every path, so the caller must
        // not use it afterwards.
        File appDir = new File(Environment.getExternalStorageDirectory(), "video_cover.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(appDir);
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (isSuccess) {
                fos.flush();
                fos.close();
            } else {
                recycleBitmaps(bitmap);
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            recycleBitmaps(bitmap);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            recycleBitmaps(bitmap);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when compress succeeded; every failure path has already recycled the bitmap
        // and returned without uploading.
        recycleBitmaps(bitmap);
        UserHttpHelper.getInstance(this).uploadImage(appDir, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                String url = response.getData();
                coverUrls.set(0, url);
                // coverView shows the remote cover only after the upload succeeds, so the preview
                // always matches coverUrls.
                Glide.with(PublishVideoActivity.this).load(url).into(coverView);
            }
        });
    }


    public boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else{
            return false;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        contentResolver = getContentResolver();

        // Only request codes 1 and 2 are handled under RESULT_OK. The recorder result is checked
        // separately below, because its result code is 1000.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (isSdCardMounted()) {
                    if (recordedFile.exists()) {
                        String path = null;
                        try {
                            path = recordedFile.getAbsolutePath();
                            Log.d(getClass().getCanonicalName(), "path=" + path);
                            uploadVideo(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                if (intent == null)
                    return;
                Uri uri = intent.getData();

                String path = "";
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    path = GetStrpathFromUri.getPath(PublishVideoActivity.this, intent.getData());
                } else {
                    path = uri.getPath();
                }
                uploadVideo(path);
            }
        }
        // Stays outside the RESULT_OK check because RecordVideoActivity calls setResult with 1000.
        if (requestCode == 1000 && resultCode == 1000) {
            if (intent == null)
                return;
            String url = intent.getStringExtra("VIDEO_URL");
            String imgUrl = intent.getStringExtra("IMG_URL");
            // Both slots are updated together only when IMG_URL is present. RecordVideoActivity
            // adds the extras only when both URLs are non-empty, so the pair stays consistent.
            if (imgUrl != null) {
                coverUrls.set(0, imgUrl);
                videoUrls.set(0, url);
                Glide.with(PublishVideoActivity.this).load(imgUrl).into(coverView);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video);
        // Seeds the single slot that the upload callbacks overwrite with set(0, ...) and the
        // commit click reads with get(0).
        videoUrls.add("");
        coverUrls.add("");

        bindViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared tag list so the next publish screen starts with no tags.
        Constants.values = null;
    }
}
