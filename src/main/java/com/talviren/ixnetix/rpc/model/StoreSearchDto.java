/*
 * Maps one saved store-search text to a row of the xUtils table l_store_search. Each saved search
 * is a separate row keyed by a generated id.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "l_store_search")
public class StoreSearchDto extends BaseDto {
    /**
     * autoGen lets the database assign the key on insert, and the primitive int reads 0 until a
     * row is saved or loaded.
     */
    @Column(name = "id", isId = true, autoGen = true)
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
