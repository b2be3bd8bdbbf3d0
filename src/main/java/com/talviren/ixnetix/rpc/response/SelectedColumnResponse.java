/*
 * Response type whose data is a List of ForumColumnDto; getData returns the list itself, null
 * while unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ForumColumnDto;

import java.util.List;

public class SelectedColumnResponse extends BaseResponse {
    private List<ForumColumnDto> data;

    public List<ForumColumnDto> getData() {
        return data;
    }
}
