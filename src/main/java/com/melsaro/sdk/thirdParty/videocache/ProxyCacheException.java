package com.melsaro.sdk.thirdParty.videocache;

/**
 * Exception thrown when got any problem while Http proxy works.
 *
 */
public class ProxyCacheException extends Exception {

    /**
     * Every message gets the library version appended, so logged failures show which build raised
     * them.
     */
    public ProxyCacheException(String message) {
        super(message + ". Version: 3.6.6");
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + ". Version: 3.6.6", cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error. Version: 3.6.6", cause);
    }

}
