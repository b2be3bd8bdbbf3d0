/*
 * Shows a row of six entry cells for a digit PIN and holds the entered digits. Callers change the
 * text through addDigit, deleteLastDigit and clearPassword. Each call that actually changes the
 * text notifies the listener with the current string and whether all cells are filled, then
 * redraws. onSizeChanged sizes outBoxRectF to a 6:1 strip, and onDraw splits that strip into cells
 * with one mask character per digit.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PasswordBox extends View {
    private RectF outBoxRectF;

    private Paint paint;

    /**
     * Entered digits; addDigit keeps the length between 0 and boxCount.
     */
    private StringBuilder passwordBuilder;

    /**
     * Set by onSizeChanged to 3% of the strip height; the outer border uses this width and the
     * cell dividers use half of it.
     */
    private float strokeWidth;

    private OnBoxChangeListener onBoxChangeListener;

    private final int boxCount = 6;
    /**
     * Non-empty, so onDraw draws this character in place of each digit.
     */
    private final String maskChar = "*";

    public interface OnBoxChangeListener {
        /**
         * finished is true only when the password holds exactly boxCount digits.
         */
        void onPasswordChanged(PasswordBox source, String password, boolean finished);
    }

    public PasswordBox(Context context) {
        this(context, null);
    }

    public PasswordBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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

    private OnBoxChangeListener getOnBoxChangeListener() {
        return onBoxChangeListener;
    }

    private StringBuilder getPasswordBuilder() {
        if (passwordBuilder == null) {
            passwordBuilder = new StringBuilder();
        }

        return passwordBuilder;
    }

    /**
     * Width of one cell; the six cells share the strip width equally.
     */
    private float getUnitBoxSize() {
        return getOutBoxRectF().width() / boxCount;
    }

    private void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void clearPassword() {
        // When the text is already empty, the method returns without notifying or redrawing.
        if (getPasswordBuilder().length() > 0) {
            getPasswordBuilder().delete(0, getPasswordBuilder().length());

            if (getOnBoxChangeListener() != null) {
                getOnBoxChangeListener().onPasswordChanged(this, getPassword(), getPasswordBuilder().length() == boxCount);
            }

            invalidate();
        }
    }

    public void addDigit(int digit) {
        // Values outside 0–9, and any digit after the sixth, are ignored without a callback;
        // append(int) writes the digit as one character.
        if (digit < 0 || digit >= 10) {
            return;
        }

        if (getPasswordBuilder().length() >= boxCount) {
            return;
        }

        getPasswordBuilder().append(digit);

        if (getOnBoxChangeListener() != null) {
            getOnBoxChangeListener().onPasswordChanged(this, getPassword(), getPasswordBuilder().length() == boxCount);
        }

        invalidate();
    }

    public void deleteLastDigit() {
        if (getPasswordBuilder().length() > 0) {
            getPasswordBuilder().delete(getPasswordBuilder().length() - 1, getPasswordBuilder().length());

            if (getOnBoxChangeListener() != null) {
                // After a deletion the length is at most five, so finished is always false here.
                getOnBoxChangeListener().onPasswordChanged(this, getPassword(), getPasswordBuilder().length() == boxCount);
            }

            invalidate();
        }
    }

    public RectF getOutBoxRectF() {
        if (outBoxRectF == null) {
            outBoxRectF = new RectF();
        }

        return outBoxRectF;
    }

    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
        }

        return paint;
    }

    public String getPassword() {
        return getPasswordBuilder().toString();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getPaint().reset();
        getPaint().setAntiAlias(true);
        getPaint().setColor(0xff9F9F9F);
        getPaint().setStyle(Paint.Style.STROKE);
        // Cell borders are drawn at half stroke, then the outer rectangle is drawn over them at
        // full stroke.
        getPaint().setStrokeWidth(0.5f * getStrokeWidth());

        for (int i = 0; i < boxCount; i++) {
            canvas.drawRect(getOutBoxRectF().left + (i * getUnitBoxSize()), getOutBoxRectF().top, getOutBoxRectF().left + ((i + 1) * getUnitBoxSize()), getOutBoxRectF().bottom, getPaint());
        }

        getPaint().setStrokeWidth(getStrokeWidth());

        canvas.drawRect(getOutBoxRectF(), getPaint());

        if (getPasswordBuilder().length() > 0) {
            getPaint().setStyle(Paint.Style.FILL);
            getPaint().setTextAlign(Paint.Align.CENTER);
            getPaint().setTextSize(getOutBoxRectF().height() / 2);

            for (int i = 0; i < getPasswordBuilder().length(); i++) {
                // Each mask is centered horizontally at i + 0.5 cell widths from the left.
                // Vertically it is centered half a cell width below the box top, adjusted by the
                // font metrics.
                canvas.drawText((maskChar == null || maskChar.isEmpty()) ?
                                String.valueOf(getPassword().charAt(i)) :
                                maskChar,
                        getOutBoxRectF().left + (getUnitBoxSize() * (i + 0.5f)),
                        getOutBoxRectF().top + (getUnitBoxSize() / 2) - ((getPaint().descent() + getPaint().ascent()) / 2),
                        getPaint());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default width is 800 px, and the height requested is one sixth of the resolved
        // width.
        int width = resolveMeasuredSize(800, widthMeasureSpec);
        int height = resolveMeasuredSize(width / boxCount, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float targetWidth;
        float targetHeight;

        // Fits a 6:1 area inside the padded size. For w 600 and h 200 with no padding, 100 is not
        // greater than 200, so the strip is 600 by 100 and the stroke is 3.
        if (width / boxCount > height) {
            targetWidth = boxCount * height;
            targetHeight = height;
        } else {
            targetWidth = width;
            targetHeight = width / boxCount;
        }

        setStrokeWidth(0.03f * targetHeight);

        // The box is shrunk by one stroke width on each side so the full-width border is not
        // clipped at the view edge. In the example it becomes 594 by 94, placed at left 3 and top
        // 53.
        float w_ = targetWidth - 2 * getStrokeWidth();
        float h_ = targetHeight - 2 * getStrokeWidth();

        float left = (w - w_) / 2;
        float top = (h - h_) / 2;

        getOutBoxRectF().set(left, top, left + w_, top + h_);
    }

    public void setOnBoxChangeListener(OnBoxChangeListener onBoxChangeListener) {
        this.onBoxChangeListener = onBoxChangeListener;
    }
}
