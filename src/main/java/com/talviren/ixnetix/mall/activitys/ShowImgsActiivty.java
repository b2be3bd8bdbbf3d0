/*
 * Full-screen viewer for image URLs passed in the launching Intent, with a title-bar action that
 * saves the image on screen. onCreate reads the URLs and a start index; findViews must run before
 * initImages and initRightListener, which use the views it finds. Two or more URLs go to a
 * swipeable banner whose page changes update currentPosition, and exactly one goes to a zoomable
 * PhotoView. Saving reloads the current URL through xUtils, writes a JPEG under DCIM or the cache
 * folder and asks the media scanner to index it.
 */
package com.talviren.ixnetix.mall.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.views.ShowImageHolderView;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.ixnetix.widget.common.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 1、展示图片
 */
public class ShowImgsActiivty extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * Copy of the Intent's URL array; the banner pages and the save action both index into it.
     */
    private List<String> pics;
    private PhotoView photoView;
    private ConvenientBanner banner;
    private int position;
    private String[] picUrls;
    /**
     * Page last reported by onPageSelected; staying at 0 lets saving pick the right URL in the
     * single-image view, which never reports pages.
     */
    private int currentPosition=0;
    private TitleBar titleBar;
    private UpLoadImgUtil upLoadImgUtil;
    private PermissionManager permissionManager;
    /**
     * Set by prepareSaveDir to the target folder, then replaced in saveBitmap by the output file,
     * so after a save it names a file.
     */
    private File saveDir;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showimgs);
        upLoadImgUtil=new UpLoadImgUtil(this);
        permissionManager=new PermissionManager(this);
        position = getIntent().getIntExtra("POSITION", 0);
        picUrls = getIntent().getStringArrayExtra("PICS");
        findViews();
        initImages();
        initRightListener();
    }

    private void initRightListener() {
        titleBar.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCurrentImage();
            }
        });
    }


    /**
     * Rebuilds the folder path first so a file left in saveDir by an earlier save is never used as
     * a parent; names the file from the millisecond clock and writes JPEG at quality 90, only
     * printing exceptions.
     */
    private void saveBitmap(Bitmap bitmap) {
        prepareSaveDir();
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }
        saveDir = new File(saveDir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveDir);
            // When compress returns false there is no scan and no toast, but the created file
            // stays on disk.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)){
                scanMediaFile(Uri.fromFile(saveDir));
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * 扫描媒体文件
     */
    private void scanMediaFile(Uri uri){
        if (uri == null)
            return;

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        // Lets gallery apps find the new file; the success toast is shown only here, so it always
        // follows a successful compress.
        sendBroadcast(intent);
        ToastUtil.show(getApplicationContext(),"保存成功");
    }
    private void saveCurrentImage() {
        // With the permission missing the method just returns, with no request and no message.
        boolean b = permissionManager.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (b){
            return;
        }
        // Fetches the image again by URL with null options instead of reading the visible view;
        // the error, cancel and finish callbacks do nothing.
        x.image().loadDrawable(pics.get(currentPosition), null, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                if (result == null) {
                    return;
                }
                Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                Log.e("showpic", "onClick: "+bitmap);
                if (bitmap == null) return;
                try {
                    saveBitmap(bitmap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * For example three URLs show the banner and hide the PhotoView, one URL does the reverse and
     * enables zoom, and an empty array runs neither branch.
     */
    private void initImages() {
        pics=new ArrayList<String>();
        for (String url:picUrls){
            pics.add(url);
        }
        if(pics.size()>1){
            banner.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            initBanner();
        }else if(pics.size()==1){
            banner.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            photoView.enable();
            loadSingleImage();
        }
    }

    private void initBanner() {
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new ShowImageHolderView();
            }
        }, pics).setOnPageChangeListener(this);
        banner.getViewPager().setCurrentItem(position);
    }

    private void loadSingleImage() {
        // The application context ties the load to the app rather than this activity; fitCenter
        // fits the whole image and dontAnimate skips the fade.
        Glide.with(getApplicationContext()).load(pics.get(0)).fitCenter().dontAnimate().into(photoView);
    }

    private void findViews() {
        photoView = (PhotoView) findViewById(R.id.activity_showimgs_photo);
        banner =(ConvenientBanner) findViewById(R.id.activity_showimgs_adbanner);
        titleBar = (TitleBar) findViewById(R.id.activity_showimgs_titlebar);
    }

    /**
     * Uses public DCIM when the helper reports a mounted card, otherwise the app's private cache
     * folder, and adds a littlecoin subfolder.
     */
    private void prepareSaveDir(){
        File rootDir;
        if (upLoadImgUtil.isSdCardMounted()){
            rootDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
        } else {
            rootDir = getCacheDir();
        }
        saveDir = new File(rootDir, "littlecoin");
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        currentPosition=i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
