/*
 * Receives one typed value delivered by the asynchronous component calls in AccountAppUtil.
 */
package com.ixnetix.lib.common.component;

public interface OnAppResultCallback<T> {

    void onAppResult(T result);
}
