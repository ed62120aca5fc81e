package com.melsaro.sdk;

import android.app.Activity;
import android.os.Looper;

import com.melsaro.sdk.adserver.AdServerStub;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.concurrent.Callable;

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
}
