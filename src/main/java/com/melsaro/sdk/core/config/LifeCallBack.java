/*
 * Forwards each of the seven ActivityLifecycleCallbacks events unchanged to the public listener
 * field, skipping the event when that field is null. The class registers nothing itself; an
 * instance only receives events once it has been registered with the Application.
 */
package com.melsaro.sdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks for the ad formats, which override the events they need and call
 * super. Each event is passed on to listener while one is set; destroy clears it.
 */
public class LifeCallBack implements Application.ActivityLifecycleCallbacks {

    /**
     * Public and replaceable at any time; while it is null, events are dropped without error.
     */
    public Application.ActivityLifecycleCallbacks listener;

    /**
     * A subclass that overrides any of these methods must call super, or the listener stops
     * receiving that event.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (listener != null) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (listener != null) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (listener != null) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (listener != null) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (listener != null) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (listener != null) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (listener != null) {
            listener.onActivityDestroyed(activity);
        }
    }
}
