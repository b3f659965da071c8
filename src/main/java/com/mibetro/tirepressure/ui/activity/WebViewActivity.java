/*
 * Shows a web page whose URL and initial title come from the launching intent, or from saved state
 * when the activity is recreated. The base activity reads the URL, the default title and the
 * user-agent suffix through the overridden getters.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

/**
 * 嵌入h5页面的activity
 */
public class WebViewActivity extends BaseWebViewActivity {
    public static final String TAG = "WebViewActivity";

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_PAGE_INITIAL_TITLE = "page_initial_title";

    private WebView webView5;

    private String url, pageInitialTitle;

    @Override
    public void onWebViewCreated(WebView webView) {
        super.onWebViewCreated(webView);
        this.webView5 = webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are already set if the base class
        // calls the getters during its setup.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            pageInitialTitle = savedInstanceState.getString(EXTRA_PAGE_INITIAL_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            pageInitialTitle = getIntent().getStringExtra(EXTRA_PAGE_INITIAL_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page currently shown rather than the launch URL, so a recreated activity
        // reopens on the page the user navigated to.
        outState.putString(EXTRA_URL, webView5.getUrl());
        outState.putString(EXTRA_PAGE_INITIAL_TITLE, pageInitialTitle);
    }

    @Override
    public String getPageUrl() {
        // Falls back to the intent extra when the restored or stored URL is null or empty.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        return url;
    }

    @Override
    public String getUserAgentSuffix() {
        // Suffix added to the web view's user-agent string.
        return " tirepressure/3.0.2 ()";
    }

    @Override
    public String getDefaultTitle() {
        return pageInitialTitle;
    }

}
