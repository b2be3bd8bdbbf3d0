package com.talviren.ixnetix.publish;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file path behind a picked file's URI: a file URI's own path, else the media store's path
 * column, else a copy of the content in the app's cache. Null when the content cannot be read.
 */
public class GetStrpathFromUri {

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).isFile()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no path column: the content is copied below
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
