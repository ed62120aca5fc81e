package com.melsaro.sdk.downloads;

import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;

/**
 * One download of AriaDownloadService: its notification id, url, ad and running task.
 */
public class DownloadData {
    public int id;
    public String url;
    public DownloadAdModel adModel;
    public DownloadTask task;
}
