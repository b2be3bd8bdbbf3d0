/*
 * A lazily created, process-wide holder of the global RPC interceptors, built once with a single
 * RpcInterceptorImpl. BaseHelper and BaseHttpCallBack read its list on every request, error and
 * result. The list is returned directly, not copied.
 */
package com.ixnetix.lib.http;

import android.util.Log;

import com.ixnetix.lib.aspect.IGlobalRpcInterceptor;
import com.ixnetix.lib.aspect.impl.RpcInterceptorImpl;

import java.util.ArrayList;
import java.util.List;

class RpcInterceptorManager {
    private static RpcInterceptorManager instance;
    private List<IGlobalRpcInterceptor> interceptors = new ArrayList<>();

    public static RpcInterceptorManager getInstance() {
        if (instance == null) {
            synchronized (RpcInterceptorManager.class) {
                if (instance == null) {
                    instance = new RpcInterceptorManager();
                }
            }
        }
        return instance;
    }

    private RpcInterceptorManager() {
        initInterceptors();
        Log.d("BasicLib", "RpcInterceptorManager: size=" + interceptors.size());
    }

    private void initInterceptors() {
        register(new RpcInterceptorImpl());
    }

    private void register(IGlobalRpcInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        int priority = interceptor.getPriority();
        // A priority from 0 up to the current size is used as the insert index, so lower values
        // run earlier. Anything else, such as -1, or 5 with two entries present, is appended at
        // the end.
        if (priority >= 0 && priority <= interceptors.size()) {
            interceptors.add(priority, interceptor);
        } else {
            interceptors.add(interceptor);
        }
    }


    public List<IGlobalRpcInterceptor> getInterceptors() {
        return interceptors;
    }
}
