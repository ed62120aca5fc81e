package com.melsaro.sdk;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melsaro.sdk.adserver.AdServerStub;
import com.melsaro.sdk.core.config.MercuryAD;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ad server stand-in on the shipped inventory and a host Activity for each test.
 */
public abstract class SdkTestBase {

    protected AdServerStub server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = AdServerStub.start(new File("stubs/adserver/inventory"));
        // The stand-in speaks plain HTTP, so the host turns the SDK's default HTTPS off.
        MercuryAD.setUseHttps(false);
        activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Every video the player opens lasts ms and starts rendering as a device's player would. */
    protected static void videosLast(int ms) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    /** The display hands the current player its surface, which starts the media player. */
    protected static void showSurface() {
        JZMediaInterface.SAVED_SURFACE = null;
        Jzvd.CURRENT_JZVD.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    /** Runs the looper's clock (the video's clock) in 100 ms steps until the condition holds. */
    protected static void playUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int step = 0; !condition.call(); step++) {
            assertTrue("timed out playing until " + what, step < 100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
    }

    /** Waits for each tracking URL (reports are sent on a pool, in no fixed order). */
    protected static void waitForHits(AdServerStub server, String... urls) throws Exception {
        for (String url : urls) {
            waitFor(url, () -> server.hits("/track/").toString().contains("GET /track/" + url));
        }
    }
}
