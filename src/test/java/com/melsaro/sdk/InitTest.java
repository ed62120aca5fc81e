package com.melsaro.sdk;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.thirdParty.error.MyCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {

    @Test
    public void initSdkRunsTheBackgroundSetup() throws Exception {
        MercuryAD.initSDK(activity, "media-1", "key-1");

        waitFor("the proxies and the crash handler", () -> ADSetting.getInstance().getProxy() != null
                && ADSetting.getInstance().getPreCacheProxy() != null
                && Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
        assertEquals("media-1", AdConfigManager.getInstance().getMediaId());
        assertEquals("key-1", AdConfigManager.getInstance().getMediaKey());
    }
}
