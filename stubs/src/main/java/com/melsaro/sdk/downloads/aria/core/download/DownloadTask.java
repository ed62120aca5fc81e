package com.melsaro.sdk.downloads.aria.core.download;

// Stands for the Aria download library's DownloadTask: a small working replacement. start()
// downloads the url over HTTP on a new thread into the path and posts start (once the server
// answers with the file), running (progress), complete or fail to the caller's listener on the
// main thread.

import android.os.Handler;
import android.os.Looper;

import com.melsaro.sdk.downloads.aria.core.Aria;
import com.melsaro.sdk.downloads.aria.orm.DbUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    /**
     * This stub has no stop or resume, so onTaskStop, onTaskResume and onNoSupportBreakPoint are
     * never called, unlike Aria, whose tasks can be stopped and resumed.
     */
    private static final int START = 0, RUNNING = 1, COMPLETE = 2, FAIL = 3, CANCEL = 4;

    private final Object owner;
    private final String url;
    private DownloadEntity entity;
    private volatile int percent;
    private volatile boolean cancelled;

    public DownloadTask(Object owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public DownloadTask setDownloadPath(String path) {
        entity = new DownloadEntity(url, path);
        return this;
    }

    public void start() {
        DbUtil.save(entity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    /**
     * Stops the task and deletes its file.
     */
    public void cancel() {
        cancelled = true;
        new File(entity.getDownloadPath()).delete();
        entity.setDownloadComplete(false);
        DbUtil.save(entity);
        post(CANCEL);
    }

    public String getDownloadUrl() {
        return url;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    public int getPercent() {
        return percent;
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            File file = new File(entity.getDownloadPath());
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("download failed, code: " + code);
            post(START);
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            // Each start downloads from byte zero with no Range request, and this FileOutputStream
            // overwrites any earlier partial file, so an interrupted download is never resumed in
            // this stub, unlike the Aria library, which resumes from where it stopped.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        post(RUNNING);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            if (cancelled) return;
            percent = 100;
            entity.setDownloadComplete(true);
            DbUtil.save(entity);
            post(COMPLETE);
        } catch (Throwable t) {
            t.printStackTrace();
            if (!cancelled) post(FAIL);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void post(final int event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Aria.DownloadSchedulerListener listener = Aria.getSchedulerListener(owner);
                if (listener == null) return;
                switch (event) {
                    case START:
                        listener.onTaskStart(DownloadTask.this);
                        break;
                    case RUNNING:
                        listener.onTaskRunning(DownloadTask.this);
                        break;
                    case COMPLETE:
                        listener.onTaskComplete(DownloadTask.this);
                        break;
                    case FAIL:
                        listener.onTaskFail(DownloadTask.this);
                        break;
                    default:
                        listener.onTaskCancel(DownloadTask.this);
                }
            }
        });
    }
}
