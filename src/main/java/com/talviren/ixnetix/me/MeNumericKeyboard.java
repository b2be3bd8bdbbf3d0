/*
 * Custom view that draws a 13-key numeric keypad and reports taps to an OnKeyboardListener.
 * onSizeChanged fits a centred 3:2 area inside the padding and fills rectFList, where index 0 is a
 * full-width collapse strip and indices 1 to 12 form a 3×4 grid: digits 1–9, a blank key at 10,
 * "0" at 11 and backspace at 12. onDraw paints from those rectangles. onTouchEvent tracks the
 * pressed index and fires handleKey only when the finger lifts on the same key. Until
 * onSizeChanged has run the list is empty, so nothing is drawn and no touch can hit a key.
 */
package com.talviren.ixnetix.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MeNumericKeyboard extends View {

    private Paint paint;
    private Path path;
    /**
     * Index into rectFList of the key under the finger, or -1 when none is pressed.
     */
    private int pressPosition = -1;
    /**
     * Key rectangles indexed by key position; filled once with 13 entries and resized in place
     * after that.
     */
    private List<RectF> rectFList;
    private float strokeWidth;
    private OnKeyboardListener keyboardListener;

    public MeNumericKeyboard(Context context) {
        this(context, null);
    }

    public MeNumericKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeNumericKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the wanted size at the spec size, and UNSPECIFIED
     * keeps the wanted size as given.
     */
    private int measureSize(int size, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                size = val;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(size, val);
                break;
        }

        return size;
    }

    /**
     * Skips index 10 so the blank key can never be pressed; the first rectangle that contains the
     * point wins, and a miss clears the press to -1.
     */
    private void updatePressPosition(MotionEvent event) {
        for (int i = 0; i < getRectFList().size(); i++) {
            if (i != 10 && getRectFList().get(i).contains(event.getX(), event.getY())) {
                setPressPosition(i);
                return;
            }
        }
        setPressPosition(-1);
    }

    /**
     * Maps positions to events: 0 gives SWITCH with -1, 1–9 give NUMBER with the same value, 11
     * gives NUMBER 0 and 12 gives BACK with -1. Nothing is sent when no listener is set.
     */
    private void handleKey(MeNumericKeyboard keyboard, int position) {
        if (getOnKeyboardListener() != null) {
            if (position == 0) {
                getOnKeyboardListener().onKey(keyboard, Type.SWITCH, -1);
            } else if (position < 10) {
                getOnKeyboardListener().onKey(keyboard, Type.NUMBER, position);
            } else if (position == 11) {
                getOnKeyboardListener().onKey(keyboard, Type.NUMBER, 0);
            } else if (position == 12) {
                getOnKeyboardListener().onKey(keyboard, Type.BACK, -1);
            }
        }
    }

    private OnKeyboardListener getOnKeyboardListener() {
        return keyboardListener;
    }

    /**
     * Paint, Path and the list are created lazily and reused across frames, so onDraw must reset
     * their state before it draws.
     */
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

        // Clears the path and paint left over from the previous frame, because both are shared
        // objects.
        getPath().reset();
        getPaint().reset();
        getPaint().setAntiAlias(true);
        getPaint().setTextAlign(Paint.Align.CENTER);
        getPaint().setStrokeWidth(getStrokeWidth());
        for (int i = 0; i < getRectFList().size(); i++) {
            RectF rectF = getRectFList().get(i);
            // 数据键盘区域颜色
            if (i == 10 || i == 12) {
                if (getPressPosition() == i) {
                    getPaint().setColor(0xffd2d2d2);
                } else {
                    getPaint().setColor(0xffd6d6d6);
                }
            } else {
                if (getPressPosition() == i) {
                    getPaint().setColor(0xffe1e1e1);
                } else {
                    getPaint().setColor(0xfff1f1f1);
                }
            }
            getPaint().setStyle(Paint.Style.FILL);
            canvas.drawRect(rectF, getPaint());
            // 数字区域边框线颜色
            getPaint().setColor(0xffe1e1e1);
            getPaint().setStyle(Paint.Style.STROKE);

            // Key 0 gets only a bottom border plus a downward chevron; with a strip height of 80
            // it spans 40 px on each side of the centre and dips 10 px. Its stroke is doubled and
            // then restored for the grid keys.
            if (i == 0) {
                canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, getPaint());

                // 收起键盘线颜色
                getPath().moveTo(rectF.centerX() - rectF.height() / 2f, rectF.centerY() - rectF.height() / 8f);
                getPath().lineTo(rectF.centerX(), rectF.centerY() + rectF.height() / 8f);
                getPath().lineTo(rectF.centerX() + rectF.height() / 2f, rectF.centerY() - rectF.height() / 8f);
                getPaint().setStrokeWidth(getStrokeWidth() * 2f);
                getPaint().setColor(0xffd2d2d2);
                canvas.drawPath(getPath(), getPaint());
                getPaint().setStrokeWidth(getStrokeWidth());
            } else {
                // Maps grid keys to a column and row; for example key 11 gives column 1 and row 3.
                int column = (i - 1) % 3;
                int row = (i - 1) / 3;

                // Draws only inner vertical lines and skips the bottom line of row 3, so the grid
                // has no outer side or bottom border.
                if (column != 0) {
                    canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, getPaint());
                }

                canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, getPaint());

                if (column != 2) {
                    canvas.drawLine(rectF.right, rectF.top, rectF.right, rectF.bottom, getPaint());
                }

                if (row != 3) {
                    canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, getPaint());
                }

                if (i < 10 || i == 11) {
                    getPaint().setColor(Color.BLACK);
                    // Text size is half the height of key 1; every grid key has that same height.
                    getPaint().setTextSize(getRectFList().get(1).height() / 2.0f);
                    getPaint().setStyle(Paint.Style.FILL);
                    // Shifts the baseline by half of (descent + ascent) so the digit is centred
                    // vertically; key 11 shows 0.
                    canvas.drawText(String.valueOf(i < 10 ? i : 0), rectF.centerX(),
                            rectF.centerY() - (getPaint().descent() + getPaint().ascent()) / 2f, getPaint());
                    getPaint().setStyle(Paint.Style.STROKE);
                } else if (i == 12) {
                    // Resets the path again, because the chevron from key 0 is still in it, then
                    // traces a five-sided backspace outline pointing left with a doubled-stroke
                    // cross drawn inside.
                    getPath().reset();
                    getPath().moveTo(rectF.centerX() - rectF.height() / 4f + rectF.height() / 12f, rectF.centerY() - rectF.height() / 6f);
                    getPath().lineTo(rectF.centerX() + rectF.height() / 4f + rectF.height() / 12f, rectF.centerY() - rectF.height() / 6f);
                    getPath().lineTo(rectF.centerX() + rectF.height() / 4f + rectF.height() / 12f, rectF.centerY() + rectF.height() / 6f);
                    getPath().lineTo(rectF.centerX() - rectF.height() / 4f + rectF.height() / 12f, rectF.centerY() + rectF.height() / 6f);
                    getPath().lineTo(rectF.centerX() - rectF.height() / 4.5f - rectF.height() / 12f, rectF.centerY());
                    getPath().close();
                    getPaint().setStrokeWidth(getStrokeWidth());
                    getPaint().setColor(0xff7d7d7d);
                    canvas.drawPath(getPath(), getPaint());
                    getPaint().setStrokeWidth(getStrokeWidth() * 2f);
                    canvas.drawLine(rectF.centerX(), rectF.centerY() - rectF.height() / 12f, rectF.centerX() + rectF.height() / 6f, rectF.centerY() + rectF.height() / 12f, getPaint());
                    canvas.drawLine(rectF.centerX() + rectF.height() / 6f, rectF.centerY() - rectF.height() / 12f, rectF.centerX(), rectF.centerY() + rectF.height() / 12f, getPaint());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, widthMeasureSpec);

        // Asks for a height of two thirds of the measured width, limited by the height spec; a
        // width of 900 asks for 600.
        setMeasuredDimension(width, measureSize(width * 2 / 3, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Shrinks the padded area to 3:2 and centres it in the full view; for 1080×900 with no
        // padding, the height becomes 720 and the top offset 90.
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();

        if (width * 2 / 3 > height) {
            width = height * 3 / 2;
        } else {
            height = width * 2 / 3;
        }

        // The stroke scales with the keypad height; a height of 720 gives 2.16 px.
        setStrokeWidth(height * 0.003f);

        float left = (w - width) / 2f;
        float top = (h - height) / 2f;
        // The height is split into 4.5 parts, with half a part for the collapse strip; 720 gives
        // keys 160 high and a strip 80 high, 720 in total.
        float normalKeyHeight = (float) Math.ceil(height / 4.5f);
        float normalKeyWidth = width / 3f;

        for (int i = 0; i <= 12; i++) {
            float keyLeft, keyTop, keyRight, keyBottom;

            if (i == 0) {
                keyLeft = left;
                keyTop = top;
                keyRight = keyLeft + width;
                keyBottom = keyTop + normalKeyHeight / 2f;
            } else {
                int column = (i - 1) % 3;
                int row = (i - 1) / 3;

                keyLeft = normalKeyWidth * column + left;
                // Grid rows start at the bottom of key 0, so key 0 has to be laid out first, which
                // the loop order from 0 ensures.
                keyTop = normalKeyHeight * row + getRectFList().get(0).bottom;
                keyRight = keyLeft + normalKeyWidth;
                keyBottom = keyTop + normalKeyHeight;
            }

            // Later size changes update the existing RectF objects, and only the first call adds
            // the 13 entries.
            if (getRectFList().size() > i) {
                getRectFList().get(i).set(keyLeft, keyTop, keyRight, keyBottom);
            } else {
                RectF rectF = new RectF();

                rectF.set(keyLeft, keyTop, keyRight, keyBottom);
                getRectFList().add(rectF);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed by returning true, so the view keeps receiving the whole
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updatePressPosition(event);

                return true;
            // A key fires only if it is still pressed when the finger lifts; moving off it earlier
            // has already reset the press to -1.
            case MotionEvent.ACTION_UP:
                if (getPressPosition() != -1) {
                    handleKey(this, getPressPosition());
                    setPressPosition(-1);
                }

                return true;
            case MotionEvent.ACTION_CANCEL:
                if (getPressPosition() != -1) {
                    setPressPosition(-1);
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                if (getPressPosition() != -1) {
                    // Checks the index is within the list before looking up the rectangle, so a
                    // stale index also clears the press.
                    if (getPressPosition() < getRectFList().size()) {
                        if (!getRectFList().get(getPressPosition()).contains(event.getX(), event.getY())) {
                            setPressPosition(-1);
                        }
                    } else {
                        setPressPosition(-1);
                    }
                }

                return true;
            default:
                break;
        }

        return true;
    }

    private void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * Redraws only when the pressed key actually changes, which avoids an invalidate on every move
     * event over the same key.
     */
    public void setPressPosition(int pressPosition) {
        if (this.pressPosition != pressPosition) {
            this.pressPosition = pressPosition;
            invalidate();
        }
    }


    /**
     * Kind of key reported to the listener: NUMBER carries a digit value, while SWITCH and BACK
     * carry -1.
     */
    public enum Type {
        NUMBER, SWITCH, BACK
    }


    public interface OnKeyboardListener {
        void onKey(MeNumericKeyboard keyboard, Type type, int value);
    }
}
