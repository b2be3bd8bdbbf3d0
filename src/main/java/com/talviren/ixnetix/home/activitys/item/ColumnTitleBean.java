/*
 * Carries the title text that ColumnTitleView shows in a column's title row.
 */
package com.talviren.ixnetix.home.activitys.item;

public class ColumnTitleBean {
    private String title;


    public String getTitle() {
        return title;
    }


}
