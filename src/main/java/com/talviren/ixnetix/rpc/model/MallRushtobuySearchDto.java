/*
 * Stores one search text as a row of an xUtils database table, keyed by an integer id.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "l_mall_ruhstobuy_search")
public class MallRushtobuySearchDto extends BaseDto{
    /**
     * autoGen with isId marks id as the key the database generates, so its value comes from the
     * table rather than from the caller.
     */
    @Column(autoGen = true, isId = true, name = "id")
    private int id;
    @Column(name = "_searchText")
    private String searchText;

    public int getId() {
        return id;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
