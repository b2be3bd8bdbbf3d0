/*
 * Holds a return request's reason and the seller's handling status.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 退货详情
 */
public class OrderRefundDto extends BaseDto {
    /**
     * Parse this into ColumnContentDto blocks before showing it; it is JSON text.
     */
    private String reason; // 退货原因, ColumnContentDto 列表的 JSON
    /**
     * The status codes are not defined here, and the field may be null.
     */
    private Integer sellerReturnStatus; // 卖家处理状态

    public String getReason() {
        return reason;
    }

    public Integer getSellerReturnStatus() {
        return sellerReturnStatus;
    }
}
