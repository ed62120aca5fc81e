package com.melsaro.sdk.downloads.aria.core.download;

// Stands for the Aria download library's DownloadEntity: a small working replacement, the record
// of one download (url, file path, complete flag) that DbUtil stores.

import java.io.File;

public class DownloadEntity {

    private final String url;
    private final String downloadPath;
    private boolean downloadComplete;

    public DownloadEntity(String url, String downloadPath) {
        this.url = url;
        this.downloadPath = downloadPath;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileName() {
        return new File(downloadPath).getName();
    }

    public boolean isDownloadComplete() {
        return downloadComplete;
    }

    public void setDownloadComplete(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;
    }
}
