/*
 * Logs when the device gains or loses a network. The constructor looks up the ConnectivityManager
 * through the application context and registers a NetworkCallback, and unregisterConnect removes
 * it. networkCallback doubles as the registered flag, so repeated registerConnect calls register
 * only once. A failed registration leaves the flag null so it can be retried. Each of the three
 * methods catches Throwable, so a failure leaves an instance that simply logs nothing.
 */
package com.melsaro.sdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import com.melsaro.sdk.util.ADLog;

/**
 * Network connection watchdog of an ad: listens to the system's network changes from
 * construction until unregisterConnect.
 */
public class ConnectManger {

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public ConnectManger(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            registerConnect();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 注册网络状态监听
     */
    public void registerConnect() {
        try {
            // Registration is skipped below API 21, where registerNetworkCallback does not exist,
            // and whenever a callback is already registered.
            if (connectivityManager == null || networkCallback != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    ADLog.high("网络已连接");
                }

                @Override
                public void onLost(Network network) {
                    ADLog.highE("网络连接已断开");
                }
            };
            // A Builder with nothing added uses the platform's default network capabilities for
            // the request.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (Throwable t) {
            t.printStackTrace();
            // Resetting the flag lets a later registerConnect try again instead of believing a
            // callback is in place.
            networkCallback = null;
        }
    }

    /**
     * 取消网络状态监听
     */
    public void unregisterConnect() {
        try {
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The flag is cleared even when unregistering throws, so a later registerConnect can
            // register afresh.
            networkCallback = null;
        }
    }
}
