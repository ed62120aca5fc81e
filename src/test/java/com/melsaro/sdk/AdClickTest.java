/*
 * Robolectric tests that fetch ads through NetworkRequestUtil and click them with AdController,
 * then check which activity or service was started and which tracking paths the server saw. The
 * touch map is shared state: tap() fills it through handleTouchEvent, and later adDidClick and
 * report calls read it to fill the click macros. So a test that expects filled coordinates must
 * tap before it clicks. WeChatProvider records every query the WeChat SDK makes, so the mini
 * program test can check the launch request.
 */
package com.melsaro.sdk;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.downloads.AriaDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clicks: landing page, deeplink, mini program and the tracking they report (jobs 11, 13, 14). */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest extends SdkTestBase {

    /**
     * Touch state kept across handleTouchEvent calls and handed to adDidClick; once tap() has
     * filled it, the click report carries real coordinates and sizes, while an empty map leaves
     * those macros as they are.
     */
    private final HashMap<String, Integer> touch = new HashMap<>();

    /**
     * Requests one ad for the spot and takes the first. The spot decides which ad comes back:
     * click-landing carries a landing link, and click-deeplink carries a deeplink and a mini
     * program.
     */
    private AdModel ad(String adspot) {
        return new NetworkRequestUtil().requestAd(adspot, 1, activity).get(0);
    }

    /** A DOWN then an UP on a 300 x 200 view of the host, as the ad views pass their touches on. */
    private View tap(AdController controller, AdModel model, Runnable onClick) {
        View view = new View(activity);
        // The view is given 300 x 200, and idling the main looper lets that layout happen before
        // the touches, so w and h in the click report come out as 300 and 200.
        activity.setContentView(view, new FrameLayout.LayoutParams(300, 200));
        shadowOf(activity.getMainLooper()).idle();
        // Down at (10, 20) and up at (12, 22); these become dx, dy, ux and uy in the click report,
        // as the tracking test checks.
        controller.handleTouchEvent(touch, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0), model, view, onClick::run);
        controller.handleTouchEvent(touch, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0), model, view, onClick::run);
        return view;
    }

    @Test
    public void clickOpensTheLandingPageWithTheLink() throws Exception {
        AdModel model = ad("click-landing");
        // A one-element array, so the lambda can set it.
        boolean[] clicked = {false};
        // The tap alone must count as a click: onClick runs and the landing page starts without a
        // separate adDidClick.
        tap(new AdController(activity), model, () -> clicked[0] = true);

        assertTrue(clicked[0]);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building the page from the started intent makes its web view load the link; the ts
        // parameter must come back as digits, so the macro in the link was filled.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertTrue(shadowOf(web.adWebView).getLastLoadedUrl().matches("http://raddus.ads.example/landing/click\\?ts=\\d+"));
        // a download that the page starts goes to the download service
        shadowOf(web.adWebView).getDownloadListener().onDownloadStart("http://raddus.ads.example/media/app.apk", "", "", "", 0);
        // The service is read from the page's shadow, because the page's download listener is what
        // starts it; its extra carries the apk link.
        Intent service = shadowOf(web).getNextStartedService();
        assertEquals(AriaDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://raddus.ads.example/media/app.apk", ((DownloadAdModel) service.getSerializableExtra("download_ad_model")).link);
        // The close button finishes the page.
        web.findViewById(R.id.iv_amw_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void deeplinkOpensTheAppAndIsReportedOnce() throws Exception {
        AdModel model = ad("click-deeplink");
        // Clearing mini sends the click down the deeplink path; with mini set, the same ad goes to
        // the mini program, as a later test shows.
        model.mini = null;
        // Registers an app that answers VIEW intents with the clickapp scheme, so the package
        // manager resolves the deeplink and the click can open it.
        ComponentName app = new ComponentName("com.example.clickapp", "com.example.clickapp.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("clickapp");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
        AdController controller = new AdController(activity);

        // The tap and this adDidClick are two clicks on the same model, and the deeplink report is
        // still expected only once across them.
        View view = tap(controller, model, () -> { });
        controller.adDidClick(touch, model, view);

        // the encoded deeplink is decoded and its macros filled
        assertEquals("clickapp://open?x=10", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, model.linkStatus);
        waitFor("the deeplink report", () -> server.hits("/track/deeplink").size() == 1);
        // The report's query is x=10, the same value the macro took in the opened deeplink.
        assertEquals("x=10", server.hits("/track/deeplink").get(0).query);

        // an app that is not there: the landing page instead
        AdModel missing = ad("click-deeplink");
        missing.mini = null;
        // No activity answers otherapp, so the click falls back to the landing page and the
        // deeplink count stays at one.
        missing.deeplink = "otherapp://open";
        new AdController(activity).adDidClick(touch, missing, view);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.hits("/track/deeplink").size());
    }

    /** Stands for WeChat's provider, which the WeChat SDK asks to launch a mini program. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates and the test read the same
         * list; each query adds its path and its selection args.
         */
        static final List<String> asked = new java.util.ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            asked.add(uri.getPath() + " " + java.util.Arrays.toString(args));
            // Only the query itself matters to the test, so no cursor is returned.
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void miniProgramGoesThroughWeChatWhenItIsInstalled() throws Exception {
        AdModel model = ad("click-deeplink");
        // Installs a com.tencent.mm package signed with the value read from the SDK's own
        // WX_APP_SIGNATURE field, so the installed package matches what the SDK compares against.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        // Registers the provider under the authority that the SDK queries.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");

        // Here mini is left set, so the click must produce exactly one launchWXMiniprogram query
        // with the ids and page, and start no activity.
        new AdController(activity).adDidClick(touch, model, new View(activity));

        assertEquals(1, WeChatProvider.asked.size());
        assertTrue(WeChatProvider.asked.get(0), WeChatProvider.asked.get(0).startsWith("/launchWXMiniprogram [wx-app-1, gh_mini_1, pages/index"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trackingReachesTheStandInWithTheMacrosFilled() throws Exception {
        AdModel model = ad("click-landing");
        AdController controller = new AdController(activity);
        // The click, the impression and tend are each fired twice, and the video events once each;
        // the loop below still expects every path to be hit exactly once.
        tap(controller, model, () -> { });
        tap(controller, model, () -> { });
        controller.onAdShow(0, model, () -> { });
        controller.onAdShow(0, model, () -> { });
        controller.reportVideoStart(model);
        controller.reportVideoFirst(model);
        controller.reportVideoMid(model);
        controller.reportVideoThird(model);
        controller.reportVideoEnd(model);
        controller.reportAdSkip(model);
        controller.reportAdTend(model);
        controller.reportAdTend(model);

        String[] each = {"/track/click", "/track/imp", "/track/start", "/track/first", "/track/mid", "/track/third", "/track/end", "/track/skip", "/track/tend"};
        // Waits until the server has seen at least as many /track hits as there are paths listed.
        waitFor("the tracking", () -> server.hits("/track").size() >= each.length);
        for (String path : each) {
            assertEquals(path, 1, server.hits(path).size());
        }
        // The first tap's touches fill the macros: down (10, 20), up (12, 22) and a view of 300 x
        // 200.
        assertTrue(server.hits("/track/click").get(0).query.matches("dx=10&dy=20&ux=12&uy=22&w=300&h=200&ts=\\d+"));
        // the impression went through the redirect
        assertEquals(1, server.hits("/redirect").size());
        // The impression's query carries a t made of digits, so its macro was filled.
        assertTrue(server.hits("/track/imp").get(0).query.matches("t=\\d+"));
    }

    @Test
    public void unknownMacrosAreLeftAndAClickWithoutATargetIsOnlyLogged() throws Exception {
        AdModel model = ad("click-landing");
        // An empty touch map leaves the coordinate and size macros unfilled in the report, while
        // ts is still filled.
        new AdController(activity).adDidClick(new HashMap<String, Integer>(), model, new View(activity));
        waitFor("the click report", () -> server.hits("/track/click").size() == 1);
        assertTrue(server.hits("/track/click").get(0).query.matches(
                "dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__&w=__WIDTH__&h=__HEIGHT__&ts=\\d+"));

        shadowOf(activity).clearNextStartedActivities();
        AdModel noLink = ad("click-landing");
        // With an empty link, nothing is started and the SDK only logs the message checked below.
        noLink.link = "";
        new AdController(activity).adDidClick(touch, noLink, new View(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("未监测到有效链接，无法响应广告点击"));

        // in debug mode the host may stop landing pages
        MercuryAD.setDebug(true);
        // The finally block restores both settings, because ADSetting and MercuryAD keep them
        // across tests in the same process.
        try {
            ADSetting.getInstance().setCanLanding(false);
            new AdController(activity).adDidClick(touch, ad("click-landing"), new View(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ADSetting.getInstance().setCanLanding(true);
            MercuryAD.setDebug(false);
        }
    }

    /**
     * True if any log line captured by Robolectric contains the message.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(message));
    }
}
