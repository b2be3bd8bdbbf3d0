/*
 * Turns two-finger touch input into rotation callbacks. The angle of the line between the first
 * two pointers is recomputed on each event, and the change in that angle since the last event is
 * passed to the listener along with the midpoint of the two fingers.
 */
package com.bm.library;

import android.view.MotionEvent;

public class RotateGestureDetector {

	private float firstX, firstY, secondX, secondY;
	private float lastSlope;
	private float slope;
	private OnRotateListener listener;

	public RotateGestureDetector(OnRotateListener listener) {
		this.listener = listener;
	}

	private float calculateSlope(MotionEvent event) {
		firstX = event.getX(0);
		firstY = event.getY(0);
		secondX = event.getX(1);
		secondY = event.getY(1);
		return (secondY - firstY) / (secondX - firstX);
	}

	public void onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() != 2) {
				return;
			}
			slope = calculateSlope(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() <= 1) {
				return;
			}
			slope = calculateSlope(event);

			// atan turns each slope into an angle between -90 and 90 degrees. For example,
			// lastSlope 1 (45°) and slope 0 (0°) give -45. When the line crosses vertical, the
			// angle jumps from about 89 to -89, giving roughly -178, which the 120 limit drops.
			double degree =(Math.toDegrees(Math.atan(slope)) - Math.toDegrees(Math.atan(lastSlope)));
			if(Math.abs(degree)<=120){
				listener.onRotate((float)(degree),
						(secondX + firstX)/ 2, (secondY + firstY)/ 2);
			}
			break;
		default:
			return;
		}

		lastSlope = slope;
	}
}
