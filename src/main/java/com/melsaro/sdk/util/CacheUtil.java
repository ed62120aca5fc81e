/*
 * Manages cached ad materials through two HttpProxyCacheServer instances stored on ADSetting: one
 * for video playback and one for pre-cached materials. A material is cached by reading its url
 * through the pre-cache proxy on a pool thread. The shared caching set keeps a url from being
 * fetched twice at the same time. requestPreCache does this for the server's pre-cache list, and
 * checkOutPicCachedResource swaps a cached url for its proxied address. doForceAllCached polls on
 * the main thread until a set of urls is cached or the rich-media wait time runs out.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.PreCacheModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.listener.RichForceCacheListener;
import com.melsaro.sdk.thirdParty.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Material caches: the video proxy and the pre-cache proxy held by ADSetting, the pre-cache
 * request, and the lookups of cached materials.
 */
public class CacheUtil {

    // urls being fetched through a proxy now, so each is fetched once at a time
    private static final Set<String> caching = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 请求预缓存素材列表，并通过预缓存代理缓存其中未缓存的素材
     */
    public static void requestPreCache(final Context context) {
        // Does nothing unless the config enables material pre-loading.
        if (!AdConfigManager.getInstance().isNeedPreLoadMaterial()) {
            ADLog.high("[requestPreCache] 未开启素材预缓存");
            return;
        }
        // The network request and the cache checks run on a pool thread, not on the caller's
        // thread.
        ThreadPoolUtil.execute(new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<PreCacheModel> models = NetworkRequestUtil.requestPreCacheData(context);
                    if (models == null) {
                        return;
                    }
                    HttpProxyCacheServer proxy = getPreCacheProxy(context);
                    for (PreCacheModel model : models) {
                        // Already cached urls are skipped; preCache itself skips urls that are
                        // still being fetched.
                        if (!proxy.isCached(model.url)) {
                            preCache(proxy, model.url);
                        }
                    }
                    ADLog.high("[requestPreCache] 预缓存素材数：" + models.size());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * 在后台通过代理下载url，完成后即已缓存
     */
    public static void preCache(final HttpProxyCacheServer proxy, final String url) {
        // add returns false when the url is already in the set, so a second call during a running
        // fetch returns at once. A null proxy or empty url is ignored as well.
        if (proxy == null || ADStringUtil.isEmpty(url) || !caching.add(url)) {
            return;
        }
        ThreadPoolUtil.execute(new Thread() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(proxy.getProxyUrl(url)).openStream();
                    byte[] buffer = new byte[8192];
                    // The loop reads to the end of the stream and drops the bytes, so the whole
                    // file passes through the proxy.
                    while (in.read(buffer) != -1) {
                        // read through the proxy, which keeps the bytes
                    }
                    ADLog.dd("cached: " + url);
                } catch (Throwable t) {
                    t.printStackTrace();
                    ADLog.highE("素材缓存失败：" + url);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    // Removed in finally, after success or failure, so a later call can try a
                    // failed url again.
                    caching.remove(url);
                }
            }
        });
    }

    /**
     * 视频播放缓存代理，未初始化时创建
     */
    public static synchronized HttpProxyCacheServer getVideoProxy(Context context) {
        // Synchronized so that two first callers cannot both build a proxy; the first one built is
        // stored on ADSetting and reused after that.
        HttpProxyCacheServer proxy = ADSetting.getInstance().getProxy();
        if (proxy == null) {
            proxy = new HttpProxyCacheServer.Builder(context)
                    .cacheDirectory(BSUtil.getVideoCacheDir(context)).build();
            ADSetting.getInstance().setProxy(proxy);
        }
        return proxy;
    }

    // the pre-cache proxy, made here if init has not made it yet
    private static synchronized HttpProxyCacheServer getPreCacheProxy(Context context) {
        HttpProxyCacheServer proxy = ADSetting.getInstance().getPreCacheProxy();
        if (proxy == null) {
            proxy = new HttpProxyCacheServer.Builder(context)
                    .cacheDirectory(BSUtil.getPreCacheDir(context)).build();
            ADSetting.getInstance().setPreCacheProxy(proxy);
        }
        return proxy;
    }

    /**
     * 素材已预缓存时返回本地地址，否则返回原地址
     */
    public static String checkOutPicCachedResource(Context context, String url) {
        return checkOutPicCachedResource(context, url, false);
    }

    /**
     * 素材已预缓存时返回本地地址，否则返回原地址；needCache 时同时开始缓存该素材
     */
    public static String checkOutPicCachedResource(Context context, String url, boolean needCache) {
        try {
            // An empty url comes back unchanged, and the proxy is not touched.
            if (ADStringUtil.isEmpty(url)) {
                return url;
            }
            HttpProxyCacheServer proxy = getPreCacheProxy(context);
            if (proxy.isCached(url)) {
                ADLog.high("使用已预缓存的素材");
                return proxy.getProxyUrl(url);
            }
            // When the material is not cached and needCache is set, a background fetch starts, but
            // this call still returns the original url.
            if (needCache) {
                preCache(proxy, url);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Any failure, such as one while building the proxy, also falls back to the original url.
        return url;
    }

    /**
     * 所给素材是否都已预缓存（空地址不计）
     */
    public static boolean isResourcePreCached(Context context, String... urls) {
        try {
            HttpProxyCacheServer proxy = getPreCacheProxy(context);
            for (String url : urls) {
                // Empty urls count as cached, so passing none, or only empty ones, returns true;
                // for example, ("", aCachedUrl) returns true.
                if (!ADStringUtil.isEmpty(url) && !proxy.isCached(url)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // A failure during the check gives false rather than true.
        return false;
    }

    /**
     * 缓存全部素材，在富媒体等待时长内全部完成时回调 onAllCached，否则 onTimeOut；回调在主线程
     */
    public static void doForceAllCached(Context context, final ArrayList<String> urls, final RichForceCacheListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            final HttpProxyCacheServer proxy = getPreCacheProxy(context);
            for (String url : urls) {
                // A fetch starts only for urls that need one; local addresses and cached urls are
                // skipped.
                if (!isLocalOrCached(proxy, url)) {
                    preCache(proxy, url);
                }
            }
            // The deadline uses the uptime clock. For example, a wait time of 3000 at uptime 10000
            // gives a deadline of 13000, and the poll times out once uptime reaches it.
            final long deadline = SystemClock.uptimeMillis() + ADSetting.getInstance().richWaitPreCacheTime;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper every 100 ms. Success is checked before the
                    // deadline, so a completion at the last moment still counts as all cached.
                    boolean allCached = true;
                    for (String url : urls) {
                        allCached = allCached && isLocalOrCached(proxy, url);
                    }
                    if (allCached) {
                        ADLog.high("[doForceAllCached] 素材已全部缓存");
                        listener.onAllCached();
                    } else if (SystemClock.uptimeMillis() >= deadline) {
                        ADLog.highE("[doForceAllCached] 素材缓存超时");
                        listener.onTimeOut();
                    } else {
                        // Reposts itself, so the polling ends only through onAllCached or
                        // onTimeOut.
                        handler.postDelayed(this, 100);
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            // If setup throws, the listener still gets onTimeOut, also on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeOut();
                }
            });
        }
    }

    // an empty or already local address (a cached one as checkOutPicCachedResource gives it) needs no fetch
    private static boolean isLocalOrCached(HttpProxyCacheServer proxy, String url) {
        // An empty url also counts as done, so empty entries never hold up doForceAllCached.
        return ADStringUtil.isEmpty(url) || !url.startsWith("http") || proxy.isCached(url);
    }

    /**
     * 删除文件或目录
     */
    public static void deleteFile(File file) {
        try {
            if (file == null || !file.exists()) {
                return;
            }
            // Children are removed first, because File.delete cannot remove a directory that still
            // has entries; listFiles gives null for a plain file.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
            file.delete();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
