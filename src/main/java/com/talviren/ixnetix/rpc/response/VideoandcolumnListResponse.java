/*
 * Response type whose data is a List of ForumInfoDto; getData returns that list itself, null while
 * unset.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;

import java.util.List;

public class VideoandcolumnListResponse extends BaseResponse {
    private List<ForumInfoDto> data;

    public List<ForumInfoDto> getData() {
        return data;
    }
}
