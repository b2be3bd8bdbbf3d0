/*
 * Small stand-in for the CC component bus library (com.billy.cc.core.component), written from the app's calls.
 * Only the members the app uses, under the library's names; components are registered by the app's start
 * through registerComponent (the library's Gradle plugin, which registers them at build time, has no Maven twin).
 */
package com.billy.cc.core.component;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call of an action on a named component. Threads: a sync {@link #call()} runs the component on the calling
 * thread; {@link #callAsync} runs it on the main thread and delivers the result on the main thread.
 */
public class CC {

    private static final String TAG = "CC";
    /** Timeout (ms) when none is set, and the longest a sync call on the main thread waits. */
    private static final long DEFAULT_TIMEOUT = 1000L;

    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> RUNNING = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static volatile Application application;
    private static volatile boolean debug;
    private static volatile boolean verboseLog;
    private static volatile Handler mainHandler;

    private final String componentName;
    private Context context;
    private String actionName;
    private final Map<String, Object> params = new HashMap<>();
    /** Milliseconds; 0 = no timeout, negative = not set. */
    private long timeout = -1;
    private String callId;
    private IComponentCallback callback;
    private CCResult result;

    private CC(String componentName) {
        this.componentName = componentName;
    }

    // ---------------------------------------------------------------- set-up

    /** Keeps the application as the context of calls that set none. The app registers its components itself. */
    public static void init(Application app, boolean initComponents, boolean initGlobalInterceptors) {
        application = app;
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void enableVerboseLog(boolean enable) {
        verboseLog = enable;
    }

    /** Makes the component reachable under its name (a later one with the same name replaces it). */
    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    // ---------------------------------------------------------------- building a call

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static class Builder {
        private final CC cc;

        private Builder(String componentName) {
            cc = new CC(componentName);
        }

        public Builder setContext(Context context) {
            cc.context = context;
            return this;
        }

        public Builder setActionName(String actionName) {
            cc.actionName = actionName;
            return this;
        }

        /** Milliseconds; 0 waits without limit (a sync call on the main thread still gives up after 1 s). */
        public Builder setTimeout(long timeout) {
            if (timeout >= 0) {
                cc.timeout = timeout;
            }
            return this;
        }

        public Builder setNoTimeout() {
            cc.timeout = 0;
            return this;
        }

        public Builder addParam(String key, Object value) {
            cc.params.put(key, value);
            return this;
        }

        public Builder addParams(Map<String, Object> params) {
            if (params != null) {
                cc.params.putAll(params);
            }
            return this;
        }

        /** Replaces the params collected so far. */
        public Builder setParams(Map<String, Object> params) {
            cc.params.clear();
            return addParams(params);
        }

        public CC build() {
            return cc;
        }
    }

    // ---------------------------------------------------------------- what a component reads

    /** The context given to the builder, else the application given to {@link #init}. */
    public Context getContext() {
        return context != null ? context : application;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallId() {
        return callId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    // ---------------------------------------------------------------- calling

    /**
     * Runs the component on this thread and returns its result. If the component answers later (onCall returned
     * true), waits for the answer until the timeout passes; without a timeout it waits indefinitely, except on the
     * main thread, where the answer usually has to come from that very thread: there it waits at most 1 s.
     */
    public CCResult call() {
        long wait = timeout;
        if (wait < 0 || (wait == 0 && Looper.myLooper() == Looper.getMainLooper())) {
            wait = DEFAULT_TIMEOUT;
        }
        register(null);
        invokeComponent();
        boolean interrupted = false;
        synchronized (this) {
            long deadline = System.currentTimeMillis() + wait;
            while (result == null) {
                long left = wait == 0 ? 0 : deadline - System.currentTimeMillis();
                if (wait != 0 && left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                    break;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
            finish(CCResult.error(CCResult.CODE_ERROR_CANCELED, "call interrupted"));
        } else {
            finish(CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "timeout after " + wait + " ms"));
        }
        return result;
    }

    /** Calls without wanting the result. */
    public String callAsync() {
        return callAsync(null);
    }

    /**
     * Returns the call id at once; the component runs on the main thread (right here when called on it), and the
     * callback gets the result on the main thread; with a timeout set, an error result once it passes.
     */
    public String callAsync(IComponentCallback callback) {
        register(callback);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeComponent();
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    invokeComponent();
                }
            });
        }
        final long wait = timeout < 0 ? DEFAULT_TIMEOUT : timeout;
        if (wait > 0) {
            mainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish(CCResult.error(CCResult.CODE_ERROR_TIMEOUT, "timeout after " + wait + " ms"));
                }
            }, wait);
        }
        return callId;
    }

    /**
     * A component's answer to the call with this id. Only the first answer counts; answers to calls that are over
     * (or to no call) are dropped.
     */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = callId == null ? null : RUNNING.get(callId);
        if (cc == null) {
            if (verboseLog) {
                Log.i(TAG, "sendCCResult: no running call " + callId + ", dropped " + result);
            }
            return;
        }
        cc.finish(result != null ? result
                : CCResult.error(CCResult.CODE_ERROR_NULL_RESULT, "component sent a null result"));
    }

    private void register(IComponentCallback callback) {
        this.callback = callback;
        callId = componentName + ":" + actionName + "#" + SEQUENCE.incrementAndGet();
        RUNNING.put(callId, this);
        if (verboseLog) {
            Log.i(TAG, "call " + this);
        }
    }

    private void invokeComponent() {
        IComponent component = componentName == null ? null : COMPONENTS.get(componentName);
        if (component == null) {
            finish(CCResult.error(CCResult.CODE_ERROR_NO_COMPONENT_FOUND, "no component named " + componentName));
            return;
        }
        boolean answersLater;
        try {
            answersLater = component.onCall(this);
        } catch (RuntimeException e) {
            Log.e(TAG, "component " + componentName + " threw on " + this, e);
            finish(CCResult.error(CCResult.CODE_ERROR_EXCEPTION_RESULT, String.valueOf(e)));
            return;
        }
        if (!answersLater) {
            finish(CCResult.error(CCResult.CODE_ERROR_CALLBACK_NOT_INVOKED,
                    "component " + componentName + " returned false without sending a result"));
        }
    }

    /** Settles the call with its first result and hands that to the callback, if any. */
    private void finish(final CCResult r) {
        final IComponentCallback cb;
        synchronized (this) {
            if (result != null) {
                return;
            }
            result = r;
            cb = callback;
            notifyAll();
        }
        RUNNING.remove(callId);
        if (verboseLog || (debug && !r.isSuccess())) {
            Log.i(TAG, "result of " + callId + ": " + r);
        }
        if (cb != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                cb.onResult(this, r);
            } else {
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(CC.this, r);
                    }
                });
            }
        }
    }

    private static Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public String toString() {
        return "CC{component=" + componentName + ", action=" + actionName + ", callId=" + callId
                + ", params=" + params + "}";
    }
}
