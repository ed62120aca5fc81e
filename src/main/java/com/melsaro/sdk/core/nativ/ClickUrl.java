/*
 * Immutable holder for the one url a click ends up opening.
 */
package com.melsaro.sdk.core.nativ;

/**
 * 点击后打开的链接：成功吊起的 deeplink，否则为宏已替换的落地页或下载链接
 */
public class ClickUrl {

    public final String url;

    public ClickUrl(String url) {
        this.url = url;
    }
}
