/*
 * Draws a phone-style numeric keypad as a custom View and reports taps to a listener.
 * onSizeChanged lays out 13 rectangles in rectFList. Index 0 is a half-height strip across the
 * top, and indices 1–12 fill a grid three keys wide and four tall below it: keys 1–9 hold their
 * own digit, 10 is blank, 11 shows 0 and 12 is backspace. onDraw and the touch handling both read
 * that list, so nothing is drawn or hit until the view has been sized. A touch sets pressPosition,
 * which redraws the view, and lifting inside the same key passes the index to notifyKey.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NumericKeyboard extends View {
    /**
     * Key rectangles in index order; onSizeChanged fills them and later resizes them in place, and
     * the list is empty before the first layout.
     */
    private List<RectF> rectFList;

    private Paint paint;
    private Path path;

    private float strokeWidth;
    /**
     * Index into rectFList of the key under the finger, or -1 when no key is pressed.
     */
    private int pressPosition = -1;

    private OnKeyboardListener onKeyboardListener;

    public enum Type {
        NUMBER,
        SWITCH,
        BACK
    }

    public interface OnKeyboardListener {
        /**
         * value is the digit for NUMBER and -1 for SWITCH and BACK.
         */
        void onKey(NumericKeyboard source, Type type, int value);
    }

    public NumericKeyboard(Context context) {
        this(context, null);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumericKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the exact size under EXACTLY, defaultSize capped by the limit under AT_MOST, and
     * defaultSize otherwise.
     */
    private int resolveMeasuredSize(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        } else {
            return defaultSize;
        }
    }

    private void updatePressPosition(MotionEvent event) {
        // The first rectangle containing the point wins. Index 10 is skipped, so the blank key
        // never highlights or reports, and a miss leaves -1.
        for (int i = 0; i < getRectFList().size(); i++) {
            if (i != 10 && getRectFList().get(i).contains(event.getX(), event.getY())) {
                setPressPosition(i);
                return;
            }
        }

        setPressPosition(-1);
    }

    private void notifyKey(NumericKeyboard source, int pressPosition) {
        if (getOnKeyboardListener() == null) {
            return;
        }

        // Index 0 gives SWITCH, 1–9 give NUMBER with that digit, 11 gives NUMBER 0 and 12 gives
        // BACK; index 10 produces no call.
        if (pressPosition == 0) {
            getOnKeyboardListener().onKey(this, Type.SWITCH, -1);
        } else if (pressPosition < 10) {
            getOnKeyboardListener().onKey(this, Type.NUMBER, pressPosition);
        } else if (pressPosition == 11) {
            getOnKeyboardListener().onKey(this, Type.NUMBER, 0);
        } else if (pressPosition == 12) {
            getOnKeyboardListener().onKey(this, Type.BACK, -1);
        }
    }

    private OnKeyboardListener getOnKeyboardListener() {
        return onKeyboardListener;
    }

    private void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
        }

        return paint;
    }

    public Path getPath() {
        if (path == null) {
            path = new Path();
        }

        return path;
    }

    public int getPressPosition() {
        return pressPosition;
    }

    public List<RectF> getRectFList() {
        if (rectFList == null) {
            rectFList = new ArrayList<>();
        }
        return rectFList;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is reset once per frame. Index 0 adds its chevron to it, and index 12 resets it
        // again before building the backspace shape, so the chevron is not stroked a second time.
        getPath().reset();
        getPaint().reset();
        getPaint().setAntiAlias(true);
        getPaint().setTextAlign(Paint.Align.CENTER);
        getPaint().setStrokeWidth(getStrokeWidth());

        for (int i = 0; i < getRectFList().size(); i++) {
            RectF r = getRectFList().get(i);

            // Keys 10 and 12 use their own pair of fills, and the pressed key takes the other
            // shade of its pair.
            if (i == 10 || i == 12) {
                if (getPressPosition() == i) {
                    getPaint().setColor(0xffD2D2D2);
                } else {
                    getPaint().setColor(0xffD6D6D6);
                }
            } else {
                if (getPressPosition() == i) {
                    getPaint().setColor(0xffE1E1E1);
                } else {
                    getPaint().setColor(0xffF1F1F1);
                }
            }
            getPaint().setStyle(Paint.Style.FILL);
            canvas.drawRect(r, getPaint());

            // Border lines share one color and the stroke style for every key.
            getPaint().setColor(0xffE1E1E1);
            getPaint().setStyle(Paint.Style.STROKE);

            // Top strip: only its bottom edge is drawn, plus a V-shaped chevron one rect-height
            // wide running from h/8 above center down to h/8 below it. The chevron is stroked at
            // double width, and the width is restored afterwards for the grid keys.
            if (i == 0) {
                canvas.drawLine(r.left, r.bottom, r.right, r.bottom, getPaint());

                getPath().moveTo(r.centerX() - r.height() / 2, r.centerY() - r.height() / 8);
                getPath().lineTo(r.centerX(), r.centerY() + r.height() / 8);
                getPath().lineTo(r.centerX() + r.height() / 2, r.centerY() - r.height() / 8);

                getPaint().setStrokeWidth(getStrokeWidth() * 2);
                getPaint().setColor(0xffD2D2D2);
                canvas.drawPath(getPath(), getPaint());
                getPaint().setStrokeWidth(getStrokeWidth());
            } else {
                int i_ = i - 1;
                int row = i_ % 3;
                int column = i_ / 3;

                // Only inner edges are drawn on the sides and bottom: the left edge is skipped for
                // the first slot, the right edge for the last slot and the bottom edge for the
                // last line. The top edge is always drawn, so it also separates the grid from the
                // strip.
                if (row != 0) {
                    canvas.drawLine(r.left, r.top, r.left, r.bottom, getPaint());
                }

                canvas.drawLine(r.left, r.top, r.right, r.top, getPaint());

                if (row != 2) {
                    canvas.drawLine(r.right, r.top, r.right, r.bottom, getPaint());
                }

                if (column != 3) {
                    canvas.drawLine(r.left, r.bottom, r.right, r.bottom, getPaint());
                }

                // Index 10 gets no label and index 12 gets a backspace icon; every other grid key
                // gets a text label.
                if (i >= 10 && i != 11) {
                    if (i == 12) {
                        // The backspace outline is a body from h/4 left to h/4 right of center,
                        // shifted h/12 to the right, with a point on the left. For h = 120 the
                        // body spans cx-20 to cx+40 and the tip sits at about cx-36.7.
                        getPath().reset();
                        getPath().moveTo(r.centerX() - r.height() / 4 + r.height() / 12, r.centerY() - r.height() / 6);
                        getPath().lineTo(r.centerX() + r.height() / 4 + r.height() / 12, r.centerY() - r.height() / 6);
                        getPath().lineTo(r.centerX() + r.height() / 4 + r.height() / 12, r.centerY() + r.height() / 6);
                        getPath().lineTo(r.centerX() - r.height() / 4 + r.height() / 12, r.centerY() + r.height() / 6);
                        getPath().lineTo(r.centerX() - r.height() / 4.5f - r.height() / 12, r.centerY());
                        getPath().close();

                        getPaint().setStrokeWidth(getStrokeWidth());
                        getPaint().setColor(0xff7D7D7D);
                        canvas.drawPath(getPath(), getPaint());

                        getPaint().setStrokeWidth(getStrokeWidth() * 2);

                        // Two crossing diagonals, each h/6 wide and h/6 tall, form the cross
                        // inside the outline at the thicker stroke.
                        canvas.drawLine(r.centerX(), r.centerY() - r.height() / 12, r.centerX() + r.height() / 6, r.centerY() + r.height() / 12, getPaint());
                        canvas.drawLine(r.centerX() + r.height() / 6, r.centerY() - r.height() / 12, r.centerX(), r.centerY() + r.height() / 12, getPaint());
                    }
                } else {
                    getPaint().setColor(0xff000000);
                    // Text size is half of key 1's height, which equals the height of every grid
                    // key.
                    getPaint().setTextSize(getRectFList().get(1).height() / 2);
                    getPaint().setStyle(Paint.Style.FILL);
                    // The baseline is shifted by half of (descent + ascent), which is negative, so
                    // glyphs center vertically on the key; index 11 is labeled 0.
                    canvas.drawText(String.valueOf((i < 10) ? i : 0), r.centerX(), r.centerY() - ((getPaint().descent() + getPaint().ascent()) / 2), getPaint());
                    getPaint().setStyle(Paint.Style.STROKE);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height requests two thirds of the resolved width, the same 3:2 shape that onSizeChanged
        // fits the keypad into.
        int width = resolveMeasuredSize(widthMeasureSpec, widthMeasureSpec);
        int height = resolveMeasuredSize(2 * width / 3, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float targetWidth;
        float targetHeight;

        // Fits the largest 3:2 area inside the padded size. For w 900 and h 400 with no padding,
        // 600 > 400, so the keypad is 600 by 400, centered with x_offset 150 and y_offset 0.
        if (2 * width / 3 > height) {
            targetWidth = 3 * height / 2;
            targetHeight = height;
        } else {
            targetWidth = width;
            targetHeight = 2 * width / 3;
        }

        // The stroke is 0.3% of the keypad height, so it scales with the view.
        setStrokeWidth(0.003f * targetHeight);

        float x_offset = (w - targetWidth) / 2;
        float y_offset = (h - targetHeight) / 2;

        // Height is split into 4.5 units: a half-unit strip and four full rows. For targetHeight
        // 450, h_ is 100, the strip is 50 tall and the rows start at 50, 150, 250 and 350. The
        // ceiling can push the last row slightly past targetHeight.
        float h_ = (float) Math.ceil(targetHeight / 4.5f);
        float w_ = targetWidth / 3;

        for (int i = 0; i <= 12; i++) {
            float left, top, right, bottom;

            if (i == 0) {
                left = x_offset;
                top = y_offset;
                right = x_offset + targetWidth;
                bottom = y_offset + (h_ / 2);
            } else {
                int i_ = i - 1;
                int row = i_ % 3;
                int column = i_ / 3;

                left = row * w_ + x_offset;
                // Grid rows start at the strip's bottom, which already holds this layout's value
                // because index 0 is set first in the same loop.
                top = column * h_ + getRectFList().get(0).bottom;
                right = left + w_;
                bottom = top + h_;
            }

            // Existing rectangles are updated in place and only missing ones are created, so
            // repeated size changes reuse the same objects.
            if (getRectFList().size() > i) {
                getRectFList().get(i).set(left, top, right, bottom);
            } else {
                RectF r = new RectF();
                r.set(left, top, right, bottom);
                getRectFList().add(r);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updatePressPosition(event);
                break;

            // Moving off the pressed key cancels the press; moving onto another key does not press
            // that key.
            case MotionEvent.ACTION_MOVE:
                if (getPressPosition() == -1) {
                    break;
                }
                // The bounds check covers an index set through the public setPressPosition that
                // has no rectangle.
                if (getPressPosition() < getRectFList().size()
                        && getRectFList().get(getPressPosition()).contains(event.getX(), event.getY())) {
                    break;
                }
                setPressPosition(-1);
                break;

            case MotionEvent.ACTION_UP:
                if (getPressPosition() == -1) {
                    break;
                }
                // A key fires only when the finger lifts while still inside the key it went down
                // on.
                notifyKey(NumericKeyboard.this, getPressPosition());
                setPressPosition(-1);
                break;

            case MotionEvent.ACTION_CANCEL:
                if (getPressPosition() == -1) {
                    break;
                }
                setPressPosition(-1);
                break;
        }

        // The event is always consumed, so this view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    public void setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        this.onKeyboardListener = onKeyboardListener;
    }

    public void setPressPosition(int pressPosition) {
        // Repeated calls with the same index skip invalidate, so the view redraws only on a real
        // change.
        if (this.pressPosition == pressPosition) {
            return;
        }

        this.pressPosition = pressPosition;
        invalidate();
    }
}
