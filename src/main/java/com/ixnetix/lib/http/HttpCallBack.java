/*
 * A marker interface, with no methods, for typed HTTP callbacks.
 */
package com.ixnetix.lib.http;

public interface HttpCallBack<T> {
}
