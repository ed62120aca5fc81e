package com.melsaro.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.listener.MercuryCallBack;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ThreadPoolUtil;

import java.util.ArrayList;

/**
 * Base for the formats that show one ad per request (splash, banner, interstitial). The request
 * runs on the thread pool; the first ad goes to adRequestOk and a failure to adRequestError, both
 * on the main thread and never after destroy.
 */
public abstract class BaseSingleAd extends BaseAd {

    /**
     * When set, the load ends in error 213 once the timeout has passed, even while the request is
     * still running; a later answer is dropped. Each load reads it and clears it.
     */
    protected boolean forceTimeOut = false;

    /**
     * 请求超时时间，毫秒。NetworkRequestUtil 只接受 3000-5000，其余按 5000
     */
    private int timeout = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseSingleAd(Activity activity, String adspotId) {
        super(activity, adspotId, null);
    }

    protected abstract void adRequestOk(AdModel adModel);

    /**
     * 拉取广告，使用默认超时
     */
    public void loadAD() {
        // 0 is outside 3000-5000, so the request uses its default of 5 s.
        loadAD(0);
    }

    /**
     * 拉取广告
     *
     * @param timeout 超时时间，毫秒
     */
    public void loadAD(int timeout) {
        try {
            if (!isADOK()) {
                adRequestError(ADError.parseErr(300));
                return;
            }
            this.timeout = timeout;
            startLoadAD(1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 请求 size 条广告，结果取第一条
     */
    protected void startLoadAD(final int size) {
        try {
            final NetworkRequestUtil requestUtil = new NetworkRequestUtil();
            final int waitTime = requestUtil.getDelayTime(timeout);
            final boolean force = forceTimeOut;
            forceTimeOut = false;
            final long startTime = System.currentTimeMillis();
            final Activity activity = mActivity;

            // hasDelay marks a request whose forced timeout has fired. Both the timeout and the
            // answer run on the main thread, so only the first of them is delivered.
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (requestUtil.hasDelay) {
                        return;
                    }
                    requestUtil.hasDelay = true;
                    ADLog.e("广告请求超时（" + waitTime + "ms）");
                    deliver(AD_REQUEST_ERROR, null, ADError.parseErr(213));
                }
            };
            requestUtil.callBackListener = new MercuryCallBack<ArrayList<AdModel>>() {
                @Override
                public void call(final ArrayList<AdModel> adModels) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mainHandler.removeCallbacks(timeoutTask);
                            if (requestUtil.hasDelay) {
                                ADLog.high("广告请求已超时，丢弃返回结果");
                                return;
                            }
                            requestUtil.hasDelay = true;
                            if (adModels != null && adModels.size() > 0) {
                                deliver(AD_REQUEST_OK, adModels.get(0), null);
                            } else if (requestUtil.hasResult) {
                                // The server answered but had no ad.
                                deliver(AD_REQUEST_ERROR, null, ADError.parseErr(204));
                            } else {
                                // No answer: a request that used up its wait counts as a timeout.
                                long cost = System.currentTimeMillis() - startTime;
                                deliver(AD_REQUEST_EXCEPTION, null, ADError.parseErr(cost >= waitTime ? 213 : 212));
                            }
                        }
                    });
                }
            };
            if (force) {
                mainHandler.postDelayed(timeoutTask, waitTime);
            }
            ThreadPoolUtil.execute(new Thread() {
                @Override
                public void run() {
                    try {
                        requestUtil.requestAd(adspotId, size, activity, timeout);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        requestUtil.callBackListener.call(null);
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            adRequestError(ADError.parseErr(212));
        }
    }

    private void deliver(int result, AdModel adModel, ADError error) {
        try {
            if (isADDestroyed) {
                ADLog.high("广告已销毁，不再回调请求结果");
                return;
            }
            if (result == AD_REQUEST_OK) {
                responseTimeStamp = System.currentTimeMillis();
                mAdModel = adModel;
                adRequestOk(adModel);
            } else {
                adError = error;
                adRequestError(error);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
