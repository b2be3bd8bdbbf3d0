/*
 * A popup window tied to an activity that dims that activity's window while it is shown.
 * showAsDropDown(anchor, x, y) and showAtLocation show the popup first, then lower the window
 * alpha to 0.7 and add FLAG_DIM_BEHIND. dismiss reverses both. createContentView inflates a layout
 * and sets the popup to full width, content height, a transparent background, dismissal on outside
 * touch, resizing for the soft keyboard and an animation style. It should run before the popup is
 * shown.
 */
package com.talviren.ixnetix.me;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MePopupWindow extends PopupWindow {
    private Activity activity;

    public MePopupWindow(Activity activity) {
        this.activity = activity;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Changing the attributes takes effect only once they are written back with setAttributes at
     * the end.
     */
    private void setWindowDimmed(boolean isDimmed) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();

        if (isDimmed) { //dim the background
            lp.alpha = (float) 0.7;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            lp.alpha = (float) 1;
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(lp);
    }

    public View createContentView(int layoutRes){
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.popwindow_upload_anim_style);
        return contentView;
    }

    @Override
    public void dismiss() {
        // The popup is dismissed first and the window restored after, the reverse of the show
        // order.
        super.dismiss();
        setWindowDimmed(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowDimmed(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowDimmed(true);
    }
}
