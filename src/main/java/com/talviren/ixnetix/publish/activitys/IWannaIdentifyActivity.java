/*
 * Builds an appraisal request from collection pictures, an optional short video and a description,
 * then hands the created order to payment. Each grid tap picks or shoots a photo through the
 * uploader. The photo is then cropped to 800x1000 and uploaded, and its URL goes back to the main
 * thread through the handler into the picture adapter. A video is recorded (10 s limit) or picked
 * and uploaded. After that a frame is taken from the local file, saved as a PNG and uploaded as
 * the cover. The next button needs at least one picture and a logged-in user. It then submits
 * everything and passes the returned order on as order type 4. A local ORDER_PAY_SUCCESS broadcast
 * closes the screen.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.GetPathFromUri;
import com.talviren.ixnetix.publish.GetStrpathFromUri;
import com.talviren.ixnetix.publish.PublishAppUtil;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.SelectPictureAdapter;
import com.talviren.ixnetix.publish.views.MyGridView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AppraisalOrderResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *  我要鉴定
 */
public class IWannaIdentifyActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    private EditText descEdit;
    private MyGridView imageGrid;
    private ImageView videoCover;
    private TextView nextButton;

    /**
     * True when the tapped cell replaces an existing picture rather than adding one; each upload
     * copies it when it starts.
     */
    private boolean editing = false;
    /**
     * Picture count taken when a grid cell was tapped.
     */
    private int checkedCount = 0;
    private String[] pictureSourceItems;
    private String[] videoSourceItems;
    private SelectPictureAdapter pictureAdapter;
    /**
     * Set when a source is chosen: 1 when replacing, otherwise the free slots left. For example, a
     * max of 6 with 4 pictures gives 2.
     */
    private int selectedIndex = 0;
    /**
     * Grid position of the last tap, -1 before any tap.
     */
    private int position = -1;
    private UpLoadImgUtil uploader = new UpLoadImgUtil(this);

    /**
     * Slot 0 holds the uploaded video URL; picture URLs live in pictureAdapter.
     * Both lists are seeded with one "" in onCreate, and "" means nothing uploaded yet.
     */
    private ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * The submit handler checks only this list to decide whether to send the video. A video whose
     * cover upload has not yet finished is left out of the request.
     */
    private ArrayList<String> coverUrls = new ArrayList<>();

    /**
     * Created during construction on the main thread, so picture URLs from upload callbacks are
     * applied to the adapter there. Message 1 carries the URL in the bundle, the target position
     * in arg1, and 1 in arg2 for replace or 0 for append.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("URL");
                    // editing and position are taken when the upload starts, so a later tap on
                    // another cell does not change where this result goes.
                    if (msg.arg2 == 1) {
                        pictureAdapter.setPicture(msg.arg1, url);
                    } else {
                        pictureAdapter.addPicture(url);
                    }
                    break;
            }
            // Returning false marks the message unhandled, which only lets Handler.handleMessage
            // run too.
            return  false;
        }
    });


    private PermissionManager permissionManager;

    //回收Bitmap内存
    public static void recycleBitmaps(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bitmap : bitmaps) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void uploadImage(String filePath) {
        File file = new File(filePath);
        // Copies the tap state now, so the result lands in the cell that was tapped even if the
        // user taps elsewhere before the upload returns.
        final int targetPosition = position;
        final boolean replace = editing;
        UserHttpHelper.getInstance(this).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                String url = response.getData();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = targetPosition;
                msg.arg2 = replace ? 1 : 0;
                Bundle bundle = new Bundle();
                bundle.putString("URL",url);
                msg.setData(bundle);
                // The URL is posted rather than applied here, and the handler then writes it into
                // the adapter.
                handler.sendMessage(msg);
            }
        });
    }


    private void setListeners() {
        videoCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourceDialog();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one picture URL is required before login is even checked.
                if (pictureAdapter.getPictures().size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择藏品图片");
                    return;
                }
                AccountAppUtil.forceGetLoginUser(IWannaIdentifyActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object data) {
                        UserDto userDto = (UserDto) data;
                        // A null user means no login was obtained, so nothing is submitted.
                        if (userDto == null) {
                            return;
                        }
                        String desc = descEdit.getText().toString();
                        // An empty description is sent as null rather than as an empty string.
                        if (TextUtils.isEmpty(desc)) {
                            desc = null;
                        }
                        String[] imageUrls = new String[pictureAdapter.getPictures().size()];
                        for (int i = 0; i < pictureAdapter.getPictures().size(); i++) {
                            imageUrls[i] = pictureAdapter.getPictures().get(i);
                        }


                        String videoUrl = null;
                        String videoCoverUrl = null;
                        // The video and its cover are sent only as a pair, and only once the cover
                        // URL slot is no longer "".
                        boolean noCover = coverUrls.get(0).equals("");
                        if (!noCover) {
                            videoUrl = IWannaIdentifyActivity.this.videoUrls.get(0);
                            videoCoverUrl = IWannaIdentifyActivity.this.coverUrls.get(0);
                        }

                        // No user ids are passed with the request.
                        Integer[] userId = null;
                        UserHttpHelper.getInstance(IWannaIdentifyActivity.this).addGoodsAppraisal(userDto.getToken(), userId, desc,
                                imageUrls, videoUrl, videoCoverUrl, new BaseHttpCallBack<AppraisalOrderResponse>(AppraisalOrderResponse.class, IWannaIdentifyActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, AppraisalOrderResponse response) {
                                        super.onResultSuccess(rawResponse, response);
                                        AppraisalOrderInfoDto orderInfo = response.getData();
                                        Map<String, Object> orderMap = new HashMap<String, Object>();
                                        // The appraisal order is handed to payment as type "4"
                                        // together with the returned order data.
                                        orderMap.put("ORDER_TYPE", "4");
                                        orderMap.put("ORDER_DATA", orderInfo);
                                        PublishAppUtil.payOrder(IWannaIdentifyActivity.this,orderMap);
                                    }
                                });
                    }
                });
            }
        });
    }


    /**
     * Runs after either recording or picking. The cover is extracted from the local file only
     * after the video upload succeeds, so a failed upload leaves both URL slots as they were.
     */
    private void uploadVideo(String videoPath) {
        File videoFile = new File(videoPath);
        UserHttpHelper.getInstance(IWannaIdentifyActivity.this).uploadVideo(videoFile, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, IWannaIdentifyActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                videoUrls.set(0,response.getData());
                extractFrame(videoPath);
            }
        });
    }

    // 显示上传视频的方式
    private void showSourceDialog(){
        // If the manager reports any of the camera or storage permissions as lacking, the source
        // dialog is not shown.
        if (permissionManager.lacksPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setItems(videoSourceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow videoSourceItems: 0 records, 1 picks.
                switch (which){
                    case 0:
                        recordVideo();
                        break;
                    case 1:
                        pickVideo();
                        break;
                }

            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private void extractFrame(String file) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            media.setDataSource(file);
            // With no time argument, the retriever returns a frame of its own choosing; the
            // retriever is released in finally even if setDataSource throws.
            bitmap = media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A video without a decodable frame keeps its uploaded URL but gets no cover, so the
        // submit handler leaves it out.
        if (bitmap == null) {
            return;
        }
        uploadCover(bitmap);
    }

    private void pickVideo() {
        Properties prop = new Properties();
        boolean isMIUI = false;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(in);
            isMIUI = prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent;
        // When any of the three checked keys is present, the media-store pick action is used with
        // a video type instead of a document picker.
        if (isMIUI) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
        } else {
            intent = new Intent();
            // Below KitKat, GET_CONTENT is used; from KitKat on, OPEN_DOCUMENT with the openable
            // category is used. Both are limited to video types.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            intent.setType("video/*");
        }
        // Request code 12 is handled in onActivityResult by resolving the returned URI to a path.
        startActivityForResult(Intent.createChooser(intent, "选择要上传视频"), 12);
    }

    private void findViews() {
        descEdit = (EditText) findViewById(R.id.activity_iwanna_identify_et_des);
        imageGrid = (MyGridView) findViewById(R.id.activity_iwanna_identify_img_grideview);
        videoCover = (ImageView) findViewById(R.id.activity_iwanna_identify_iv_video);
        nextButton = (TextView) findViewById(R.id.activity_iwanna_identify_tv_next);
    }

    private void initAdapter() {
        pictureAdapter = new SelectPictureAdapter(this, 6);
        imageGrid.setAdapter(pictureAdapter);
        imageGrid.setOnItemClickListener(this);
        imageGrid.setOnItemLongClickListener(this);
    }

    private LocalBroadcastManager broadcastManager;
    private OrderPayReceiver payReceiver;

    /**
     * Chooses the crop output folder: the public DCIM directory when external storage is mounted,
     * otherwise the app cache. cropImage then replaces the field with a file inside it.
     */
    private void prepareCacheFile() {
        File cacheFile=null;
        if(uploader.isSdCardMounted()){
             cacheFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }else{
            cacheFile = getCacheDir();
        }
        croppedFile = new File(cacheFile,"littlecoin");
    }

    /**
     * Same folder choice as prepareCacheFile, but it sets videoFile, which recordVideo turns into
     * a file inside that folder.
     */
    private void  prepareCaptureDir(){
        File cacheFile=null;
        if(isSdCardMounted()){
             cacheFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }else{
            cacheFile = getCacheDir();
        }

        videoFile = new File(cacheFile,"littlecoin");
        Log.d(getClass().getCanonicalName(),"拍照保存文件路径:edFile="+cacheFile+",bitmapFile="+videoFile);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so payment success can close this
     * screen.
     */
    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        payReceiver = new OrderPayReceiver();
        IntentFilter intentFilter = new IntentFilter("ORDER_PAY_SUCCESS");
        broadcastManager.registerReceiver(payReceiver, intentFilter);
    }

    private class OrderPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action; the check also guards against other intents
            // sent directly to the receiver.
            if ("ORDER_PAY_SUCCESS".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /** 拍摄视频*/
    private File videoFile;
    public void recordVideo(){
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 文件存放路径
        prepareCaptureDir();
        // The folder is created first, then the field is replaced by a timestamped .mp4 inside it.
        // Request code 11 later reads this same field to find the recording.
        if(!videoFile.exists()){
            videoFile.mkdirs();
        }
        videoFile = new File(videoFile,System.currentTimeMillis()+".mp4");
        // Below Android N a file URI is passed. From N on, a FileProvider URI under the package
        // name plus ".provider" is used, with read permission granted to the camera app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoUri = Uri.fromFile(videoFile);
        }
        else{
            // 更改方式
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // Limits recording to 10 seconds; quality 1 asks for high quality, 0 for low.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,10); //设置录制时间长度（s）
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1); //视频质量0或1
        this.startActivityForResult(intent, 11);
    }
    private Uri videoUri;


    public void uploadCover(Bitmap bm){

        // The cover is written to one fixed file in the external storage root, so each new video
        // overwrites the previous cover file.
        File file = new File(Environment.getExternalStorageDirectory(), "video_cover.png");
        boolean written = false;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            if(bm.compress(Bitmap.CompressFormat.PNG, 100, stream)){
                stream.flush();
                // The stream is closed here once the PNG is written; the second close in finally
                // has no further effect.
                stream.close();
                written = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The frame bitmap is recycled whether or not the write succeeded; only a successful write
        // goes on to upload.
        recycleBitmaps(bm);
        if (!written) {
            return;
        }

        UserHttpHelper.getInstance(this).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                // Filling slot 0 is what makes the submit handler include the video, and the cover
                // is shown in place of the video tile.
                coverUrls.set(0,response.getData());
                Glide.with(IWannaIdentifyActivity.this).load(response.getData()).into(videoCover);
            }
        });
    }

    /** 照片裁剪*/
    public void cropImage(String path){
        File tempFile = new File(path);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        prepareCacheFile();
        if(!croppedFile.exists()){
            croppedFile.mkdirs();
        }
        croppedFile = new File(croppedFile,System.currentTimeMillis()+".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri inUri;
        // From API 24 the input goes through the FileProvider with a read grant; the output URI
        // stays a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            inUri = FileProvider.getUriForFile(this, getPackageName()+".provider", tempFile);
        } else {
             inUri = Uri.fromFile(tempFile);
        }
        Uri outUri = Uri.fromFile(croppedFile);

        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        // Asks the crop activity for an 800 by 1000 scaled output.
        intent.putExtra("outputX", 800);// 输出图片大小
        intent.putExtra("outputY", 1000);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别
        startActivityForResult(intent, 2);
    }
    // 裁剪成功返回的文件路径
    private File croppedFile;
    /** sd卡是否可用 */
    public boolean isSdCardMounted(){
        // Only the fully mounted state counts, so read-only storage is treated as unavailable.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty path means the uploader recognised this result as a picked or taken photo,
        // which is then cropped off the main thread.
        final String  path = uploader.handleResult(requestCode,resultCode,data);
        if(!TextUtils.isEmpty(path)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cropImage(path );
                }
            }).start();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The cropped picture is uploaded only when the crop file exists.
            if(croppedFile.exists()) {
                try{
                    String file = croppedFile.getAbsolutePath();
                    uploadImage(file);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Video results share one check on RESULT_OK: 11 comes from recording and 12 from picking.
        if(resultCode == RESULT_OK) {
            if (requestCode == 11) {   //拍摄视频
                // A recording is uploaded only while external storage is mounted and the output
                // file exists.
                if (isSdCardMounted()) {
                    if (videoFile.exists()) {
                        try {
                            String imagePath = videoFile.getAbsolutePath();
                            Log.d(getClass().getCanonicalName(),"path="+path);
                            uploadVideo(imagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == 12) {
                if(data!=null){
                    Uri fileUri = data.getData();
                    String finalPath = null;
                    // A URI with an authority is resolved through GetStrpathFromUri; otherwise its
                    // path part is used directly.
                    if (!TextUtils.isEmpty(fileUri.getAuthority())) {
                        finalPath = GetStrpathFromUri.getPath(this, data.getData());
                    } else {
                        finalPath=fileUri.getPath();
                    }
                    uploadVideo(finalPath);
                }
            }
        }
        // Request code 4 only logs the resolved path.
        if (requestCode == 4  && resultCode == RESULT_OK) {
            Log.e("qqq",GetPathFromUri.getPath(this, data.getData()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwanna_identify);
        registerReceiver();
        pictureSourceItems = new String[]{"相册","拍照"};
        videoSourceItems = new String[]{"拍摄","选择"};

        // Both slots are seeded so that set(0, …) and get(0) work before any video is chosen.
        videoUrls.add("");
        coverUrls.add("");
        permissionManager = new PermissionManager(this);
        findViews();
        initAdapter();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
       if (permissionManager.lacksPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
           return;
       }
       // Keeps the tapped position for uploadImage, which copies it when the upload starts.
       this.position = position;
       checkedCount = pictureAdapter.getPictureCount();
       editing = position != pictureAdapter.getPictureCount() || checkedCount == pictureAdapter.getMaxCount();
       Log.d(getClass().getCanonicalName(),"onItemLongClick: position="+position+",count="+pictureAdapter.getPictureCount()+",isEditor="+ editing);
       AlertDialog.Builder alertDialog = new AlertDialog.Builder(IWannaIdentifyActivity.this);
       alertDialog.setItems(pictureSourceItems, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               // Computed when a source is chosen, from the count taken at tap time.
               selectedIndex = editing ? 1 : pictureAdapter.getMaxCount() - checkedCount;
               switch (which){
                   case 0:
                       // Indexes follow pictureSourceItems: 0 picks from the album, 1 takes a
                       // photo. Either way the result returns through onActivityResult.
                       uploader.pickImage();
                       break;
                   case 1:
                       uploader.takePhoto();
                       break;
               }

           }
       });
       alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
           }
       });
       alertDialog.create().show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so it triggers no action of its own
        // here.
        return false;
    }
}
