/*
 * Adds to BaseResponse a nested Data object that pairs a total count with a list of fans or
 * followed users.
 */
package com.talviren.ixnetix.rpc.response;

import com.ixnetix.lib.http.BaseResponse;
import com.talviren.ixnetix.rpc.model.UserFansDto;

import java.util.List;

public class MyFanandconcernResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 粉丝/关注列表
     */
    public static class Data {
        /**
         * The total is reported apart from the list, so it need not equal userFansDtos.size(), and
         * either value may be null.
         */
        private Integer count; // 总数
        private List<UserFansDto> userFansDtos;

        public Integer getCount() {
            return count;
        }

        public List<UserFansDto> getUserFansDtos() {
            return userFansDtos;
        }
    }
}
