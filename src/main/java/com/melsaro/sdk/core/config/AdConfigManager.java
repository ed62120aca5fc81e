/*
 * Lazily created singleton holding SDK settings as plain fields with defaults: empty media id and
 * key, debug off, the DEFAULT cut type, and all three option flags on. Only getInstance is
 * synchronized; the getters and setters are not, and a setter overwrites the value with no
 * validation.
 */
package com.melsaro.sdk.core.config;

/**
 * Process-wide SDK configuration: media id and key, debug flag and the host's options, set by
 * MercuryAD and AdConfig.Builder and read by the ad flows.
 */
public class AdConfigManager {
    /**
     * Null until the first getInstance call creates it; the object then lives for the rest of the
     * process.
     */
    private static AdConfigManager instance;

    /**
     * Empty until set; a setter accepts any value, including null.
     */
    private String mediaId = "";
    private String mediaKey = "";
    /**
     * Only read by the deprecated MercuryAD.getOAID(); the working oaid lives in the file cache.
     */
    private String oaId = "";
    private boolean isDebug = false;
    private LargeADCutType largeADCutType = LargeADCutType.DEFAULT;
    /**
     * These three flags default to true, so each option stays on unless the host switches it off.
     */
    private boolean needPreLoadMaterial = true;
    private boolean needWebCloseAfterJump = true;
    private boolean needWebCloseController = true;

    /**
     * Synchronized so that two threads racing through the first call both get the same instance.
     */
    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private AdConfigManager() {
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    /**
     * This class has no setter for oaId, so the getter returns the empty string it starts with.
     */
    public String getOaId() {
        return oaId;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public LargeADCutType getLargeADCutType() {
        return largeADCutType;
    }

    public void setLargeADCutType(LargeADCutType largeADCutType) {
        this.largeADCutType = largeADCutType;
    }

    public boolean isNeedPreLoadMaterial() {
        return needPreLoadMaterial;
    }

    public void setNeedPreLoadMaterial(boolean needPreLoadMaterial) {
        this.needPreLoadMaterial = needPreLoadMaterial;
    }

    public boolean isNeedWebCloseAfterJump() {
        return needWebCloseAfterJump;
    }

    public void setNeedWebCloseAfterJump(boolean needWebCloseAfterJump) {
        this.needWebCloseAfterJump = needWebCloseAfterJump;
    }

    public boolean isNeedWebCloseController() {
        return needWebCloseController;
    }

    public void setNeedWebCloseController(boolean needWebCloseController) {
        this.needWebCloseController = needWebCloseController;
    }
}
