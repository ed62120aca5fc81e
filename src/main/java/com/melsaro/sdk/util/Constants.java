/*
 * Collects the SDK's shared settings in one class: version strings, endpoint URLs in http/https
 * pairs, fully qualified class names, storage keys, timing values, numeric ad type, creative type
 * and click action codes, and default text styling. Most fields are compile-time constants, which
 * javac copies into every class that uses them, so callers must be recompiled after a value
 * changes. SDK_VERSION is an exception: it is set when this class initializes, by calling
 * MercuryAD.getVersion(), rather than being inlined.
 */
package com.melsaro.sdk.util;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.config.MercuryAD;

/**
 * 广告常量
 * 
 */
public class Constants {

    //版本
    public final static String VERSION = "3.1.0";
    public final static String SDK_VERSION = MercuryAD.getVersion();

    //---SDK请求url
    //=http
    public final static String SDK_REQUEST_BASE_URL = "http://ads-http.example/";
    /**
     * Each request URL below is built by appending the same path to its matching base. Keep the
     * http and https bases in step so both variants point at equivalent endpoints.
     */
    public final static String SDK_REQUEST_BASE_URL_HTTPS = "https://ads.example/";
    public final static String SDK_REQUEST_URL = SDK_REQUEST_BASE_URL + "raddus";
    public final static String SDK_REQUEST_URL_HTTPS = SDK_REQUEST_BASE_URL_HTTPS + "raddus";
    public final static String SDK_REQUEST_MOCK_URL = "https://mock.yonyoucloud.com/mock/2650/api/v3/raddus";

    //=sdk事件
    public final static String SDK_ERR_REPORT_URL = "http://ads-http.example/sdkevent";
    /**
     * The event and cache URLs are written out in full rather than built from the base constants.
     * Changing a base URL therefore does not move these.
     */
    public final static String SDK_ERR_REPORT_URL_HTTPS = "https://ads.example/sdkevent";
    //=预加载 缓存 cache
    public final static String SDK_REQUEST_PRE_CACHE_URL = "http://ads-http.example/cache";
    public final static String SDK_REQUEST_PRE_CACHE_URL_HTTPS = "https://ads.example/cache";
    //---

    public final static String DOWNLOAD_AD_MODEL  = "download_ad_model";        //广告下载数据类
    public final static String DOWNLOAD_APP_DIR = "MercuryDownload";

    //sdk包名
    public final static String SDK_PACKAGE_NAME = "com.melsaro.sdk";
    //-----------去掉包名开始
    public final static String SDK_ERROR_NAME_REMOVED1 = "com.melsaro.sdk.core.config.AdConfig";
    /**
     * These are plain strings. Renaming or moving the named classes will not update them, so they
     * must be edited by hand.
     */
    public final static String SDK_ERROR_NAME_REMOVED2 = "com.melsaro.sdk.thirdParty.error.ANRError";
    public final static String SDK_ERROR_NAME_REMOVED3 = "com.melsaro.sdk.thirdParty.error.ANRWatchDog";
    public final static String SDK_ERROR_NAME_REMOVED4 = "com.melsaro.sdk.thirdParty.error.MyCrashHandler";
    //-----------去掉包名结束

    public final static String SP_OAID = "meryOaid";
    /**
     * SP_OAID and ACACHE_KEY_OAID deliberately hold the same string, so both stores use one key
     * name.
     */
    public final static String ACACHE_KEY_OAID = "meryOaid";
    public final static String OAID_NO_CLASS = "NoClass";

    public final static int DOWNLOAD_NOTIFICATION_ID = 2;        //推送id;

    public final static int DEV_MOCK_DELAY_TIME = 0;            //测试mock使用延迟时间
    public final static int DEV_MOCK_JUMP_DELAY_TIME = 500;

    public final static int AD_LOADING_WAITING_TIME = 6;        //广告加载等待时间

    public final static int AD_JUMP_WAITING_TIME = 3000;        //广告点击加载等待时间

    public final static int AD_DEFAULT_PRE_CACHE_DELAY_TIME = 8000;//预加载默认/加载-展示-点击间隔毫秒数

    public final static int ADSPOT_PRE_CACHE_DELAY_TIME = 10000;//预加载默认/加载-展示间隙

    /*====广告类型type===*/
    public final static int ADTYPE_SPLASH = 1;//开屏
    public final static int ADTYPE_FEED = 2;//信息流
    public final static int ADTYPE_VIDEO_PREROLL = 3;//视频前贴
    public final static int ADTYPE_BANNER = 4;//banner
    public final static int ADTYPE_INTERSTITIAL = 5;//插屏
    public final static int ADTYPE_REWARD_VIDEO = 6;//激励视频
    public final static int ADTYPE_LETTER_CHAIN = 7;//文字链

