/*
 * A Glide bitmap transformation that redraws an image with rounded corners, with the radius given
 * in dp. The constructor converts dp to pixels. transform paints the source through a clamped
 * BitmapShader onto a same-size ARGB_8888 bitmap, which is taken from the pool when one is
 * available.
 */
package com.talviren.ixnetix.publish;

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

  private float radius = 0f;

  public GlideRoundTransform(Context context, int dp) {
    super(context);
    // Uses the system display density rather than the passed context, so dp 8 at density 2.0 gives
    // a radius of 16 px.
    radius = Resources.getSystem().getDisplayMetrics().density * dp;
  }

  @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // outWidth and outHeight are ignored, so the result keeps the source's size.
    return roundBitmap(pool, toTransform);
  }

  private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
    if(source==null){
      return null;
    }
    Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    // The pool can return null; in that case a fresh bitmap of the same size is allocated.
    if (result == null) {
      result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    //绘制圆角
    RectF rf = new RectF(0, 0, source.getWidth(), source.getHeight());
    canvas.drawRoundRect(rf, radius, radius, paint);
    return result;
  }

  @Override public String getId() {
    // The rounded radius is part of the id, so caches keep different radii apart; a radius of 16.0
    // gives the class name followed by "16".
    return getClass().getName() + Math.round(radius);
  }
}
