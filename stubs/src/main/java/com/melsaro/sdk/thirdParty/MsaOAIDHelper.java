package com.melsaro.sdk.thirdParty;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Stand-in for the MSA (China Mobile Security Alliance) OAID helper, whose SDK no registry serves;
 * a small working replacement. It answers as a device without an OAID provider does: the updater
 * receives an empty id.
 */
public class MsaOAIDHelper {
    private final OaidUpdater updater;

    public MsaOAIDHelper(OaidUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        // no identifier provider on this device
        updater.IdReceived("");
    }

    public interface OaidUpdater {
        void IdReceived(@NonNull String oaid);
    }
}
