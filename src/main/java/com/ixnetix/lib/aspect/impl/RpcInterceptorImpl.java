package com.ixnetix.lib.aspect.impl;

import com.ixnetix.lib.aspect.IGlobalRpcInterceptor;
import com.ixnetix.lib.log.Logger;

import org.xutils.http.RequestParams;

/**
 * Global hook for xUtils requests. It passes each response through, tags every request with a UA
 * header and logs it, and reports no failure as handled.
 */
public class RpcInterceptorImpl implements IGlobalRpcInterceptor {

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public String onRpcResult(RequestParams requestParams, String result) {
		Logger.tag("BasicLib").debug(result);
		return result;
	}

	@Override
	public void beforeRequest(RequestParams requestParams) {
		//Global
		requestParams.addHeader("UA", "android.app");

		Logger.tag("BasicLib").logObject("onRpcEntity: entity=" + requestParams);
	}

	@Override
	public boolean onRpcError(RequestParams params, Throwable throwable) {
		Logger.tag("BasicLib").error("onRpcError: ", throwable);
		// Failures are logged only, never reported as handled.
		return false;
	}
}
