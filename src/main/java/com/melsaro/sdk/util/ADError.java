/*
 * Describes an ad failure as a numeric code plus a message. parseErr looks up a fixed message for
 * the code, appends optional extra text and builds the ADError. getErrorMessage formats an error
 * into one line of text.
 */
package com.melsaro.sdk.util;

import android.support.annotation.Keep;

/**
 * 广告错误：错误码和错误信息。parseErr 按错误码给出信息，可附加说明。
 */
@Keep
public class ADError {
    public int code;
    public String msg;

    public ADError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static ADError parseErr(int code) {
        return parseErr(code, "");
    }

    /**
     * The extra text follows the code's message, e.g. 300 with "广告已被销毁" gives
     * "广告状态异常：广告已被销毁".
     */
    public static ADError parseErr(int code, String extra) {
        String msg = getCodeMessage(code);
        // A null or empty extra leaves only the code's text; for example, parseErr(204) gives
        // "未获取到广告".
        if (!ADStringUtil.isEmpty(extra)) {
            msg = msg + "：" + extra;
        }
        return new ADError(code, msg);
    }

    private static String getCodeMessage(int code) {
        switch (code) {
            case 101:
                return "权限校验异常";
            case 103:
                return "SDK初始化失败";
            case 104:
                return "SDK内部异常";
            case 204:
                return "未获取到广告";
            case 211:
                return "广告素材类型与广告位不匹配";
            case 212:
                return "广告请求异常";
            case 213:
                return "广告请求超时";
            case 300:
                return "广告状态异常";
            case 301:
                return "广告素材加载失败";
            case 302:
                return "广告渲染超时";
            case 303:
                return "跳过按钮不可见";
            case 402:
                return "广告布局不可见";
            // Codes not listed here still produce an error; it keeps its code and gets the generic
            // unknown-error message.
            default:
                return "未知错误";
        }
    }

    /**
     * A null error gives an empty string.
     */
    public static String getErrorMessage(ADError error) {
        // Otherwise the result reads like "错误码：213，错误信息：广告请求超时".
        if (error == null) {
            return "";
        }
        return "错误码：" + error.code + "，错误信息：" + error.msg;
    }
}
