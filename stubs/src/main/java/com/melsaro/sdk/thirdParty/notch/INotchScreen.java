package com.melsaro.sdk.thirdParty.notch;

import android.app.Activity;

/**
 * Stand-in for the notch-screen library's INotchScreen (not served by any registry); part of a
 * small working replacement. What a notch helper offers, with its result types.
 */
public interface INotchScreen {

    boolean hasNotch(Activity activity);

    void setDisplayInNotch(Activity activity);

    void getNotchInfo(Activity activity, NotchScreenCallback callback);

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
