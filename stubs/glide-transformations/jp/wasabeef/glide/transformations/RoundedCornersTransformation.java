// Stand-in for glide-transformations' RoundedCornersTransformation (the 2.x API for Glide 3 is not
// served): draws the picture into a bitmap with rounded corners of the given radius, inset by margin.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Keeps the source size whatever outWidth and outHeight ask, drawing into a pooled bitmap when one
 * is free; getId's radius and margin form Glide 3's cache key for the result.
 */
public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private final BitmapPool pool;
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this.pool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return BitmapResource.obtain(bitmap, pool);
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
