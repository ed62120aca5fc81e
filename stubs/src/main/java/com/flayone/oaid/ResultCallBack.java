package com.flayone.oaid;

/**
 * Stand-in for the flayone OAID library's callback (not served by any registry); part of a small
 * working replacement. Receives the OAID, empty when none could be read.
 */
public interface ResultCallBack {

    void onResult(String oaid);
}
