/*
 * Declares a marker interface with no methods, implemented by GoodsProcessor and ShopProcessor.
 */
package com.talviren.ixnetix.home.activitys.processor;

public interface IProcessor {
}
