/*
 * Collects a name, an 18-character id number and front and back photos of an id card, then submits
 * them as a certification request for the logged-in user. Tapping either photo records which side
 * is pending and offers album or camera through UpLoadImgUtil; the returned file goes to the
 * system crop activity, and the cropped JPEG is uploaded. The upload callback posts the image URL
 * to messageHandler, which shows it and stores it in imageUrls slot 0 or 1 according to
 * pendingImageType. On a successful submit the cached user's ext status becomes 1 and the screen
 * closes.
 */
package com.talviren.ixnetix.publish.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.PublishAppUtil;
import com.talviren.ixnetix.publish.R;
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

import java.io.File;
import java.util.ArrayList;

public class PublishCertificationActivity extends BaseActivity {

  private EditText nameEdit, idNumberEdit;
  private ImageView faceImage, backImage;
  private TextView commitView;
  private UpLoadImgUtil upLoadImgUtil = new UpLoadImgUtil(this);
  /**
   * 1 for the front photo, 2 for the back, -1 before any tap; read when an upload result arrives,
   * so a new tap before an earlier upload finishes redirects that result to the newly tapped side.
   */
  private int pendingImageType = - 1;
  /**
   * Holds two entries once onCreate has run: index 0 is the front image URL and index 1 the back;
   * a blank entry means that side has no uploaded image yet.
   */
  private ArrayList<String> imageUrls = new ArrayList<>();

  private PermissionManager permissionManager;
  private String[] pickOptions;

  /**
   * Set by cropImage to the timestamped JPEG the crop activity writes, and read when the crop
   * result returns to decide what to upload.
   */
  private File cropOutputFile;

