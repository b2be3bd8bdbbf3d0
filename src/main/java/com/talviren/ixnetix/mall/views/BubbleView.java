/*
 * Lays out an array of strings as rounded bubbles that wrap into rows, draws them and reports
 * which bubble was tapped. setText does the layout: it measures each string, places a RectF for it
 * row by row inside the padded width, stores the total content height and sets the layout height
 * from it. onMeasure reads that height, and onSizeChanged reruns setText when the width changes.
 * onDraw paints each stored rect in its normal or selected colors. onTouchEvent hit-tests the same
 * rects to track the selected index and call the listener.
 */
package com.talviren.ixnetix.mall.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.mall.R;

import java.util.ArrayList;
import java.util.List;

public class BubbleView extends View {
    private String[] text;
    private float textSize;
    private float textSpaceColumn;
    private float textSpaceRow;
    private float strokeWidth;
    private float frameRadius;
    /**
     * Holds one rect per string at the same index, in view coordinates with padding included;
     * setText keeps its size equal to the text length.
     */
    private List<RectF> rectFList;
    /**
     * Set on touch-down and cleared when the finger leaves the bubble or the gesture ends.
     */
    private int selectedPosition = -1;  // -1: nothing selected
    private Rect textBounds;
    private Paint paint;

    private int frameStrokeNormalColor;
    private int frameBackgroundNormalColor;
    private int frameStrokeSelectedColor;
    private int frameBackgroundSelectedColor;
    private OnBubbleClickListener bubbleClickListener;
    /**
     * Height of all bubble rows without vertical padding; setText writes it and onMeasure reads
     * it.
     */
    float contentHeight = 0;

    public BubbleView(Context context) {
        // Reads no XML attributes, so every size and color keeps its field default of 0 until it
        // is set.
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BubbleView, defStyleAttr, 0);
        // With the default of 0 the size is not stored, because setTextSize accepts only positive
        // sizes, so textSize stays 0.
        setTextSize(array.getDimension(R.styleable.BubbleView_android_textSize, 0));
        setTextSpaceColumn(array.getDimension(R.styleable.BubbleView_bubbleSpaceColumn, 0));
        setTextSpaceRow(array.getDimension(R.styleable.BubbleView_bubbleSpaceRow, 0));
        setStrokeWidth(array.getDimension(R.styleable.BubbleView_bubbleStrokeWidth, 0));
        // The default of -1 makes each bubble's corner radius half its height, which gives
        // pill-shaped ends.
        setFrameRadius(array.getDimension(R.styleable.BubbleView_bubbleFrameRadius, -1));
        frameStrokeNormalColor = array.getColor(R.styleable.BubbleView_bubbleFrameStrokeNormalColor, Color.BLACK);
        frameBackgroundNormalColor = array.getColor(R.styleable.BubbleView_bubbleFrameBackgroundNormalColor, Color.TRANSPARENT);
        frameStrokeSelectedColor = array.getColor(R.styleable.BubbleView_bubbleFrameStrokeSelectedColor, Color.WHITE);
        frameBackgroundSelectedColor = array.getColor(R.styleable.BubbleView_bubbleFrameBackgroundSelectedColor, Color.BLACK);

