/*
 * Builds and runs CC component calls from a component name, an action name, a timeout and an
 * optional parameter map. Each call and callAsync overload delegates to the matching buildCC. Sync
 * calls return the CCResult directly. Async calls return the id string from callAsync and send the
 * result to the callback.
 */
package com.ixnetix.lib.common.component;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.Map;

public class BaseAppUtil {

    public static CCResult callSync(Context context, String appName, String action, long timeout) {
        return buildCC(context, appName, action, timeout).call();
    }

    public static CCResult callSync(final Context context, final String appName, final String action, final long timeout,
                                    final Map<String, Object> params) {
        return buildCC(context, appName, action, timeout, params).call();
    }

    public static String callAsync(final Context context, final String appName, final String action, final long timeout,
                                   IComponentCallback callback) {
        return buildCC(context, appName, action, timeout).callAsync(callback);
    }


    public static String callAsync(final Context context, final String appName, final String action, final long timeout,
                                   final Map<String, Object> params, IComponentCallback callback) {
        return buildCC(context, appName, action, timeout, params).callAsync(callback);
    }

    public static CC buildCC(Context context, String appName, String action, long timeout) {
        return CC.obtainBuilder(appName).setContext(context).setActionName(action).setTimeout(timeout).build();
    }

    /**
     * Uses the same builder chain as the four-argument form, plus addParams with the given map;
     * MessageAppUtil passes null here for calls that have no parameters.
     */
    public static CC buildCC(Context context, String appName, String action, long timeout, Map<String, Object> params) {
        return CC.obtainBuilder(appName).setContext(context).setActionName(action).setTimeout(timeout).addParams(params).build();
    }
}
