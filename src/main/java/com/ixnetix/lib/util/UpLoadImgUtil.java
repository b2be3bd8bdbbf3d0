/*
 * Starts a camera capture or a gallery pick from an Activity, turns the activity result into a
 * local file path, and can shrink an image file into a JPEG of limited size. takePhoto stores the
 * target file and its Uri in fields, so onActivityResult must pass its arguments to handleResult
 * on the same instance. Request code 1111 means camera and 1112 means gallery. Shrinking runs
 * compressImageToCache, then getImageFile, which decodes at a reduced sample size, then
 * compressBitmap, which lowers JPEG quality until the bytes fit and writes the file.
 */
package com.ixnetix.lib.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpLoadImgUtil {

    /**
     * Set by takePhoto and given to the camera as EXTRA_OUTPUT. It is a file Uri below API 24 and
     * a FileProvider content Uri from API 24 on.
     */
    private Uri imageUri;     //uri
    private File bitmapFile;     //照片文件
    private Activity activity;
    private ContentResolver contentResolver;
    /* **
     * 是否压缩 true 进行压缩 false 不压缩
     */
    final boolean compressEnabled = false;
    //本地图片名称
    private final String fileName = System.currentTimeMillis() + ".jpg";
    private String shareFileName = "share_dream.png";

    public UpLoadImgUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the public DCIM folder when external storage is MEDIA_MOUNTED and the app's cache
     * folder otherwise. Points bitmapFile at a littlecoin subfolder there without creating it.
     */
    private void initBitmapFile() {
        File edFile;
        if (isSdCardMounted()) {//判断有否sd卡
            edFile = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
        } else {
            // 使用磁盘内存路径
            edFile = activity.getCacheDir();
        }
        //创建父目录
        bitmapFile = new File(edFile, "littlecoin");
        Log.d(getClass().getCanonicalName(), "拍照保存文件路径:edFile=" + edFile + ",bitmapFile="
                + bitmapFile);
    }

    //压缩大图
    public File compressImageToCache(String path, int destSize) {
        //生成图片文件
        File bitmapFilep = new File(activity.getExternalCacheDir(),
                System.currentTimeMillis() + ".jpg");
        // The target is a timestamped JPEG in the external cache folder. It is returned even when
        // compression failed, so it may not exist.
        Log.d(getClass().getCanonicalName(), "压缩文件路径bitmapFilep=" + bitmapFilep);
        getImageFile(path, bitmapFilep, destSize);
        return bitmapFilep;
    }

    /***************************************************************************************
     * 处理返回结果
     ****************************************************************************************/
    public String handleResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, and any other request code, ends at the final return
        // null.
        contentResolver = activity.getContentResolver();
        //判断拍照
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                // bitmapFile is set only by takePhoto, so this branch needs that call on this same
                // instance first.
                Log.d(getClass().getCanonicalName(),
                        "拍照后得到文件路径:bitmapFile=" + this.bitmapFile + ", uri=" + this.imageUri);
                //判断sd卡
                if (!this.isSdCardMounted() && !this.bitmapFile.exists()) {
                    // When storage is mounted but the file is missing, this check is skipped and
                    // the method falls through to the final return null.
                    Toast.makeText(activity, "SD卡不存在", Toast.LENGTH_SHORT).show();
                    return null;
                }
                if (this.bitmapFile.exists()) {
                    try {
                        // 不压缩直接加载路径
                        String targetFileName = bitmapFile.getAbsolutePath();
                        Log.d(getClass().getCanonicalName(), "path=" + targetFileName);
                        return targetFileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            /*************************************************************************************
             * 相册
             ************************************************************************************/
            else if (requestCode == 1112 && data != null) {
                Uri uri = data.getData();
                // A Uri with an authority is resolved through the DATA column. One without, such
                // as a file Uri, gives its path directly.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择的图片
                    Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    if (cursor == null) {
                        Toast.makeText(activity, "图片未找到", Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    try {
                        //获取下标
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // An empty cursor or a missing DATA column gives no path. The finally
                        // block still closes the cursor on these early returns.
                        if (!cursor.moveToFirst() || columnIndex < 0) {
                            Toast.makeText(activity, "图片未找到", Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        // 不压缩直接加载路径
                        return cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                } else {
                    return uri.getPath();
                }
            }
        }
        return null;

    }

    //拍照
    public void takePhoto() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //初始化照片文件
        initBitmapFile();
        //判断文件存在
        if (!bitmapFile.exists()) {
            // The folder must exist because the camera app writes straight into the file named
            // next. Each capture gets a new millisecond timestamp as its name.
            bitmapFile.mkdirs();
        }
        bitmapFile = new File(bitmapFile, System.currentTimeMillis() + ".jpg");
        // 适配android 7.0 的写法
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(bitmapFile);
        } else {
            // From API 24 a file Uri cannot be handed to another app, so a FileProvider with this
            // authority must be declared in the manifest. The flag grants read access to the Uri.
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                    bitmapFile);
            takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(takeIntent, 1111);

    }

    /**
     * *
     * 质量压缩将图片压缩在maxSize以内 直接调用
     *
     * @param bitMap  目标位图
     * @param file    保存的文件
     * @param maxSize 大小 kb
     */
    public void compressBitmap(Bitmap bitMap, File file, int maxSize)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by 5 while the result is over maxSize KB, so there are
        // at most 20 more encodes. Integer division means 200 KB plus 1023 bytes still counts as
        // 200. If quality 0 is still too large, that encoding is written anyway.
        int options = 100;
        bitMap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        int baosLength = baos.toByteArray().length;
        while (baosLength / 1024 > maxSize && options > 0) {
            // 重置baos即让下一次的写入覆盖之前的内容
            Log.i(getClass().getCanonicalName(), "压缩图片");
            baos.reset();
            // 每次都减少5
            options -= 5;
            bitMap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // 重新获取
            baosLength = baos.toByteArray().length;
        }

        //读取字节数据
        byte[] byteArray = baos.toByteArray();
        // 保存采样压缩图片
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(byteArray);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * *
     * 采样压缩图片在maxSize以内
     */
    public void getImageFile(String srcPath, File desFile, int maxSize) {
        Log.d("UpLoadImgUtil", "getImageFile: " + srcPath + "..." + desFile);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 先只读取图片尺寸，再把options.inJustDecodeBounds 设回false
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the size
        // is known before the full image is allocated.
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // The sample factor comes from the longer side against 480 wide or 800 high. For example,
        // 3000x2000 gives (int)(3000 / 480) = 6. A square image is scaled by its width.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        // The decoder uses powers of two, so a factor of 6 is rounded down to 4, and a 3000x2000
        // image decodes at 750x500.
        newOpts.inSampleSize = be;// 设置采样率

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        //开始质量压缩

        try {
            // Exceptions here, including one from a null bitmap when the file cannot be decoded,
            // are printed and not rethrown, so desFile may be missing afterwards.
            compressBitmap(bitmap, desFile, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //选择图片：从相册
    public void pickImage() {
        // The picked item comes back with code 1112 and a data Uri, which handleResult resolves.
        Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intentAlbum, 1112);
    }

    /*****************************************************************************************
     * 检查sd卡存在
     *****************************************************************************************/
    public boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        // Read-only or removed storage gives false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

}
