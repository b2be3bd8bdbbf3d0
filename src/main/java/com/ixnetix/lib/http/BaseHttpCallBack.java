/*
 * Receives an xUtils string response and runs it through each global interceptor's result hook. It
 * then parses the response with Gson into the response class and routes it by code: 0 goes to
 * onResultSuccess, anything else to onResultFailBefore and then onResultFail. Network, parse and
 * hook failures go to onError, where an interceptor may claim the error before a toast is chosen
 * by exception type. When showProgress is set, a LoadingManager dialog appears on start; it is
 * dismissed on error, success and finish. Subclasses override the result hooks, and BaseHelper
 * supplies the request params before sending.
 */
package com.ixnetix.lib.http;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.ixnetix.lib.aspect.IGlobalRpcInterceptor;
import com.ixnetix.lib.basic.LoadingManager;
import com.ixnetix.lib.util.ToastUtil;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class BaseHttpCallBack<T extends BaseResponse> implements HttpCallBack<T>,
        Callback.ProgressCallback<String> {
    private static final String TAG = "BaseHttpCallBack";
    JsonResponseParser<T> parser;
    Class<T> cls;
    Context context;
    /**
     * Passed to the parser, which reads only the class argument.
     */
    private Type type;

    private final String SUCCESS = "0";
    private String msg = null;
    private LoadingManager loadingManager = null;
    /**
     * Defaults to true, so each request shows the loading dialog unless a caller turns it off
     * before the request starts.
     */
    private boolean showProgress = true;

    public BaseHttpCallBack(Class<T> cls, Context context) {
        parser = new JsonResponseParser<>();
        this.cls = cls;
        this.context = context;
    }

    /**
     * Once an interceptor returns true, the short-circuit skips onRpcError for all later ones, so
     * earlier entries in the list take precedence; the result is true if any of them claimed the
     * error.
     */
    private boolean invokeInterceptorError(Throwable exception) {
        List<IGlobalRpcInterceptor> list = RpcInterceptorManager.getInstance().getInterceptors();
        boolean handle = false;
        for (IGlobalRpcInterceptor interceptor : list) {
            if (handle || interceptor.onRpcError(params, exception)) {
                handle = true;
            }
        }
        return handle;
    }

    /**
     * Interceptors are chained, each receiving the previous output: with A then B in the list, the
     * result is B(A(response)).
     */
    private String invokeInterceptorResult(String response) {
        String newResponse = response;
        List<IGlobalRpcInterceptor> list = RpcInterceptorManager.getInstance().getInterceptors();
        for (IGlobalRpcInterceptor interceptor : list) {
            newResponse = interceptor.onRpcResult(params, newResponse);
        }
        return newResponse;
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // The whole body is guarded, so a failure while reporting the error cannot escape the
        // callback.
        try {
            // The dialog is dismissed first, so neither a claimed error nor a toast leaves it on
            // screen.
            dismissProgress();
            ex.printStackTrace();
            if (invokeInterceptorError(ex)) {
                return;
            }
            // Each of the four listed exception types gets its own toast; any other type is only
            // logged, and without a context nothing is shown.
            if (context != null) {
                if (ex instanceof SocketTimeoutException) {
                    ToastUtil.show(context, "网络超时");
                } else if (ex instanceof UnknownHostException) {
                    ToastUtil.show(context, "网络不存在");
                } else if (ex instanceof HttpException) {
                    ToastUtil.show(context, "网络异常");
                } else if (ex instanceof JsonParseException) {
                    ToastUtil.show(context, "数据异常");
                } else {
                    Log.e(TAG, "onError: " + ex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished() {
        Log.d(getClass().getCanonicalName(), "onFinished");
        // xUtils calls this after success, error or cancel; dismissProgress acts only if a dialog
        // was created, and then the subclass hook runs.
        dismissProgress();
        onHttpFinish();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onStarted() {
        if (isShowProgress()) {
            showProgress();
        }
    }

    @Override
    public void onSuccess(String result) {
        // Interceptors see the raw text before parsing and may rewrite it; a null final value is
        // reported below as a parse error.
        String response = invokeInterceptorResult(result);
        dismissProgress();
        try {
            if (response == null) {
                onError(new JsonParseException("get nothing for http"), true);
                return;
            }

            T t = parser.parse(type, cls, response);
            if (t == null) {
                onError(new JsonParseException("get nothing for http"), true);
                return;
            }
            // Only code 0 counts as success. For example, code 10 first goes through the session
            // check in onResultFailBefore, and then onResultFail shows the report text.
            if (t.getCode() == 0) {
                onResultSuccess(response, t);
                return;
            }
            onResultFailBefore(t);
            onResultFail(response, t);
        } catch (Throwable ex) {
            ex.printStackTrace();
            onError(ex, true);
        }
    }

    @Override
    public void onWaiting() {

    }


    /**
     * Code 10 triggers a login check through AccountApp, using synchronous CC calls. When the user
     * is logged in, a logout is sent first and then forceGetLoginUser, in that order.
     */
    protected void onResultFailBefore(@NonNull T baseResult) {
        if (baseResult.getCode() == 10) {
            CCResult result = CC.obtainBuilder("AccountApp")
                    .setContext(context)
                    .setActionName("isLogin")
                    .setTimeout(0L)
                    .build()
                    .call();
            boolean isLogin = false;
            if (result != null) {
                isLogin  = (boolean) result.getDataItem("isLogin");
            }
            if (isLogin) {
                CC.obtainBuilder("AccountApp")
                        .setContext(context)
                        .setActionName("logout")
                        .setTimeout(0L)
                        .build()
                        .call();

                CC.obtainBuilder("AccountApp")
                        .setContext(context)
                        .setActionName("forceGetLoginUser")
                        .setTimeout(0L)
                        .build()
                        .call();
            }
        }
    }

    public void onResultSuccess(Object response, T baseResult) {
    }

    public void onResultFail(Object response, T baseResult) {
        // A failure without report text shows nothing.
        if (baseResult.getReport() != null) {
            ToastUtil.show(context, baseResult.getReport());
        }
    }

    public void onHttpFinish() {
        Log.d(getClass().getCanonicalName(), "onHttpFinish");
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void showProgress() {
        // The dialog is created on first show and reused afterwards, each time with the current
        // msg.
        if (loadingManager == null) {
            loadingManager = new LoadingManager(context);
        }
        loadingManager.show(msg);
    }

    public void dismissProgress() {
        if (loadingManager != null) {
            loadingManager.dismiss();
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // loadingManager exists only after showProgress has run, so these setters need the dialog
        // to have been shown first.
        loadingManager.setOnCancelListener(listener);
    }

    public void setProgressCancelable(boolean flag) {
        loadingManager.setCancelable(flag);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * BaseHelper sets this before the request, and it is passed to every interceptor hook.
     */
    private RequestParams params;

    public void setParams(RequestParams params) {
        this.params = params;
    }
}
