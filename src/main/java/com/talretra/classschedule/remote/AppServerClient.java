/*
 * Builds form-encoded requests to the app's server and turns the replies into HttpResult or
 * ADStatus objects. Every URL is serverUrl() plus an endpoint path. The ad-status and feedback
 * requests send a common set of app identity fields read through UtilEnvironment, while the share
 * upload sends its own fields. Failure handling differs by method: fetchAdStatus lets exceptions
 * reach the caller, and submitFeedback and uploadShare log them and return null.
 */
package com.talretra.classschedule.remote;

import android.content.Context;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.entity.ADStatus;
import com.talretra.classschedule.entity.HttpResult;
import com.xiaotian.net.HttpParam;
import com.xiaotian.net.HttpServerConnector;
import com.xiaotian.serializer.json.JSONSerializingException;
import com.xiaotian.util.UtilEnvironment;

import org.json.JSONException;

/**
 * 云端服务器访问工具
 *
 */
public class AppServerClient extends HttpServerConnector {

    /**
     * 服务器地址: the system property "classschedule.server" points the app at another server.
     */
    public static String serverUrl() {
        // The property is read on every call, so setting it at runtime redirects all later
        // requests, including PaymentClient's. The value must end with a slash because paths are
        // appended with no separator: a base of X/ plus app/ad gives X/app/ad.
        return System.getProperty("classschedule.server", "http://www.server.example/");
    }

    ////region 广告

    /**
     * 获取广告状态信息，返回可用于反序列化广告状态的ADStatus对象
     *
     * @param context 应用上下文环境
     * @return 广告状态信息
     */
    public ADStatus fetchAdStatus(Context context) {
        UtilEnvironment tmpEnv = new UtilEnvironment(context);
        // The identity fields here also appear in submitFeedback and
        // PaymentClient.createAlipayOrder; deviceID is sent only by this request.
        HttpParam[] tmpParamList = new HttpParam[]{
                new HttpParam("appName", context.getResources().getString(R.string.app_name)), // 应用名称
                new HttpParam("appPackage", context.getPackageName()),//包名
                new HttpParam("appChannel", "华为市场"),//渠道
                new HttpParam("appVersionName", tmpEnv.getCurrentVersionName()),//应用版本
                new HttpParam("appVersionCode", tmpEnv.getCurrentVersionCode()),//应用版本号
                new HttpParam("appSignatureSHA1", tmpEnv.getAPKSignatureSHA1()), // 应用签名摘要
                new HttpParam("deviceID", AdConfig.buildDeviceFingerprint()) // 设备指纹
        };
        String tmpURL = String.format("%1$s%2$s", serverUrl(), "app/ad");
        try {
            // The inherited buildURLParam form-encodes the fields, and sendRequest posts them as
            // the body.
            String tmpResultContent = sendRequest(tmpURL, "POST", buildURLParam(tmpParamList).toString());

            try {
                HttpResult tmpResult = new HttpResult(tmpResultContent);
                // A reply without a data payload yields null, not an exception, so callers must
                // handle null as well as thrown errors.
                if (tmpResult.data == null) {
                    return null;
                }
                return (ADStatus) tmpResult.deSerialize(tmpResult.data, ADStatus.class);//广告数据
            } catch (JSONException e) {
                AppLog.logException(e);
                // A reply that cannot be parsed is logged, then surfaced as
                // JSONSerializingException with code 3.
                throw new JSONSerializingException(3);
            } catch (JSONSerializingException e) {
                throw e;
            }
        } catch (Throwable e) {
            // 异常不在此处理，原样抛给调用方
            throw rethrow(e);
        }
    }
    ////endregion

    ///region 反馈

    /**
     * 提交反馈
     *
     * @param context     应用上下文环境
     * @param suggest     反馈内容（建议）
     * @param connectInfo 联系方式
     * @param phoneInfo   设备信息
     * @return 如果出错，返回null
     */
    public HttpResult submitFeedback(Context context, String connectInfo, String suggest, String phoneInfo) {
        UtilEnvironment tmpEnv = new UtilEnvironment(context);
        // These are the same identity fields as fetchAdStatus, without deviceID, plus the user's
        // text. The signature takes the contact info before the suggestion, so callers must pass
        // them in that order.
        HttpParam[] tmpParamList = new HttpParam[]{
                new HttpParam("appName", context.getResources().getString(R.string.app_name)),
                new HttpParam("appPackage", context.getPackageName()),
                new HttpParam("appChannel", "华为市场"),
                new HttpParam("appVersionName", tmpEnv.getCurrentVersionName()),
                new HttpParam("appVersionCode", tmpEnv.getCurrentVersionCode()),
                new HttpParam("appSignatureSHA1", tmpEnv.getAPKSignatureSHA1()),
                new HttpParam("connection", connectInfo), // 联系方式
                new HttpParam("suggest", suggest), // 反馈内容（建议）
                new HttpParam("phoneInfo", phoneInfo) // 设备信息
        };
        String tmpURL = String.format("%1$s%2$s", serverUrl(), "app/feedback");
        try {
            String tmpResultContent = sendRequest(tmpURL, "POST", buildURLParam(tmpParamList).toString());
            HttpResult tmpResult = new HttpResult(tmpResultContent);
            // A reply with no data is treated like a failure and returns null, the same as an
            // exception below.
            if (tmpResult.data == null) {
                return null;
            }
            return tmpResult;
        } catch (Exception e) {
            // Every failure, from the network to parsing, is logged and collapsed to null.
            AppLog.logException(e);
            return null;
        }
    }

    ///endregion

    ////region 分享

    /**
     * 上传内容
     *
     * @param context 应用上下文环境
     * @param content 分享内容
     * @param notes   分享说明
     * @param info    设备信息
     * @return 返回上传分享结果，返回可用于反序列化上传结果的HttpResult对象, 如果出错，返回null
     */
    public HttpResult uploadShare(Context context, String content, String notes, String info) {


        // This request sends its own field set (name, info, appId, content, notes) instead of the
        // identity fields of the other requests, and expire is always sent as 1.
        HttpParam[] tmpParamList = new HttpParam[]{
                new HttpParam("name", context.getResources().getString(R.string.app_name)),
                new HttpParam("info", info), // 设备信息
                new HttpParam("appId", "YOUR_APP_ID"), // 应用ID
                new HttpParam("content", content), // 分享内容
                new HttpParam("notes", notes), // 分享说明
                new HttpParam("expire", 1) //有效期
        };

        String tmpURL = String.format("%1$s%2$s", serverUrl(), "app/cacheShare");
        try {
            // The fields go out as a multipart form through the inherited file-form helper with
            // both file arguments null. The reply is wrapped without checking data, so callers
            // must inspect the HttpResult themselves.
            String tmpResultContent = sendPostFormFileRequestForString(tmpURL, null, null, tmpParamList);
            return new HttpResult(tmpResultContent);
        } catch (Exception e) {
            AppLog.logException(e);
            return null;
        }
    }
    ////endregion

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is to the inferred T, which is RuntimeException at the call site, so
        // any Throwable, checked or not, propagates unwrapped. The method never returns normally;
        // callers write "throw rethrow(e)" only so the compiler sees the branch end.
        throw (T) thrown;
    }
}
