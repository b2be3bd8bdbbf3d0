package com.talviren.ixnetix.publish;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a picked file's URI; the same work as GetStrpathFromUri.
 */
public class GetPathFromUri {

    public static String getPath(Context context, Uri uri) {
        return GetStrpathFromUri.getPath(context, uri);
    }
}
