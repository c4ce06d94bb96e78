/*
 * Wraps a server reply parsed from JSON text and exposes its flag, message, data object and list
 * array as public fields. A result is built from the response string, or as a failure through
 * failed or the shared FAILED instance. Callers then read flag and use isTokenInvalid to test for
 * the tokenInvalid message.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.serializer.json.JSONSerializer;
import com.xiaotian.util.UtilNotNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult extends JSONSerializer {
    /**
     * One instance shared by every caller. Its fields are public, so a change made by any caller
     * is seen by all.
     */
    public static final HttpResult FAILED = new HttpResult(false, "请求失败 请稍后重试");
    public JSONObject response;
    public boolean flag;
    public String message;
    public JSONObject data;
    public JSONArray list;

    public HttpResult(String string) throws JSONException {
        // Null or empty input sets flag to false with a fixed message and leaves response, data
        // and list null. Malformed text makes JSONObject throw JSONException, while missing keys
        // give false, an empty string or null.
        if (string != null && string.length() >= 1) {
            response = new JSONObject(string);
            flag = response.optBoolean("flag" , false);
            message = response.optString("message");
            data = response.optJSONObject("data");
            list = response.optJSONArray("list");

        } else {
            flag = false;
            message = "data  is empty";
        }
    }

    private HttpResult(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }

    /**
     * 创建错误
     * @param message 错误信息
     * @return 错误对象
     */
    public static HttpResult failed(String message) {
        return new HttpResult(false, message);
    }

    /**
     * Returns true only when the array passes UtilNotNull.check and its first element equals
     * tokenInvalid.
     */
    public static boolean isTokenInvalid(String[] string) {
        if (UtilNotNull.check(string)) {
            return "tokenInvalid".equals(string[0]);
        }
        return false;
    }

    public boolean isTokenInvalid() {
        if (flag) {
            return false;
        }
        if (message == null) {
            return false;
        }
        return "tokenInvalid".equals(message);
    }
}
