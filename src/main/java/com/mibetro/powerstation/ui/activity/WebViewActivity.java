/*
 * Opens a web page with a given URL and initial title in the base web view screen. start puts both
 * values into the intent. onCreate takes them from saved state when the activity is recreated,
 * otherwise from the intent, and the overrides pass them to the base class through getPageUrl and
 * getDefaultTitle. The WebView reference from onWebViewCreated is used to save the page currently
 * shown.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibetro.midrive.base.ui.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {


    public static final String TAG = "WebViewActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "page_initial_title";
    private String url;
    private String title;
    private WebView webView;

    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra(EXTRA_URL, url);
        starter.putExtra(EXTRA_TITLE, title);
        context.startActivity(starter);
    }

    @Override
    public void onWebViewCreated(WebView webView) {
        super.onWebViewCreated(webView);
        this.webView = webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are assigned before super.onCreate, so any base-class call to getPageUrl or
        // getDefaultTitle during creation already sees them.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
            title = savedInstanceState.getString(EXTRA_TITLE);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
            title = getIntent().getStringExtra(EXTRA_TITLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's current URL, so recreation reopens the page the user navigated to
        // rather than the one passed to start.
        outState.putString(EXTRA_URL, webView.getUrl());
        outState.putString(EXTRA_TITLE, title);

    }

    @Override
    public String getPageUrl() {
        // A null or empty stored URL falls back to the intent extra.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        return url;
    }

    @Override
    public String getUserAgentSuffix() {
        // A constant suffix; the empty string leaves the parentheses empty.
        return " com.mibetro.powerstation/3.0.5 (" + "" + ")";
    }

    @Override
    public String getDefaultTitle() {
        return title;
    }
}
