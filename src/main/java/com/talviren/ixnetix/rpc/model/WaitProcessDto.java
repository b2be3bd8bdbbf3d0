/*
 * Counts a user's pending buy orders, sell orders and goods awaiting shipment. Each count starts
 * at 0, so an object built without setters reports nothing pending. The setters still accept null.
 */
package com.talviren.ixnetix.rpc.model;

/**
 * 待办事项
 */
public class WaitProcessDto {
    private Integer buy = 0; // 待办买入单数
    private Integer sell = 0; // 待办我的卖单数
    private Integer goods = 0; // 待发货的货品数量

    public Integer getBuy() {
        return buy;
    }

    public Integer getGoods() {
        return goods;
    }

    public Integer getSell() {
        return sell;
    }

    /**
     * A null passed here replaces the 0 default and makes unboxing fail later.
     */
    public void setBuy(Integer buy) {
        this.buy = buy;
    }

    public void setGoods(Integer goods) {
        this.goods = goods;
    }

    public void setSell(Integer sell) {
        this.sell = sell;
    }
}
