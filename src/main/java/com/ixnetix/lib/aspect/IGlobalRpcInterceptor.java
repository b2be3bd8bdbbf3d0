package com.ixnetix.lib.aspect;

import org.xutils.http.RequestParams;

/**
 * Hook around every request that BaseHelper sends.
 */
public interface IGlobalRpcInterceptor {

	int getPriority();

	String buildRequestUrl(RequestParams requestParams, String baseUrl);

	void beforeRequest(RequestParams requestParams);

	boolean shouldRetry(RequestParams params, Throwable throwable);
}
