/*
 * Builds the JSON bodies the SDK posts for error events, crash events and video pre-cache
 * requests, and reads a server's failure text from an HttpURLConnection. All three body builders
 * start from getBaseData. That method stamps versions, the time, an MD5 token, app and device
 * fields, and the last request and ad spot ids from ADSetting. The two event builders then add
 * their own keys. Every method catches Throwable and returns whatever it has, so callers get a
 * partly filled object or an empty string rather than an exception.
 */
package com.melsaro.sdk.core.net;

import android.content.Context;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.thirdParty.error.CrashEntity;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Constants;
import com.melsaro.sdk.util.DeviceInfoUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Request bodies of the /sdkevent and /cache posts.
 */
public class JSONUtil {

    /**
     * 错误事件上报数据
     */
    public static JSONObject getErrorReportData(Context context, ADError error) {
        JSONObject data = getBaseData(context);
        try {
            // putOpt skips null values, so a null msg leaves its key out instead of writing a JSON
            // null, and a null error leaves only the base fields plus event.
            data.putOpt("event", "error");
            if (error != null) {
                data.putOpt("code", error.code);
                data.putOpt("msg", error.msg);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return data;
    }

    /**
     * 崩溃事件上报数据
     */
    public static JSONObject getErrorReportData(Context context, CrashEntity entity) {
        JSONObject data = getBaseData(context);
        try {
            data.putOpt("event", "crash");
            if (entity != null) {
                // The crash body reuses the msg key for the crash log, so the server tells crash
                // from error only by the event value.
                data.putOpt("crash_time", entity.time);
                data.putOpt("msg", entity.log);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return data;
    }

    /**
     * 预缓存请求数据
     */
    public static JSONObject getPreCacheRequestData(Context context) {
        return getBaseData(context);
    }

    /**
     * 请求失败时服务端返回的原因
     */
    public static String getNetFailedReason(HttpURLConnection con) {
        try {
            // getErrorStream returns null when the server sent no error body, and then the status
            // line's message is used instead.
            InputStream errorStream = con.getErrorStream();
            if (errorStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                StringBuilder reason = new StringBuilder();
                String line;
                // Lines are joined with no separator, since readLine strips the line endings.
                while ((line = reader.readLine()) != null) {
                    reason.append(line);
                }
                reader.close();
                // An empty error body also falls back to getResponseMessage, which can itself
                // return null.
                if (reason.length() > 0) {
                    return reason.toString();
                }
            }
            return con.getResponseMessage();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    // the fields every post carries: sdk, media, token, last request and device
    private static JSONObject getBaseData(Context context) {
        JSONObject data = new JSONObject();
        try {
            String mediaId = AdConfigManager.getInstance().getMediaId();
            // One timestamp feeds both the time field and the token. The token is the MD5 of media
            // id, media key and that time joined, e.g. id "a", key "b" and time "123" hash
            // "ab123".
            String time = System.currentTimeMillis() + "";
            data.putOpt("version", Constants.VERSION);
            data.putOpt("sdk_version", Constants.SDK_VERSION);
            data.putOpt("time", time);
            data.putOpt("token", DeviceInfoUtil.getMD5(mediaId + AdConfigManager.getInstance().getMediaKey() + time));
            data.putOpt("appid", mediaId);
            data.putOpt("reqid", ADSetting.getInstance().getLastReqid());
            data.putOpt("adspotid", ADSetting.getInstance().getLastAdspotId());
            data.putOpt("os", 2);
            data.putOpt("osv", DeviceInfoUtil.getOSV());
            // Without a context the bundle, app version, make and model keys are left out, but the
            // rest of the body is still built.
            if (context != null) {
                data.putOpt("bundle", context.getPackageName());
                data.putOpt("appver", DeviceInfoUtil.getAppVersion(context));
                data.putOpt("make", DeviceInfoUtil.getDeviceMake(context));
                data.putOpt("model", DeviceInfoUtil.getDeviceModel(context));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return data;
    }
}
