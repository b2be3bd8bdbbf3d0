package com.talviren.ixnetix.tablauncher;

/**
 * Pairs a component name with its bottom-navigation menu item id; tabId 0 is treated as no match.
 */
public class TabWidgetItem {
    private String appName;
    private int tabId;

    public TabWidgetItem(String appName, int tabId) {
        this.appName = appName;
        this.tabId = tabId;
    }

    public int getTabId() {
        return tabId;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        return "TabWigetItem{" +
                "appName='" + appName + '\'' +
                ", tabId=" + tabId +
                '}';
    }
}
