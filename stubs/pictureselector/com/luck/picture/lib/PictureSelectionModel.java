// Stand-in for PictureSelector v2's PictureSelectionModel (com.luck.picture.lib, whose
// support-library builds no registry serves), written from the app's calls. The setters record the
// options; forResult(requestCode) starts the device's own picker with startActivityForResult:
// ACTION_GET_CONTENT for image/* (EXTRA_ALLOW_MULTIPLE when more than one may be chosen), or
// MediaStore.ACTION_IMAGE_CAPTURE for the camera. PictureSelector.obtainMultipleResult reads the
// answer and keeps at most maxSelectNum items.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class PictureSelectionModel {

    /** selectionMode value for picking a single item; any other value (the app passes 2) allows several. */
    private static final int SINGLE = 1;

    private final Activity activity;
    private final int chooseMode;
    private final boolean camera;

    private int maxSelectNum = 9;
    private int selectionMode = 2;
    private boolean previewImage = true;
    private boolean isCamera = true;

    PictureSelectionModel(Activity activity, int chooseMode, boolean camera) {
        this.activity = activity;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    /** The most items one pick may return. */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** 1 picks a single item, 2 several (up to maxSelectNum). */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** Recorded only: previewing is up to the device's picker. */
    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    /** Recorded only: the device's gallery picker offers no camera tile. */
    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    /** Opens the picker or camera; the answer arrives in the activity's onActivityResult(requestCode, ...). */
    public void forResult(int requestCode) {
        Intent intent;
        int max;
        String cameraPath = null;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            max = 1;
            File shot = cameraFile();
            Uri output = shot == null ? null : providerUri(shot);
            if (output != null) {
                // Full-size photo written to our file; without it the camera returns a thumbnail.
                cameraPath = shot.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.setClipData(ClipData.newRawUri("output", output));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            boolean multiple = selectionMode != SINGLE && maxSelectNum > 1;
            max = selectionMode == SINGLE ? Math.min(1, maxSelectNum) : maxSelectNum;
            if (multiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        PictureSelector.rememberRequest(Math.max(0, max), cameraPath);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            PictureSelector.rememberRequest(Math.max(0, max), null);
            Toast.makeText(activity, camera ? "没有可用的相机" : "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    /** A new file in the external cache, which the app's FileProvider (external-path ".") covers. */
    private File cameraFile() {
        File base = activity.getExternalCacheDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base, PictureSelector.CACHE_FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** The file as a content: URI of the app's FileProvider "<package>.provider", or null if it has none. */
    private Uri providerUri(File file) {
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } catch (RuntimeException e) {
            Log.w("PictureSelector", "no FileProvider for " + file + "; the camera returns a thumbnail", e);
            return null;
        }
    }
}
