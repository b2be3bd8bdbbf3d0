/*
 * Draws a row of six cells that holds up to six digits, showing each stored digit as the mask
 * character. Callers change the content through addDigit, deleteDigit and clearPassword. Each call
 * that changes the content tells the listener the current string and whether it is six long, then
 * invalidates so onDraw repaints. onMeasure picks the size. onSizeChanged fits near-square cells
 * inside the padding, sets the stroke width and stores the outer rect that onDraw and
 * getUnitBoxSize read. The rect, paint and builder are created on first use by their getters, so
 * other code reads them only through those getters.
 */
package com.talviren.ixnetix.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 密码框
 *
 * 外观：[*|*|*|*|*|*]
 *
 * 外边框：宽度等于设置的view宽度，高度等于view宽度的1/6。
 * 内边框：将整个外边框等分为6份。
 *
 */

public class MePasswordBox extends View {

    /**
     * Set in onSizeChanged. Until then it is a new, empty RectF, so the cells drawn before the
     * first layout have no size.
     */
    private RectF outBoxRect; // 整个外边框
    /**
     * Set to 3% of the cell height in onSizeChanged. The outer border uses the full width and the
     * inner cell lines use half of it.
     */
    private float strokeWidth; // 宽度
    private Paint paint; // 画笔

    private StringBuilder passwordBuilder; // 密码输入内容

    private OnBoxChangeListener boxChangeListener; // 监听回调

    /** 密码长度。为6位数 */
    private final int passwordLength = 6;

    /** 显示用的掩码字符。 */
    private final String maskChar = "*";

    public MePasswordBox(Context context) {
        this(context, null);
    }

    public MePasswordBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MePasswordBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * 测量view的length（可能是width也可能是height）
     *
     * @param defaultSize 默认length
     * @param measureSpec 建议的计算方式和size
     * @return 返回测量好的length值
     */
    private int measureSize(int defaultSize, int measureSpec) {
        // With EXACTLY the spec size wins. With AT_MOST the default is capped, so a default of 800
        // against AT_MOST 600 gives 600. With UNSPECIFIED the default is kept.
        int len = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            len = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            len = Math.min(len, specSize);
        }

