/*
 * Robolectric tests that load express and data-only native ads and check their callbacks, the hits
 * recorded by the stub server and the resulting view trees. Listener callbacks append to the
 * shared events list, tagging each per-view event with that view's position in views, and the
 * tests then assert on that list and on server hits. loadExpress puts every loaded view into a
 * vertical feed and renders it. loadNative collects NativeADData items and attaches an event
 * listener to the last one only. container wraps the given views and makes them the activity's
 * content, so each call replaces the previous screen.
 */
package com.melsaro.sdk.core.nativ;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.SdkTestBase;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.widget.MediaView;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.util.ADError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest extends SdkTestBase {

    /**
     * JUnit builds a new test instance for each test method, so these lists start empty in every
     * test; callbacks fill them and assertions read them.
     */
    final List<String> events = new ArrayList<>();
    final List<NativeExpressADView> views = new ArrayList<>();
    final List<NativeADData> data = new ArrayList<>();

    /**
     * Returns once the listener has received count views; render results and exposures arrive
     * later as events and must be waited for separately.
     */
    void loadExpress(int count) throws Exception {
        final LinearLayout feed = new LinearLayout(activity);
        feed.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(feed);
        new NativeExpressADImp(activity, "native-express", new NativeExpressADListener() {
            public void onADLoaded(List<NativeExpressADView> adViews) {
                for (NativeExpressADView view : adViews) {
                    // The view is added to views before render() is called, so indexOf in the
                    // render callbacks finds a real position; a view missing from the list would
                    // be logged as -1.
                    views.add(view);
                    feed.addView(view);
                    view.setAdSize(new ADSize(-1, 0));
                    view.render();
                }
            }
            public void onRenderSuccess(NativeExpressADView v) { events.add("success " + views.indexOf(v)); }
            public void onRenderFail(NativeExpressADView v) { events.add("fail " + views.indexOf(v)); }
            public void onADExposure(NativeExpressADView v) { events.add("exposure " + views.indexOf(v)); }
            public void onADClicked(NativeExpressADView v) { events.add("click " + views.indexOf(v)); }
            public void onADClosed(NativeExpressADView v) { events.add("closed " + views.indexOf(v)); }
            public void onNoAD(ADError e) { events.add("noAD " + e.code); }
        }).loadAD(count);
        // The condition is checked against views, which only onADLoaded fills; a no-ad answer adds
        // "noAD code" to events but never meets this count.
        waitFor("the ads", () -> views.size() == count);
    }

    /**
     * The last loaded item is the only one that gets the event listener, so with count 2 only
     * data.get(1) reports "exposed", "clicked" or "error".
     */
    void loadNative(int count) throws Exception {
        new NativeADImp(activity, "native", new NativeADImp.NativeADListener() {
            public void onADLoaded(List<NativeADData> adList) { data.addAll(adList); }
            public void onNoAD(ADError e) { events.add("noAD " + e.code); }
        }).loadAD(count);
        waitFor("the ads", () -> data.size() == count);
        data.get(count - 1).setNativeAdEventListener(new NativeADEventListener() {
            public void onADExposed() { events.add("exposed"); }
            public void onADClicked() { events.add("clicked"); }
            public void onADError(ADError error) { events.add("error " + error.code); }
        });
    }

    /**
     * The container becomes the whole content view, so any earlier container, and the views bound
     * in it, leave the window.
     */
    NativeAdContainer container(View... children) {
        NativeAdContainer container = new NativeAdContainer(activity);
        for (View child : children) {
            container.addView(child);
        }
        activity.setContentView(container);
        return container;
    }

    @Test
    public void expressAdsAreLoadedRenderedAndExposed() throws Exception {
        loadExpress(2);

        // The server records the two image impression URLs, which shows that exposure sends
        // tracking for each rendered image.
        waitForHits(server, "imp?ad=express-image-1", "imp?ad=express-image-2");
        assertTrue(events.containsAll(Arrays.asList("success 0", "success 1", "exposure 0", "exposure 1")));
    }

    @Test
    public void expressTemplateFollowsTheModelAndBadModelsFailToRender() throws Exception {
        videosLast(2000);
        loadExpress(5);
        waitFor("every render result", () -> events.size() >= 5);

        // 7 image and 9 video render; 8 (three small images) and 1 (not a native type) fail.
        assertTrue(events.containsAll(Arrays.asList("success 0", "success 1", "success 2", "fail 3", "fail 4")));
        // The failed renders must also send an event to /sdkevent whose JSON carries code 211.
        waitFor("the error report", () -> server.hits("/sdkevent").toString().contains("\"code\":211"));
        // The video item in position 2 is expected to report pattern type 5;
        // nativeVideoPlaysInTheMediaViewWithItsControls expects the same value for native video
        // data.
        assertEquals(5, views.get(2).getAdPatternType());
        // Template 2 is the side-image layout without a player; template 4 holds the player and the logo.
        assertNull(views.get(1).findViewById(R.id.native_video));
        assertNotNull(views.get(2).findViewById(R.id.iv_native_ad_icon));
        // The check uses identity, not equality: the player laid out in view 2 must be the same
        // instance that Jzvd holds as its current player.
        assertTrue(Jzvd.CURRENT_JZVD == views.get(2).findViewById(R.id.native_video));

        views.get(2).setMediaListener(new NativeExpressMediaListener() {
            public void onVideoInit(NativeExpressADView v) { }
            public void onVideoLoading(NativeExpressADView v) { }
            public void onVideoReady(NativeExpressADView v, long duration) { events.add("ready " + duration); }
            public void onVideoStart(NativeExpressADView v) { events.add("start"); }
            public void onVideoPause(NativeExpressADView v) { }
            public void onVideoComplete(NativeExpressADView v) { events.add("complete"); }
            public void onVideoError(NativeExpressADView v, ADError error) { events.add("video error"); }
        });
        showSurface();
        playUntil("the video's end", () -> events.contains("complete"));
        // The duration passed to videosLast comes back unchanged in onVideoReady, so
        // videosLast(2000) yields "ready 2000".
        assertTrue(events.containsAll(Arrays.asList("ready 2000", "exposure 2", "start")));
        waitForHits(server, "imp?ad=express-video", "start?ad=express-video", "end?ad=express-video");

        // The expected click URL below carries dx=10 and ux=12, that is, the down x of this tap
        // and an up x two pixels further on.
        tap(views.get(0).findViewById(R.id.lin_parent), 10, 20);
        views.get(1).findViewById(R.id.iv_native_close).performClick();
        waitForHits(server, "click?ad=express-image-1&dx=10&ux=12");
        assertTrue(events.containsAll(Arrays.asList("click 0", "closed 1")));
        // Closing removes every child from the closed view, leaving it empty inside the feed.
        assertEquals(0, views.get(1).getChildCount());
    }

    @Test
    public void cachedPictureAndLogoVideoCreativesTakeTheSetHeight() throws Exception {
        videosLast(2000);
        loadExpress(7);
        // 21 (a cached picture with a logo) once its picture shows, 23 (a logo and a video) at once.
        waitFor("the picture", () -> events.contains("exposure 5"));
        assertTrue(events.containsAll(Arrays.asList("success 5", "success 6")));
        for (int i : new int[]{5, 6}) {
            // Views 5 and 6 should both keep WRAP_CONTENT as the height of their root layout.
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, views.get(i).findViewById(R.id.lin_parent).getLayoutParams().height);
        }
    }

    @Test
    public void aTapOnTheExpressPictureClicksAsOnItsText() throws Exception {
        loadExpress(1);
        waitFor("the picture", () -> events.contains("exposure 0"));
        int[] at = new int[2];
        views.get(0).findViewById(R.id.iv_native_ad).getLocationInWindow(at);
        // The tap goes to the decor view at window coordinates, so it reaches the picture by
        // normal touch dispatch, 10 px in from its top-left corner.
        tap(activity.getWindow().getDecorView(), at[0] + 10, at[1] + 10);
        waitFor("the click report", () -> server.hits("/track/click").size() == 1);
        assertTrue(events.contains("click 0"));
    }

    @Test
    public void nativeDataIsBoundAndExposedAndClickedOnItsBoundViews() throws Exception {
        loadNative(1);
        NativeADData ad = data.get(0);

        Button bound = new Button(activity);
        Button other = new Button(activity);
        // Only bound is listed as a clickable view, so a later tap on other must not count as a
        // click.
        ad.bindAdToView(activity, container(bound, other), Arrays.asList((View) bound));
        ad.onPicADExposure();
        waitForHits(server, "imp?ad=native-image");

        tap(other, 1, 1);
        tap(bound, 5, 6);
        waitForHits(server, "click?ad=native-image&dx=5&ux=7");
        // Exactly one click is tracked, which shows the tap on other reached no click handling.
        assertEquals(1, server.hits("/track/click").size());
        // The list is compared exactly, so the tap on other must not have added any event, and the
        // exposure must come before the click.
        assertEquals(Arrays.asList("exposed", "clicked"), events);
        // The click on the bound view must also start an activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // A hidden container binds nothing and tells the listener.
        NativeAdContainer hidden = container();
        hidden.setVisibility(View.GONE);
        ad.bindAdToView(activity, hidden, Arrays.asList((View) bound));
        // Binding to a GONE container must report error 402 as the third event, after "exposed"
        // and "clicked".
        assertEquals("error 402", events.get(2));
    }

    @Test
    public void nativeVideoPlaysInTheMediaViewWithItsControls() throws Exception {
        videosLast(2000);
        loadNative(2);
        NativeADData ad = data.get(1);
        assertEquals(5, ad.getAdPatternType());
        final List<String> cache = new ArrayList<>();
        // The test waits for this callback before binding, so the video is cached before playback
        // starts.
        ad.preCacheVideo(() -> cache.add("cached"));
        waitFor("the pre-cache", () -> cache.size() == 1);

        MediaView mediaView = new MediaView(activity);
        ad.bindAdToView(activity, container(mediaView), new ArrayList<View>());
        ad.bindMediaView(mediaView, null, new NativeADMediaListener() {
            public void onVideoInit() { events.add("init"); }
            public void onVideoLoading() { }
            public void onVideoLoaded(int duration) { }
            public void onVideoReady() { events.add("ready"); }
            public void onVideoStart() { events.add("start"); }
            public void onVideoPause() { events.add("pause"); }
            public void onVideoCompleted() { events.add("completed"); }
            public void onVideoError(ADError error) { events.add("video error"); }
        });
        // A single child in the media view shows that the player was placed inside it.
        waitFor("the player in the media view", () -> mediaView.getChildCount() == 1);
        showSurface();
        playUntil("the start", () -> events.contains("start"));
        // The exposure comes after the video is ready and before it starts, and this list is
        // compared in exact order.
        assertEquals(Arrays.asList("init", "ready", "exposed", "start"), events);
        ad.pauseVideo();
        ad.startVideo();
        ad.setVideoMute(false);
        playUntil("the end", () -> events.contains("completed"));
        // pauseVideo and startVideo each add one event; setVideoMute adds none.
        assertEquals(Arrays.asList("init", "ready", "exposed", "start", "pause", "start", "completed"), events);
        waitForHits(server, "imp?ad=native-video", "start?ad=native-video", "end?ad=native-video");
    }

    @Test
    public void nativeVideoInAHiddenMediaViewIsNotExposed() throws Exception {
        videosLast(2000);
        loadNative(2);
        MediaView mediaView = new MediaView(activity);
        mediaView.setVisibility(View.INVISIBLE);
        data.get(1).bindAdToView(activity, container(mediaView), new ArrayList<View>());
        // The media listener is null here, so only the ad event listener from loadNative and
        // server hits show what happened.
        data.get(1).bindMediaView(mediaView, null, null);
        waitFor("the player in the media view", () -> mediaView.getChildCount() == 1);
        showSurface();
        playUntil("the start", () -> server.hits("/track/start").size() == 1);
        // Playback is tracked as started, yet an INVISIBLE media view must not report an exposure.
        assertTrue(!events.contains("exposed"));
    }
}
