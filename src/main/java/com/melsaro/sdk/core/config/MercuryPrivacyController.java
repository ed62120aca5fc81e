package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 隐私控制：宿主继承并覆写需要控制的项。不允许读取时，SDK 使用宿主给出的值。
 * 默认允许读取，宿主给出的值为空。
 */
@Keep
public abstract class MercuryPrivacyController {

    /**
     * 是否允许读取设备电话状态（imei、androidId）
     */
    public boolean isCanUsePhoneState() {
        return true;
    }

    /**
     * 是否允许读取 wifi 状态（mac）
     */
    public boolean isCanUseWifiState() {
        return true;
    }

    /**
     * 不允许读取电话状态时使用的 imei
     */
    public String getDevImei() {
        return "";
    }

    /**
     * 不允许读取 wifi 状态时使用的 mac
     */
    public String getDevMac() {
        return "";
    }

    /**
     * 不允许读取电话状态时使用的 androidId
     */
    public String getDevAndroidID() {
        return "";
    }

    /**
     * 宿主提供的 oaid，不为空时优先使用
     */
    public String getDevOaid() {
        return "";
    }
}
