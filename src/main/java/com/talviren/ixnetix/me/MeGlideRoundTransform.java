/*
 * Glide transformation that redraws a bitmap with rounded corners at the same pixel size, taking
 * the radius in dp. The requested outWidth and outHeight are ignored. cornerRadius is a static
 * field, so every instance draws with, and builds its id from, the radius set by the most recently
 * constructed instance.
 */
package com.talviren.ixnetix.me;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class MeGlideRoundTransform extends BitmapTransformation {

    private static float cornerRadius = 0f;

    public MeGlideRoundTransform(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system display density; for example 8 dp at density 2.0
        // gives a radius of 16 px.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    private static Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Takes a reusable ARGB_8888 bitmap from Glide's pool when one of that size is free, and
        // creates a new one only when the pool returns null.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints the source pixels one to one from the origin; drawing a round
        // rect over the full bounds cuts away only the corners.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        // The rounded radius becomes part of the cache id, so transforms with different radii are
        // cached apart; a 16.0 px radius adds "16" to the class name.
        return getClass().getName() + Math.round(cornerRadius);
    }
}