        return len;
    }

    private OnBoxChangeListener getOnBoxChangeListener() {
        return boxChangeListener;
    }

    /**
     * 获取密码字符。
     *
     * @return 返回输入框内的密码字符StringBuilder。
     */
    private StringBuilder getPasswordBuilder() {
        if (null == passwordBuilder) {
            passwordBuilder = new StringBuilder();
        }

        return passwordBuilder;
    }

    /**
     * 单位格宽度。相当于1/6整个外边框的宽度。
     *
     * @return 返回单位格宽度。
     */
    private float getUnitBoxSize() {
        // One cell is one sixth of the outer rect, so a rect 594 wide gives cells 99 wide.
        return getOutBoxRectF().width() / 6;
    }

    /**
     * 设置边框宽度。
     *
     * @param strokeWidth 要设置的边框宽度值。
     */
    private void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * 清除密码框内容。
     */
    public void clearPassword() {
        // Nothing happens when the box is already empty, so clearing twice fires the listener only
        // once.
        if (getPasswordBuilder().length() > 0) {
            getPasswordBuilder().delete(0, getPasswordBuilder().length());

            if (null != getOnBoxChangeListener()) {
                getOnBoxChangeListener().onPasswordChanged(this, getPassword(), getPasswordBuilder().length() == passwordLength);
            }
            invalidate();
        }
    }

    /**
     *  添加数字到密码框。
     *
     * @param number 要添加的数字。
     */
    public void addDigit(int number) {
        // Values outside 0–9 are ignored. Once six digits are held, further digits are dropped
        // without a callback. append(int) adds a single character for these values.
        if (number >= 0 && number < 10) {
            if (getPasswordBuilder().length() < passwordLength) {
                getPasswordBuilder().append(number);

                if (null != getOnBoxChangeListener()) {
                    // complete becomes true on the call that brings the length to six.
                    getOnBoxChangeListener().onPasswordChanged(this, getPassword(), getPasswordBuilder().length() == passwordLength);
                }
                invalidate();
            }
        }
    }

    /**
     * 从密码框删除一个数字。
     */
    public void deleteDigit() {
        if (getPasswordBuilder().length() > 0) {
            // Removes only the last character, which is the most recently added digit.
            getPasswordBuilder().delete(getPasswordBuilder().length() - 1, getPasswordBuilder().length());

            if (null != getOnBoxChangeListener()) {
                getOnBoxChangeListener().onPasswordChanged(this, getPassword(), getPasswordBuilder().length() == passwordLength);
            }
            invalidate();
        }
    }

    /**
     * 获取整个外边框RectF对象。
     *
     * @return 返回RectF对象。
     */
    public RectF getOutBoxRectF() {
        if (null == outBoxRect) {
            outBoxRect = new RectF();
        }
        return outBoxRect;
    }

    /**
     * 获取画笔。
     *
     * @return 返回Paint画笔。
     */
    public Paint getPaint() {
        if (null == paint) {
            paint = new Paint();
        }

        return paint;
    }

    /**
     * 获取密码框密码。
     *
     * @return 返回密码框内容字符串。
     */
    public String getPassword() {
        return getPasswordBuilder().toString();
    }

    /**
     * 获取单位边框线宽度。
     *
     * @return 返回边框宽度。
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // reset clears the FILL style, centre alignment and text size left over from the previous
        // pass, so the borders are drawn as strokes again.
        getPaint().reset();
        getPaint().setAntiAlias(true);
        getPaint().setColor(0xFF9F9F9F);
        getPaint().setStyle(Paint.Style.STROKE);

        // 画内边框
        getPaint().setStrokeWidth(getStrokeWidth() / 2);
        // Each cell spans one unit from the rect's left edge. With unit 99 and left 3, cell i runs
        // from 3+99i to 3+99(i+1).
        for (int i = 0; i < 6; i++) {
            canvas.drawRect(getOutBoxRectF().left + getUnitBoxSize() * i,
                    getOutBoxRectF().top,
                    getOutBoxRectF().left + getUnitBoxSize() * (i + 1),
                    getOutBoxRectF().bottom,
                    getPaint());
        }

        // 画外边框
        getPaint().setStrokeWidth(getStrokeWidth());
        // The outer border is drawn after the cell lines with the full stroke, so it covers the
        // cell edges along the outside.
        canvas.drawRect(getOutBoxRectF(), getPaint());

        // 绘画密码字符串
        if (getPasswordBuilder().length() > 0) {
            getPaint().setStyle(Paint.Style.FILL);
            getPaint().setTextAlign(Paint.Align.CENTER);
            getPaint().setTextSize(getOutBoxRectF().height() / 2);

            for (int i = 0; i < getPasswordBuilder().length(); i++) {
                // maskChar is "*", so the mask is drawn. The digit itself would show only if the
                // mask were null or empty. x is the cell centre, left + unit·(i+0.5). For y,
                // subtracting half of descent+ascent (ascent is negative) puts the glyph's
                // vertical middle at top + unit/2. This treats the cell width as its height, which
                // onSizeChanged keeps close.
                canvas.drawText(null == maskChar || maskChar.isEmpty() ? String.valueOf(getPassword().charAt(i)) : maskChar,
                        getOutBoxRectF().left + getUnitBoxSize() * (i + 0.5f),
                        getOutBoxRectF().top + getUnitBoxSize() / 2 - (getPaint().descent() + getPaint().ascent()) / 2,
                        getPaint());
            }
        }
    }

    /**
     * 测量view的大小。当view为wrap_content时有效。
     *
     * @param widthMeasureSpec 建议的宽度和宽度计算方式
     * @param heightMeasureSpec 建议的高度和高度计算方式
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width defaults to 800 when unconstrained, and the default height is one sixth of the
        // measured width. With AT_MOST 600 for the width and an unconstrained height, the result
        // is 600×100.
        int width = measureSize(800, widthMeasureSpec);
        int height = measureSize(width / 6, heightMeasureSpec);

        // 保存测量结果
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The cell side is the smaller of one sixth of the padded width and the padded height.
        // With w=600 and h=150 and no padding, the side is 100 and the strip is 600 wide. With
        // h=60, the side is 60 and the strip shrinks to 360 wide.
        float fillWidth = w - getPaddingLeft() - getPaddingRight();
        float fillHeight = h - getPaddingTop() - getPaddingBottom();
        float specWidth = fillWidth / 6;
        float specHeight;
        if (specWidth > fillHeight) {
            specHeight = fillHeight;
            specWidth = specHeight * 6;
        } else {
            specHeight = specWidth;
            specWidth = fillWidth;
        }

        // With a side of 100, the stroke is 3.
        setStrokeWidth(specHeight * 0.03f); // 3%的高度作为线宽
        // Shrinking by one stroke on each side keeps the outer border inside the strip. With a
        // side of 100 and stroke 3, the rect is 594×94.
        float drawWidth = specWidth - getStrokeWidth() * 2;
        float drawHeight = specHeight - getStrokeWidth() * 2;

        // The rect is centred in the whole view, not the padded area. For 600×150 this gives left
        // 3 and top 28.
        float left = (w - drawWidth) / 2;
        float top = (h - drawHeight) / 2;

        getOutBoxRectF().set(left, top, left + drawWidth, top + drawHeight);
    }

    /** 设置密码框监听器。 */
    public void setOnBoxChangeListener(OnBoxChangeListener boxChangeListener) {
        this.boxChangeListener = boxChangeListener;
    }

    /**
     * 密码框回调监听事件
     */
    public interface OnBoxChangeListener {

        /**
         * 当检测到密码变化时的回调。
         *
         * @param view 当前密码框对象。
         * @param password 当前密码明文字符串。
         * @param complete 当密码输入完整时为true，否则false。
         */
        void onPasswordChanged(MePasswordBox view, String password, boolean complete);
    }
}