        array.recycle();
    }

    /**
     * EXACTLY uses the spec size, AT_MOST the smaller of the default and the spec, and UNSPECIFIED
     * the default; for example, a default of 110 with AT_MOST 80 gives 80.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) result = specSize;
        else if (specMode == MeasureSpec.AT_MOST) result = Math.min(result, specSize);

        return result;
    }

    /**
     * Returns the index of the first bubble whose rect contains the touch point, or -1 when the
     * touch is outside every bubble.
     */
    private int findTouchedIndex(MotionEvent event) {
        for (int i = 0; i < getRectFList().size(); i++)
            if (getRectFList().get(i).contains(event.getX(), event.getY())) return i;
        return -1;
    }

    /**
     * 测量字符串的宽度
     *
     * @param text  文字
     * @param paint 画笔
     * @return 字符串宽度
     */
    private int measureTextWidth(String text, Paint paint) {
        if (textBounds == null) this.textBounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Left plus width is the right edge of the glyphs measured from the drawing origin, so any
        // left bearing is counted. The same Rect is reused on every call.
        return textBounds.left + textBounds.width();
    }

    private void setSelectedPosition(int selectedPosition) {
        // Redraws only when the index changes, so repeated move events on the same bubble cause no
        // redraw.
        if (selectedPosition != this.selectedPosition) {
            this.selectedPosition = selectedPosition;
            invalidate();
        }
    }

    public int getFrameBackgroundNormalColor() {
        return frameBackgroundNormalColor;
    }

    public int getFrameBackgroundSelectedColor() {
        return frameBackgroundSelectedColor;
    }

    public float getFrameRadius() {
        return frameRadius;
    }

    public int getFrameStrokeNormalColor() {
        return frameStrokeNormalColor;
    }

    public int getFrameStrokeSelectedColor() {
        return frameStrokeSelectedColor;
    }

    public Paint getPaint() {
        if (paint == null) paint = new Paint();
        return paint;
    }

    public List<RectF> getRectFList() {
        if (rectFList == null) rectFList = new ArrayList<>();
        return rectFList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public String[] getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getTextSpaceColumn() {
        return textSpaceColumn;
    }

    public float getTextSpaceRow() {
        return textSpaceRow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("123123", "onDraw:1 ");
        if (getText() == null || getText().length <= 0) return;
        Log.e("123123", "onDraw:2 ");
        // The paint is reset for each frame so that style and color left over from the last bubble
        // or from measuring don't carry over. Stroke width is set only when positive; otherwise
        // the paint's default applies.
        getPaint().reset();
        getPaint().setAntiAlias(true);
        if (getStrokeWidth() > 0) getPaint().setStrokeWidth(getStrokeWidth());
        getPaint().setTextSize(getTextSize());
        getPaint().setTextAlign(Paint.Align.CENTER);

        // Bounded by the shorter of the rects and the strings, so neither list is read past its
        // end.
        for (int i = 0; i < Math.min(getRectFList().size(), getText().length); i++) {
            RectF rectF = getRectFList().get(i);
            String currentText = getText()[i];
            Log.e("123123", "onDraw: " +currentText);
            // 选中
            if (getSelectedPosition() == i) {
                // 绘制选中时的背景 && 填充背景色画笔
                getPaint().setStyle(Paint.Style.FILL);
                getPaint().setColor(getFrameBackgroundSelectedColor());
                // A frame radius of -1 falls back to half the rect height for both corner radii.
                // The fill is drawn before the stroke so the border stays on top.
                canvas.drawRoundRect(rectF, getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getPaint());

                // 绘制边框 && 描边画笔
                getPaint().setStyle(Paint.Style.STROKE);
                getPaint().setColor(getFrameStrokeSelectedColor());
                canvas.drawRoundRect(rectF, getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getPaint());

                // 绘制文本
                getPaint().setStyle(Paint.Style.FILL);
                getPaint().setColor(Color.WHITE);
            } else {
                // 绘制未选中时的背景 && 填充背景色画笔
                getPaint().setStyle(Paint.Style.FILL);
                getPaint().setColor(getFrameBackgroundNormalColor());
                canvas.drawRoundRect(rectF, getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getPaint());

                // 绘制边框 && 描边画笔
                getPaint().setStyle(Paint.Style.STROKE);
                getPaint().setColor(getFrameStrokeNormalColor());
                canvas.drawRoundRect(rectF, getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getFrameRadius() != -1 ? getFrameRadius() : (rectF.height() / 2), getPaint());

                // 绘制文本
                getPaint().setStyle(Paint.Style.FILL);
                getPaint().setColor(Color.BLACK);
            }
            // Moves the baseline so the glyphs are centered vertically in the rect. Ascent is
            // negative, so with ascent -30 and descent 8 the baseline sits 11 px below centerY.
            float textY = rectF.centerY() - (getPaint().ascent() + getPaint().descent()) / 2;
            canvas.drawText(currentText, rectF.centerX(), textY, getPaint());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always takes the spec size. Height defaults to the content height plus vertical
        // padding, for example 90 + 10 + 10 = 110, limited by the spec.
        int measureWidthSize = measureSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        int measureHeightSize = measureSize((int) contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(measureWidthSize, measureHeightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Text set before the first layout was laid out at width 0: lay it out again at the new width.
        if (w != oldW) {
            // setText ignores null, so this does nothing until some text has been set.
            setText(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without text or a listener, touches go to the default View handling and no bubble is
        // ever highlighted.
        if (getText() == null || getText().length <= 0 || bubbleClickListener == null)
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Selects the bubble under the finger, or -1 when the touch lands between bubbles.
                // Returning true keeps the rest of the gesture coming to this view.
                setSelectedPosition(findTouchedIndex(event));
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding within the same bubble keeps it selected. Sliding off it falls through
                // and clears the selection, so a later UP finds -1 and fires no click.
                if (getSelectedPosition() == -1 || getSelectedPosition() == findTouchedIndex(event))
                    return true;
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only for a bubble that is still selected at release; the selection
                // is then cleared below.
                if (getSelectedPosition() == -1) return true;
                if (bubbleClickListener != null)
                    bubbleClickListener.onBubbleClick(BubbleView.this, getText()[getSelectedPosition()], getSelectedPosition());
                break;
        }

        // Reached after UP, after a move off the bubble, and for any other action such as cancel.
        setSelectedPosition(-1);  // 位置改变
        return true;
    }

    /**
     * 设置边框的弧度
     *
     * @param frameRadius 弧度
     */
    public void setFrameRadius(float frameRadius) {
        // Accepts -1 for the half-height default and any value from 0 up; anything below -1 is
        // ignored.
        if (frameRadius >= -1 && frameRadius != this.frameRadius) {
            this.frameRadius = frameRadius;
            invalidate();
        }
    }

    /**
     * 设置本类点击事件
     *
     * @param bubbleClickListener 事件体
     */
    public void setOnBubbleClickListener(OnBubbleClickListener bubbleClickListener) {
        this.bubbleClickListener = bubbleClickListener;
    }

    /**
     * 设置内部文字边框画笔粗细
     *
     * @param strokeWidth 画笔粗细
     */
    public void setStrokeWidth(float strokeWidth) {
        // Does not redraw; the new width is used at the next draw.
        if (strokeWidth != this.strokeWidth) this.strokeWidth = strokeWidth;
    }

    /**
     * 设置其内部文本
     *
     * @param text 文本的列表
     */
    public void setText(String[] text) {
        // null is ignored, and the current text and layout are kept.
        if (text == null) return;
        this.text = text;
        Log.e("123123", "setText:1 ");

        Log.e("123123", "onSizeChanged:1 ");
        if (getText() == null || getText().length <= 0) return;
        Log.e("123123", "onSizeChanged:2 ");

        // Before the first layout getWidth() is 0, which is why onSizeChanged repeats this once
        // the real width is known.
        final float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();  // 最大宽度
        float currentWidth = 0;  // 当前宽度
        contentHeight = 0;  // 计算后的内容高度(不包括paddingTop,paddingBottom)
        getPaint().setTextSize(getTextSize());
        for (int i = 0; i < getText().length; i++) {
            String currentText = getText()[i];  // 当前字符串

            final float textWidth = measureTextWidth(currentText, getPaint());  // 文本宽度
            final float textMargin = getTextSize();  // 左右文本间距
            // Each bubble gets one textSize of horizontal margin and is at least twice textSize
            // wide; its height is 1.5 times textSize. For example, textSize 20 and a text width of
            // 50 give a 70 x 30 bubble.
            final float itemWidth = Math.max(textWidth + textMargin, getTextSize() + textMargin); // item宽度
            final float itemHeight = getTextSize() * 1.5f;  // item高度
            // A bubble wider than the available width is cut down to it, so a bubble that starts a
            // new row always fits there.
            final float finalItemWidth = itemWidth > maxWidth ? (int) maxWidth : itemWidth;  // 最后的宽度

            // Starting a row adds the row's height, plus the row spacing for every row after the
            // first.
            if (currentWidth == 0)
                contentHeight += itemHeight + (contentHeight != 0 ? getTextSpaceRow() : 0);
            // If the bubble does not fit on the current row, the row is closed and the same index
            // is retried at the start of a new row. Example: with maxWidth 200 and column spacing
            // 10, 70-wide bubbles sit at 0-70 and 80-150. The third would need 160 + 70 = 230 >
            // 200, so it moves to row two and contentHeight goes from 30 to 30 + 10 + 30 = 70.
            if (currentWidth + finalItemWidth > maxWidth) {
                currentWidth = 0;
                i--;
                continue;
            }

            float finalTextRight = currentWidth + finalItemWidth + getPaddingLeft();  // 最后的右节点
            float finalTextLeft = finalTextRight - finalItemWidth;  // 最后的左节点
            float finalTextBottom = contentHeight + getPaddingTop();  // 最后的底部节点
            float finalTextTop = finalTextBottom - itemHeight;  // 最后的顶部节点
            currentWidth += finalItemWidth + getTextSpaceColumn();

            // Existing rects are updated in place and new ones appended, so repeated layouts reuse
            // the same objects.
            if (getRectFList().size() <= i) getRectFList().add(new RectF(finalTextLeft, finalTextTop, finalTextRight, finalTextBottom));
            else getRectFList().get(i).set(finalTextLeft, finalTextTop, finalTextRight, finalTextBottom);
        }
        // Removes leftover rects when the new text array is shorter than the previous one.
        for (int i = 0; i < getRectFList().size(); i++)
            if (getText().length <= i) {
                getRectFList().remove(i);
                i--;
            }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Sets the view's height to the computed rows plus vertical padding; setLayoutParams then
        // asks the parent for a new layout pass.
        layoutParams.height = (int) contentHeight + getPaddingTop() + getPaddingBottom();
        setLayoutParams(layoutParams);
        invalidate();
    }


    /**
     * 气泡控件内部文字大小
     *
     * @param textSize 大小
     */
    public void setTextSize(float textSize) {
        // Only positive sizes are taken. This redraws but does not rerun setText, so existing
        // bubbles keep their old sizes until text is set again.
        if (textSize > 0 && textSize != this.textSize) {
            this.textSize = textSize;
            invalidate();
        }
    }

    /**
     * 设置左右边距,应当小于等于上下边距
     *
     * @param textSpaceColumn 范围,px
     */
    public void setTextSpaceColumn(float textSpaceColumn) {
        // Negative spacing is ignored. Like the text size, a change moves the bubbles only at the
        // next setText.
        if (textSpaceColumn >= 0 && textSpaceColumn != this.textSpaceColumn) {
            this.textSpaceColumn = textSpaceColumn;
            invalidate();
        }
    }

    /**
     * 设置上下边距,应当大于等于左右边距
     *
     * @param textSpaceRow 范围,px
     */
    public void setTextSpaceRow(float textSpaceRow) {
        // Negative spacing is ignored; the new row gap takes effect only when setText lays the
        // bubbles out again.
        if (textSpaceRow >= 0 && textSpaceRow != this.textSpaceRow) {
            this.textSpaceRow = textSpaceRow;
            invalidate();
        }
    }

    /**
     * Bubble, View(气泡View)
     * <b/>
     * 点击事件
     */
    public interface OnBubbleClickListener {
        /**
         * 点击事件
         *
         * @param view     当前view
         * @param text     点击的文本
         * @param position 点击文本的位置
         */
        void onBubbleClick(BubbleView view, String text, int position);
    }
}
