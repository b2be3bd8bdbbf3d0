/*
 * Glide bitmap transformation that rounds a bitmap's corners. The constructor turns a dp count
 * into a pixel radius, transform hands each decoded bitmap to roundBitmap, and getId gives Glide a
 * cache key for each radius.
 */
package com.talviren.ixnetix.mall;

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

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * The corner radius in pixels; getId folds it in, so each radius is cached apart.
     */
    private float radius = 0f;

    /**
     * 圆角处理
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Reuses a pooled ARGB_8888 bitmap of the source's exact size when the pool has one, else
        // allocates one; the result keeps the source's size.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Filling a round rect with a shader of the source paints the image itself, clipped to the
        // rounded corners.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + Math.round(radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    /**
     * Rounds the corners by dp density-independent pixels.
     */
    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Uses the system display density: with density 3.0 and dp 4 the radius is 12 px, and
        // getId ends in 12.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }
}
