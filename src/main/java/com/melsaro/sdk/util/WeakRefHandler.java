package com.melsaro.sdk.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the creating thread's looper that holds its callback weakly, so pending messages do
 * not keep the owner alive. Messages arriving after the callback is gone are dropped.
 */
public class WeakRefHandler extends Handler {
    private final WeakReference<Handler.Callback> callbackRef;

    public WeakRefHandler(Handler.Callback callback) {
        super();
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
