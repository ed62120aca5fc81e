/*
 * Builds the JSON body of an ad request, which holds plain request fields, an encrypted block of
 * device attributes, and optional store and custom extras. getDeviceInfo is the entry point and
 * calls the value getters in a fixed order. Most getters first check a memo, either a field on the
 * ADSetting singleton or an encrypted ACache entry, and only query the system when that memo is
 * empty, then store what they found. Cached strings pass through saveStringValue and
 * getDecodeSaveValue, and an empty result is stored as the emptyValue sentinel so it is not
 * queried again while the entry lasts. Two boot and update markers come from a native library when
 * ADSetting allows JNI, and otherwise from Java reads of kernel and filesystem data.
 */
package com.melsaro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.system.Os;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.thirdParty.ACache;
import com.melsaro.sdk.thirdParty.notch.utils.RomUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Set;

import org.json.JSONObject;

public class DeviceInfoUtil {

    /**
     * Native call bound to the library loaded in the static block. It is only invoked when
     * canCallJNI is set; if the library failed to load, the call throws and getUpdateMark falls
     * back to getStatTime.
     */
    public native String stringFromJNI1();

    /**
     * Native counterpart for the boot marker; on any throw getBootMark falls back to getBootId.
     */
    public native String stringFromJNI2();

    /**
     * Sentinel written to the cache in place of an empty value. A decoded value equal to it makes
     * the string getters return "" without asking the device again.
     */
    public static String emptyValue = "empty";
    /**
     * Set only by the Activity constructor. It stays null when the Context constructor is used,
     * and getPhoneIMEI passes it as it is.
     */
    private Activity activity;
    /**
     * Always the application context, so holding it does not keep an Activity alive. It stays null
     * if getApplicationContext throws in initContext.
     */
    private Context context;
    /**
     * Cache opened over the application context, used by the instance getters and by
     * baseSavedValue; the static getters open their own through ACache.get(context).
     */
    ACache cache;

    /**
     * Reads the first line of the kernel's per-boot id file, which changes on each reboot. Any
     * failure is printed and "" is returned.
     */
    public static String getBootId()
    {
        String result = "";
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"));
            result  = reader.readLine();
            reader.close();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return result;
    }

