package com.ixnetix.lib.aspect;

import org.xutils.http.RequestParams;

/**
 * Hook around every request that BaseHelper sends.
 */
public interface IGlobalRpcInterceptor {

	int getPriority();

	String onRpcResult(RequestParams requestParams, String result);

	void beforeRequest(RequestParams requestParams);

	boolean onRpcError(RequestParams params, Throwable throwable);
}
