package com.melsaro.sdk.downloads.aria.core;

// Stands for the Aria download library's entry point (Aria.download(...)) and its
// DownloadSchedulerListener: a small working replacement. Tasks download over HTTP on their own
// thread; the listener added for the caller gets the callbacks on the main thread.

import android.content.Context;

import com.melsaro.sdk.downloads.aria.core.download.DownloadEntity;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;
import com.melsaro.sdk.downloads.aria.orm.DbUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Aria {

    // one listener per caller, as the library kept it
    private static final Map<Object, DownloadSchedulerListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<Object, DownloadSchedulerListener>());

    private final Object owner;

    private Aria(Object owner) {
        this.owner = owner;
    }

    public static Aria download(Object obj) {
        if (obj instanceof Context) {
            DbUtil.init(((Context) obj).getApplicationContext());
        }
        return new Aria(obj);
    }

    public static DownloadSchedulerListener getSchedulerListener(Object owner) {
        return LISTENERS.get(owner);
    }

    public Aria addSchedulerListener(DownloadSchedulerListener listener) {
        LISTENERS.put(owner, listener);
        return this;
    }

    public void removeSchedulerListener() {
        LISTENERS.remove(owner);
    }

    public DownloadTask load(String url) {
        return new DownloadTask(owner, url);
    }

    /**
     * The stored record of the url, null when there is none.
     */
    public DownloadEntity getDownloadEntity(String url) {
        return DbUtil.find(url);
    }

    /**
     * Download callbacks, called on the main thread. Override the ones needed.
     */
    public static abstract class DownloadSchedulerListener {
        public void onNoSupportBreakPoint(DownloadTask task) {
        }

        public void onTaskStart(DownloadTask task) {
        }

        public void onTaskResume(DownloadTask task) {
        }

        public void onTaskStop(DownloadTask task) {
        }

        public void onTaskCancel(DownloadTask task) {
        }

        public void onTaskFail(DownloadTask task) {
        }

        public void onTaskComplete(DownloadTask task) {
        }

        public void onTaskRunning(DownloadTask task) {
        }
    }
}
