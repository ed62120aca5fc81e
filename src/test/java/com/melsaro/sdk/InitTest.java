/*
 * Robolectric tests of SDK init through MercuryAD.initSDK and AdConfig.Builder.build. Each init
 * runs a background setup whose last step posts the pre-cache request on the main looper.
 * awaitSetup detects that post through the looper's last scheduled time, returns its delay, and
 * runs the post when pre-loading is off. The tests check the proxies, the crash handler, the
 * stored ids, crash reports and their files, the pre-cache timing and the valid range of the
 * delay.
 */
package com.melsaro.sdk;

import android.os.Looper;
import android.os.SystemClock;

import com.melsaro.sdk.adserver.AdServerStub;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfig;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.thirdParty.ACache;
import com.melsaro.sdk.thirdParty.error.MyCrashHandler;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.DeviceInfoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    /**
     * Pre-loading is a process-wide flag that several tests turn off, so it is switched back on
     * after each test.
     */
    @After
    public void preLoadAgain() {
        MercuryAD.needPreLoadMaterial(true);
    }

    @Test
    public void initSdkRunsTheBackgroundSetup() throws Exception {
        // Pre-loading is off, so awaitSetup runs the pre-cache post itself.
        MercuryAD.needPreLoadMaterial(false);
        awaitSetup(() -> MercuryAD.initSDK(activity, "media-1", "key-1"));

        assertTrue(ADSetting.getInstance().getProxy() != null && ADSetting.getInstance().getPreCacheProxy() != null);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
        assertEquals("media-1", AdConfigManager.getInstance().getMediaId());
        assertEquals("key-1", AdConfigManager.getInstance().getMediaKey());
        // the stand-in provider has no id: the lookup saved the empty marker
        assertEquals(DeviceInfoUtil.emptyValue, DeviceInfoUtil.getDecodeSaveValue(ACache.get(activity), "meryOaid"));

        // an empty id or key is only logged; the proxies are made once per process
        HttpProxyCacheServer proxy = ADSetting.getInstance().getProxy();
        HttpProxyCacheServer preCacheProxy = ADSetting.getInstance().getPreCacheProxy();
        // A second init with an empty id and a null key keeps the earlier id and key and the same
        // proxy objects.
        awaitSetup(() -> MercuryAD.initSDK(activity, "", null));
        assertEquals("media-1", AdConfigManager.getInstance().getMediaId());
        assertEquals("key-1", AdConfigManager.getInstance().getMediaKey());
        assertSame(proxy, ADSetting.getInstance().getProxy());
        assertSame(preCacheProxy, ADSetting.getInstance().getPreCacheProxy());
    }

    @Test
    public void crashIsStoredThenSentByTheNextInitAndDeletedOnlyOn200() throws Exception {
        MercuryAD.needPreLoadMaterial(false);
        awaitSetup(new AdConfig.Builder(activity));
        // An uncaught exception on another thread reaches the SDK's crash handler, which leaves
        // one file in mery_crash.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("sdk crash");
        });
        thread.start();
        thread.join();
        File crashDir = new File(activity.getFilesDir(), "mery_crash");
        assertEquals(1, crashDir.list().length);

        // On a 500 answer the next init sends the crash once, with event crash and the exception's
        // message, but the file stays.
        server.answer("/sdkevent", 500);
        awaitSetup(new AdConfig.Builder(activity));
        assertEquals(1, server.hits("/sdkevent").size());
        JSONObject report = new JSONObject(server.hits("/sdkevent").get(0).body);
        assertEquals("crash", report.getString("event"));
        assertTrue(report.getString("msg").contains("sdk crash"));
        assertEquals(1, crashDir.list().length);

        // On a 200 answer the following init sends it again, and the file is then deleted.
        server.answer("/sdkevent", 200);
        awaitSetup(new AdConfig.Builder(activity));
        assertEquals(2, server.hits("/sdkevent").size());
        assertEquals(0, crashDir.list().length);
    }

    @Test
    public void preCacheRunsAfterTheDelayAndCacheUtilFindsTheMaterials() throws Exception {
        ADSetting.getInstance().setPreCacheProxy(null); // a new process, caching in this test's directory
        String image = AdServerStub.HOST + "/media/splash.png";
        String video = AdServerStub.HOST + "/media/video.mp4";

        long delay = awaitSetup(new AdConfig.Builder(activity).mediaId("media-1").mediaKey("key-1")
                .needPreLoadMaterial(true, 5000));

        // The delay given to the builder, 5000, is the delay of the pre-cache post.
        assertEquals(5000, delay);
        // Before the pre-cache runs, the image url comes back unchanged.
        assertEquals(image, CacheUtil.checkOutPicCachedResource(activity, image));
        // Idling to 1 ms short of the delay sends no /cache request; the last millisecond releases
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
        assertTrue(server.hits("/cache").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // After the pre-cache, both the image and the video come back as file: urls.
        waitFor("the materials cached", () -> CacheUtil.checkOutPicCachedResource(activity, image).startsWith("file:")
                && CacheUtil.checkOutPicCachedResource(activity, video).startsWith("file:"));
        // The /cache request body carries the media id as appid.
        assertEquals("media-1", new JSONObject(server.hits("/cache").get(0).body).getString("appid"));
    }

    @Test
    public void preLoadDelayOutside5000To10000KeepsTheLastValidOne() throws Exception {
        // Values outside 5000 to 10000 are ignored: 4999 leaves the delay at 8000, 10000 is taken,
        // and 10001 after 5000 keeps 5000.
        assertEquals(8000, awaitSetup(new AdConfig.Builder(activity).needPreLoadMaterial(false, 4999)));
        assertEquals(10000, awaitSetup(new AdConfig.Builder(activity).needPreLoadMaterial(false, 10000)));
        assertEquals(5000, awaitSetup(new AdConfig.Builder(activity).needPreLoadMaterial(false, 5000)
                .needPreLoadMaterial(false, 10001)));
    }

    private long awaitSetup(AdConfig.Builder builder) throws Exception {
        return awaitSetup(builder::build);
    }

    /**
     * Runs an init and waits for its background setup to end, which it does by posting the pre-cache
     * request; gives that post's delay and, when pre-loading is off, runs it.
     */
    private long awaitSetup(Runnable init) throws Exception {
        // Setup counts as done once the latest main-looper task is due at least 5000 ms after
        // start, the lowest delay allowed; the difference is the post's delay, so a post at start
        // + 8000 gives 8000.
        long start = SystemClock.uptimeMillis();
        init.run();
        waitFor("the background setup", () -> lastPosted() >= start + 5000);
        long delay = lastPosted() - start;
        // When pre-loading is off, idling for the delay runs the post inside the helper.
        if (!AdConfigManager.getInstance().isNeedPreLoadMaterial()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        }
        return delay;
    }

    private static long lastPosted() {
        // The due time of the latest task scheduled on the main looper, on the same uptime clock
        // as SystemClock.uptimeMillis.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
    }
}
