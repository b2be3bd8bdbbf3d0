package com.ixnetix.lib.aspect.impl;

import com.ixnetix.lib.aspect.IGlobalRpcInterceptor;
import com.ixnetix.lib.log.Logger;

import org.xutils.http.RequestParams;

/**
 * Global hook for xUtils requests. It keeps the URL as given, tags every request with a UA header
 * and logs it, and never retries.
 */
public class RpcInterceptorImpl implements IGlobalRpcInterceptor {

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String buildRequestUrl(RequestParams requestParams, String baseUrl) {
		Logger.tag("BasicLib").debug(baseUrl);
		return baseUrl;
	}

	@Override
	public void beforeRequest(RequestParams requestParams) {
		//Global
		requestParams.addHeader("UA", "android.app");

		Logger.tag("BasicLib").logObject("onRpcEntity: entity=" + requestParams);
	}

	@Override
	public boolean shouldRetry(RequestParams params, Throwable throwable) {
		Logger.tag("BasicLib").error("onRpcError: ", throwable);
		// Failures are logged only; a request is never retried.
		return false;
	}
}
