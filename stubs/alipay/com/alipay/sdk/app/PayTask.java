// Plain stand-in for the Alipay SDK's PayTask. Paying through Alipay is an outside billing service
// that cannot be reached here, so every payment answers as not paid: status 6001, cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String RESULT_STATUS = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS);
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
