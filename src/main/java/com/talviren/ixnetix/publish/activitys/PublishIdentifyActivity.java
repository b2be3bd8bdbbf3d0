/*
 * Lets the user compose an appraisal post from a prize, a title, an optional description and
 * pictures taken from the gallery or camera. Tapping a grid cell opens PictureSelector with
 * request code 188. onActivityResult then compresses and uploads each chosen file, and the
 * returned URLs are added to or replace grid entries according to state recorded at tap time. The
 * commit button validates the input and loads the logged-in user. It then either hands a priced
 * order to PublishAppUtil.payOrder or posts a free appraisal directly. The screen closes on a
 * local PUBLISH_SUCCESS broadcast or after a successful free post.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.PublishAppUtil;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.SelectPictureAdapter;
import com.talviren.ixnetix.publish.views.MyGridView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Name: PublishIdentifyActivity
 */
public class PublishIdentifyActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    //需要的参数
    private Double prize;
    /**
     * Together with prize, these hold the arguments of the last priced submission; saveAndPublish
     * is the only code that writes them.
     */
    private String title;
    private String description;
    private String[] imageUrls;
    private Integer[] idArray;
    /**
     * Rebuilt on each commit from Constants.values. When that list is null or empty, the previous
     * array (initially null) is sent unchanged.
     */
    Integer[] categoryIds = null;


    private UpLoadImgUtil uploadUtil = new UpLoadImgUtil(this);

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls use this same instance.
     */
    private MyRefreshBroadcastReceiver refreshReceiver;

    private ImageView backView;
    private LinearLayout inviteLayout;
    private EditText prizeEdit;
    private EditText titleEdit;
    private EditText descEdit;
    private MyGridView imageGrid;
    private TextView commitView;

    private SelectPictureAdapter imageAdapter;
    private PermissionManager permissionManager;
    private String[] pickerOptions;

    private int selectedPosition; //点击的图片位置
    /**
     * Picture count captured when a cell is tapped; the picker dialog later derives maxSelectNum
     * from it. It stays -1 until the first tap that passes the permission check.
     */
    private int imageCount = -1;
    private int maxSelectNum = -1;
    /**
     * Set in onItemClick and read twice: when the dialog computes maxSelectNum, and in
     * onActivityResult, which replaces the picture at selectedPosition when true and appends
     * otherwise.
     */
    private boolean replaceMode = false;

    /**
     * When true, a URL delivered through messageHandler overwrites the picture at targetIndex
     * instead of being appended.
     */
    private boolean replaceAtTarget = false;
    private int initialCount = 0;
    private int completedCount = 0;
    private int targetIndex = -1;

    /**
     * Package-visible so ImageUploadCallback can post to it. Built during field initialisation, so
     * it is bound to the looper of the thread that creates the activity, and adapter changes run
     * there. A message with what 1 must carry the remote URL under the key "URL".
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String result = bundle.getString("URL");
                if (replaceAtTarget)
                    imageAdapter.setPicture(targetIndex, result);
                else
                    imageAdapter.addPicture(result);
            }
            // Returning false leaves the message unhandled from the callback's side, so
            // Handler.handleMessage is still invoked afterwards.
            return false;
        }
    });

    //压缩文件
    private File compressImage(String path) {
        // A missing source file yields null, which both upload paths treat as "skip this picture".
        File sourceFile = new File(path);
        if (!sourceFile.exists())
            return null;

        File compressedFile = null;
        try {
            // The compressed copy is bounded to 640 by 480, re-encoded as JPEG at quality 75 and
            // written into the public Pictures directory.
            compressedFile = new Compressor(this)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(75)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .compressToFile(sourceFile);
        } catch (IOException e) {
            // A failed compression is only logged, so null is returned and the picture is silently
            // not uploaded.
            e.printStackTrace();
        }

        return compressedFile;
    }

    //提取选择结果
    private List<String> extractPaths(List<LocalMedia> result) {
        // A null result gives an empty list; otherwise the paths keep the selection order one to
        // one.
        if (result == null) {
            return new ArrayList<>(0);
        }

        List<String> picturePaths = new ArrayList<>(result.size());
        for (LocalMedia media : result) {
            String path = media.getPath();
            picturePaths.add(path);
        }

        return picturePaths;
    }

    //初始化图片布局
    private void initImageGrid() {
        // The 6 here matches the cap used in the picker dialog, where add mode allows 6 minus the
        // current picture count.
        imageAdapter = new SelectPictureAdapter(this,6);
        imageGrid.setAdapter(imageAdapter);

        // Both listeners are this activity: a tap adds or replaces a picture, and a long press
        // offers deletion.
        imageGrid.setOnItemClickListener(this);
        imageGrid.setOnItemLongClickListener(this);
    }

    //上传图片（替换模式）
    private void uploadImageAt(final int index, String path) {
        // Nothing is uploaded and the grid is unchanged when the file is missing or compression
        // fails.
        File compressedFile = compressImage(path);
        if (compressedFile == null)
            return;

        // The index is fixed when the picker returns, so the response writes to that slot even if
        // the grid changed during the upload. A null URL leaves the slot unchanged.
        UserHttpHelper.getInstance(this)
                .uploadImage(compressedFile, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        String coveredUrl = response.getData();
                        if (coveredUrl != null)
                            imageAdapter.setPicture(index, coveredUrl);
                    }
                });
    }

    //保存参数并发布
    private void saveAndPublish(Double prize, String title, String description, String[] imageUrls, Integer[] idArray) {
        // These copies stay on the activity only; the order itself is driven by the map below.
        this.prize = prize;
        this.title = title;
        this.description = description;
        this.imageUrls = imageUrls;
        this.idArray = idArray;

        // Keys are fixed strings read by PublishAppUtil.payOrder. The arrays go in unchanged, so
        // ID_ARRAY holds null when Constants.values was empty on the first commit.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ORDER_TYPE", "13");
        map.put("PRIZE", prize);
        map.put("TITLE", title);
        map.put("DES", description);
        map.put("IMG_ARRAY", imageUrls);
        map.put("ID_ARRAY", idArray);


        // The activity does not finish here; it closes when the PUBLISH_SUCCESS broadcast arrives.
        PublishAppUtil.payOrder(this, map);

    }

    //绑定监听
    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() { //返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inviteLayout.setOnClickListener(new View.OnClickListener() { //打开邀请页面
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PublishIdentifyActivity.this,InviteActivity.class);
                startActivityForResult(intent,1);
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() { //发布
            @Override
            public void onClick(View v) {
                //输入项检查
                Double prize = null;
                // An empty prize is allowed and selects the free post. Any text that
                // Double.parseDouble rejects shows a toast and aborts the commit.
                final String priceStr = prizeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(priceStr)) {
                    try {
                        // For example, " 12.5 " is trimmed to "12.5" and parsed to 12.5, which
                        // later routes the post to the paid path.
                        prize = Double.parseDouble(priceStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(PublishIdentifyActivity.this.getApplicationContext(), "赏金格式有误");
                        return;
                    }
                }
                final String title = titleEdit.getText().toString().trim();
                // The title is checked after trimming, so input of only spaces is rejected; the
                // description below may be empty.
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(PublishIdentifyActivity.this.getApplicationContext(), "请输入标题");
                    return;
                }

                final String description = descEdit.getText().toString().trim();

                //照片检查
                if (imageAdapter.getPictures().size() <=0 ) {
                    // Reached when the adapter holds no URL yet, which includes pictures whose
                    // upload has not returned.
                    ToastUtil.show(PublishIdentifyActivity.this.getApplicationContext(), "请选择照片");
                    return;
                }
                //类目id

                ArrayList<String> values= Constants.values;
                // Each category value is parsed as a decimal integer; for example, ["3","17"]
                // becomes {3, 17}.
                if (values!=null&& values.size()>0){
                    categoryIds=new Integer[values.size()];
                    for (int i=0;i<values.size();i++){
                        categoryIds[i]= Integer.parseInt(values.get(i));
                    }
                }

                // Copied into a final local so the anonymous callback can read it, since prize is
                // reassigned above.
                final Double finalPrizeArg = prize;
                // forceGetLoginUser delivers the user through onAppResult, which forwards it to
                // onUserLoaded.
                AccountAppUtil.forceGetLoginUser(PublishIdentifyActivity.this, new OnAppResultCallback() {
                    public void onUserLoaded(final UserDto user) {
                        // Without a user nothing is published and no message is shown.
                        if (user == null)
                            return;

                        //多张图片
                        String[] images = new String[imageAdapter.getPictures().size()];
                        // The URLs are read from the adapter when the user arrives, not when
                        // commit was tapped.
                        for (int i = 0; i < imageAdapter.getPictures().size(); i++) {
                            images[i] = imageAdapter.getPictures().get(i);
                        }

                        // A prize means a paid order, so publishing goes through saveAndPublish
                        // and payOrder instead of the direct request.
                        if (finalPrizeArg != null) {
                            saveAndPublish(finalPrizeArg, title, description, images, categoryIds);
                            return;
                        }
                        // Only reached with a null prize, so the free appraisal request is sent
                        // with finalPrizeArg as null.
                        UserHttpHelper.getInstance(PublishIdentifyActivity.this)
                                .addForumAppraisal(user.getToken(), finalPrizeArg, title, description, images, categoryIds, null, null,
                                        new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, PublishIdentifyActivity.this) {
                                            @Override
                                            public void onResultFail(Object rawResponse, GeneralResponse response) {
                                                super.onResultFail(rawResponse, response);
                                                ToastUtil.show(PublishIdentifyActivity.this.getApplicationContext(), "发布失败");
                                            }

                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                ToastUtil.show(PublishIdentifyActivity.this.getApplicationContext(), "发布成功");
                                                // Success closes the screen; failure keeps it open
                                                // with the entered data so the user can try again.
                                                finish();
                                            }
                                        });
                    }

                    @Override
                    public void onAppResult(Object result) {
                        // The result is cast to UserDto; a null result passes the cast and is
                        // stopped by the null check in onUserLoaded.
                        onUserLoaded((UserDto) result);
                    }
                });
            }
        });
    }

    /**
     * Add-mode uploader. Each path is compressed and uploaded independently, and a file that
     * cannot be compressed is skipped without stopping the rest.
     */
    private void uploadImages(List<String> picturePaths) {
        if (picturePaths == null || picturePaths.isEmpty())
            return;

        for(int i=0;i<picturePaths.size();i++) {
            File compressedFile = compressImage(picturePaths.get(i));
            if (compressedFile == null)
                continue;

            UserHttpHelper.getInstance(this)
                    .uploadImage(compressedFile, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            String remoteUrl = response.getData();
                            if (remoteUrl != null) {
                                ArrayList<String> pictureList = new ArrayList<String>();
                                pictureList.add(remoteUrl);
                                // Each success appends one URL, so grid order follows the order in
                                // which responses arrive, which can differ from the selection
                                // order.
                                imageAdapter.addPictures(pictureList);
                            }
                        }
                    });
        }
    }

    //绑定视图
    private void bindViews() {
        // Must run after setContentView and before initImageGrid and bindListeners, which use
        // these views.
        backView = (ImageView) findViewById(R.id.activity_publish_identify_iv_back);
        inviteLayout = (LinearLayout) findViewById(R.id.activity_publish_identify_ll_aite);
        prizeEdit = (EditText) findViewById(R.id.activity_publish_identify_et_prize);
        titleEdit = (EditText) findViewById(R.id.activity_publish_identify_et_title);
        descEdit = (EditText) findViewById(R.id.activity_publish_identify_et_des);
        imageGrid = (MyGridView) findViewById(R.id.activity_publish_identify_grideview);
        commitView = (TextView) findViewById(R.id.activity_publish_identify_tv_commit);
    }

    //监听发布成功广播
    private void registerRefreshReceiver() {
        // Registration needs no views, so a PUBLISH_SUCCESS broadcast arriving at any point after
        // onCreate finishes the activity.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        refreshReceiver = new MyRefreshBroadcastReceiver();
        IntentFilter publishSuccessFilter = new IntentFilter("PUBLISH_SUCCESS");
        localBroadcastManager.registerReceiver(refreshReceiver, publishSuccessFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 188, the code used by the picker in onItemClick, is handled; other request codes do
        // nothing beyond the super call.
        switch (requestCode) {
            case 188: // 图片选择回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.isEmpty()) {
                    return;
                }

                // Replace mode uses only the first selected item, which matches a maxSelectNum of
                // 1.
                if (replaceMode) {
                    uploadImageAt(selectedPosition, selectList.get(0).getPath());
                    return;
                }

                // Add mode uploads every selected path and appends each returned URL.
                List<String> picturePaths = extractPaths(selectList);
                uploadImages(picturePaths);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_identify);

        pickerOptions = new String[]{"相册","拍照"};
        permissionManager = new PermissionManager(this);

        // The receiver is registered first, then the views are bound, then the grid and listeners
        // are set up, because the last two use the bound views.
        registerRefreshReceiver();
        bindViews();
        initImageGrid();
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate so no broadcast reaches a destroyed activity.
        localBroadcastManager.unregisterReceiver(refreshReceiver);
        // Clears the shared category list so a later publish screen does not reuse these
        // categories.
        Constants.values = null;
        super.onDestroy();
    }


    //图片选中回调
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // If any of the camera or storage permissions is missing, the tap is ignored and
        // selectedPosition and replaceMode keep their values.
        if (permissionManager.lacksPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) { //权限检查
            return;
        }

        selectedPosition = position;

        //点击的是最后一项，添加模式；否则是替换模式
        if (imageAdapter.getPictures().isEmpty())
            imageCount = 0;
        else
            imageCount = imageAdapter.getPictures().size();

        // With 2 pictures, tapping position 2 (the cell after the last picture) selects add mode,
        // and tapping 0 or 1 selects replace mode. Tapping beyond the count keeps the previous
        // mode, and a count above 6 forces replace mode.
        if(imageCount <=6){
            if(position == imageCount){
                replaceMode = false;
            }else if( imageCount > 0 && position < imageCount){
                replaceMode = true;
            }

        } else {
            replaceMode = true;
        }

        String[] types = {"相册", "拍照"};
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(this);
        listDialog.setItems(types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Computed when an option is picked, using the count captured at the tap. In add
                // mode, 2 pictures give 6 - 2 = 4; replace mode always gives 1.
                if (!replaceMode )
                    maxSelectNum = 6 - imageCount;
                else
                    maxSelectNum = 1;

                PictureSelectionModel model;
                switch (which) {
                    case 0:
                        // Gallery picking honours maxSelectNum and also offers a camera entry
                        // inside the gallery.
                        model = PictureSelector.create(PublishIdentifyActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum)
                                .selectionMode(2)
                                .previewImage(true)
                                .isCamera(true);
                        break;
                    case 1:
                        // Direct camera capture does not apply maxSelectNum.
                        model = PictureSelector.create(PublishIdentifyActivity.this)
                                .openCamera(PictureMimeType.ofImage());
                        break;
                    default:
                        return;
                }
                // Both options report back through onActivityResult with request code 188.
                model.forResult(188);
            }
        });
        listDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        listDialog.create().show();
    }

    //处理删除图片
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        //最后一项是添加图片的，无法删除
        if (position == imageAdapter.getPictureCount())
            return false;

        // Every position below the picture count is a real picture; the cell at the count itself
        // was excluded above, so it cannot be deleted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否删除");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // position is the long-pressed cell, fixed when the dialog opened; the adapter
                // removes that entry on confirmation.
                imageAdapter.removePicture(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();

        // Returning true marks the long press as handled, so no item click follows it.
        return true;
    }

    /**
     * Closes this screen when a PUBLISH_SUCCESS local broadcast arrives.
     */
    private class MyRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter set in registerRefreshReceiver.
            if ("PUBLISH_SUCCESS".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
