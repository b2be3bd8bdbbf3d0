// Stand-in for the bm PhotoView library (com.bm.photoview:library, not served by any registry):
// the listener RotateGestureDetector tells of each rotation step of a two-finger gesture.
package com.bm.library;

public interface OnRotateListener {

    /** The two fingers turned by {@code degrees} around the point between them. */
    void onRotate(float degrees, float focusX, float focusY);
}