    static {
        try {
            // The library is loaded only when the settings allow JNI; a load failure is swallowed
            // here and surfaces later as a throw from the native methods, which the marker getters
            // catch.
            if(ADSetting.getInstance().canCallJNI){
                ADLog.simple("loadLibrary ali_native_aaid ");
                System.loadLibrary("ali_native_aaid");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The Activity is kept for the IMEI permission check; every other lookup goes through the
     * application context.
     */
    public DeviceInfoUtil(Activity activity){
        this.activity = activity;
        initContext(activity);
    }

    public DeviceInfoUtil(Context context){
        initContext(context);
    }

    /**
     * Exceptions are swallowed, so a failed init leaves context and cache null and the later
     * getters fail inside their own try blocks.
     */
    private void initContext(Context context){
        try {
            this.context = context.getApplicationContext();
            cache = ACache.get(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the body in three guarded stages. A failure in the first stage returns the body built
     * so far, a failure in the second only drops device_encinfo, and the third adds optional
     * fields on its own.
     */
    public JSONObject getDeviceInfo(String spotId, String packageName, String secretKey, int screen){
        JSONObject reqBody = new JSONObject();
        JSONObject secretObject = new JSONObject();
        try {
            reqBody.putOpt("version", "3.1.0");
            reqBody.putOpt("sdk_version", Constants.SDK_VERSION);
            // The same millisecond string goes into "time" and into the token, so the server can
            // recompute the token from these fields and the shared secret.
            String time = System.currentTimeMillis() + "";
            reqBody.putOpt("time", time);

            // With packageName "a.b", secretKey "k" and time "12345", the token is the 32-char
            // lowercase hex MD5 of "a.bk12345". If getMD5 returns null, putOpt adds no token key.
            reqBody.putOpt("token", getMD5(packageName + secretKey + time));
            String reqid = BSUtil.getUUID();
            // The request id and spot id are recorded globally before the body is sent, so later
            // code can read the last request that was built.
            ADSetting.getInstance().setLastReqid(reqid);
            ADSetting.getInstance().setLastAdspotId(spotId);
            reqBody.putOpt("reqid", reqid);

            reqBody.putOpt("appid", packageName);
            reqBody.putOpt("adspotid", spotId);

            reqBody.putOpt("impsize", screen);

            String version = getAppVersion(context);
            reqBody.putOpt("appver", version);
        } catch (Throwable e) {
            e.printStackTrace();
            // An early return skips the device block and the extras; callers get a body that may
            // lack appver or other fields.
            return reqBody;
        }
        try {
            // Every device attribute goes into a separate object that is serialized and encrypted
            // as a whole, so none of these values appear in plain form in reqBody.
            secretObject.putOpt("ua", getUA(context));
            secretObject.putOpt("network", getNetworkValue(context));
            secretObject.putOpt("os", 2);
            secretObject.putOpt("osv", getOSV());

            secretObject.putOpt("devicetype", 1);

            secretObject.putOpt("sw", getSWValue(context));
            secretObject.putOpt("sh", getSHValue(context));
            secretObject.putOpt("ppi", getPPIValue(context));
            secretObject.putOpt("imei", getImeiValue());
            secretObject.putOpt("mac", getMacValue());
            // The oaid lookup lives in BSUtil and uses the given context; its caching is not
            // handled here.
            secretObject.putOpt("oaid", BSUtil.getOaidValue(context));

            String androidId = getAndroidIdValue();
            secretObject.putOpt("androidid", androidId);

            secretObject.putOpt("carrier", getCarrierValue());
            secretObject.putOpt("make", DeviceInfoUtil.getDeviceMake(context));
            secretObject.putOpt("model", DeviceInfoUtil.getDeviceModel(context));

            secretObject.putOpt("update_mark", getUpdateMark());
            secretObject.putOpt("boot_mark", getBootMark());

            ADLog.dd("secretObject.toString() = " + secretObject.toString());

            // If encrypt throws, the catch leaves device_encinfo absent while the rest of the body
            // still goes out.
            String encInfo = SecurityCore.getInstance().encrypt(secretObject.toString());
            reqBody.putOpt("device_encinfo", encInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // The store version is added only when non-empty; getAppStoreVersion returns "" for
            // ROMs it does not match.
            String newVersion = getAppStoreVersion();
            if(!ADStringUtil.isEmpty(newVersion)){
                reqBody.putOpt("app_store_ver", newVersion);
            }
            reqBody.putOpt("bundle",getPackageName() );
            // The key is written only when tracking is off; when tracking is allowed the key is
            // left out rather than set to 0.
            if(!ADSetting.getInstance().isADTrack){
                reqBody.putOpt("donottrack", 1); // 1-要求不跟踪
            }

            JSONObject customObject = new JSONObject();
            boolean hasCustom = false;
            // Custom data entries are copied key by key into ext, with later keys overwriting
            // earlier ones of the same name.
            if (ADSetting.getInstance().customData != null && ADSetting.getInstance().customData.size() > 0) {
                hasCustom = true;
                Set<String> keys = ADSetting.getInstance().customData.keySet();
                for (String key : keys) {
                    customObject.putOpt(key, ADSetting.getInstance().customData.get(key));
                }
            }

            String agVersionCode = BSUtil.directGetAgVersionCode(context);
            if(!ADStringUtil.isEmpty(agVersionCode)){
                hasCustom = true;
                customObject.putOpt("verCodeOfAG", agVersionCode);
                // The country code is sent only together with the version code; it is left out
                // when no version code was found.
                if(!ADStringUtil.isEmpty(ADSetting.getInstance().agCountryCode)){
                    customObject.putOpt("agCountryCode", ADSetting.getInstance().agCountryCode);
                }
            }
            String huaweiVersionCode = BSUtil.directGetHmsVersionCode(context);
            if(!ADStringUtil.isEmpty(huaweiVersionCode)){
                hasCustom = true;
                customObject.putOpt("verCodeOfHms", huaweiVersionCode);
            }

            // ext is attached only when at least one of custom data or the two version codes was
            // added, so an empty object is never sent.
            if (hasCustom) {
                reqBody.putOpt("ext", customObject);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return reqBody;
    }

    /**
     * The memo on ADSetting is process-wide, so the PackageManager lookup runs once. If it fails,
     * the memo stays empty and the next call tries again.
     */
    public static String getAppVersion(Context context){
        try {
            if(ADStringUtil.isEmpty(ADSetting.getInstance().appVer)){
                context = context.getApplicationContext();
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ADSetting.getInstance().appVer = info.versionName;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ADSetting.getInstance().appVer;
    }

    /**
     * The release string is trimmed to major.minor: "8.1.0" becomes "8.1" and "10" becomes "10.0".
     * A null release is stored as null and so is recomputed on later calls.
     */
    public static String getOSV(){
        try {
            if(ADStringUtil.isEmpty(ADSetting.getInstance().osv)){
                String finalOSV = Build.VERSION.RELEASE;
                if(finalOSV != null)
                {
                    if (finalOSV.contains("."))
                    {
                        // The dot is escaped because split takes a regular expression, and a bare
                        // "." would match every character.
                        String[] versonCodes = finalOSV.split("\\.");
                        finalOSV = versonCodes[0] + "." + versonCodes[1];
                    } else {
                        finalOSV = finalOSV + ".0";
                    }
                }
                ADSetting.getInstance().osv = finalOSV;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ADSetting.getInstance().osv;
    }

    /**
     * The user agent is built once per process and memoized on ADSetting; an empty result is not
     * memoized and is rebuilt on the next call.
     */
    public static String getUA(Context context){
        try {
            if(ADStringUtil.isEmpty(ADSetting.getInstance().UA)){
                ADSetting.getInstance().UA = getUserAgent(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ADSetting.getInstance().UA;
    }

    /**
     * The marker is memoized on ADSetting. Native code is preferred when allowed, and any throw
     * from it, such as an unloaded library, falls back to the Java stat time.
     */
    private String getUpdateMark() {
        String result = ADSetting.getInstance().update_mark;
        if(TextUtils.isEmpty(result)) {
            try {
                if(ADSetting.getInstance().canCallJNI){
                    result = stringFromJNI1();
                    ADLog.dd("jni update = " + result);
                }
                else {
                    result = getStatTime();
                    ADLog.dd("java update = " + result);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                result = getStatTime();
                ADLog.dd("java update = " + result);
            }
            ADSetting.getInstance().update_mark = result;
        }
        return result;
    }

    /**
     * Same memo and fallback pattern as getUpdateMark, with the kernel boot id as the Java source.
     */
    private String getBootMark() {
        String result = ADSetting.getInstance().boot_mark;
        if(TextUtils.isEmpty(result)) {
            try {
                if(ADSetting.getInstance().canCallJNI){
                    result = stringFromJNI2();
                    ADLog.dd("jni boot = " + result);
                }
                else {
                    result = getBootId();
                    ADLog.dd("java boot = " + result);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                result = getBootId();
                ADLog.dd("java boot = " + result);
            }
            ADSetting.getInstance().boot_mark = result;
        }
        return result;
    }


    /**
     * Reads the version code of the app store package that matches the detected ROM. The result is
     * cached on ADSetting, but an empty result is re-checked on each call because the memo test is
     * for non-empty values.
     */
    private String getAppStoreVersion(){
        String result = "";
        try {
            result = ADSetting.getInstance().appStoreVersion;
            if(!TextUtils.isEmpty(result)){
                return result;
            }

            if (RomUtils.isHuawei()) {
                result = BSUtil.getVersionCode(context, "com.huawei.appmarket");
            }
            else if (RomUtils.isVivo()) {
                result = BSUtil.getVersionCode(context, "com.bbk.appstore");
            }
            else  if (RomUtils.isXiaomi()) {
                result = BSUtil.getVersionCode(context, "com.xiaomi.market");
            }
            else  if (RomUtils.isOppo()) {
                String storePN = "com.oppo.market";
                // From SDK 28 on, this ROM branch looks up a different store package name.
                if(Build.VERSION.SDK_INT >= 28){
                    storePN = "com.heytap.market";
                }
                result = BSUtil.getVersionCode(context, storePN);
            }

            // A null from the version lookup is turned into "", so callers and the memo never see
            // null.
            if(result == null){
                result = "";
            }
            ADSetting.getInstance().appStoreVersion = result;


        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the access time of the app data root as "seconds.nanos". For example, tv_sec 1234
     * and tv_nsec 5678 give "1234.5678", since the nanoseconds are not zero-padded. Any failure
     * gives "".
     */
    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    private String getStatTime(){
        String result = "";
        try {
            String dir = "/data/data";
            result = Os.stat(dir).st_atim.tv_sec + "." + Os.stat(dir).st_atim.tv_nsec;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * The cached value is parsed; a missing or unparsable value becomes -1. Any value of 0 or
     * below triggers a fresh getNetworkType read, which is saved for an hour.
     */
    private Integer getNetworkValue(Context context)
    {
        Integer resValue = 0;
        String key = "network";
        try {
            ACache mCache = ACache.get(context);
            String nvalue = getDecodeSaveValue(mCache,key);
            try {
                resValue =   Integer.parseInt(nvalue);
            } catch (NumberFormatException e) {
                resValue = -1;
                e.printStackTrace();
            }

            // A cached 0, meaning no connection, also fails this test, so an offline result is
            // looked up again on every call instead of being reused.
            if(resValue <= 0)
            {
                resValue = getNetworkType();
                String value = resValue + "";
                baseSavedValue(key, value,Constants.CACHE_TIME_HOUR);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resValue;
    }


    /**
     * Prefers the WebView default agent and falls back to the http.agent system property.
     * Characters outside printable ASCII are escaped so the value stays safe to put in a header or
     * JSON.
     */
    public static String getUserAgent(Context context) {
        String ua = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    ua = WebSettings.getDefaultUserAgent(context);
                } catch (Throwable e) {
                    ua = System.getProperty("http.agent");
                }
            } else {
                ua = System.getProperty("http.agent");
            }
            if (ua == null) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            int length = ua.length();
            for (int i = 0; i < length; i++) {
                char c = ua.charAt(i);
                if (c <= 31 || c >= 127) {
                    sb.append(String.format("\\u%04x", Integer.valueOf(c)));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Throwable th) {
            return "";
        }
    }

    /*
     * operator
     */
    private String getSimOperator() {
        try {
            // Returns the SIM operator code as the platform reports it; any failure, including a
            // missing service, returns "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperator();
        } catch (Throwable th) {
            return "";
        }
    }
    /*
     * network
     */
    private Integer getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The result is 0 whenever the type cannot be determined: no manager, no active or
            // connected network, a throw, or a connected type that is neither WiFi nor mobile.
            if (cm == null) {
                return 0;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wifi网络
                return 1;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // 网络类型
                String strSubTypeName = info.getSubtypeName();
                int netType = 0;
                switch (info.getSubtype()) {
                    case 20:
                        // 5G
                        netType = 5;
                        break;
                    case 13:
                        // LTE (4G)
                        netType = 4;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        // HSUPA(3G), HSDPA(3G), HSPAP(3G),
                        // UMTS(3G), EVDO_0(3G), EVDO_A(3G),
                        // EVDO_B(3G), EHRPD(3G), HSPA(3G)
                        netType = 3;
                        break;

                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        // EDGE(2G), GPRS(2G), CDMA(2G),
                        // 1xRTT(2G), IDEN(2G)
                        netType = 2;
                        break;
                    // Unknown subtypes fall back to a match on the subtype name. A null name
                    // throws here, and the outer catch returns 0.
                    default:
                        // 其他子类型按名称判断
                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || strSubTypeName.equalsIgnoreCase("WCDMA")) {
                            netType = 3;
                        } else if (strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 0;
                        }
                        break;
                }
                return netType;
            }
        } catch (Throwable e) {
            return 0;
        }
        // Reached for connected networks of other types, for example Ethernet, which are reported
        // as 0.
        return 0;
    }

    /**
     * Writes through the instance cache, while reads in getNetworkValue use ACache.get(context);
     * both are opened from a context.
     */
    public void baseSavedValue(String key, String value, int cacheTime)
    {
        try {
            saveStringValue(cache, key, value, cacheTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty values are encrypted before storage. CACHE_TIME_EVER stores the entry with no
     * expiry, and any other value is passed to ACache as the lifetime.
     */
    public static void saveStringValue(ACache mCache, String key, String value, int cacheTime)
    {
        try {
            // The sentinel itself is stored without encryption; readers compare the decoded value
            // against emptyValue.
            String newValue = emptyValue;
            if (!TextUtils.isEmpty(value)) {
                newValue = SecurityCore.getInstance().encrypt(value);
            }
            if(cacheTime == Constants.CACHE_TIME_EVER){
                mCache.put(key, newValue);
            }else {
                mCache.put(key, newValue, cacheTime);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" if reading or decryption throws; otherwise it returns whatever decrypt produces
     * for the stored string.
     */
    public static String getDecodeSaveValue(ACache mCache, String key) {
        String value = "";
        try {
            value = mCache.getAsString(key);
            value = SecurityCore.getInstance().decrypt(value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * When a privacy controller exists and forbids phone state, its supplied IMEI is returned and
     * neither the cache nor the device is used. Otherwise the cached value is kept with no expiry.
     */
    public String getImeiValue() {
        String result = "";
        try {
            if(ADSetting.getInstance().privacyController != null && !ADSetting.getInstance().privacyController.isCanUsePhoneState()){
                return ADSetting.getInstance().privacyController.getDevImei();
            }

            String key = "imei";

            String imeiValue = "";
            imeiValue = getDecodeSaveValue(cache, key);

            // An empty device read is saved as the sentinel, so later calls return "" without
            // asking the device again until the entry is removed.
            if (TextUtils.isEmpty(imeiValue)) {
                imeiValue = getPhoneIMEI();
                baseSavedValue(key, imeiValue, Constants.CACHE_TIME_EVER);
                result = imeiValue;
            } else {
                if (ADStringUtil.isEqual(emptyValue, imeiValue)) {
                    result = "";
                } else {
                    result = imeiValue;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Privacy gate on WiFi state, then the same cache-or-read pattern as IMEI with a permanent
     * entry. Only Exception is caught here, not Throwable.
     */
    public String getMacValue() {
        String result = "";
        try {
            if(ADSetting.getInstance().privacyController != null && !ADSetting.getInstance().privacyController.isCanUseWifiState()){
                return ADSetting.getInstance().privacyController.getDevMac();
            }

            String key = "mac";

            String macValue = "";
            macValue = getDecodeSaveValue(cache, key);

            if (TextUtils.isEmpty(macValue)) {
                macValue = getMacAddress();
                baseSavedValue(key, macValue,Constants.CACHE_TIME_EVER);
                result = macValue;
            } else {
                if (ADStringUtil.isEqual(emptyValue, macValue)) {
                    result = "";
                } else {
                    result = macValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This lookup uses the same phone-state privacy flag as IMEI. The cached id expires after
     * CACHE_TIME_MONTH, so it is refreshed periodically.
     */
    public String getAndroidIdValue() {
        String result = "";
        try {
            if(ADSetting.getInstance().privacyController != null && !ADSetting.getInstance().privacyController.isCanUsePhoneState()){
                return ADSetting.getInstance().privacyController.getDevAndroidID();
            }

            String key = "androidid";

            String androidIDValue = "";
            androidIDValue = getDecodeSaveValue(cache, key);

            if (TextUtils.isEmpty(androidIDValue)) {
                androidIDValue = getAndroidId();
                baseSavedValue(key, androidIDValue, Constants.CACHE_TIME_MONTH);
                result = androidIDValue;
            } else {
                if (ADStringUtil.isEqual(emptyValue, androidIDValue)) {
                    result = "";
                } else {
                    result = androidIDValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * There is no privacy gate, and the hourly expiry lets a SIM change show up within that
     * window.
     */
    public String getCarrierValue() {
        String result = "";
        try {

            String key = "carrier";
            String carrierValue = "";
            carrierValue = getDecodeSaveValue(cache, key);

            if (TextUtils.isEmpty(carrierValue)) {
                carrierValue = getSimOperator();
                baseSavedValue(key, carrierValue, Constants.CACHE_TIME_HOUR);
                result = carrierValue;
            } else {
                if (ADStringUtil.isEqual(emptyValue, carrierValue)) {
                    result = "";
                } else {
                    result = carrierValue;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * This static variant opens its own cache from the passed context and stores Build.MODEL
     * permanently.
     */
    public static String getDeviceModel(Context context) {
        String result = "";
        try {
            String key = "model";
            String modelValue = "";
            ACache mCache = ACache.get(context);
            modelValue = getDecodeSaveValue(mCache, key);

            if (TextUtils.isEmpty(modelValue)) {
                modelValue = Build.MODEL;
                saveStringValue(mCache, key,modelValue, Constants.CACHE_TIME_EVER);
                result = modelValue;
            } else {
                if (ADStringUtil.isEqual(emptyValue, modelValue)) {
                    result = "";
                } else {
                    result = modelValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Same as getDeviceModel, but for Build.MANUFACTURER.
     */
    public static String getDeviceMake(Context context) {
        String result = "";
        try {
            String key = "make";
            String makeValue = "";
            ACache mCache = ACache.get(context);
            makeValue = getDecodeSaveValue(mCache, key);

            if (TextUtils.isEmpty(makeValue)) {
                makeValue = Build.MANUFACTURER;
                saveStringValue(mCache, key,makeValue, Constants.CACHE_TIME_EVER);
                result = makeValue;
            } else {
                if (ADStringUtil.isEqual(emptyValue, makeValue)) {
                    result = "";
                } else {
                    result = makeValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The pixel width comes from the current display metrics and is cached permanently. A missing
     * or unparsable entry parses to -1 and triggers a fresh read.
     */
    public static Integer getSWValue(Context context) {
        int screenWValue = 0;
        try {

            String key = "sw";
            ACache mCache = ACache.get(context);

            String nvalue = getDecodeSaveValue(mCache, key);
            try {
                screenWValue = Integer.parseInt(nvalue);
            } catch (NumberFormatException e) {
                screenWValue = -1;
                e.printStackTrace();
            }

            if (screenWValue <= 0) {
                screenWValue = context.getResources().getDisplayMetrics().widthPixels;
                saveStringValue(mCache, key,screenWValue + "", Constants.CACHE_TIME_EVER);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return screenWValue;
    }


    /**
     * Same cache-then-read flow as getSWValue, using the display height in pixels.
     */
    public static Integer getSHValue(Context context) {
        int screenHValue = 0;
        try {

            String key = "sh";
            ACache mCache = ACache.get(context);
            String nvalue = getDecodeSaveValue(mCache, key);
            try {
                screenHValue = Integer.parseInt(nvalue);
            } catch (NumberFormatException e) {
                screenHValue = -1;
                e.printStackTrace();
            }

            if (screenHValue <= 0) {
                screenHValue = context.getResources().getDisplayMetrics().heightPixels;
                saveStringValue(mCache, key, screenHValue + "", Constants.CACHE_TIME_EVER);
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        return screenHValue;
    }


    /**
     * Same flow, using densityDpi from the display metrics.
     */
    public static Integer getPPIValue(Context context) {
        int ppiValue = 0;
        try {

            String key = "ppi";
            ACache mCache = ACache.get(context);
            String nvalue = getDecodeSaveValue(mCache, key);
            try {
                ppiValue = Integer.parseInt(nvalue);
            } catch (NumberFormatException e) {
                ppiValue = -1;
                e.printStackTrace();
            }

            if (ppiValue <= 0) {
                ppiValue = context.getResources().getDisplayMetrics().densityDpi;
                saveStringValue(mCache, key, ppiValue + "", Constants.CACHE_TIME_EVER);
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        return ppiValue;
    }

    /**
     * Memoized on ADSetting. The lock is on this instance, so it only serializes calls through the
     * same object. If getPackageInfo throws, the context package name is still returned but is not
     * memoized.
     */
    public synchronized String getPackageName() {
        String result = ADSetting.getInstance().bundle;

        try {
            if(TextUtils.isEmpty(result)){
                result = context.getPackageName();
                ADLog.dd("app.getPackageName() = " + result);
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(result, 0);
                result = packageInfo.packageName;
                ADLog.dd("packageInfo.packageName = " + result);
                ADSetting.getInstance().bundle = result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns "" without a phone permission or on any throw. The Activity, which may be null, is
     * what gets passed to the permission check and the IMEI read.
     */
    public String getPhoneIMEI() {
        try {
            if (!PermissionUtil.checkPhonePermission(activity))
            {
                return "";
            }
            return BSUtil.getIMEI(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Tries the eth1 interface first, then wlan0. It formats the hardware address as
     * colon-separated uppercase hex and returns "" when neither interface exists or any step
     * throws.
     */
    public String getMacAddress()
    {
        try {
            StringBuffer macSb = new StringBuffer();
            NetworkInterface network = NetworkInterface.getByName("eth1");
            if (network == null)
            {
                network = NetworkInterface.getByName("wlan0");
            }
            if (network == null)
            {
                return "";
            }
            byte[] macAddress = network.getHardwareAddress();
            for (byte b : macAddress)
            {
                // %02X on a byte prints its unsigned value, so the byte -85 gives "AB:". Six bytes
                // yield "AA:BB:CC:DD:EE:FF:" before the trim below.
                macSb.append(String.format("%02X:", b));
            }
            if (macSb.length() > 0) {
                // Removes the trailing colon left by the loop; an empty address skips this step
                // and returns "".
                macSb.deleteCharAt(macSb.length() - 1);
            }
            return macSb.toString();
        }
        catch (Throwable ex)
        {

        }
        return "";
    }


    /**
     * Any throw from the settings lookup is swallowed, and "" is returned.
     */
    public String getAndroidId()
    {
        try {
            return Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable ex) {

        }
        return "";
    }


    /**
     * MD5
     */
    public static String getMD5(String strObj) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes as that
            // encoding's bytes.
            byte[] byteSource = strObj.getBytes();
            md.update(byteSource);
            byte[] md5Bytes = md.digest();
            int j = md5Bytes.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md5Bytes[i];
                // The shift binds tighter than the mask, so this is (byte0 >>> 4) & 0xF, and the
                // mask removes the sign extension. The byte 0xAB gives 'a' from the high nibble
                // and 'b' from the low one.
                str[(k++)] = HEXDIGITS[(byte0 >>> 4 & 0xF)];
                str[(k++)] = HEXDIGITS[(byte0 & 0xF)];
            }
            return new String(str);
        }
        catch (Throwable th) {
            th.printStackTrace();
            // A null return means callers must cope with a missing hash; getDeviceInfo's putOpt
            // simply omits the token.
            return null;
        }
    }

    // 用来将字节转换成 16 进制表示的字符
    private static char[] HEXDIGITS = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
