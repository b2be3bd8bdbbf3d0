// Stand-in for the bm PhotoView library (com.bm.photoview:library, not served by any registry),
// written from the app's calls. An ImageView that, once enable() is called, can be zoomed: a double
// tap zooms in 2x around the tapped point (or back out), two fingers pinch-zoom and turn the picture
// (the turn snaps to a quarter turn on release), one finger drags a zoomed picture. The zoom is the
// view's own scale / rotation / translation, so it works with any scale type. Setting a new picture
// resets the zoom.
package com.bm.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float MIN_SCALE = 0.5f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean zoomEnabled;

    // The view's transform, applied with the pivot at its top-left corner:
    // a point p of the view is drawn at (translateX, translateY) + rotate(rotation) * scale * p.
    private float scale = 1f;
    private float rotation;
    private float translateX;
    private float translateY;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f || rotation != 0f) {
                    resetZoom();
                } else {
                    scaleAround(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f && e2.getPointerCount() == 1) {
                    translateX -= distanceX;
                    translateY -= distanceY;
                    applyTransform();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                scaleAround(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(new OnRotateListener() {
            @Override
            public void onRotate(float degrees, float focusX, float focusY) {
                rotateAround(degrees, focusX, focusY);
            }
        });
    }

    /** Turns zooming on. */
    public void enable() {
        zoomEnabled = true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        // Work in the parent's frame (relative to this view's left/top), which the view's own
        // transform does not move.
        MotionEvent frameEvent = MotionEvent.obtain(event);
        frameEvent.transform(getMatrix());
        try {
            if (frameEvent.getPointerCount() > 1 || scale > 1f) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            scaleDetector.onTouchEvent(frameEvent);
            rotateDetector.onTouchEvent(frameEvent);
            gestureDetector.onTouchEvent(frameEvent);

            int action = frameEvent.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                settle();
            }
        } finally {
            frameEvent.recycle();
        }
        return true;
    }

    /** After the fingers are lifted: back to normal when zoomed out, else to the nearest quarter turn. */
    private void settle() {
        if (scale <= 1f) {
            resetZoom();
            return;
        }
        float snapped = Math.round(rotation / 90f) * 90f;
        if (snapped != rotation) {
            float[] center = toFrame(getWidth() / 2f, getHeight() / 2f);
            rotateAround(snapped - rotation, center[0], center[1]);
        }
    }

    /** Where a point of the view is drawn, in the parent's frame relative to this view's left/top. */
    private float[] toFrame(float x, float y) {
        double rad = Math.toRadians(rotation);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return new float[] {
                translateX + scale * (x * cos - y * sin),
                translateY + scale * (x * sin + y * cos)};
    }

    private void scaleAround(float factor, float focusX, float focusY) {
        translateX = focusX + factor * (translateX - focusX);
        translateY = focusY + factor * (translateY - focusY);
        scale *= factor;
        applyTransform();
    }

    private void rotateAround(float degrees, float focusX, float focusY) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float dx = translateX - focusX;
        float dy = translateY - focusY;
        translateX = focusX + dx * cos - dy * sin;
        translateY = focusY + dx * sin + dy * cos;
        rotation += degrees;
        applyTransform();
    }

    private void resetZoom() {
        scale = 1f;
        rotation = 0f;
        translateX = 0f;
        translateY = 0f;
        applyTransform();
    }

    private void applyTransform() {
        setPivotX(0f);
        setPivotY(0f);
        setScaleX(scale);
        setScaleY(scale);
        setRotation(rotation);
        setTranslationX(translateX);
        setTranslationY(translateY);
    }
}
