/*
 * Popup window that dims its host activity while shown. Both show methods call the base show and
 * then dim the window, and dismiss restores it. The activity is held through a WeakReference, so
 * once it is collected the methods that need it do nothing or return null. Call inflateContentView
 * before showing to set the content and layout.
 */
package com.talviren.ixnetix.mall;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class MyPopupWindow extends PopupWindow {
    private WeakReference<Activity> activityRef;

    public MyPopupWindow(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Dims by lowering the window alpha to 0.7 and setting FLAG_DIM_BEHIND, and undims with alpha
     * 1 and the flag cleared; setAttributes must run for the alpha change to apply.
     */
    private void dimBackground(boolean dimed) {
        WindowManager.LayoutParams params;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (dimed) {
            params = activity.getWindow().getAttributes();
            // 0.0-1.0
            params.alpha = 0.7f;
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            params = activity.getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(params);
    }

    public View inflateContentView(int layoutResId) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // Inflated with a null parent, so the layout root's size params are dropped, and the width
        // and height set below decide the size.
        View contentView = LayoutInflater.from(activity).inflate(layoutResId, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setOutsideTouchable lets touches outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置动画
        setAnimationStyle(R.style.popwindow_upload_anim_style);
        return contentView;
    }

    @Override
    public void dismiss() {
        // Outside-touch dismissal also runs this override, so the host window is undimmed then
        // too.
        super.dismiss();
        dimBackground(false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        super.showAsDropDown(anchor, xOff, yOff);
        dimBackground(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dimBackground(true);
    }
}
