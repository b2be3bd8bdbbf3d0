/*
 * Holds the forum details and numeric column id that ColumnInfoView binds and sends with its like
 * and share actions.
 */
package com.talviren.ixnetix.home.activitys.item;

import com.talviren.ixnetix.rpc.model.ForumInfoDto;

public class ColumnInfoBean {
    private ForumInfoDto forumInfo;
    private int columnId;
    private boolean selected = false;

    public ForumInfoDto getForumInfo() {
        return forumInfo;
    }

    public int getColumnId() {
        return columnId;
    }
}
