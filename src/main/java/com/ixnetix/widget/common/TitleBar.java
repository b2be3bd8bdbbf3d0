/*
 * TitleBar is a frame layout that inflates a bar holding a left image and text, a title text, and
 * a right image and text, then styles those child views from XML attributes. Each constructor
 * inflates the children first, and the attribute-reading constructors then apply the styled values
 * over them. By default the left image and left text finish the hosting Activity when tapped.
 * Public setters change images, texts and click listeners, and each listener setter also shows or
 * hides its view.
 */
package com.ixnetix.widget.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnetix.android.ui.R;
import com.ixnetix.widget.base.FYFrameLayout;
import com.ixnetix.widget.base.FYImageView;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.util.DensityUtil;

public class TitleBar extends FYFrameLayout {

    private FYImageView leftImageView;
    private FYTextView leftTextView;
    private FYTextView titleTextView;
    private FYImageView rightImageView;
    private FYTextView rightTextView;

    /**
     * This listener is assigned before any constructor body runs, so it is already set when
     * initView attaches it. It finishes the Activity only when the tapped view's context is itself
     * an Activity. Any other context, such as a wrapped one, makes the tap do nothing.
     */
    public View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    };

    /**
     * The one-argument constructor only inflates the layout, so the children keep whatever the
     * layout gives them and no attributes are read.
     */
    public TitleBar(Context context) {
        super(context);
        initView();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // initView must run before applyStyledAttributes, because the attributes are written into
        // the child views that initView looks up.
        applyStyledAttributes(attrs, 0, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        applyStyledAttributes(attrs, defStyleAttr, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        applyStyledAttributes(attrs, defStyleAttr, defStyleRes);
    }

    private void initView() {
        // With attachToRoot set to true, the layout's children become direct children of this
        // view, so findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar, this, true);
        leftImageView = (FYImageView) findViewById(R.id.titleBar_iv_left);
        leftTextView = (FYTextView) findViewById(R.id.titleBar_tv_left);
        titleTextView = (FYTextView) findViewById(R.id.titleBar_tv_title);
        rightImageView = (FYImageView) findViewById(R.id.titleBar_iv_right);
        rightTextView = (FYTextView) findViewById(R.id.titleBar_tv_right);

        // Both left controls start out as back buttons. setLeftImageListener or
        // setLeftTextListener replaces this behaviour.
        leftImageView.setOnClickListener(backClickListener);
        leftTextView.setOnClickListener(backClickListener);

        // Elevation exists only from API 21. The 2 dp value is converted to pixels for the current
        // screen density.
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(DensityUtil.dpToPx(getContext(), 2.0F));
        }
    }

    private void applyStyledAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            // The TypedArray must stay open until every read below is done, which is why recycle
            // comes last.
            TypedArray tp = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, defStyleRes);

            // show_style: 0 = dark text on light background, 1 = white theme
            int showStyle = tp.getInt(R.styleable.TitleBar_show_style, 0);
            // The white theme is applied before the per-view attributes, so an explicit color or
            // image set in XML still overrides it. Any show_style other than 0 gets a white
            // fallback color below, but only 1 calls applyWhiteTheme.
            if (showStyle == 1) {
                applyWhiteTheme();
            }

            // The defaults are only fallbacks for getColor and getDimension. The helpers make
            // those calls only when the attribute is present, so an absent attribute leaves the
            // view's current color or size untouched.
            int defaultTextColor;
            if (showStyle == 0) {
                defaultTextColor = 0xFF000000;
            } else {
                defaultTextColor = 0xFFFFFFFF;
            }
            // getDimension resolves the resource to pixels, which matches the pixel unit used in
            // applyTextSize.
            float defaultTextSize = getResources().getDimension(R.dimen.ui_text_size_normal);

            // getText returns null when the attribute is absent, and that null goes straight to
            // setText, replacing any text that came from the layout.
            titleTextView.setText(tp.getText(R.styleable.TitleBar_title_text));
            applyTextColor(titleTextView, tp, R.styleable.TitleBar_title_color, defaultTextColor);
            applyTextSize(titleTextView, tp, R.styleable.TitleBar_title_textSize, defaultTextSize);

            leftTextView.setText(tp.getText(R.styleable.TitleBar_left_text));
            applyTextColor(leftTextView, tp, R.styleable.TitleBar_left_textColor, defaultTextColor);
            applyTextSize(leftTextView, tp, R.styleable.TitleBar_left_textSize, defaultTextSize);

            rightTextView.setText(tp.getText(R.styleable.TitleBar_right_text));
            applyTextColor(rightTextView, tp, R.styleable.TitleBar_right_textColor, defaultTextColor);
            applyTextSize(rightTextView, tp, R.styleable.TitleBar_right_textSize, defaultTextSize);

            // An image is replaced only when its attribute is present, so without it the
            // white-theme icon or the layout's icon stays.
            if (tp.hasValue(R.styleable.TitleBar_left_image)) {
                setLeftImage(tp.getDrawable(R.styleable.TitleBar_left_image));
            }
            if (tp.hasValue(R.styleable.TitleBar_right_image)) {
                setRightImage(tp.getDrawable(R.styleable.TitleBar_right_image));
            }

            tp.recycle();
        }
    }


    /**
     * The size is set in raw pixels because getDimension has already converted units such as sp or
     * dp. For example, 18sp at scale 2.0 arrives as 36 px.
     */
    private void applyTextSize(FYTextView textView, TypedArray tp, @StyleableRes int index, float defaultTextSize) {
        if (tp.hasValue(index)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tp.getDimension(index, defaultTextSize));
        }
    }

    private void applyTextColor(FYTextView textView, TypedArray tp, @StyleableRes int index, @ColorInt int defaultTextColor) {
        if (tp.hasValue(index)) {
            textView.setTextColor(tp.getColor(index, defaultTextColor));
        }
    }

    /**
     * applyWhiteTheme can also be called at runtime. It overwrites both icons and all three text
     * colors with white, discarding any colors set earlier.
     */
    public void applyWhiteTheme() {
        setLeftImage(R.mipmap.ui_ic_back_white);
        getLeftTextView().setTextColor(0xFFFFFFFF);
        getTitleTextView().setTextColor(0xFFFFFFFF);
        setRightImage(R.mipmap.ui_ic_more_white);
        getRightTextView().setTextColor(0xFFFFFFFF);
    }

    public FYImageView getLeftImageView() {
        return leftImageView;
    }

    public FYTextView getLeftTextView() {
        return leftTextView;
    }

    public FYImageView getRightImageView() {
        return rightImageView;
    }

    public FYTextView getRightTextView() {
        return rightTextView;
    }

    public FYTextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * The drawable is loaded through ContextCompat, so the view's context determines how the
     * resource is resolved.
     */
    public void setLeftImage(@DrawableRes int resId) {
        setLeftImage(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setLeftImage(Drawable drawable) {
        if (leftImageView != null) {
            leftImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Passing null both clears the listener and hides the image with GONE, and any non-null
     * listener makes it visible again. Either way, the default back behaviour is replaced.
     */
    public void setLeftImageListener(OnClickListener listener) {
        if (leftImageView != null) {
            leftImageView.setOnClickListener(listener);
            leftImageView.setVisibility(listener == null ? GONE : VISIBLE);
        }
    }

    public void setLeftText(@StringRes int resId) {
        if (leftTextView != null) {
            leftTextView.setText(resId);
        }
    }

    public void setLeftText(CharSequence text) {
        if (leftTextView != null) {
            leftTextView.setText(text);
        }
    }

    /**
     * This follows the same visibility rule as setLeftImageListener: null hides the left text, and
     * a listener shows it and replaces the back action.
     */
    public void setLeftTextListener(OnClickListener listener) {
        if (leftTextView != null) {
            leftTextView.setOnClickListener(listener);
            leftTextView.setVisibility(listener == null ? GONE : VISIBLE);
        }
    }

    public void setRightImage(@DrawableRes int resId) {
        setRightImage(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setRightImage(Drawable drawable) {
        if (rightImageView != null) {
            rightImageView.setImageDrawable(drawable);
        }
    }

    /**
     * A null listener hides the right image, and a non-null one shows it. The right controls have
     * no default listener.
     */
    public void setRightImageListener(OnClickListener listener) {
        if (rightImageView != null) {
            rightImageView.setOnClickListener(listener);
            rightImageView.setVisibility(listener == null ? GONE : VISIBLE);
        }
    }

    /**
     * The right text follows the same rule: a null listener hides it, and a non-null one makes it
     * visible.
     */
    public void setRightTextListener(OnClickListener listener) {
        if (rightTextView != null) {
            rightTextView.setOnClickListener(listener);
            rightTextView.setVisibility(listener == null ? GONE : VISIBLE);
        }
    }

    /**
     * resId must be a string resource, and it is resolved by the text view's own setText overload.
     */
    public void setTitleText(@StringRes int resId) {
        if (titleTextView != null) {
            titleTextView.setText(resId);
        }
    }

    public void setTitleText(CharSequence text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }

}
