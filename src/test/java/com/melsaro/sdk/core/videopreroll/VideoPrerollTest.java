/*
 * Robolectric tests for video preroll ads, which show their two items one after the other in a
 * RelativeLayout, with a countdown view that also works as the skip button. load starts the ad on
 * a fresh content layout and registers one media listener on every loaded view. Render, exposure,
 * click and close callbacks, along with the video callbacks, all go into the shared events list.
 * The tests check the order of those events, the children left in the content layout, and the
 * tracking URLs that the stub server receives.
 */
package com.melsaro.sdk.core.videopreroll;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsaro.sdk.SdkTestBase;
import com.melsaro.sdk.util.ADError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPrerollTest extends SdkTestBase {

    final List<String> events = new ArrayList<>();
    final List<VideoPrerollADView> views = new ArrayList<>();
    /**
     * The content layout the ad draws into; tests count its children to see which items are on
     * screen.
     */
    RelativeLayout content;

    VideoPrerollADImp load(String adspot) throws Exception {
        // The fake video length that later comes back in onVideoReady; this value is why the first
        // test expects "ready 8000".
        videosLast(8000);
        content = new RelativeLayout(activity);
        activity.setContentView(content);
        VideoPrerollADImp ad = new VideoPrerollADImp(activity, content, adspot, new VideoPrerollADListener() {
            public void onADLoaded(List<VideoPrerollADView> adViews) {
                views.addAll(adViews);
                // A single listener instance serves every view, so its events do not say which
                // item they came from.
                VideoPrerollMediaListener media = new VideoPrerollMediaListener() {
                    public void onVideoInit(VideoPrerollADView v) { }
                    public void onVideoLoading(VideoPrerollADView v) { }
                    public void onVideoReady(VideoPrerollADView v, long duration) { events.add("ready " + duration); }
                    public void onVideoStart(VideoPrerollADView v) { events.add("start"); }
                    public void onVideoPause(VideoPrerollADView v) { }
                    public void onVideoComplete(VideoPrerollADView v) { events.add("complete"); }
                    public void onVideoError(VideoPrerollADView v, ADError error) { events.add("video error"); }
                };
                for (VideoPrerollADView view : adViews) {
                    view.setMediaListener(media);
                }
            }
            public void onRenderSuccess(VideoPrerollADView v) { events.add("success " + views.indexOf(v)); }
            public void onRenderFail(VideoPrerollADView v) { events.add("fail " + views.indexOf(v)); }
            public void onADExposure(VideoPrerollADView v) { events.add("exposure " + views.indexOf(v)); }
            public void onADClicked(VideoPrerollADView v) { events.add("click " + views.indexOf(v)); }
            public void onADClosed() { events.add("closed"); }
            public void onNoAD(ADError e) { events.add("noAD " + e.code); }
        });
        // Two items are asked for; the inventory named by adspot decides what they are and whether
        // they render.
        ad.loadAD(2);
        return ad;
    }

    @Test
    public void twoPrerollAdsPlayInTurnThenTheAdCloses() throws Exception {
        final VideoPrerollADImp ad = load("video-preroll");
        waitForHits(server, "imp?ad=preroll-image");
        // Only the first item is shown at first; the second does not render until the first is
        // done.
        assertEquals(Arrays.asList("success 0", "exposure 0"), events);
        // Taps the first child of the content's second child; the click is expected to be reported
        // for preroll-image with dx=30 and ux=32.
        tap(((ViewGroup) content.getChildAt(1)).getChildAt(0), 30, 40);
        waitForHits(server, "click?ad=preroll-image&dx=30&ux=32");

        // The image counts down once a second on a timer and the video follows at zero, once,
        // even when the host's busy main thread lets the ticks queue up past it.
        Thread.sleep(6500);
        waitFor("the video", () -> events.contains("success 1"));
        // When the video takes over, the countdown label must read zero seconds.
        assertEquals("0s | 跳过", ad.countdownView.getText().toString());
        assertEquals(2, content.getChildCount()); // the countdown and the video, the image gone

        showSurface();
        playUntil("the close", () -> events.contains("closed"));
        // This is the full order of events: the image with its click, then the video from ready
        // through complete, and closed comes only after the last item.
        assertEquals(Arrays.asList("success 0", "exposure 0", "click 0", "success 1", "ready 8000", "exposure 1", "start", "complete", "closed"), events);
        waitForHits(server, "imp?ad=preroll-video", "start?ad=preroll-video", "end?ad=preroll-video");
        // Exactly two impressions are tracked, one for each item, even with the timer ticks
        // queued.
        assertEquals(2, server.hits("/track/imp").size());
        assertEquals(1, content.getChildCount()); // the hidden countdown
    }

    @Test
    public void aFailedRenderGoesOnToTheNextAndTheSkipClosesTheLast() throws Exception {
        final VideoPrerollADImp ad = load("video-preroll-fail");
        waitFor("the failure", () -> events.contains("fail 0"));
        // The exact order is checked: the second item's render success comes before the first
        // item's failure.
        assertEquals(Arrays.asList("success 1", "fail 0"), events);
        // A failed render also sends code 211 to /sdkevent, just as the express test expects.
        waitFor("the error report", () -> server.hits("/sdkevent").toString().contains("\"code\":211"));

        showSurface();
        playUntil("the skip button", () -> ad.countdownView.getVisibility() == View.VISIBLE);
        // The skip button becomes visible with 1 to 3 seconds still shown.
        assertTrue(ad.countdownView.getText().toString().matches("[1-3]s \\| 跳过"));
        ad.countdownView.performClick();
        waitFor("the close", () -> events.contains("closed"));
        waitForHits(server, "skip?ad=preroll-video");
        // Skipping closes the ad before the video ends, so "complete" is never reported.
        assertTrue(!events.contains("complete"));
    }

    @Test
    public void aVideoBeforeTheLastReportsItsEndAndABrokenItemReachesTheHost() throws Exception {
        load("video-preroll-video-first");
        waitFor("the video", () -> events.contains("success 0"));
        showSurface();
        playUntil("the close", () -> events.contains("closed"));
        // the second item has no image, so its render throws
        assertTrue(events.toString(), events.containsAll(Arrays.asList("start", "complete", "noAD 104", "fail 1")));
    }
}
