/*
 * Encodes a Bitmap as PNG bytes in memory, optionally recycling the source once it has been
 * written to the stream.
 */
package com.talviren.ixnetix.account.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    /**
     * 将Bitmap压缩为PNG字节数组，isRecycled为true时回收原图
     */
    public static byte[] toPngBytes(final Bitmap bitmap, boolean isRecycled) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (isRecycled) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
