/*
 * Declares an IProcessor implementation that has no members of its own.
 */
package com.talviren.ixnetix.home.activitys.processor;

public class ShopProcessor implements IProcessor {
}
