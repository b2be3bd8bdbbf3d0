// Stand-in for PictureSelector v2 (com.luck.picture.lib, whose support-library builds no registry
// serves), written from the app's calls. Instead of its own gallery screen it hands the choice to
// the device: openGallery / openCamera give a PictureSelectionModel whose forResult(requestCode)
// starts ACTION_GET_CONTENT or MediaStore.ACTION_IMAGE_CAPTURE, and obtainMultipleResult turns the
// answer delivered to onActivityResult into LocalMedia items that each name a readable local file
// (content: items are copied into the app's cache directory, a camera shot is the file it was
// written to).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static final String TAG = "PictureSelector";
    /** Subfolder of the cache directories where copies and camera shots are kept. */
    static final String CACHE_FOLDER = "picture_selector";

    // What the last forResult asked for, read back by obtainMultipleResult, which gets only the
    // Intent. Kept in memory: if the process dies while the picker is open, the answer is still
    // read but neither cap nor camera file is known.
    private static Context appContext;
    private static volatile int pendingMaxSelectNum = Integer.MAX_VALUE;
    private static volatile String pendingCameraPath;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** Picks existing media of the given kind (PictureMimeType.ofImage()) from the device. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity, chooseMode, false);
    }

    /** Takes one new photo with the device's camera app. */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(activity, chooseMode, true);
    }

    static void rememberRequest(int maxSelectNum, String cameraPath) {
        pendingMaxSelectNum = maxSelectNum;
        pendingCameraPath = cameraPath;
    }

    /**
     * Turns what the picker or camera sent back into local files, in the order given, at most as
     * many as the last request allowed. A cancelled or empty answer (data may be null) gives an
     * empty list. Items that cannot be read are left out.
     */
    @SuppressWarnings("deprecation") // Bundle.get: the typed getter needs API 33
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        int max = pendingMaxSelectNum;
        String cameraPath = pendingCameraPath;
        pendingCameraPath = null;

        // A camera given EXTRA_OUTPUT writes the photo there and usually sends no data back.
        if (cameraPath != null) {
            File shot = new File(cameraPath);
            if (shot.isFile() && shot.length() > 0) {
                result.add(media(shot.getAbsolutePath()));
                return result;
            }
            shot.delete();
        }
        if (data == null) {
            return result;
        }

        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }

        Context context = context();
        long stamp = System.currentTimeMillis();
        for (int i = 0; i < uris.size() && result.size() < max; i++) {
            String path = toLocalPath(context, uris.get(i), stamp + "_" + i);
            if (path != null) {
                result.add(media(path));
            }
        }

        // A camera given no EXTRA_OUTPUT sends a small Bitmap back as the "data" extra.
        if (result.isEmpty() && max > 0 && data.getExtras() != null) {
            Object extra = data.getExtras().get("data");
            if (extra instanceof Bitmap && context != null) {
                String path = saveBitmap(context, (Bitmap) extra, stamp);
                if (path != null) {
                    result.add(media(path));
                }
            }
        }
        return result;
    }

    private static LocalMedia media(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        return media;
    }

    private static Context context() {
        if (appContext != null) {
            return appContext;
        }
        // After the process was restarted while the picker was open, create() has not run yet.
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    /** A file: URI (or a bare path) is used as it is; a content: URI is copied into the cache. */
    private static String toLocalPath(Context context, Uri uri, String prefix) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path != null && new File(path).isFile() ? path : null;
        }
        if (context == null) {
            Log.w(TAG, "no context to read " + uri);
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        File dir = new File(context.getCacheDir(), CACHE_FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot make " + dir);
            return null;
        }
        File target = new File(dir, prefix + "_" + fileName(resolver, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            target.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /** The item's own file name where the provider tells it, else a name with a fitting extension. */
    private static String fileName(ContentResolver resolver, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // some providers refuse the query; fall back to a made-up name
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name != null) {
            name = name.replaceAll("[/\\\\:*?\"<>|]", "_").trim();
        }
        if (name != null && name.length() > 0) {
            return name;
        }
        String extension = null;
        try {
            String type = resolver.getType(uri);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        } catch (RuntimeException e) {
            // unknown type
        }
        // Only pictures are picked, so an unknown type is taken for JPEG.
        return "media." + (extension != null ? extension : "jpg");
    }

    private static String saveBitmap(Context context, Bitmap bitmap, long stamp) {
        File dir = new File(context.getCacheDir(), CACHE_FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, "IMG_" + stamp + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "cannot save the camera picture", e);
            return null;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
        }
    }
}
