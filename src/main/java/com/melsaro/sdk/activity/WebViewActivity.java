/*
 * Shows an ad's landing page in a full-screen WebView built in code. onCreate creates and
 * configures the WebView, reads the serialized AdModel from the intent extra "model" and loads its
 * link. The WebViewClient keeps http and https URLs in the page and hands every other scheme to
 * AdController.startAppLink, while file downloads go to AriaDownloadManager with the model's link
 * replaced. AdConfigManager flags decide whether the top back and close bar shows, whether Back
 * walks page history, and whether the activity finishes once an app link has opened.
 */
package com.melsaro.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.downloads.AriaDownloadManager;
import com.melsaro.sdk.util.ADLog;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity  {

    /**
     * Ad being shown; assigned in onCreate from the intent and later changed by the download
     * listener.
     */
    public AdModel adModel;
    public WebView adWebView;
    LinearLayout topStatusLayout;
    ImageView backButton;
    ImageView closeButton;
    /**
     * Set once a non-web URL has been passed to startAppLink without throwing; onPause reads it
     * and nothing resets it.
     */
    private boolean appLinkOpened = false;

    /**
     * Filled in onCreate and passed only to the initial loadUrl call, so later navigations within
     * the page do not carry these headers.
     */
    Map<String, String> extraHeaders = new HashMap<>();

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                // 直接下载
                adModel.link = url;

                AriaDownloadManager.startDownload(WebViewActivity.this,adModel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https URLs itself; any other URL,
            // including an empty or null one, is routed to an app link, and returning true stops
            // the WebView from loading it.
            if (isWebLink(url)) {
                return false;
            } else {
                try {
                    AdController.startAppLink(WebViewActivity.this,url);
                    // Only reached when startAppLink returns normally, so a jump that throws does
                    // not trigger the close in onPause.
                    appLinkOpened = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts any page load that hits a certificate error instead of proceeding
            // with it.
            handler.cancel();
        }
    };

    private void initWebView() {
        // The WebView is built here rather than inflated, and is added to the layout container
        // later in onCreate.
        WebView adView = new WebView(WebViewActivity.this);
        this.adWebView = adView;

        WebSettings webSettings = adView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//设定支持viewport
        webSettings.setLoadWithOverviewMode(true);

        //设置缩放功能
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        //support strategy to load network picture
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21; compatibility mode lets an https page load
        // some http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        adView.setDownloadListener(downloadListener);
        adView.setWebViewClient(webViewClient);

        adView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back presses reaching the WebView step back through its page history while it
                // has any, whatever the close-controller flag says; otherwise the key is left
                // unconsumed for the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && adView.canGoBack()) {

                    adView.goBack(); //goBack()表示返回WebView的上一页面

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            initWebView();
        } catch (Throwable t) {
            t.printStackTrace();
            // If the WebView can't be created the activity closes at once, since nothing else in
            // onCreate can work without it.
            finish();
            return;
        }
        if (adWebView == null) {
            return;
        }

        try {
            // Any failure from here on, such as a missing model extra, is only printed and leaves
            // the activity open.
            setContentView(R.layout.mery_activity_webview);
            ((FrameLayout) findViewById(R.id.fl_amw_web_container)).addView(adWebView);

            adModel = (AdModel) getIntent().getSerializableExtra("model");
            extraHeaders.put("X-Requested-With", "");
            adWebView.loadUrl(adModel.link, extraHeaders);

            topStatusLayout = (LinearLayout) findViewById(R.id.ll_top_status);
            backButton = (ImageView) findViewById(R.id.iv_amw_back);
            closeButton = (ImageView) findViewById(R.id.iv_amw_close);
            TextView remarkView = (TextView) findViewById(R.id.tv_amw_title);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The top bar with the back and close buttons shows only when the web close controller
            // is enabled.
            if (!AdConfigManager.getInstance().isNeedWebCloseController()) {
                topStatusLayout.setVisibility(View.GONE);
            } else {
                topStatusLayout.setVisibility(View.VISIBLE);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the landing page when the activity pauses after an app link opened, if
        // AdConfigManager is configured to close after a jump.
        if (appLinkOpened && AdConfigManager.getInstance().isNeedWebCloseAfterJump()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The page's WebView is released with the activity.
        if (adWebView != null) {
            // The WebView is detached from its container first, since destroy expects a view that
            // is no longer attached to a window.
            if (adWebView.getParent() != null) {
                ((ViewGroup) adWebView.getParent()).removeView(adWebView);
            }
            adWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Page history is walked here only when the close controller is enabled; otherwise Back
        // leaves the activity even if the page has history.
        if (adWebView.canGoBack() && AdConfigManager.getInstance().isNeedWebCloseController()) {
            adWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isWebLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Matches by prefix only, so any string beginning with http counts, https included; null
        // or empty input is not a web link.
        return url.startsWith("http") || url.startsWith("https");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 1000 are only logged; other codes are ignored.
        if (requestCode == 1000) {
            ADLog.simple("deeplink resultCode = " + resultCode);
        }
    }
}
