/*
 * Shows a short toast from any thread: on the main thread it shows at once, and from any other
 * thread the same work is posted to the main looper.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示，非主线程调用时切换到主线程展示
 */
public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    // The toast gets the application context rather than the context passed in,
                    // and any failure is printed instead of thrown to the caller.
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
