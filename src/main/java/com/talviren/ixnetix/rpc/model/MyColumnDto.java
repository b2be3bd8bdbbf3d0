/*
 * Holds one column entry: its id, its name, a count named todayPvCount and the list of
 * ForumInfoDto items under it. The accessors pass values straight through.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import java.util.List;

public class MyColumnDto extends BaseDto {
    private Integer columnId;
    /**
     * The list is stored and returned by reference, so a caller's later edits to it show up in
     * this object. It stays null until setForumList is called.
     */
    private List<ForumInfoDto> forumList;
    private String name;
    private Integer todayPvCount;

    public Integer getColumnId() {
        return columnId;
    }

    public List<ForumInfoDto> getForumList() {
        return forumList;
    }

    public String getName() {
        return name;
    }

    public Integer getTodayPvCount() {
        return todayPvCount;
    }

    public void setColumnId(Integer columnId) {
        this.columnId = columnId;
    }

    public void setForumList(List<ForumInfoDto> forumList) {
        this.forumList = forumList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTodayPvCount(Integer todayPvCount) {
        this.todayPvCount = todayPvCount;
    }
}