    /*====创意类型creative_type===*/
    public final static int CREATIVE_TYPE_SPLASH_IMAGE = 1;//开屏图片
    /**
     * Creative codes are not grouped by ad type. For example, interstitial image is 4 but
     * interstitial video is 401, and banner is 3 but banner video is 11. Every creative code in
     * this class is distinct, and a new code must not reuse one.
     */
    public final static int CREATIVE_TYPE_SPLASH_VIDEO = 2;//开屏视频
    public final static int CREATIVE_TYPE_BANNER = 3;//banner
    public final static int CREATIVE_TYPE_BANNER_VIDEO = 11;//banner视频
    public final static int CREATIVE_TYPE_INTERSTITIAL_IMAGE = 4;//插屏图片
    public final static int CREATIVE_TYPE_INTERSTITIAL_VIDEO = 401;//插屏视频
    public final static int CREATIVE_TYPE_VIDEO_PREROLL_VIDEO = 5;//视频前贴视频
    public final static int CREATIVE_TYPE_VIDEO_PREROLL_IMAGE = 6;//视频前贴图片
    public final static int CREATIVE_TYPE_FEED_LARGE_1IMAGE = 7;//信息流大图
    public final static int CREATIVE_TYPE_FEED_GROUP_3IMAGE = 8;//信息流组图
    public final static int CREATIVE_TYPE_FEED_VIDEO = 9;//信息流视频
    public final static int CREATIVE_TYPE_REWARD_VIDEO = 10;//激励视频
    public final static int CREATIVE_TYPE_LETTER_CHAIN_1 = 12;//优雅
    public final static int CREATIVE_TYPE_LETTER_CHAIN_2 = 13;//复古

    //创意类型补充 信息流
    public final static int CREATIVE_TYPE_FEED_1IMAGE_1ICON = 21;//信息流1图1标题1描述
    public final static int CREATIVE_TYPE_FEED_3IMAGE_1ICON = 22;//信息流3图1标题1描述
    public final static int CREATIVE_TYPE_FEED_1VIDEO_1ICON = 23;//信息流1视频1标题1描述

    /*====创意类型splash_rich===*/
    public final static int CREATIVE_TYPE_SPLASH_RICH_GALLERY = 101;//轮播
    public final static int CREATIVE_TYPE_SPLASH_RICH_SLIDING = 102;//滑动
    public final static int CREATIVE_TYPE_SPLASH_RICH_CUBE = 103;//立方体
    public final static int CREATIVE_TYPE_SPLASH_RICH_SWIPE = 104;//swipe

    /*-- 默认资源 --*/
    public final static int RESOURCE_DEFAULT_TEXT_COLOR = R.color.mery_dark_gray;//默认文本颜色
    public final static int RESOURCE_DEFAULT_TITLE_MAX_LINE = 1;//标题默认一行
    public final static int RESOURCE_DEFAULT_DESC_MAX_LINE = 2;//描述默认两行
    public final static int RESOURCE_DEFAULT_TITLE_SP_SIZE = 14;//默认标题尺寸
    public final static int RESOURCE_DEFAULT_DESC_SP_SIZE = 12;//默认描述尺寸
    public final static int RESOURCE_DEFAULT_LETTER_BCG = android.R.color.transparent;

    /*-- 广告点击行为 --*/
    public final static int AD_ACTION_LINK = 1;
    /**
     * Click action codes run from 1 to 4 with no gaps.
     */
    public final static int AD_ACTION_DOWNLOAD = 2;
    public final static int AD_ACTION_ONLY_EXPOSURE = 3;
    public final static int AD_ACTION_MINI = 4;

    /*-- 广告默认点击坐标 --*/
    public final static int DEFAULT_AD_CLICK_POINT = -999;

    public final static int CACHE_TIME_EVER = -1;
    /**
     * These values are second counts. A month is 30×24×60×60 = 2,592,000, a week is 7×24×60×60 =
     * 604,800, and an hour is 3,600, all well within int range.
     */
    public final static int CACHE_TIME_MONTH = 30 * 24 * 60 * 60;
    public final static int CACHE_TIME_WEEK = 7 * 24 * 60 * 60;
    public final static int CACHE_TIME_HOUR = 1 * 60 * 60;

    public final static int DEFAULT_REWARD_PRE_CLOSE_TIME = 5;
    /**
     * Unlike the other numeric constants, this and the next value are doubles.
     */
    public final static double DEFAULT_SPLASH_FULL_RATIO = 1.0;//默认开屏全屏占比
    public final static double DEFAULT_SHAKE_RATIO = 12.0;
}
