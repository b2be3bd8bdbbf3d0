/*
 * Stores one search text in the xUtils table l_mall_search, keyed by a database-generated integer
 * id. Its rows stay separate from the other search-text table even though both classes use the
 * same column names.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "l_mall_search")
public class MallSearchDto extends BaseDto{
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
