package com.melsaro.sdk.thirdParty.videocache;

import java.io.File;

/**
 * Stand-in for AndroidVideoCache's CacheListener (that library is not served by any registry);
 * part of a small working replacement. Told on the main thread how much of a url is cached.
 */
public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
