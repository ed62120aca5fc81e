/*
 * Shows a splash ad inside a bare FrameLayout that fills the screen and logs every listener
 * callback under TAG. Both onADDismissed and onNoAD end in goToMain, which sets the public
 * finished flag that RunSplashExample polls to stop its loop.
 */
package com.melsaro.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.splash.SplashAD;
import com.melsaro.sdk.core.splash.SplashADListener;
import com.melsaro.sdk.util.ADError;

/**
 * A host app's splash screen: initialises the SDK and shows a splash ad in its own layout,
 * logging each listener callback.
 */
public class SplashExampleActivity extends Activity implements SplashADListener {

    public static final String TAG = "SplashExample";
    public static final String SPLASH_ADSPOT_ID = "splash-image";

    private SplashAD splashAD;
    /**
     * Set only by goToMain and never cleared, so once true it stays true for the life of the
     * activity.
     */
    public boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        // The SDK is initialised before the SplashAD is built and asked to fetch into the
        // container.
        MercuryAD.initSDK(this, "example-media-id", "example-media-key");
        splashAD = new SplashAD(this, SPLASH_ADSPOT_ID, null, 5000, this);
        splashAD.fetchAndShowIn(container);
    }

    @Override
    protected void onDestroy() {
        splashAD.destroy();
        super.onDestroy();
    }

    private void goToMain() {
        Log.d(TAG, "go to the main screen");
        finished = true;
    }

    @Override
    public void onADPresent() {
        Log.d(TAG, "onADPresent");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.d(TAG, "onADTick " + millisUntilFinished);
    }

    @Override
    public void onADExposure() {
        Log.d(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        Log.d(TAG, "onADClicked");
    }

    @Override
    public void onADDismissed() {
        Log.d(TAG, "onADDismissed");
        // Dismissal and a failed load both lead here, so the host moves on whether or not an ad
        // was shown.
        goToMain();
    }

    @Override
    public void onNoAD(ADError error) {
        // A null error logs the bare "onNoAD " text instead of throwing while building the
        // message.
        Log.d(TAG, "onNoAD " + (error == null ? "" : error.code + " " + error.msg));
        goToMain();
    }
}
