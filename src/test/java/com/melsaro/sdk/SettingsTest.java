package com.melsaro.sdk;

import android.widget.FrameLayout;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.config.MercuryLogLevel;
import com.melsaro.sdk.core.config.MercuryPrivacyController;
import com.melsaro.sdk.core.splash.SplashAD;
import com.melsaro.sdk.core.splash.SplashADListener;
import com.melsaro.sdk.core.splash.SplashShakeClickType;
import com.melsaro.sdk.thirdParty.ACache;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.DeviceInfoUtil;
import com.melsaro.sdk.util.SecurityCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The MercuryAD settings, the OAID and the error report, as the splash flow reads and sends them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SdkTestBase {

    /**
     * Each recorded callback is its method name plus its first argument, such as "onADTick 10000"
     * or "onNoAD 211".
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * ADSetting outlives each test, so every field changed here goes back to a default; the
     * countdown returns to -1, the same value SplashTest's cleanup uses.
     */
    @After
    public void resetSettings() {
        ADSetting s = ADSetting.getInstance();
        s.splashCountDownDuration = -1;
        s.debugTag = "Mercury";
        s.logLevel = MercuryLogLevel.DEFAULT;
        s.customData = null;
        s.privacyController = null;
        s.agCountryCode = null;
        MercuryAD.setDebug(false);
    }

    private void splash(String posId) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A dynamic proxy routes every SplashADListener method into one handler, which records the
        // call and returns null.
        new SplashAD(activity, posId, null, 5000, (SplashADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SplashADListener.class}, (p, m, a) -> {
                    // With no arguments, a is null and arg is empty, so the trim leaves the bare
                    // method name. An ADError is reduced to its code, so an error with code 211 is
                    // recorded as "onNoAD 211".
                    Object arg = a == null ? "" : a[0] instanceof ADError ? ((ADError) a[0]).code : a[0];
                    calls.add((m.getName() + " " + arg).trim());
                    return null;
                })).fetchAndShowIn(container);
    }

    // as a host does, so the splash finds the OAID lookup done
    private void initSdk(String mediaId) throws Exception {
        MercuryAD.initSDK(activity, mediaId, "key-1");
        // Waiting on isOAIDReady means the splash starts only after the lookup that initSDK
        // begins, in the order a host follows.
        waitFor("the OAID lookup", () -> ADSetting.getInstance().isOAIDReady());
    }

    private JSONObject adRequest() throws Exception {
        waitFor("the ad request", () -> !server.hits("/raddus").isEmpty());
        return new JSONObject(server.hits("/raddus").get(0).body);
    }

    /**
     * Every setting is applied after init but before the splash, so the flow has to read them when
     * it runs. The countdown of 15 is clamped to 10, which makes the first tick 10000. At level
     * HIGH, the log under the host tag must hold at least one line prefixed [H] and none prefixed
     * [A].
     */
    @Test
    public void settingsAreReadByTheSplashFlow() throws Exception {
        initSdk("media-1");
        MercuryAD.setDebug(true);
        MercuryAD.setDebugTag("HostTag");
        MercuryAD.setLogLevel(MercuryLogLevel.HIGH);
        MercuryAD.setSplashCountDownDuration(15);
        HashMap<String, String> custom = new HashMap<>();
        custom.put("channel", "store-1");
        MercuryAD.initCustom(custom);

        splash("splash-image");

        assertEquals("store-1", adRequest().getJSONObject("ext").getString("channel"));
        waitFor("the first tick", () -> calls.toString().contains("onADTick"));
        assertTrue(calls.toString(), calls.contains("onADTick 10000"));
        boolean high = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HostTag")) {
            high |= item.msg.startsWith("[H] ");
            assertTrue(item.msg, !item.msg.startsWith("[A] "));
        }
        assertTrue(high);
    }

    /**
     * Each setter is checked without a splash: 1 becomes 3, 11 becomes 10 and 7 is kept. Empty or
     * null values are ignored, so the tag, the level, the shake-click type and the country code
     * keep their earlier values.
     */
    @Test
    public void settersClampAndIgnoreEmptyOrNullValues() {
        ADSetting s = ADSetting.getInstance();
        MercuryAD.setSplashCountDownDuration(1);
        assertEquals(3, s.splashCountDownDuration);
        MercuryAD.setSplashCountDownDuration(11);
        assertEquals(10, s.splashCountDownDuration);
        MercuryAD.setSplashCountDownDuration(7);
        assertEquals(7, s.splashCountDownDuration);

        MercuryAD.setDebugTag("HostTag");
        MercuryAD.setDebugTag("");
        MercuryAD.setLogLevel(MercuryLogLevel.MAX);
        MercuryAD.setLogLevel(null);
        MercuryAD.setSplashShakeClickController(null);
        MercuryAD.setAGCountryCode("CN");
        MercuryAD.setAGCountryCode("");
        assertEquals("HostTag", ADLog.getTag());
        assertEquals(MercuryLogLevel.MAX, s.logLevel);
        assertEquals(SplashShakeClickType.SHAKE_AREA, s.splashShakeClickType);
        assertEquals("CN", s.agCountryCode);

        ShadowLog.clear();
        // Without debug, nothing prints. At DEFAULT, only the simple line prints, so exactly one
        // entry appears under HostTag.
        ADLog.max("not printed without debug");
        MercuryAD.setDebug(true);
        MercuryAD.setLogLevel(MercuryLogLevel.DEFAULT);
        ADLog.simple("simple");
        ADLog.high("not printed at DEFAULT");
        assertEquals(1, ShadowLog.getLogsForTag("HostTag").size());
    }

    @Test
    public void savedOaidReachesTheAdRequestWithoutWaiting() throws Exception {
        MercuryAD.setOAID(activity, "oaid-1");
        ADSetting.getInstance().setOAIDReady(false); // a new process: the id is only in the file cache

        splash("splash-image");

        // The request carries the device block encrypted, so it is decrypted with the same
        // SecurityCore before oaid is read.
        JSONObject device = new JSONObject(SecurityCore.getInstance().decrypt(adRequest().getString("device_encinfo")));
        assertEquals("oaid-1", device.getString("oaid"));
        assertEquals("oaid-1", MercuryAD.getOAID(activity));
    }

    /**
     * The cached value under meryOaid must differ from the plain id and decrypt back to it. An
     * empty id is stored as DeviceInfoUtil.emptyValue but read back as an empty string. Once a
     * privacy controller supplies getDevOaid, its value is returned instead of the cache.
     */
    @Test
    public void oaidIsStoredEncryptedAnEmptyOneAsMarkerAndThePrivacyControllerWins() throws Exception {
        ACache cache = ACache.get(activity);
        MercuryAD.setOAID(activity, "oaid-2");
        assertNotEquals("oaid-2", cache.getAsString("meryOaid"));
        assertEquals("oaid-2", SecurityCore.getInstance().decrypt(cache.getAsString("meryOaid")));

        MercuryAD.setOAID(activity, "");
        assertEquals(DeviceInfoUtil.emptyValue, SecurityCore.getInstance().decrypt(cache.getAsString("meryOaid")));
        assertEquals("", MercuryAD.getOAID(activity));

        MercuryAD.setMercuryPrivacyCustomController(new MercuryPrivacyController() {
            @Override
            public String getDevOaid() {
                return "host-oaid";
            }
        });
        assertEquals("host-oaid", MercuryAD.getOAID(activity));
    }

    @Test
    public void adRequestsGoOverHttpsUnlessTheHostTurnsItOff() throws Exception {
        // A fresh ADSetting supplies the SDK default, because SdkTestBase turned HTTPS off for
        // every test.
        ADSetting.getInstance().useHttps = new ADSetting().useHttps; // the SDK's default
        try (ServerSocket closed = new ServerSocket(0)) {
            // the HTTPS proxy is a closed loopback port, so nothing leaves this machine
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            splash("splash-image");
            waitFor("no ad", () -> calls.toString().contains("onNoAD"));
            assertTrue(server.hits("/raddus").isEmpty());
        } finally {
            // The proxy properties apply to the whole JVM, so they are cleared even when an
            // assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * The error-wrong-type spot ends in error 211. The report must carry that code, its parseErr
     * message, the media id from initSDK as appid and the spot as adspotid. The listener must get
     * the same code.
     */
    @Test
    public void adErrorReachesTheListenerAndTheServer() throws Exception {
        initSdk("media-err");

        splash("error-wrong-type");

        waitFor("the error report", () -> !server.hits("/sdkevent").isEmpty());
        JSONObject report = new JSONObject(server.hits("/sdkevent").get(0).body);
        assertEquals(211, report.getInt("code"));
        assertEquals(ADError.parseErr(211).msg, report.getString("msg"));
        assertEquals("media-err", report.getString("appid"));
        assertEquals("error-wrong-type", report.getString("adspotid"));
        assertTrue(calls.toString(), calls.contains("onNoAD 211"));
    }

    /**
     * Each listed code must map to a message that differs from the one returned for the unknown
     * code -1.
     */
    @Test
    public void everyErrorCodeTheSdkUsesHasAMessage() {
        String unknown = ADError.parseErr(-1).msg;
        for (int code : new int[]{101, 103, 104, 204, 211, 212, 213, 300, 301, 302, 303, 402}) {
            assertNotEquals(String.valueOf(code), unknown, ADError.parseErr(code).msg);
        }
        // The two-argument form appends the detail after a separator: the message for 300, then
        // the separator, then "gone".
        assertEquals(ADError.parseErr(300).msg + "：gone", ADError.parseErr(300, "gone").msg);
    }
}
