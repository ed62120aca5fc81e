/*
 * Callbacks for a click's outcome, either a ClickUrl or an ADError, and for landing page start,
 * close, enter and leave.
 */
package com.melsaro.sdk.core.nativ;

import com.melsaro.sdk.util.ADError;

/**
 * 广告点击处理结果与落地页状态回调
 */
public interface AdClickListener {

    void onAdClick(ClickUrl clickUrl);

    void onAdClickFail(ADError error);

    void onLpStart(String link);

    void onLpClosed();

    void onPageIn();

    void onPageOut();
}
