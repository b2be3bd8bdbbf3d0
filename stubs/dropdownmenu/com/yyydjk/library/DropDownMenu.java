// Stand-in for the DropDownMenu library (com.github.dongjunkun:DropDownMenu, not served by any
// registry), written from the app's calls. A vertical LinearLayout with a row of tabs on top and a
// content area below. Tapping a tab shows that tab's popup view over the top of the content, with a
// dimmed mask over the rest; tapping the same tab again, tapping the mask or closeMenu() hides it.
// Views are built in code; the layout's attributes are not read.
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    private static final int TAB_TEXT_COLOR = 0xFF111111;
    private static final int TAB_SELECTED_TEXT_COLOR = 0xFFE4393C;
    private static final int DIVIDER_COLOR = 0xFFE0E0E0;
    private static final int MASK_COLOR = 0x88888888;

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private View maskView;
    private FrameLayout popupMenuViews;
    // index of the tab whose popup is shown, -1 when the menu is closed
    private int currentTabPosition = -1;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(Color.WHITE);
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View underline = new View(context);
        underline.setBackgroundColor(DIVIDER_COLOR);
        addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Sets up the tabs (one per text), the popup view of each tab (same order) and the content view
     * shown under the tabs. Replaces whatever was set before.
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("tabTexts.size() should be equal popupViews.size()");
        }
        currentTabPosition = -1;
        tabMenuView.removeAllViews();
        containerView.removeAllViews();

        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts.get(i), i);
        }

        containerView.addView(contentView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        maskView = new View(getContext());
        maskView.setBackgroundColor(MASK_COLOR);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        containerView.addView(maskView, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setVisibility(GONE);
        for (View popupView : popupViews) {
            ViewGroup oldParent = (ViewGroup) popupView.getParent();
            if (oldParent != null) {
                oldParent.removeView(popupView);
            }
            popupView.setVisibility(GONE);
            popupMenuViews.addView(popupView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        containerView.addView(popupMenuViews, 2, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addTab(String text, final int position) {
        if (position > 0) {
            View divider = new View(getContext());
            divider.setBackgroundColor(DIVIDER_COLOR);
            LayoutParams dividerParams = new LayoutParams(dp(1), LayoutParams.MATCH_PARENT);
            dividerParams.topMargin = dp(8);
            dividerParams.bottomMargin = dp(8);
            tabMenuView.addView(divider, dividerParams);
        }
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setSingleLine(true);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(TAB_TEXT_COLOR);
        tab.setPadding(dp(5), dp(12), dp(5), dp(12));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(position);
            }
        });
        tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The tab TextView of the given position (dividers sit between the tabs). */
    private TextView tabAt(int position) {
        return (TextView) tabMenuView.getChildAt(position * 2);
    }

    private void switchMenu(int position) {
        if (currentTabPosition == position) {
            closeMenu();
            return;
        }
        if (currentTabPosition != -1) {
            popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
            tabAt(currentTabPosition).setTextColor(TAB_TEXT_COLOR);
        }
        currentTabPosition = position;
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        popupMenuViews.getChildAt(position).setVisibility(VISIBLE);
        tabAt(position).setTextColor(TAB_SELECTED_TEXT_COLOR);
    }

    /** Hides the open popup, if any. */
    public void closeMenu() {
        if (currentTabPosition == -1) {
            return;
        }
        tabAt(currentTabPosition).setTextColor(TAB_TEXT_COLOR);
        popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
        currentTabPosition = -1;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