  /**
   * Built during field initialisation on the main thread, so messages run on the main looper where
   * Glide and view updates belong. Only what == 1 is handled; a pending type of -1 leaves
   * imageUrls and the views unchanged.
   */
  private Handler messageHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      switch (message.what) {
        case 1:
          String url = message.getData().getString("URL");
          if (pendingImageType == 1) {
            Glide.with(PublishCertificationActivity.this).load(url).into(faceImage);
            imageUrls.set(0, url);
          } else if (pendingImageType == 2) {
            imageUrls.set(1, url);
            Glide.with(PublishCertificationActivity.this).load(url).into(backImage);
          }
          break;
      }
      return false;
    }
  });

  private void bindListeners() {
    faceImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPickDialog(1);
      }
    });
    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPickDialog(2);
      }
    });
    commitView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final String name = nameEdit.getText().toString().trim();
        final String idNumber = idNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
          ToastUtil.show(getApplicationContext(), "请输入姓名");
          return;
        }
        if (TextUtils.isEmpty(idNumber)) {
          ToastUtil.show(getApplicationContext(), "请输入证件号");
          return;
        } else if (idNumber.length() != 18) {
          ToastUtil.show(getApplicationContext(), "请输入正确证件号");
          return;
        }
        // A side still holding its blank placeholder from onCreate has not been uploaded, so
        // submission stops here.
        if (imageUrls.get(0).equals("")) {
          ToastUtil.show(getApplicationContext(), "请选择身份证正面照片");
          return;
        }
        if (imageUrls.get(1).equals("")) {
          ToastUtil.show(getApplicationContext(), "请选择身份证背面照片");
          return;
        }
        // Submit Authentication information.
        AccountAppUtil.forceGetLoginUser(PublishCertificationActivity.this, new OnAppResultCallback() {
          @Override
          public void onAppResult(Object user) {
            handleUser((UserDto) user);
          }

          public void handleUser(UserDto user) {
            UserHttpHelper.getInstance(PublishCertificationActivity.this).submitCertification(
                user.getToken(), name, idNumber, imageUrls.get(0), imageUrls.get(1),
                new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, PublishCertificationActivity.this) {
                  @Override
                  public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                    super.onResultSuccess(rawResponse, result);
                    ToastUtil.show(getApplicationContext(), "申请成功");
                    // Updates the cached user rather than the one passed to handleUser, marks ext
                    // status 1 and hands it to PublishAppUtil.updateUserInfo before closing.
                    UserDto user = AccountAppUtil.getToken();
                    user.setExtStatus(1);
                    PublishAppUtil.updateUserInfo(PublishCertificationActivity.this, user);
                    finish();
                  }
                });
          }
        });
      }
    });
  }

  private void showPickDialog(int type) {
    // The side is recorded before the permission check, so a call that returns early for missing
    // camera or storage permission still leaves pendingImageType changed.
    pendingImageType = type;
    if (permissionManager.lacksPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Item 0 of pickOptions opens the album and item 1 the camera; the chosen file comes back
    // through onActivityResult.
    builder.setItems(pickOptions, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0:
            upLoadImgUtil.pickImage();
            break;
          case 1:
            upLoadImgUtil.takePhoto();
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
    builder.create().show();
  }

  private void initViews() {
    nameEdit = (EditText) findViewById(R.id.activty_certification_name_et);
    idNumberEdit = (EditText) findViewById(R.id.activty_certification_idnumber_et);
    faceImage = (ImageView) findViewById(R.id.activty_certification_iv_faceimg);
    backImage = (ImageView) findViewById(R.id.activty_certification_iv_backimg);
    commitView = (TextView) findViewById(R.id.activty_certification_tv_commit);
  }

  private void uploadImage(String path) {
    File file = new File(path);
    UserHttpHelper.getInstance(this).uploadImage(file,
        new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
          @Override
          public void onResultSuccess(Object rawResponse, UpLoadImgResponse result) {
            super.onResultSuccess(rawResponse, result);
            // Sending a Message hands the URL to messageHandler, which touches the views on the
            // main thread whatever thread this callback runs on.
            String imageUrl = result.getData();
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("URL", imageUrl);
            message.setData(bundle);
            messageHandler.sendMessage(message);
          }
        });
  }

  /**
   * Uses the public DCIM directory when UpLoadImgUtil reports mounted external storage, else the
   * app cache; either way the crop output goes in a fixed subdirectory of it.
   */
  private void prepareOutputDir() {
    File mImageDirectory = upLoadImgUtil.isSdCardMounted() ?
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        : getCacheDir();
    cropOutputFile = new File(mImageDirectory, "littlecoin");
  }

  /**
   * Runs on the worker thread started by onActivityResult. Creates the source file's parent if
   * needed, then the output folder, and only after that points cropOutputFile at
   * <currentTimeMillis>.jpg inside it, so each crop writes a new file.
   */
  public void cropImage(String path) {
    File sourceFile = new File(path);
    if (! sourceFile.getParentFile().exists()) {
      sourceFile.getParentFile().mkdirs();
    }
    prepareOutputDir();
    if (! cropOutputFile.exists()) {
      cropOutputFile.mkdirs();
    }
    cropOutputFile = new File(cropOutputFile, System.currentTimeMillis() + ".jpg");
    Intent intent = new Intent("com.android.camera.action.CROP");
    Uri sourceUri = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      sourceUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", sourceFile);
    } else {
      sourceUri = Uri.fromFile(sourceFile);
    }
    Uri outUri = Uri.fromFile(cropOutputFile);
    intent.setDataAndType(sourceUri, "image/*");
    intent.putExtra("crop", "true");
    // Requests an 800 by 1000 pixel JPEG written to cropOutputFile, with scaling on and face
    // detection off; request code 2 marks the result for onActivityResult.
    intent.putExtra("outputX", 800);
    intent.putExtra("outputY", 1000);
    intent.putExtra("scale", true);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    intent.putExtra("noFaceDetection", true);
    startActivityForResult(intent, 2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result, the crop's own included, goes through handleResult first; a non-empty path
    // starts a crop off the main thread.
    final String path = upLoadImgUtil.handleResult(requestCode, resultCode, data);
    if (! TextUtils.isEmpty(path)) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          cropImage(path);
        }
      }).start();
    }
    // Uploads only after a successful crop. Otherwise nothing is uploaded and no message is
    // shown.
    if (requestCode == 2 && resultCode == RESULT_OK) {
      // Checks the file most recently named by cropImage; an exception thrown while starting the
      // upload is printed, not rethrown.
      if (cropOutputFile.exists()) {
        try {
          uploadImage(cropOutputFile.getAbsolutePath());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_certification);
    // Seeds the two slots that the handler overwrites with set(0) and set(1); without them those
    // calls would throw IndexOutOfBoundsException.
    imageUrls.add("");
    imageUrls.add("");
    permissionManager = new PermissionManager(this);
    pickOptions = new String[] {"相册", "拍照"};
    // initViews must come before bindListeners, which attaches listeners to the views it finds.
    initViews();
    bindListeners();
  }
}
