package com.melsaro.sdk.thirdParty.videocache;

/**
 * Exception with proxy cache logic.
 *
 */
public class ProxyCacheException extends Exception {
	//代理：ProxyCacheException 代理缓存的时候 抛出的异常

    public ProxyCacheException(String detailMessage) {
        // Every message gets the version suffix, so "Read failed" becomes "Read failed. Version:
        // 3.6.1".
        super(detailMessage + ". Version: 3.6.1");
    }

    public ProxyCacheException(String detailMessage, Throwable throwable) {
        super(detailMessage + ". Version: 3.6.1", throwable);
    }

    public ProxyCacheException(Throwable throwable) {
        super("No explanation error. Version: 3.6.1", throwable);
    }

}
