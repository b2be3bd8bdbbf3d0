/*
 * Carries one quick-search price band as Double bounds. Each bound may be null, and no order
 * between them is enforced here.
 */
package com.talviren.ixnetix.rpc.model;

import com.ixnetix.lib.http.BaseDto;

/**
 * 快速搜索价格区间
 */
public class GoodsQuickSearchDto extends BaseDto {
    private Double priceMax;
    private Double priceMin;

    public Double getPriceMax() {
        return priceMax;
    }

    public Double getPriceMin() {
        return priceMin;
    }
}
