package com.melsaro.sdk.core;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.advance.supplier.mry.R;
import com.bumptech.glide.Glide;
import com.melsaro.sdk.SdkTestBase;
import com.melsaro.sdk.core.banner.BannerAD;
import com.melsaro.sdk.core.banner.BannerADListener;
import com.melsaro.sdk.core.interstitial.InterstitialADImp;
import com.melsaro.sdk.core.interstitial.InterstitialADListener;
import com.melsaro.sdk.util.ADError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerInterstitialTest extends SdkTestBase {

    private final List<String> events = new ArrayList<>();

    private class Listener implements BannerADListener, InterstitialADListener {
        public void onADReceived() { events.add("received"); }
        public void onADReceive() { events.add("received"); }
        public void onADOpened() { events.add("opened"); }
        public void onADClosed() { events.add("closed"); }
        public void onADExposure() { events.add("exposure"); }
        public void onADClicked() { events.add("clicked"); }
        public void onNoAD(ADError e) { events.add("noAD " + e.code); }
    }

    private BannerAD banner(String spot) {
        // The banner is attached under a fresh content view before any load, so it can be shown
        // and counted.
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        BannerAD banner = new BannerAD(activity, spot, new Listener());
        host.addView(banner);
        return banner;
    }

    /**
     * Returns only after "received" is recorded, so show can be called at once.
     */
    private InterstitialADImp loadedInterstitial(String spot) throws Exception {
        InterstitialADImp ad = new InterstitialADImp(activity, spot, new Listener());
        ad.loadAD();
        waitFor("the interstitial", () -> events.contains("received"));
        return ad;
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * A down or up event at (10, 20) with zero times; the click report must carry these as dx, dy,
     * ux and uy.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0));
    }

    @Test
    public void bannerIsReceivedShownCountedAndClicked() throws Exception {
        BannerAD banner = banner("banner-image");
        banner.loadAD();
        waitFor("the banner impression", () -> server.hits("/track/imp").size() == 1);
        assertEquals(Arrays.asList("received", "exposure"), events);
        assertEquals("banner-image-1", banner.getADID());

        touch(banner.getChildAt(0), MotionEvent.ACTION_DOWN);
        touch(banner.getChildAt(0), MotionEvent.ACTION_UP);
        waitFor("the click report", () -> server.hits("/track/click").size() == 1);
        assertTrue(events.contains("clicked"));
        assertTrue(server.hits("/track/click").get(0).query.contains("dx=10&dy=20&ux=10&uy=20"));
    }

    @Test
    public void bannerLoadOnlyWaitsForShowAndDoesNotReloadWithoutRefresh() throws Exception {
        // loadOnly fetches without displaying, so after a second the banner has no child and there
        // is no impression. showAD then displays it once. A second showAD on an ad already shown
        // ends in noAD 300.
        BannerAD banner = banner("banner-image");
        banner.loadOnly();
        waitFor("the banner", () -> events.contains("received"));
        advance(1000);
        assertEquals(0, banner.getChildCount());
        assertEquals(0, server.hits("/track/imp").size());

        banner.showAD();
        waitFor("the banner impression", () -> server.hits("/track/imp").size() == 1);
        // no refresh was set: the shown ad stays, with no second request
        advance(1000);
        Thread.sleep(500);
        advance(1000);
        assertEquals(Arrays.asList("received", "exposure"), events);
        assertEquals(1, server.hits("/raddus").size());

        banner.showAD();
        assertEquals("noAD 300", events.get(events.size() - 1));
    }

    @Test
    public void bannerRefreshIsClampedTo30And120SecondsAndStopsOnDestroy() throws Exception {
        // setRefresh(10) is raised to 30 seconds. After the first impression, 29 seconds bring no
        // new request and the 30th brings one. The following refresh comes 120 seconds later,
        // matching setRefresh(500) clamped to 120. After destroy, 240 seconds pass and the count
        // stays at 3.
        BannerAD banner = banner("banner-image");
        banner.setRefresh(10);
        banner.loadAD();
        waitFor("the banner impression", () -> server.hits("/track/imp").size() == 1);
        banner.setRefresh(500);
        advance(29000);
        Thread.sleep(300);
        assertEquals(1, server.hits("/raddus").size());
        advance(1000);
        // each refresh is a new request, shown and counted again
        waitFor("the refreshed banner", () -> server.hits("/track/imp").size() == 2);
        advance(119000);
        Thread.sleep(300);
        assertEquals(2, server.hits("/raddus").size());
        advance(1000);
        waitFor("the second refresh", () -> server.hits("/raddus").size() == 3);

        banner.destroy();
        advance(240000);
        Thread.sleep(300);
        assertEquals(3, server.hits("/raddus").size());
    }

    @Test
    public void noAdEndsInOnNoAdForBoth() throws Exception {
        // An unknown spot ends both ad types with code 204, which makes exactly two events.
        banner("no-such-spot").loadAD();
        new InterstitialADImp(activity, "no-such-spot", new Listener()).loadAD();
        waitFor("both answers", () -> events.size() == 2);
        assertEquals(Arrays.asList("noAD 204", "noAD 204"), events);
    }

    @Test
    public void interstitialImageShowsAsDialogAndClosesFromItsIcon() throws Exception {
        InterstitialADImp ad = loadedInterstitial("interstitial-image");
        ad.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor("the impression", () -> server.hits("/track/imp").size() == 1);
        assertEquals(Arrays.asList("received", "opened", "exposure"), events);

        // The close icon ends the dialog with "closed". A later show adds no event, so the list
        // stays at four.
        dialog.findViewById(R.id.mery_base_close).performClick();
        assertEquals("closed", events.get(events.size() - 1));
        assertFalse(dialog.isShowing());
        ad.show();
        assertEquals(4, events.size());
    }

    @Test
    public void anInterstitialClosedWhileItsImageLoadsIsNotCounted() throws Exception {
        // With Glide's cache emptied, the image is fetched only after show. Closing before it
        // arrives must leave no exposure and no impression, even after three seconds of looper
        // time.
        Glide.tearDown(); // nothing cached, so the image comes from the stand-in after the show
        InterstitialADImp ad = loadedInterstitial("interstitial-image");
        ad.show();
        waitFor("the image request", () -> !server.hits("/media/interstitial.png").isEmpty());
        ad.close();
        for (int i = 0; i < 30; i++) { // time for the image to arrive
            advance(100);
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("received", "opened"), events);
        assertEquals(0, server.hits("/track/imp").size());
    }

    @Test
    public void interstitialPopupModeShowsAPopupWindow() throws Exception {
        InterstitialADImp ad = loadedInterstitial("interstitial-image");
        ad.isPopupWindow(true);
        ad.show();
        // In popup mode no dialog is created; a PopupWindow shows instead, and close dismisses it.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        waitFor("the impression", () -> server.hits("/track/imp").size() == 1);
        ad.close();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void interstitialVideoFillsItsWidthAndCountsWhenPlaying() throws Exception {
        videosLast(15000);
        InterstitialADImp ad = new InterstitialADImp(activity, "interstitial-video", new Listener());
        // The box is 160 px wide. For a 9:16 portrait video, 160 × 16 / 9 = 284.4, which the test
        // expects as 284 px.
        ad.setMaxSize(160, 100000);
        ad.loadAD();
        waitFor("the interstitial", () -> events.contains("received"));
        ad.show();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // portrait 9:16 inside the 160 px wide box
        assertEquals(160, content.getChildAt(0).getLayoutParams().width);
        assertEquals(284, content.getChildAt(0).getLayoutParams().height);

        showSurface();
        // Each poll advances 100 ms so the 15-second video plays. The impression and then one
        // start report are expected once it renders.
        waitFor("the impression", () -> {
            advance(100);
            return server.hits("/track/imp").size() == 1;
        });
        assertEquals(1, server.hits("/track/start").size());
    }
}
