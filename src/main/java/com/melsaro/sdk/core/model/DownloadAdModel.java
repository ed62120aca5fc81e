package com.melsaro.sdk.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the download service needs of an ad: the apk link, whether to ask first, and the
 * download tracking. Serializable: it goes to the service as "download_ad_model".
 */
public class DownloadAdModel implements Serializable {
    public String link = "";
    /**
     * ask the user before the download starts
     */
    public boolean downloadConfirm;
    /**
     * report download start and completion to the tracking lists
     */
    public boolean needReportDownload;
    public ArrayList<String> downloadtk = new ArrayList<>();
    public ArrayList<String> downloadedtk = new ArrayList<>();
}
