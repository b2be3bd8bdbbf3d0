/*
 * The common response envelope that Gson fills from the JSON fields code, message and report.
 * BaseHttpCallBack treats code 0 as success and shows report as the failure toast.
 */
package com.ixnetix.lib.http;

public class BaseResponse {
    private int code;
    private String message;
    private String report;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReport() {
        return report;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReport(String report) {
        this.report = report;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", report='" + report + '\'' +
                '}';
    }
}
