/*
 * Shows the login help layout in a popup centred on screen, sized to its content, that a touch
 * outside it closes.
 */
package com.talviren.ixnetix.account.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talviren.ixnetix.account.R;

public class UiUtil {

    public static void showLoginHelp(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_activity_login_help, null, false);
        // The final true makes the popup focusable, so it takes input focus while shown.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup needs a background set for the outside-touch dismissal below to work on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景
        //设置点击窗口之外消失
        popupWindow.setOutsideTouchable(true);
        //设置获取触点
        popupWindow.setTouchable(true);
        //显示在屏幕中心
        View parent = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : view;
        // With an Activity, the anchor is its decor view; with any other context the freshly
        // inflated, unattached content view is passed instead.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
