/*
 * Groups the detail entries of one order request under a seller id.
 */
package com.talviren.ixnetix.rpc.model;

import java.util.List;

public class AddOrderDto {

    private List<AddOrderDetailDto> addOrderDetailDtos;

    private Integer sellerId;

    public List<AddOrderDetailDto> getAddOrderDetailDtos() {
        return addOrderDetailDtos;
    }

    public Integer getSellerId() {
        return sellerId;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this object.
     */
    public void setAddOrderDetailDtos(List<AddOrderDetailDto> addOrderDetailDtos) {
        this.addOrderDetailDtos = addOrderDetailDtos;
    }

    public void setSellerId(Integer sellerId) {
        this.sellerId = sellerId;
    }
}
