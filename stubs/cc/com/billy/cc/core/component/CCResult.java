/*
 * Small stand-in for the CC component bus library (com.billy.cc.core.component), written from the app's calls.
 * Only the members the app uses, under the library's names.
 */
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/** The answer of a component call: success with a data map, or an error with a code and a message. */
public class CCResult {

    static final int CODE_SUCCESS = 0;
    static final int CODE_ERROR_BUSINESS = 1;
    static final int CODE_ERROR_NULL_RESULT = -3;
    static final int CODE_ERROR_EXCEPTION_RESULT = -4;
    static final int CODE_ERROR_NO_COMPONENT_FOUND = -5;
    static final int CODE_ERROR_CANCELED = -8;
    static final int CODE_ERROR_TIMEOUT = -9;
    static final int CODE_ERROR_CALLBACK_NOT_INVOKED = -10;

    private final int code;
    private final String errorMessage;
    private final Map<String, Object> data = new HashMap<>();

    private CCResult(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(CODE_SUCCESS, null);
    }

    public static CCResult success(String key, Object value) {
        return success().addData(key, value);
    }

    /** A failure reported by the component itself. */
    public static CCResult error(String message) {
        return error(CODE_ERROR_BUSINESS, message);
    }

    static CCResult error(int code, String message) {
        return new CCResult(code, message);
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public CCResult addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    /** The value stored under key, or null (always null for a failed result, which carries no data). */
    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) data.get(key);
    }

    @Override
    public String toString() {
        return "CCResult{code=" + code + (errorMessage != null ? ", errorMessage=" + errorMessage : "")
                + ", data=" + data + "}";
    }
}
