package com.melsaro.sdk;

import android.content.Intent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.splash.SplashAD;
import com.melsaro.sdk.core.splash.SplashADListener;
import com.melsaro.sdk.util.ADError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends SdkTestBase {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private FrameLayout container;
    private final List<SplashAD> shown = new ArrayList<>();

    /**
     * One listener serves every SplashAD in a test, and each callback appends a short string, so a
     * test can assert the exact sequence including error codes.
     */
    private final SplashADListener listener = new SplashADListener() {
        public void onADPresent() { events.add("present"); }
        public void onADExposure() { events.add("exposure"); }
        public void onADClicked() { events.add("clicked"); }
        public void onADTick(long ms) { events.add("tick " + ms); }
        public void onADDismissed() { events.add("dismissed"); }
        public void onNoAD(ADError error) { events.add("noAD " + error.code); }
    };

    @Before
    public void host() {
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void endAds() {
        // This also destroys ads that a failed test left running, then returns the three shared
        // settings to their defaults so the next test starts clean.
        for (SplashAD splash : shown) {
            splash.destroy();
        }
        ADSetting.getInstance().splashCountDownDuration = -1;
        ADSetting.getInstance().isRichNeedWifi = false;
        MercuryAD.setRichSplashCountDown(true);
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    private void run(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + ", events " + events);
            }
            // Each pass advances the fake clock by 20 ms and sleeps 20 ms, so a five-second
            // countdown takes about five seconds of wall time, inside the 15-second limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private SplashAD show(String posId, int fetchDelay) {
        SplashAD splash = new SplashAD(activity, posId, null, fetchDelay, listener);
        splash.fetchAndShowIn(container);
        shown.add(splash);
        return splash;
    }

    /** The stand-in's hits on the path for this ad (other tests' ads may still be reporting). */
    private long hits(String path, String ad) {
        // A hit counts only when its query is non-null and contains ad= followed by the given id;
        // a spot name such as splash-gallery also matches its creative splash-gallery-1.
        return server.hits(path).stream().filter(h -> h.query != null && h.query.contains("ad=" + ad)).count();
    }

    /**
     * Depth-first search for the first TextView whose text starts with the given prefix. It
     * returns null when none exists, and the callers then fail on the next call.
     */
    private TextView skipView(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("跳过")) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = skipView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void imageSplashShowsCountsDownAndReportsItsImpression() throws Exception {
        MercuryAD.initSDK(activity, "media-1", "key-1");
        // With the default five-second countdown, ticks run from 5000 down to 0 in 1000 ms steps
        // before dismissal. The test expects one impression and one tend report for
        // splash-image-1.
        show("splash-image", 5000);

        run("dismissed", () -> events.contains("dismissed"));
        assertEquals(Arrays.asList("present", "exposure", "tick 5000", "tick 4000", "tick 3000", "tick 2000",
                "tick 1000", "tick 0", "dismissed"), events);
        assertEquals(1, hits("/track/imp", "splash-image-1"));
        assertEquals(1, hits("/track/tend", "splash-image-1"));
    }

    @Test
    public void noAdAndTimeoutEndInOnNoAD() throws Exception {
        show("splash-none", 5000);
        // splash-none has no fill, and the test expects code 204.
        run("no ad", () -> events.contains("noAD 204"));

        events.clear();
        // A proxy that takes the request and never answers: the fetchDelay runs out first.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            show("splash-image", 3000);
            run("timeout", () -> !events.isEmpty());
        }
        // The 3000 ms fetchDelay runs out before any answer comes, so exactly one event is
        // expected: noAD 213.
        assertEquals(Collections.singletonList("noAD 213"), events);
    }

    /**
     * Both rich creatives use the client countdown: the skip label reads 5 at the first tick, the
     * next tick follows a second later, and one impression is counted per spot. Each ad is
     * destroyed and the container is emptied, so the next creative's skip view is found instead of
     * the old one.
     */
    @Test
    public void richCreativesShowTheSkipCountdownAndReportOneImpression() throws Exception {
        for (String posId : new String[]{"splash-gallery", "splash-swipe"}) {
            events.clear();
            SplashAD splash = show(posId, 5000);
            run(posId + " shown", () -> events.contains("tick 5000"));
            TextView skip = skipView(container);
            assertEquals(View.VISIBLE, skip.getVisibility());
            assertEquals("跳过 5", skip.getText().toString());

            run(posId + " countdown", () -> events.contains("tick 4000"));
            assertEquals(Arrays.asList("present", "exposure", "tick 5000", "tick 4000"), events);
            assertEquals(1, hits("/track/imp", posId));
            splash.destroy();
            container.removeAllViews();
        }
    }

    /**
     * With the client countdown off, the gallery ticks every 500 ms. From 5000 down to 0 that is
     * eleven ticks, then dismissal, all covered by one six-second idle. The cube is then skipped
     * after its 4000 tick, so only dismissed follows, even after six more seconds.
     */
    @Test
    public void withoutTheClientCountdownRichImagesTimeThemselvesAndTheSkipStillCloses() throws Exception {
        MercuryAD.setRichSplashCountDown(false);
        show("splash-gallery", 5000);
        run("shown", () -> events.contains("exposure"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<String> expected = new ArrayList<>(Arrays.asList("present", "exposure"));
        for (int ms = 5000; ms >= 0; ms -= 500) {
            expected.add("tick " + ms);
        }
        expected.add("dismissed");
        assertEquals(expected, events);
        run("end report", () -> hits("/track/tend", "splash-gallery-1") == 1);

        events.clear();
        container.removeAllViews();
        show("splash-cube", 5000);
        run("ticks", () -> events.contains("tick 4000"));
        skipView(container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("present", "exposure", "tick 5000", "tick 4500", "tick 4000", "dismissed"), events);
    }

    @Test
    public void aClickOpensTheLandingPageThroughAdController() throws Exception {
        show("splash-gallery", 5000);
        run("shown", () -> events.contains("tick 5000"));
        // Every Button among the touchables is clicked, yet exactly one clicked event is expected.
        for (View v : container.getTouchables()) {
            if (v instanceof Button) {
                v.performClick();
            }
        }

        assertEquals(1, Collections.frequency(events, "clicked"));
        // The next started activity must be WebViewActivity, carrying the ad's AdModel under the
        // extra "model", whose link comes from the inventory.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://raddus.ads.example/landing/splash", ((AdModel) landing.getSerializableExtra("model")).link);
        run("click report", () -> hits("/track/click", "splash-gallery-1") == 1);
    }

    @Test
    public void countdownIsClampedToThreeToTenSeconds() throws Exception {
        // Each pair holds the seconds set and the first tick expected: 1 becomes 3000 and 15
        // becomes 10000. Waiting for more than two events stops right after present, exposure and
        // that first tick.
        int[][] setAndFirstTick = {{1, 3000}, {15, 10000}};
        for (int[] c : setAndFirstTick) {
            events.clear();
            MercuryAD.setSplashCountDownDuration(c[0]);
            SplashAD splash = show("splash-image", 5000);
            run("first tick", () -> events.size() > 2);
            assertEquals(Arrays.asList("present", "exposure", "tick " + c[1]), events);
            splash.destroy();
        }
    }

    /**
     * A host skip view with fetchAdOnly then showAd: present arrives from the fetch alone, the
     * host view is visible once ticking starts, and a click dismisses before any second tick, then
     * sends one skip report.
     */
    @Test
    public void hostSkipViewEndsTheAdAndReportsTheSkip() throws Exception {
        TextView hostSkip = new TextView(activity);
        hostSkip.setText("skip");
        container.addView(hostSkip);
        SplashAD splash = new SplashAD(activity, "splash-image", hostSkip, 5000, listener);
        shown.add(splash);
        splash.fetchAdOnly();
        run("present", () -> events.contains("present"));
        splash.showAd(container);
        run("tick", () -> events.contains("tick 5000"));
        assertEquals(View.VISIBLE, hostSkip.getVisibility());

        hostSkip.performClick();
        assertEquals(Arrays.asList("present", "exposure", "tick 5000", "dismissed"), events);
        run("skip report", () -> hits("/track/skip", "splash-image-1") == 1);
    }

    @Test
    public void aVideoThatEndsWhileItsClickIsStillOpeningCloses() throws Exception {
        videosLast(2000);
        // Clearing CURRENT_JZVD lets run detect when the splash creates its player. The tap then
        // lands on the player while the two-second video is still playing.
        Jzvd.CURRENT_JZVD = null;
        show("splash-video", 5000);
        run("shown", () -> Jzvd.CURRENT_JZVD != null);
        showSurface();
        tap(Jzvd.CURRENT_JZVD.textureViewContainer, 10, 10);
        playUntil("the video's end", () -> hits("/track/tend", "splash-video-1") == 1);
        // the landing page never reports back: the jump wait runs out and the ended video closes
        run("dismissed", () -> events.contains("dismissed"));
    }

    @Test
    public void aClosedShakeSplashStopsListeningForShakes() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager has no accelerometer until one is added here. The shake splash
        // must hold exactly one listener while shown and none after the skip closes it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        show("splash-shake", 5000);
        run("shown", () -> events.contains("tick 5000"));
        assertEquals(1, shadowOf(sensors).getListeners().size());
        skipView(container).performClick();
        assertEquals(Arrays.asList("present", "exposure", "tick 5000", "dismissed"), events);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aSwipeWithoutTheForcedCachePlaysTheVideo() throws Exception {
        // Videos last two seconds, and the player starts only after showSurface hands it a
        // surface.
        ADSetting.getInstance().isRichNeedWifi = true; // no Wi-Fi here, so the cover is not cached first
        videosLast(2000);
        Jzvd.CURRENT_JZVD = null;
        show("splash-swipe", 5000);
        run("shown", () -> events.contains("tick 5000"));
        View cover = container.findViewById(R.id.image);
        long now = SystemClock.uptimeMillis();
        // A drag on the cover from x 100 to x -100 over 100 ms, which must create the player and
        // its texture view at once.
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, -100, 100, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, -100, 100, 0));
        assertTrue("the swipe plays the ad's video", Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.textureView != null);
        showSurface();
        playUntil("the video's start", () -> hits("/track/start", "splash-swipe-1") == 1);
    }
}
