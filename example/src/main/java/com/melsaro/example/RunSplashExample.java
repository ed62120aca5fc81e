package com.melsaro.example;

import android.os.Looper;

import com.melsaro.sdk.adserver.AdServerStub;
import com.melsaro.sdk.core.config.MercuryAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the example under Robolectric (the host), with the ad server stand-in serving the shipped
 * inventory, runs the splash until the host moves on, then prints the callbacks and the
 * stand-in's record of the hits.
 */
@RunWith(RobolectricTestRunner.class)
public class RunSplashExample {

    @Test
    public void run() throws Exception {
        AdServerStub server = AdServerStub.start(new File("stubs/adserver/inventory"));
        // The stand-in speaks plain HTTP, so the SDK's default HTTPS is turned off for it.
        MercuryAD.setUseHttps(false);
        ActivityController<SplashExampleActivity> controller = Robolectric.buildActivity(SplashExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        while (!controller.get().finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        controller.pause().stop().destroy();
        System.out.println("== splash listener callbacks");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SplashExampleActivity.TAG)) {
            System.out.println(item.msg);
        }
        System.out.println("== ad server stand-in: hits");
        for (AdServerStub.Hit hit : server.hits()) {
            System.out.println(hit.method + " " + hit.path + (hit.query == null ? "" : "?" + hit.query));
        }
        server.stop();
    }
}
