package com.flayone.oaid;

import android.content.Context;

/**
 * Stand-in for the flayone OAID library (not served by any registry); a small working
 * replacement. It answers as a device without an OAID provider does: the callback gets an empty
 * id.
 */
public class MyOAID {

    public static void init(Context context, ResultCallBack callBack) {
        // no identifier provider on this device
        callBack.onResult("");
    }
}
