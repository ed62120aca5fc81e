/*
 * Sends the SDK's HTTP traffic through HttpURLConnection. It fires GET reports at tracking URLs on
 * a thread pool, POSTs JSON error reports, resolves a two-step download where a first GET returns
 * the real file link, fetches pre-cache data, and makes the main ad request. The static methods
 * share only the redirect and timeout constants. requestAd is an instance method because it resets
 * and sets the public hasResult flag and passes its result to callBackListener before returning.
 * Each POST follows one order: configure the connection, set Content-Length from the serialized
 * body, connect, write and close the output stream, then read the response code and body.
 */
package com.melsaro.sdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.model.PreCacheModel;
import com.melsaro.sdk.downloads.AriaDownloadManager;
import com.melsaro.sdk.listener.MercuryCallBack;
import com.melsaro.sdk.thirdParty.error.CrashEntity;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.DeviceInfoUtil;
import com.melsaro.sdk.util.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestUtil {

    /**
     * Upper bound on the hops reportToUrls follows for one URL; the loop counts down from this
     * value, so one URL costs at most five requests and a further redirect is dropped without a
     * log line.
     */
    private static int maxRedirects = 5;
    /**
     * Base timeout in seconds: multiplied by 1000 in most calls, by 2000 in requestPreCacheData
     * (10 s), and used as the 5000 ms fallback in getDelayTime.
     */
    private static int timeoutSeconds = 5;

    //判断最后是否有数据返回
    public boolean hasResult = false;
    public boolean hasDelay = false;
    /**
     * Called at the end of every requestAd call with the same list that call returns, which is
     * null on failure, on the caller's thread.
     */
    public MercuryCallBack<ArrayList<AdModel>> callBackListener;

    /**
     * Each URL gets its own task on ThreadPoolUtil, so this returns at once and the outcomes are
     * only logged. The user agent is read once on the calling thread and shared by all tasks.
     */
    public static void reportToUrls(ArrayList<String> urls, Context context) {
        // A null or empty list is only logged; no task is queued.
        if (null != urls && urls.size() != 0) {
            final String userAgent = DeviceInfoUtil.getUA(context);
            for (final String url : urls) {
                ThreadPoolUtil.execute(new Thread() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        try {
                            String currentUrl = url;
                            // Each pass makes one request to currentUrl; a redirect replaces
                            // currentUrl and moves on to the next pass.
                            for (int redirectCounter = maxRedirects; redirectCounter > 0; redirectCounter--) {
                                URL obj = new URL(currentUrl);
                                conn = (HttpURLConnection) obj.openConnection();
                                conn.setRequestProperty("User-Agent", userAgent);
                                conn.setConnectTimeout(timeoutSeconds * 1000);
                                conn.setReadTimeout(timeoutSeconds * 1000);
                                conn.setRequestMethod("GET");
                                // Redirects are followed by hand so every hop carries the same
                                // User-Agent and timeouts and the hop count stays bounded by
                                // maxRedirects.
                                conn.setInstanceFollowRedirects(false);
                                conn.connect();
                                //此处做重定向判断
                                int responseCode = conn.getResponseCode();
                                // Only 301, 302 and 303 lead to another hop; any other code, 307
                                // and 308 included, ends the loop and is logged as success only
                                // when it is 200.
                                if (302 == responseCode || 301 == responseCode || 303 == responseCode) {
                                    currentUrl = conn.getHeaderField("Location");
                                    // Falls back to the lowercase header name when the first
                                    // lookup returns null.
                                    if (currentUrl == null) currentUrl = conn.getHeaderField("location");
                                    // A relative location is resolved against the URL that answered.
                                    currentUrl = new URL(obj, currentUrl).toString();
                                    // Closes this hop before the next pass reassigns conn, so the
                                    // finally block only has the last connection left to close.
                                    conn.disconnect();
                                } else {
                                    if (200 == responseCode) {
                                        ADLog.max("ad url report success！");
                                    } else {
                                        ADLog.highE("url report code:" + responseCode);
                                    }
                                    conn.disconnect();
                                    break;
                                }
                            }
                        } catch (Throwable e) {
                            // An error ends reporting for this URL only; tasks for the other URLs
                            // run independently.
                            e.printStackTrace();
                            ADLog.highE("url report error");
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                });
            }
        } else {
            ADLog.highE("上报地址为空，跳过该上报事件");
        }
    }

    /**
     * Passes no success listener, so nothing is cleaned up after a 200 reply. JSONException from
     * building the payload is declared to the caller rather than caught.
     */
    public static void reportErr(Context context, ADError error) throws JSONException {
        JSONObject data = JSONUtil.getErrorReportData(context, error);
        postErrorReport(context, data, null);

    }

    /**
     * The entity's stored data is deleted only from inside the 200 branch of postErrorReport, not
     * after failed codes or exceptions.
     */
    public static void reportErr(final Context context, final CrashEntity entity) {
        JSONObject data = JSONUtil.getErrorReportData(context, entity);
        postErrorReport(context, data, new ResponseOKListener() {
            @Override
            public void success() {
                entity.deleteData();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread; on Android, network calls made on the main thread
     * throw NetworkOnMainThreadException.
     */
    private static void postErrorReport(Context context, JSONObject data, final ResponseOKListener responseOKListener) {
        HttpURLConnection con = null;
        String urlStr = "http://raddus.ads.example/sdkevent";
        try {
            // The https endpoint replaces the http default only when useHttps is set.
            if (ADSetting.getInstance().useHttps) {
                urlStr = "https://ad.ads.example/sdkevent";
            }
            ADLog.dd("reportErr link :" + urlStr);
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);  //post请求不适用缓存
            con.setRequestMethod("POST");
            con.setConnectTimeout(timeoutSeconds * 1000);
            con.setReadTimeout(timeoutSeconds * 1000);
            con.setRequestProperty("Charset", "UTF-8");

            // getBytes() uses the platform default charset, which is UTF-8 on Android, matching
            // the Charset header; Content-Length is the byte count, not the character count.
            byte[] requestStringBytes = data.toString().getBytes();
            con.setRequestProperty("Content-Length", String.valueOf(requestStringBytes.length));
            con.setRequestProperty("Content-Type", "application/json");

            con.connect();

            // Write to server
            OutputStream outputStream = con.getOutputStream();
            outputStream.write(requestStringBytes);
            outputStream.flush();
            outputStream.close();
            // Get from server
            int responseCode = con.getResponseCode();
            // Only an exact 200 counts as success, and the listener runs before the connection is
            // closed.
            if (responseCode == 200) {
                ADLog.max("reportErr success");
                if (null != responseOKListener) {
                    responseOKListener.success();
                }
                con.disconnect();
            } else {
                ADLog.highE("reportErr  error code:" + con.getResponseCode());
                con.disconnect();

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            ADLog.highE("reportErr exception");

        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }


    /**
     * Makes at most two passes, each a GET of adModel.link with 20 s timeouts. On 200,
     * maxRetryCount is set to 0, so the loop's decrement ends it after this pass. On another code
     * or an exception the count drops from 2 to 1 and one more attempt is made; for example, 500
     * then 200 means two requests and one download.
     */
    public static void startGDTDownload(final Activity activity, final AdModel adModel) {
        int maxRetryCount = 2;
        int timeoutMilliseconds = 20000;

        String gdtLink = adModel.link;
        HttpURLConnection connection = null;

        for (; maxRetryCount > 0; maxRetryCount--) {
            try {
                URL url = new URL(gdtLink);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(timeoutMilliseconds);
                connection.setReadTimeout(timeoutMilliseconds);
                // Redirects are not followed here, so a 3xx reply counts as a failed pass and is
                // retried.
                connection.setInstanceFollowRedirects(false);
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (200 == responseCode) {
                    ADLog.high("startGDTDownload request success！");
                    maxRetryCount = 0;
                    // Get from server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String readLine = "";
                    // The body is read line by line into one string without line breaks, which
                    // JSON parsing tolerates.
                    while ((readLine = reader.readLine()) != null) {
                        response.append(readLine);
                    }

                    connection.disconnect();

                    try {
                        JSONObject rootObject = new JSONObject(response.toString());
                        // A missing ret reads as -1 and takes the error branch, like any non-zero
                        // value.
                        int ret = rootObject.optInt("ret", -1);
                        if (ret == 0) {
                            JSONObject data = rootObject.optJSONObject("data");
                            if (data != null) {
                                // optString returns an empty string when dstlink is absent, so the
                                // isEmpty check below skips the download.
                                String realDownloadUrl = data.optString("dstlink");
                                String clickid = data.optString("clickid");
                                if (!realDownloadUrl.isEmpty()) {
                                    // The click id is applied before link is overwritten with the
                                    // download URL, and AriaDownloadManager receives the updated
                                    // model. The model stays changed, so a later call on it
                                    // requests dstlink, not the first link.
                                    BSUtil.replaceGDTClickID(adModel, clickid);
                                    adModel.link = realDownloadUrl;
                                    AriaDownloadManager.startDownload(activity, adModel);
                                }
                            }
                        } else {
                            ADLog.highE("startGDTDownload error; ret = " + ret);
                        }
                    } catch (Throwable throwable) {
                        // Parse errors are only printed; no retry follows, since maxRetryCount is
                        // already 0.
                        throwable.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    ADLog.highE("startGDTDownload request failed, code:" + responseCode);
                    connection.disconnect();
                }
            } catch (Throwable e) {
                ADLog.highE("reportErr exception");
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }


    /**
     * 功  能：请求pre缓存数据
     *
     * @param context
     * @return PreCacheModels
     */
    public static ArrayList<PreCacheModel> requestPreCacheData(Context context) {
        // Returns whatever PreCacheModel.buildPreCacheModels makes of a 200 body, and null for any
        // other code, a timeout or any other exception.
        HttpURLConnection con = null;
        try {
            JSONObject requestData = JSONUtil.getPreCacheRequestData(context);
            ADLog.dd("requestPreCacheData info :" + requestData.toString());
            URL url = null;
            String urlStr = "http://raddus.ads.example/cache";
            if (ADSetting.getInstance().useHttps) {
                urlStr = "https://ad.ads.example/cache";
            }
            ADLog.dd("requestPreCacheData link :" + urlStr);

            url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);  //post请求不适用缓存
            con.setRequestMethod("POST");
            // The 2000 multiplier gives 10 s, twice the other requests' timeout.
            con.setConnectTimeout(timeoutSeconds * 2000);
            con.setReadTimeout(timeoutSeconds * 2000);
            con.setRequestProperty("Charset", "UTF-8");

            byte[] requestStringBytes = requestData.toString().getBytes();
            con.setRequestProperty("Content-Length", String.valueOf(requestStringBytes.length));
            con.setRequestProperty("Content-Type", "application/json");
            con.connect();

            // Write to server
            OutputStream outputStream = con.getOutputStream();
            // The body is serialized a second time here; it only matches the Content-Length set
            // earlier because requestData is not changed in between.
            outputStream.write(requestData.toString().getBytes());
            outputStream.flush();
            outputStream.close();
            // Get from server
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String readLine = "";
                while ((readLine = reader.readLine()) != null) {
                    response.append(readLine);
                }

                con.disconnect();

                String responseText = response.toString();
                // The full response body is logged only in dev mode; otherwise only a success
                // line.
                if (ADSetting.getInstance().isDev()) {
                    ADLog.d("requestPreCacheData success:" + responseText);
                } else {
                    ADLog.high("requestPreCacheData success");
                }

                return PreCacheModel.buildPreCacheModels(responseText);
            } else {
                int errorCode = con.getResponseCode();
                ADLog.highE("requestPreCacheData error code:" + errorCode);
                con.disconnect();
                return null;
            }

        } catch (SocketTimeoutException exception) {
            ADLog.highE("requestPreCacheData timeout");
            exception.printStackTrace();
        } catch (Throwable e) {
            ADLog.highE("requestPreCacheData exception");
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return null;
    }

    /**
     * 功  能：请求广告配置数据
     *
     * @param context
     * @param count
     * @return
     */
    public ArrayList<AdModel> requestAd(String adspotId, final int count, Activity context) {
        // Passes timeoutSeconds, which is 5; getDelayTime treats that as outside 3000 to 5000, so
        // the request uses 5000 ms.
        return requestAd(adspotId, count, context, timeoutSeconds);
    }

    /**
     * 功  能：请求广告配置数据
     *
     * @param context
     * @param count
     * @return
     */
    public ArrayList<AdModel> requestAd(final String adspotId, final int count, final Activity context, int timeOut) {
        HttpURLConnection con = null;
        ArrayList<AdModel> adModels = null;
        try {
            // Reset so the flag reflects only this call; it becomes true as soon as a 200 code
            // arrives, before the body is parsed, so a parse failure leaves it true while the
            // result is null.
            hasResult = false;
            DeviceInfoUtil infoUtil = new DeviceInfoUtil(context);
            long startTime = System.currentTimeMillis();
            // Device info is built synchronously on this thread, and its cost is logged just
            // below.
            JSONObject deviceInfo = infoUtil.getDeviceInfo(adspotId, AdConfigManager.getInstance().getMediaId(), AdConfigManager.getInstance().getMediaKey(), count);
            long endTime = System.currentTimeMillis();
            ADLog.dd("init device inf cost：" + (endTime - startTime));
            // Turns the caller's value into the millisecond timeout used for both connect and
            // read.
            int delayTime = getDelayTime(timeOut);
            URL url = null;
            String urlStr = "http://raddus.ads.example/raddus";
            if (ADSetting.getInstance().useHttps) {
                urlStr = "https://ad.ads.example/raddus";
            }

            String method = "POST";
            // The mock endpoint is used only when debug, dev and isMock are all true; the method
            // is POST either way.
            if (AdConfigManager.getInstance().getIsDebug() && ADSetting.getInstance().isDev() && ADSetting.getInstance().isMock) {
                urlStr = "https://mock.yonyoucloud.com/mock/2650/api/v3/raddus?adspotId=" + adspotId;
                method = "POST";
            }
            ADLog.dd("ru == " + urlStr);

            ADLog.high("ad request body :" + deviceInfo.toString());
            url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);  //post请求不适用缓存
            con.setRequestMethod(method);
            con.setConnectTimeout(delayTime);
            con.setReadTimeout(delayTime);
            con.setRequestProperty("Charset", "UTF-8");
            byte[] requestStringBytes = deviceInfo.toString().getBytes();
            con.setRequestProperty("Content-Length", String.valueOf(requestStringBytes.length));
            con.setRequestProperty("Content-Type", "application/json");
            con.connect();

            // Write to server
            OutputStream outputStream = con.getOutputStream();
            // Re-serializes deviceInfo; the bytes match Content-Length because the object is not
            // changed since it was measured.
            outputStream.write(deviceInfo.toString().getBytes());
            outputStream.flush();
            outputStream.close();

            // Get from server
            int responseCode = con.getResponseCode();
            if (responseCode == 200) {
                hasResult = true;
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String readLine = "";
                while ((readLine = reader.readLine()) != null) {
                    response.append(readLine);
                }

                con.disconnect();

                JSONObject rootObject;
                String responseText = response.toString();
                if (ADSetting.getInstance().isDev()) {
                    ADLog.d("request ad success, result =" + responseText);
                } else {
                    ADLog.high("request ad success");
                }
                rootObject = new JSONObject(responseText);
                // adModels is assigned only here, so every other path leaves it null.
                adModels = AdModel.buildAdModelsFromJsonObject(context, rootObject);
            } else {
                int errorCode = con.getResponseCode();
                // The failure reason is read from the connection before it is closed.
                String errorMessage = JSONUtil.getNetFailedReason(con);
                ADLog.e("请求广告失败，详细信息如下： code:" + errorCode + "    reason:" + errorMessage);
                con.disconnect();
            }
        } catch (SocketTimeoutException e) {
            ADLog.e("request ad timeout");
            e.printStackTrace();
            // Timeouts are reported to AdController with code 213 and other throwables with 212;
            // execution then continues to the callback with a null list.
            AdController.handleAdError(context, ADError.parseErr(213));
        } catch (Throwable e) {
            ADLog.e("request ad exception");
            e.printStackTrace();
            AdController.handleAdError(context, ADError.parseErr(212));
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Runs on every path, success or failure, after the connection is closed.
        if (callBackListener != null) {
            callBackListener.call(adModels);
        }
        return adModels;
    }

    /**
     * 功能: 获取延迟时间
     */
    public int getDelayTime(int timeOut) {
        // Both bounds are inclusive: 3000 and 5000 come back unchanged, 4000 gives 4000, and 2000
        // or 8000 gives 5000 from timeoutSeconds.
        if (timeOut > 5000 || timeOut < 3000) {
            return timeoutSeconds * 1000;
        }
        return timeOut;
    }

    /**
     * Single-method callback that postErrorReport invokes only on a 200 reply.
     */
    interface ResponseOKListener {
        void success();
    }

}
