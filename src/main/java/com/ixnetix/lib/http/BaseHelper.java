/*
 * Sends xUtils GET and POST requests. First it hands the request parameters to the callback, then
 * every global interceptor may adjust them. The callback keeps the same parameters for its
 * interceptor hooks on error or result.
 */
package com.ixnetix.lib.http;

import com.ixnetix.lib.aspect.IGlobalRpcInterceptor;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseHelper {

    public Callback.Cancelable post(RequestParams params, final BaseHttpCallBack callBack) {
        // Order matters here: the callback must hold the params before the request starts, and
        // interceptors run before x.http() sends, so their changes are what goes out.
        callBack.setParams(params);
        applyInterceptors(params);
        return x.http().post(params, callBack);
    }


    protected void applyInterceptors(RequestParams params) {
        List<IGlobalRpcInterceptor> list = RpcInterceptorManager.getInstance().getInterceptors();
        for (IGlobalRpcInterceptor interceptor : list) {
            interceptor.beforeRequest(params);
        }
    }


    public Callback.Cancelable get(RequestParams params, final BaseHttpCallBack callBack) {
        callBack.setParams(params);
        applyInterceptors(params);
        return x.http().get(params, callBack);
    }

}
