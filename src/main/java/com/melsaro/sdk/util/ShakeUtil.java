package com.melsaro.sdk.util;

import android.app.Activity;
import android.os.SystemClock;

import com.melsaro.sdk.core.BaseAdListener;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.splash.AdClickUtil;

/**
 * 开屏摇一摇：判断加速度读数是否为一次摇动，并在摇动后打开广告。
 * A splash that has been destroyed passes a null listener, and its readings no longer count.
 */
public class ShakeUtil {

    public static final ShakeUtil INSTANCE = new ShakeUtil();

    /**
     * Total acceleration, in m/s², that counts as a shake: about twice gravity.
     */
    private static final double SHAKE_ACCELERATION = 19.6;

    /**
     * The readings of one shake arrive over a moment; only the first counts. 0: no shake yet.
     */
    private static final long SHAKE_INTERVAL = 1000;

    private long lastShakeTime = 0;

    private ShakeUtil() {
    }

    /**
     * 新的开屏开始监听摇一摇
     */
    public void initShakeListener(Activity activity) {
        lastShakeTime = 0;
        ADLog.dd("[ShakeUtil] 摇一摇初始化：" + (activity == null ? "" : activity.getClass().getSimpleName()));
    }

    /**
     * 处理一次加速度读数
     *
     * @param values   加速度计的 x、y、z，m/s²
     * @param listener 摇动成立时回调点击
     * @return true 表示这次读数不算摇动（或广告已销毁），调用方不再处理
     */
    public boolean sensorValue(float[] values, BaseAdListener listener) {
        if (listener == null || values == null || values.length < 3) {
            return true;
        }
        double acceleration = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        if (acceleration < SHAKE_ACCELERATION) {
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastShakeTime > 0 && now - lastShakeTime < SHAKE_INTERVAL) {
            return true;
        }
        lastShakeTime = now;
        ADLog.high("[ShakeUtil] 检测到摇一摇，加速度：" + acceleration);
        listener.onADClicked();
        return false;
    }

    /**
     * 摇一摇后打开广告（点击上报由调用方决定）
     */
    public void adClick(Activity activity, AdModel adModel) {
        AdClickUtil.getInstance().openAd(activity, adModel);
    }
}
