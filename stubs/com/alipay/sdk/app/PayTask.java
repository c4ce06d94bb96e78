// Plain stand-in for the Alipay payment SDK: no payment is made; every request answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers at once with resultStatus "4000" (payment failed); never "9000". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not available");
        result.put("result", "");
        return result;
    }
}
