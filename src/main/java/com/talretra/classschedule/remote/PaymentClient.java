/*
 * Sends payment requests to the same server as AppServerClient, using its serverUrl() base. One
 * call creates an order from a subject, an amount and a device description, and the other queries
 * an order's payment status by ID. Both post form-encoded fields through the inherited sendRequest
 * and wrap the raw reply in an HttpResult without checking its data. Any exception is logged and
 * turned into null, so callers must tell null (no usable reply) apart from a reply that reports
 * failure.
 */
package com.talretra.classschedule.remote;

import android.content.Context;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.entity.HttpResult;
import com.xiaotian.net.HttpParam;
import com.xiaotian.net.HttpServerConnector;
import com.xiaotian.util.UtilEnvironment;

/**
 * 支付服务器访问工具
 *
 */
public class PaymentClient extends HttpServerConnector {
    /**
     * 创建支付宝支付订单
     *
     * @param context     应用上下文环境
     * @param subject     订单标题
     * @param amount      订单金额（元）
     * @param phoneDetail 设备信息
     * @return 成功返回订单，如果创建失败，返回null
     */
    public HttpResult createAlipayOrder(Context context, String subject, String amount, String phoneDetail) {
        UtilEnvironment tmpEnv = new UtilEnvironment(context);
        // token is always sent as -1 in both calls. amount goes out as the caller's string
        // unchanged, so formatting it, for example "9.90", is up to the caller.
        HttpParam[] tmpParamList = new HttpParam[]{
                new HttpParam("token", "-1"),
                new HttpParam("appName", context.getResources().getString(R.string.app_name)),
                new HttpParam("appPackage", context.getPackageName()),
                new HttpParam("appChannel", "华为市场"),
                new HttpParam("appVersionName", tmpEnv.getCurrentVersionName()),
                new HttpParam("appVersionCode", tmpEnv.getCurrentVersionCode()),
                new HttpParam("appSignatureSHA1", tmpEnv.getAPKSignatureSHA1()),
                new HttpParam("subject", subject), // 订单标题
                new HttpParam("amount", amount), // 订单金额（元）
                new HttpParam("phoneInfo", phoneDetail) // 设备信息
        };
        // The path is appended straight to serverUrl(), so changing the classschedule.server
        // property moves payment requests too.
        String tmpURL = String.format("%1$s%2$s", AppServerClient.serverUrl(), "app/alipay/createOrder");
        try {
            String tmpResultContent = sendRequest(tmpURL, "POST", buildURLParam(tmpParamList).toString());
            HttpResult tmpResult = new HttpResult(tmpResultContent);

            // The result is returned even when data is absent, unlike
            // AppServerClient.submitFeedback, which maps that case to null.
            return tmpResult;
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }

    /**
     * 查询支付订单支付状态
     *
     * @param orderID 支付订单ID
     * @return 成功返回查询结果，如果查询失败，返回null
     */
    public HttpResult queryOrderPayStatus(String orderID) {
        // This call sends no app identity fields, only the fixed token and the order ID.
        HttpParam[] tmpParamList = new HttpParam[]{
                new HttpParam("token", "-1"),
                new HttpParam("orderId", orderID) // 订单ID
        };
        String tmpURL = String.format("%1$s%2$s", AppServerClient.serverUrl(), "app/orderPayStatus");
        try {
            String tmpResultContent = sendRequest(tmpURL, "POST", buildURLParam(tmpParamList).toString());
            HttpResult tmpResult = new HttpResult(tmpResultContent);

            return tmpResult;
        } catch (Exception e) {
            // A dropped connection or a parse error shows up as null here rather than as an
            // exception.
            AppLog.logException(e);
            return null;
        }
    }
}
